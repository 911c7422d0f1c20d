package com.lanrovik.data;

import com.lanrovik.gui.javaMain;

/**
 * Packed copy of a clip, used while reloadData compacts the clip table. clipidold keeps the id the
 * clip had before, so its notes can be matched back to it.
 */
public class clipData2 extends clipData {

	public int clipidold = 0;

	public clipData2(javaMain parent, int id) {
		super(parent, id);
	}
}
