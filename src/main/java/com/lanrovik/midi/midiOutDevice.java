package com.lanrovik.midi;

import com.lanrovik.gui.javaMain;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;

public class midiOutDevice {

	/*this class sends MIDI notes to the selected output device*/

	javaMain parent;
	MidiDevice outputDevice = null;
	Receiver receiver = null;

	public midiOutDevice(javaMain p){
		parent = p;
	}

	public void initOutDevice(){
		try {

			//get a list of all known MIDI devices of this computer
			MidiDevice.Info[] aInfos = MidiSystem.getMidiDeviceInfo();
			//get the selected output device
			outputDevice = MidiSystem.getMidiDevice(aInfos[parent.selectedoutputdevice]);

			//open this device
			outputDevice.open();

			//get a receiver on this device
			receiver = outputDevice.getReceiver();
		} catch (Throwable t) {
			// a device that cannot be opened, or gives no receiver, is closed again and the user told
			if (outputDevice != null) outputDevice.close();
			parent.warning(parent.frame, "Midi Out Device not available !");
		}
	}
	//play MIDI out device on
	public void playNoteOn(int pitch, int volume){
		ShortMessage onMessage = null;
		try {
			onMessage= new ShortMessage();
			// Channels are zero-based here, so 1 sends on the second MIDI channel.
			onMessage.setMessage(ShortMessage.NOTE_ON,1, pitch,volume);
			receiver.send(onMessage,-1);	

		} catch (Throwable t) {
		}
	}

	//play MIDI out device off
	public void playNoteOf(int pitch, int volume){
		ShortMessage offMessage = null;
		try {
			offMessage= new ShortMessage();
			// Note-off always goes out with velocity 0, whatever volume is passed.
			offMessage.setMessage(ShortMessage.NOTE_OFF,1, pitch,0);
			receiver.send(offMessage,-1);

		} catch (Throwable t) {
		}
	}

	//close devices
	public void closeOutDevice(){
		//close the devices; either is missing when no device was chosen or opened
		if (receiver != null) receiver.close();
		// The receiver is closed before its device.
		if (outputDevice != null) outputDevice.close();
	}
}
