/*
 * Sends note and controller events both to the chosen MIDI output device and to a VST plugin per
 * channel, found in parent.pluginMap under the channel number as a string. Each send builds a
 * ShortMessage and queues it on that plugin's vst, and any failure, such as a missing plugin or
 * out-of-range values, is swallowed by an empty catch. The lv field is shared by every send and
 * holds the last plugin looked up.
 */
package com.lanrovik.audio;

import com.lanrovik.gui.javaMain;
import com.velvino.minihost.loadVST;

import javax.sound.midi.ShortMessage;

/*******************************************
 **	   playPlugin class
 **   Audio Playback Engine
 **
 *******************************************/
public class playPlugin {


	private javaMain parent;
	private loadVST lv;

	/**
	 * The parent's MIDI device, plugin map and loaded flags must already exist, because
	 * construction silences all notes at once.
	 */
	public playPlugin(javaMain parentin){
		this.parent				=parentin;
		resetIsPlaying();
	}


	/* Sends note-off for notes 20-100 and resets sustain and modulation on every channel */
	public void resetIsPlaying(){
		// the chosen MIDI output gets the note-offs too
		for(int i=20;i<=100;i++) parent.midioutdevice.playNoteOf(i, 0);
		// The bound is inclusive, so max_channels 15 covers channels 0 to 15.
		for(int channel=0;channel<=parent.max_channels;channel++)
		{
			for(int i=20;i<=100;i++)
			{
				try {
					ShortMessage midiMessage = new ShortMessage();
					midiMessage.setMessage(ShortMessage.NOTE_OFF, channel, i, 0);
					lv = parent.pluginMap.get(String.valueOf(channel));
					if(	parent.pluginisloaded[channel] )	lv.vst.queueMidiMessage(midiMessage);

					midiMessage = new ShortMessage();
					midiMessage.setMessage(ShortMessage.CONTROL_CHANGE, channel, 64, 0);
					lv.vst.queueMidiMessage(midiMessage);

					midiMessage = new ShortMessage();
					midiMessage.setMessage(ShortMessage.CONTROL_CHANGE, channel, 1, 0);
					lv.vst.queueMidiMessage(midiMessage);
				}
				catch (Throwable t){
				}
		  	}
		}
	}

	/**
	 * The two ifs are exclusive, so each call sends exactly one note-on or one note-off.
	 */
	public void controlPlaying(boolean on_off,int channel,int note,int velocity) {


		if (on_off) {

			playNote(channel,note,velocity);
		}
  		if (on_off==false) {

			stopNote(channel,note,velocity);
  		}

   	}


	public void sendControl(int channel,int value1,int value2) {
			try {
				ShortMessage midiMessage = new ShortMessage();
				midiMessage.setMessage(ShortMessage.CONTROL_CHANGE, channel, value1, value2);
				// Channel 3 looks up the key "3".
				lv = parent.pluginMap.get(String.valueOf(channel));
				lv.vst.queueMidiMessage(midiMessage);
			}
			catch (Throwable t){
			}
	}

	public void playNote(int channel,int note,int velocity) {

			// the chosen MIDI output gets the note too; with none chosen it sends nothing
			parent.midioutdevice.playNoteOn(note, velocity);
			try {
				ShortMessage midiMessage = new ShortMessage();
				midiMessage.setMessage(ShortMessage.NOTE_ON, channel, note,velocity);
				lv = parent.pluginMap.get(String.valueOf(channel));
				lv.vst.queueMidiMessage(midiMessage);

			}
			catch (Throwable t){
			}

	}

	public void stopNote(int channel,int note,int velocity) {

			parent.midioutdevice.playNoteOf(note, velocity);
			try {
				ShortMessage midiMessage = new ShortMessage();
				midiMessage.setMessage(ShortMessage.NOTE_OFF, channel, note,velocity);
				lv = parent.pluginMap.get(String.valueOf(channel));
				lv.vst.queueMidiMessage(midiMessage);

			}
			catch (Throwable t){
			}

	}





}
