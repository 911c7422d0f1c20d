/*
 * Opens the MIDI input device chosen in the main window, attaches an inner receiver to its
 * transmitter, and turns each incoming short message into recording, echo playback and on-screen
 * key state. readInDevice connects the device after construction; from then on the receiver's send
 * passes short messages to decodeMessage, which reads and writes the parent window's shared arrays
 * and flags. Sustain and modulation controller values are kept in fields so that later recorded
 * notes carry the latest values.
 */
package com.lanrovik.midi;

import com.lanrovik.audio.playPlugin;
import com.lanrovik.gui.javaMain;
import com.lanrovik.gui.keyBoard;

import java.io.PrintStream;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Transmitter;

public class midiInDevice {
	
	/*this class is used for MIDI messagereceiver */

	static javaMain parent;
	/**
	 * Last value of controller 64, set by decodeMessage and passed along with each recorded
	 * note-on.
	 */
	public int sustain;
	/**
	 * Last value of controller 1, kept the same way as sustain.
	 */
	public int modulation;

	//key press of keyboard 
	private keyBoard.Key key = null;
	
	//track un_notes 
	private boolean[] isPlaying = new boolean[100];

	/**
	 * Echoed notes and controller changes are played through this.
	 */
	public playPlugin playplugin;

	public midiInDevice(javaMain p){
		parent=p;
		resetIsPlaying();
		playplugin = new playPlugin(parent);
	}
	
	//reset un notes array
	public void resetIsPlaying(){
		for(int i=1; i<100; i++) {
			isPlaying[i] = false;
		}
	}

	//this creates the receiver
	public void readInDevice(){
		try {
			// Any exception from lookup, opening or wiring, such as an index outside the device
			// list, is swallowed by the catch below, leaving the input unconnected.
			MidiDevice.Info info = getMidiDeviceInfo(parent.selectedinputdevice);
			MidiDevice inputDevice = null;
			inputDevice = MidiSystem.getMidiDevice(info);
			inputDevice.open();
			Receiver r= new myReceiver(System.out);
			Transmitter t= inputDevice.getTransmitter();
			t.setReceiver(r);
			parent.midiengine.setAllVolumes();
		} catch (Throwable t) {
		}
	}

	/**
	 * Returns null when the index is negative or not below the device count, e.g. index 3 with
	 * three devices.
	 */
	public static MidiDevice.Info getMidiDeviceInfo(int index){
		MidiDevice.Info[] aInfos = MidiSystem.getMidiDeviceInfo();
		if (index >= 0 && index < aInfos.length) {
			return aInfos[index];
		} else {
			return null;
		}
	}
	
	public void out(String strMessage)
	{
		System.out.println(strMessage);
	}

		public class myReceiver implements Receiver {
			public myReceiver(PrintStream printStream){
			}
			
			public void close() {}
				
	//receive messages from MIDI device
	public void send(MidiMessage message, long lTimeStamp) {
		String strMessage = null;
		// Only short messages are decoded; system-exclusive and meta messages are dropped.
		if (message instanceof ShortMessage) {
			strMessage = decodeMessage((ShortMessage) message);
		}
	}
	//decode incoming MIDI at device 
	public String decodeMessage(ShortMessage message) {
			switch (message.getCommand()) {

			//a note-off is handled below as the note-on with velocity 0 that stands for it
			case ShortMessage.NOTE_OFF:
				try {
					// No break follows, so the rewritten message falls into the note-on case.
					message = new ShortMessage(ShortMessage.NOTE_ON, message.getChannel(), message.getData1(), 0);
				} catch (InvalidMidiDataException e) {
				}
			//play note operations
			case ShortMessage.NOTE_ON:
				//record and echo incoming notes

				for(int i=0;i<=parent.max_channels;i++) {
					// A note-on with velocity 0, or a note-off turned into one above, is the
					// release.
					if(message.getData2()> 0) {
						if(parent.brecord[i]==1&&parent.isRecording&&parent.recordingchannels[i]&&parent.tracktype[i].equals("MIDI")){
							// Pitches 0 to 2 are not recorded as notes; pitches 0 and 1 are what
							// the sustain and modulation branches below record.
							if(message.getData1()>2) {
								parent.utilityprocs.setNoteDataOn(false, true, i, message.getData1(), (int)parent.seqr.getTickPosition(), 0, message.getData2(), sustain, modulation, 0);
							}
						}
						if(parent.becho[i]==1) {
							playplugin.controlPlaying(true,  i, message.getData1(), message.getData2());
						}
					}
					// quantisize notes
					if(parent.quantisize_on_record){
						// This runs on every channel pass, for presses and releases alike.
						parent.utilityprocs.quantisizeNotes();
					}
					if (message.getData2()==0) {
						if(parent.brecord[i]==1&&parent.recordingchannels[i]&&parent.tracktype[i].equals("MIDI")&&parent.isRecording){
							parent.utilityprocs.stopRecordingNote(message.getData1(),i);
						}
						if(parent.becho[i]==1) {
							playplugin.controlPlaying(false,  i, message.getData1(), message.getData2());
						}
					}
				}				
				// add virtual Key press
				for(int i=0; i<keyBoard.keys.size(); i++) {
					// Each on-screen key whose number matches the pitch is lit on a press and
					// cleared on a release.
					key = (keyBoard.Key) keyBoard.keys.get(i);
					if(key.kNum ==message.getData1()) {
						if(message.getData2()> 0) { 
							key.setNoteState(1);
						}
						if (message.getData2()==0) {
							key.setNoteState(0);
						}
					}
				}
				break;
				
				
				//Control Messages
			case ShortMessage.CONTROL_CHANGE:
				//send sustain
				if(message.getData1()==64){ 
					for(int i=0; i<=parent.max_channels; i++) {
						// A sustain event is recorded on a track whenever echo is on, independent
						// of the track's record flag.
						sustain = message.getData2();
						if(parent.isRecording&&parent.tracktype[i].equals("MIDI")){
							if(parent.becho[i]==1) {
								// Recorded as pitch 0 with the sustain value in both the velocity
								// and sustain slots.
								parent.utilityprocs.setNoteDataOn(false, true, i, 0, (int)parent.seqr.getTickPosition(), 0, sustain, sustain, 0, 0);
							}
						}
						//send to internal players
						if(parent.becho[i] ==1) {
						playplugin.sendControl(i,64, message.getData2());
						}
					}			
				}
				//send modulation
				if(message.getData1()==1){ 
					for(int i=0; i<=parent.max_channels; i++) {
						modulation = message.getData2();
						if(parent.isRecording&&parent.tracktype[i].equals("MIDI")){
							if(parent.becho[i]==1) {
								// Recorded as pitch 1 with the modulation value in the velocity
								// and modulation slots.
								parent.utilityprocs.setNoteDataOn(false, true, i, 1, (int)parent.seqr.getTickPosition(), 0, modulation, 0, modulation, 0);
							}
						}   
						//send to internal players
						if(parent.becho[i]==1) {
							playplugin.sendControl(i,message.getData1(), message.getData2());
						}
					}
					break;
				}
			}

			//Event Message

			if(message.getCommand() != 0xF0) {
				int nChannel = message.getChannel() + 1; 
				String strChannel = "channel " + nChannel + ": ";
			}
			// This method always returns null.
			return null;
		}
	}
}
