/*
 * Panel with a labelled text field where a new project's name is entered.
 */
package com.lanrovik.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class newProjectPanel extends JPanel {
	private javaMain parent;
	public JTextField projectname=null;
	private JLabel ptext=null;

	public newProjectPanel(javaMain pm) {

		parent = pm;
		setLayout(new FlowLayout());
		setBackground(parent.panelcolor);

		// The field starts filled with "Test".
		projectname = new JTextField("Test");
		ptext = new JLabel("Project Name");
		projectname.setPreferredSize(new Dimension(100, 20));
		ptext.setForeground(Color.WHITE);
		add(ptext);
		add(projectname);

	}

}
