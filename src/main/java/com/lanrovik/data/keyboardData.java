package com.lanrovik.data;

import com.lanrovik.gui.javaMain;

import java.awt.Color;

/**
 * One row of the piano roll, indexed by MIDI pitch. blackkey is compared by reference, so it is
 * always set from the literals "1" and "0".
 */
public class keyboardData {

	private static final String[] names = {"C","C#","D","D#","E","F","F#","G","G#","A","A#","B"};

	public boolean isPressed = false;
	public String blackkey = "0";
	public String id;

	public Color lanecolor;
	public Color lanecolorSelected;
	public Color keycolor;
	public Color keypressed = Color.RED;

	public keyboardData(javaMain parent, int pitch) {
		int n = pitch % 12;
		if(n == 1 || n == 3 || n == 6 || n == 8 || n == 10) {
			blackkey = "1";
			lanecolor = new Color(190,190,190);
			lanecolorSelected = new Color(170,170,200);
			keycolor = Color.BLACK;
		} else {
			blackkey = "0";
			lanecolor = new Color(215,215,215);
			lanecolorSelected = new Color(195,195,225);
			keycolor = Color.WHITE;
		}
		id = names[n] + (pitch/12 - 1);
	}
}
