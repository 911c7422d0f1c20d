/*
 * Lists the MIDI devices that accept output and sets the chosen one as the program's output.
 * listDevices fills the fixed-size arrays before the JList is built. A selection writes the
 * device's index in MidiSystem.getMidiDeviceInfo() to parent.selectedoutputdevice and then calls
 * initOutDevice.
 */
package com.lanrovik.gui;

import com.lanrovik.midi.midiInDevice;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiSystem;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class midiOutDevicePanel extends JPanel  { 

	javaMain parent;
	public midiInDevice midiindevice; 
	private JList devicesList;
    /**
     * There are 13 fixed slots. Unused slots show as empty rows and choosing one does nothing. A
     * device beyond 13 throws inside the try, so it is printed and skipped.
     */
    String devices[] = {"", "", "", "", "", "", "", "", "", "", "","",""};
    /**
     * Maps each list row to the device's index in the MidiSystem.getMidiDeviceInfo() array.
     */
    int devicesval[] = {0,0,0,0,0,0,0,0,0,0,0,0,0};

	public midiOutDevicePanel(final javaMain pm) {

		parent = pm;
		setLayout(new FlowLayout());
		setBackground(parent.panelcolor);
		readDevices();

		devicesList = new JList(devices);
		devicesList.setBackground(parent.panelcolor);
		devicesList.setForeground(new Color(40, 40, 40));

		
		devicesList.addListSelectionListener( new ListSelectionListener() 
		{ 
		    public void valueChanged( ListSelectionEvent lse ) 
		    {  
		    		// A cleared selection or an empty row leaves the output device as it is.
		    		if (devicesList.getSelectedIndex() < 0 || devices[devicesList.getSelectedIndex()].equals("")) return;
		    		// The selected index and name are printed to stdout.
		    		System.out.println(devicesval[devicesList.getSelectedIndex()]+" "+devicesList.getSelectedValue());
		    		parent.selectedoutputdevice = devicesval[devicesList.getSelectedIndex()];
		    		parent.midioutdevice.initOutDevice();
		    } 
		} 
		); 
		
		add(devicesList);		  
		
	}
	
  	public void readDevices() {
   		listDevices();
  	}

	public void listDevices( ) {
		MidiDevice.Info[]	aInfos = MidiSystem.getMidiDeviceInfo();
		int index = 0;
		for (int i = 0; i < aInfos.length; i++)
		{
			try
			{
				MidiDevice device = MidiSystem.getMidiDevice(aInfos[i]);
				
				boolean bAllowsInput = (device.getMaxTransmitters() != 0);
				// getMaxReceivers is -1 for unlimited and 0 for none, so any nonzero value counts
				// as an output.
				boolean bAllowsOutput = (device.getMaxReceivers() != 0);
				if(bAllowsOutput) {
					devices[index] = aInfos[i].getName();
					// Stores the system index i, not the row, so getMidiDeviceInfo(i) finds the
					// same device while the system list is unchanged.
					devicesval[index] = i;
					index++;
				}
			}
			catch (Throwable t)
			{
				System.out.println(t);
			}
		}
	}  
	
	/**
	 * Returns null for an index outside the current system device list.
	 */
	public MidiDevice.Info getMidiDeviceInfo(int nIndex)
	{
		MidiDevice.Info[]	aInfos = MidiSystem.getMidiDeviceInfo();
		if (nIndex >= 0 && nIndex < aInfos.length)
		{
			return aInfos[nIndex];
		}
		return null;
	}
    
}
