package com.lanrovik.data;

import com.lanrovik.gui.javaMain;

/**
 * Ruler marks and loop handles. The mark arrays are indexed by tick, so they hold one entry per
 * tick of the longer of the clip and MIDI areas. Ruler 0 holds the loop, ruler 1 the punch range.
 */
public class rulerData {

	public int[] x_pos;
	public int[] x_pos_1;
	public int[] x_pos_2;
	public String[] x_pos_str;

	public int xhandle_midi_1 = 0;
	public int xhandle_midi_2 = 0;
	public int xhandle_clip_1 = 0;
	public int xhandle_clip_2 = 0;
	public int x_loop_midi_start = 0;
	public int x_loop_midi_end = 0;
	public int x_loop_clip_start = 0;
	public int x_loop_clip_end = 0;

	public rulerData(javaMain parent, int id) {
		int size = Math.max(parent.clip_size, parent.midi_size);
		x_pos = new int[size];
		x_pos_1 = new int[size];
		x_pos_2 = new int[size];
		x_pos_str = new String[size];
		for(int x=0;x<size;x++) {
			x_pos_str[x] = " ";
		}
	}
}
