/*
 * Builds a small flow-laid-out bar holding a white "set Title" label and a 100 by 20 pixel text
 * field preset to "Drums", on the parent's panel colour.
 */
package com.lanrovik.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class setTitlePanel extends JPanel {

	private javaMain parent = null;
	public JTextField tracktitle = null; // textfield for track title
	private JLabel ptext = null;

	public setTitlePanel(javaMain parent) {

		this.parent = parent;
		setLayout(new FlowLayout());

		setBackground(parent.panelcolor);

		tracktitle = new JTextField("Drums");

		ptext = new JLabel("set Title");

		tracktitle.setPreferredSize(new Dimension(100, 20));
		ptext.setForeground(Color.WHITE);

		// Adding order sets FlowLayout order, so the label sits left of the field.
		add(ptext);
		add(tracktitle);

	}

}
