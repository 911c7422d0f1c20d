package com.lanrovik.data;

import com.lanrovik.gui.javaMain;

import java.awt.Color;

/**
 * One note of a MIDI clip. Pitch 0 stands for sustain and pitch 1 for modulation. A blank slot is
 * invisible and keeps the row height ha of 10, which the piano roll reads for every slot.
 */
public class noteData {

	public boolean isSelected = false;
	public boolean isVisible = false;
	public boolean isRecording = false;
	public boolean isPlaying = false;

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
	public int bindingX = 0;
	public int bindingY = 0;

	public Color color = Color.RED;
	public Color color_selected = Color.GRAY;

	public noteData(javaMain parent, int id) {
		noteid = id;
	}
}
