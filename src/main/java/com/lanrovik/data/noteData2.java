package com.lanrovik.data;

import com.lanrovik.gui.javaMain;

/**
 * Packed copy of a note, used while reloadData compacts the note table.
 */
public class noteData2 extends noteData {

	public noteData2(javaMain parent, int id) {
		super(parent, id);
	}
}
