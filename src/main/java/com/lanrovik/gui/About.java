package com.lanrovik.gui;

import javax.swing.JFrame;

/**
 * The About window names the program and its version.
 */
public class About {

	public static void about(javaMain parent) {
		JFrame f = new JFrame("About");
		f.add(new warningPanel("lanroVik version 0.1"));
		f.pack();
		f.setAlwaysOnTop(true);
		f.setLocationRelativeTo(parent.frame);
		f.setVisible(true);
	}
}
