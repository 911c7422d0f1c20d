package com.lanrovik.data;

/**
 * The fixed colour of each track, indexed by channel. It holds 16 entries, so a MIDI import that
 * uses every MIDI channel finds a colour too.
 */
public class colorData {

	public int[] R = {230,120,110,240,170, 90,250,140,200,100,180,240, 80,160,220,130};
	public int[] G = {120,200,160,200,130,190,160,220,110,170,200,230,150,120,190,210};
	public int[] B = {110,120,230, 90,220,200, 70,150,200,240,120,160,210,100,160,230};

	public colorData() {
	}
}
