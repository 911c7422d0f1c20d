package com.lanrovik.gui;

import com.velvino.jasiohost.AsioDriver;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Chooses the audio engine (java or asio), the ASIO driver and the buffer size. The panel shows
 * the current values; a choice is only taken while parent.init is set. The choice takes effect
 * when the window closes and the plugins are reloaded on the chosen engine.
 */
public class audioEnginePanel extends JPanel {

	private javaMain parent;
	private int[] buffersizes = {128, 256, 512, 1024, 2048};

	private JComboBox audioType;
	public JComboBox asioDriver;
	private JComboBox bufferSize;

	public audioEnginePanel(javaMain pm) {

		parent = pm;
		setLayout(new FlowLayout());
		setBackground(parent.panelcolor);

		audioType = new JComboBox(new String[] {"java", "asio"});
		asioDriver = new JComboBox();
		bufferSize = new JComboBox();
		// Without the ASIO library no driver is listed.
		try {
			for(String name : AsioDriver.getDriverNames()) asioDriver.addItem(name);
		} catch(Throwable t) {
			System.out.println(t);
		}
		for(int i=0;i<buffersizes.length;i++) bufferSize.addItem(String.valueOf(buffersizes[i]));

		audioType.setSelectedIndex(parent.audiotypeindex);
		if(parent.asiodriverindex < asioDriver.getItemCount()) asioDriver.setSelectedIndex(parent.asiodriverindex);
		bufferSize.setSelectedIndex(parent.buffersizeindex);

		ActionListener act = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(!parent.init) return;
				parent.audiotypeindex = audioType.getSelectedIndex();
				parent.audiotype = (String) audioType.getSelectedItem();
				if(asioDriver.getSelectedIndex() >= 0) parent.asiodriverindex = asioDriver.getSelectedIndex();
				parent.buffersizeindex = bufferSize.getSelectedIndex();
				parent.bufferSize = buffersizes[parent.buffersizeindex];
				// The Java engine is rebuilt on reload, so its old thread goes now.
				parent.utilityprocs.removeAudioThread();
				parent.audioinit = false;
			}
		};
		audioType.addActionListener(act);
		asioDriver.addActionListener(act);
		bufferSize.addActionListener(act);

		add(label("Engine"));
		add(audioType);
		add(label("ASIO Driver"));
		add(asioDriver);
		add(label("Buffer"));
		add(bufferSize);
	}

	private JLabel label(String text) {
		JLabel l = new JLabel(text);
		l.setForeground(new Color(40, 40, 40));
		return l;
	}
}
