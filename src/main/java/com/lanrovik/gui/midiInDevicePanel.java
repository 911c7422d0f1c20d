package com.lanrovik.gui;

import java.awt.Color;
import java.awt.FlowLayout;
import java.util.Vector;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiSystem;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Lists the MIDI devices that can send input and, on selection, opens the chosen one as the
 * input device.
 */
public class midiInDevicePanel extends JPanel {

	javaMain parent;
	private JList devicesList;
	Vector devices = new Vector();
	/**
	 * Maps a list row to its index in MidiSystem.getMidiDeviceInfo().
	 */
	Vector devicesval = new Vector();

	public midiInDevicePanel(final javaMain pm) {

		parent = pm;
		setLayout(new FlowLayout());
		setBackground(parent.panelcolor);
		listDevices();

		devicesList = new JList(devices);
		devicesList.setBackground(parent.panelcolor);
		devicesList.setForeground(new Color(40, 40, 40));

		devicesList.addListSelectionListener( new ListSelectionListener()
		{
			public void valueChanged( ListSelectionEvent lse )
			{
				// Swing also reports the selection while it is still adjusting; each choice opens
				// the device once.
				if(lse.getValueIsAdjusting() || devicesList.getSelectedIndex() < 0) return;
				parent.selectedinputdevice = (Integer) devicesval.get(devicesList.getSelectedIndex());
				parent.midiindevice.readInDevice();
			}
		}
		);

		add(devicesList);
	}

	public void listDevices( ) {
		MidiDevice.Info[]	aInfos = MidiSystem.getMidiDeviceInfo();
		for (int i = 0; i < aInfos.length; i++)
		{
			try
			{
				MidiDevice device = MidiSystem.getMidiDevice(aInfos[i]);
				// getMaxTransmitters returns -1 for unlimited, which also counts as input.
				if(device.getMaxTransmitters() != 0) {
					devices.add(aInfos[i].getName());
					devicesval.add(i);
				}
			}
			catch (Throwable t)
			{
				System.out.println(t);
			}
		}
	}
}
