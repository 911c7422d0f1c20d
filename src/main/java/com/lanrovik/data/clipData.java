package com.lanrovik.data;

import com.lanrovik.gui.javaMain;

import java.awt.Color;
import java.io.File;

/**
 * One clip of the arranger, of type "midi" or "audio". A blank slot is invisible and has an empty
 * type, because playback looks up clipdata by controller number for every event.
 */
public class clipData {

	public boolean isSelected = false;
	public boolean isVisible = false;
	public boolean isRecording = false;
	public boolean isPlaying = false;
	public boolean hasRecorded = false;

	public int clipid = 0;
	public int channel = 0;
	public int yhandle = 0;
	public int xhandleOn = 1000000;
	public int xhandleOf = 0;
	public int wa = 0;
	public int R = 200;
	public int G = 200;
	public int B = 200;
	public int maxNote = 0;
	public int minNote = 107;
	public int maxNoteChannel = 0;
	public int minNoteChannel = 107;
	public int waveid = 0;

	public Color clipcolor = new Color(200,200,200);
	public Color clipcolor_selected = Color.RED;
	public Color lanecolor = new Color(200,200,200);
	public Color lanecolorselected = new Color(220,220,220);

	public String type = "";
	public String filename = "";
	public String name = "";
	public File file = null;

	public clipData(javaMain parent, int id) {
	}
}
