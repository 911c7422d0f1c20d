package com.lanrovik.gui;

import javax.swing.JFrame;

/**
 * The Help window shows the list of keys.
 */
public class Help {

	public static void help(javaMain parent) {
		JFrame f = new JFrame("Help");
		f.add(new helpPanel());
		f.pack();
		f.setAlwaysOnTop(true);
		f.setLocationRelativeTo(parent.frame);
		f.setVisible(true);
	}
}
