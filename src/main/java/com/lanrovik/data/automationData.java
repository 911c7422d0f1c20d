package com.lanrovik.data;

import com.lanrovik.gui.javaMain;

/**
 * One automation node. Type 0 is volume, 1 is modulation and 99 marks a blank slot, which keeps
 * it out of every type match.
 */
public class automationData {

	public boolean isVisible = false;

	public int id = 0;
	public int xhandle = 0;
	public int yhandle = 0;
	public int channel = 0;
	public int type = 99;

	public float factor = 0f;

	public automationData(javaMain parent, int id) {
	}
}
