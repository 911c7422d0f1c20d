package com.lanrovik.data;

import com.lanrovik.gui.javaMain;

/**
 * Packed copy of a note, used while reloadData compacts the note table.
 */
public class noteData2 {

	public boolean isSelected = false;
	public boolean isVisible = false;

	public int noteid = 0;
	public int clipid = 0;
	public int channel = 0;
	public int pitch = 0;
	public int xhandleOn = 0;
	public int xhandleOf = 0;
	public int wa = 0;
	public int ha = 10;
	public int velocity = 0;
	public int sustain = 0;
	public int modulation = 0;

	public noteData2(javaMain parent, int id) {
		noteid = id;
	}
}
