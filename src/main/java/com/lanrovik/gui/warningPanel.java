/*
 * Shows a message as read-only text in a nested panel, padded with two blank lines and five spaces
 * before it.
 */
package com.lanrovik.gui;

import javax.swing.JPanel;
import javax.swing.JTextArea;

public class warningPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	
	public warningPanel(String text)
	{
		JPanel p = new JPanel();
		JTextArea warningText = new JTextArea("\n\n     "+text+"\n");
	    warningText.setEditable(false);

		p.add(warningText,"About");

		add(p);
	}
}
