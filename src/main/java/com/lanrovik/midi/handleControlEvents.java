/*
 * Routes incoming MIDI short messages, using data1 both as an index into the clip list and as a
 * note or controller number. setMessage runs independent steps in order: plugin note on and off,
 * the modulation and sustain controllers, audio clip start or stop, metronome start, and the
 * on-screen keyboard state for the selected channel. Most steps sit in their own try block that
 * swallows any Throwable, so a failure skips only that step.
 */
package com.lanrovik.midi;

import com.lanrovik.audio.playPlugin;
import com.lanrovik.data.clipData;
import com.lanrovik.data.keyboardData;
import com.lanrovik.gui.javaMain;
import com.lanrovik.gui.keyBoard;
import com.velvino.audioio.vst.asioChannel;
import com.velvino.audioio.vst.audioChannel;

import javax.sound.midi.ShortMessage;

public class handleControlEvents {
	javaMain parent;
	private int sustain = 0;
	private boolean[] isPlaying = new boolean[100];
	public playPlugin playplugin;
	private audioChannel ac;
	private asioChannel as;
	private keyBoard.Key key = null;
	
	/**
	 * Clears entries 1 to 99; entry 0 is left as it is, which is false after construction.
	 */
	public void resetIsPlaying() {
		for(int i=1;i<100;i++) {
			isPlaying[i] = false;
		}	
	}
	public handleControlEvents(javaMain parent) {
		this.parent = parent;
		playplugin = new playPlugin(parent);
		resetIsPlaying();
	}
	public void setMessage(ShortMessage message) {
		// The clip is looked up by data1 before any try block, and its type decides between plugin
		// playback and audio clip triggering.
		clipData clip = (clipData) parent.clipdata.get(message.getData1());
		try {
			// Note numbers above 2 with nonzero velocity start a plugin note on the output mapped
			// to the message channel; data1 values 0 and 1 are handled as controllers below.
			if(message.getData1()>2 && message.getData2() > 0 && !clip.type.equals("audio")) {
				playplugin.controlPlaying(true, parent.parent.outputChannelM[message.getChannel()], message.getData1(), message.getData2());
									
				if(message.getChannel()==parent.channel_selected) {
					keyboardData keyData = (keyboardData) parent.keyboarddata.get(message.getData1());
					keyData.isPressed = true;
				}
			} 
			// Velocity 0 counts as note off; on the selected channel it also releases the keyboard
			// entry and calls noteOff on channels[0].
			if(message.getData1()>2 && message.getData2() == 0 && !clip.type.equals("audio")) {
				playplugin.controlPlaying(false, parent.parent.outputChannelM[message.getChannel()], message.getData1(), message.getData2());
				if(message.getChannel()==parent.channel_selected) {
					keyboardData keyData = (keyboardData) parent.keyboarddata.get(message.getData1());
					keyData.isPressed = false;
					parent.channels[0].noteOff(message.getData1());
				}
			
			}
		} catch(Throwable t) {}
		try {
			if(message.getData1()==1 && message.getData2() > 0)
				playplugin.sendControl(parent.parent.outputChannelM[message.getChannel()], 1, message.getData2());
		} catch(Throwable t) {}
		try {
			if(message.getData1()==0 && message.getData2() > 0) {
				// Sustain is reduced to two levels before controller 64 is sent: for example, 101
				// becomes 127, while 1 through 100 become 10.
				sustain = message.getData2();
				if(sustain > 100)
					sustain = 127;
				else
					sustain = 10;
				playplugin.sendControl(parent.parent.outputChannelM[message.getChannel()], 64, sustain);
			}
				
		} catch(Throwable t) {}
		
		// Any message whose clip is audio toggles it, whatever data2 is: a stopped clip starts on
		// the message channel and a playing one stops; the engine used is the one stored under key
		// 0 in the map matching audiotype.
		if(clip.type.equals("audio") && message.getChannel() < parent.max_tracks ) {
			try {
				if(!clip.isPlaying) {
					int clipid = message.getData1() + message.getData2();
					if(parent.audiotype.equals("java")) {
						ac = parent.audioMap.get(String.valueOf(0));
						ac.runClip(clip.clipid, message.getChannel(), true);
					}
					if(parent.audiotype.equals("asio")) {
						as = parent.asioMap.get(String.valueOf(0));
						as.runClip(clip.clipid, message.getChannel(), true);
					}
					clip.isPlaying = true;
				} else if(clip.isPlaying) {
					int clipid = message.getData1() + message.getData2();
					if(parent.audiotype.equals("java")) {
						ac = parent.audioMap.get(String.valueOf(0));
						ac.stopClip(message.getChannel());
					}
					if(parent.audiotype.equals("asio")) {
						as = parent.asioMap.get(String.valueOf(0));
						as.stopClip(message.getChannel());
					}
					clip.isPlaying = false;
				}
			} catch(Throwable t) {}
		} 
	try {		
		// The metronome starts on data1 1 with value 0 arriving on channel max_tracks, and only
		// while parent.metronome is set.
		if(message.getData1()==1 && message.getData2()==0 && message.getChannel()==parent.max_tracks && parent.metronome) {
			if(parent.audiotype.equals("java")) {
				ac = parent.audioMap.get(String.valueOf(0));
				ac.startMetronome();
			}
			if(parent.audiotype.equals("asio")) {
				as = parent.asioMap.get(String.valueOf(0));
				as.startMetronome();
			}
		}
	} catch(Throwable t) {}
		// Updates the keyboard view: data2 above 2 lights every key whose kNum equals data1, and 2
		// or less clears it.
		if(message.getChannel()==parent.channel_selected) {
			for(int i=0; i<keyBoard.keys.size();i++) {
				key = (keyBoard.Key) keyBoard.keys.get(i);
				if(key.kNum==message.getData1()) {
					if(message.getData2()>2)
						key.setNoteState(1);
					if(message.getData2()<=2)
						key.setNoteState(0);
				}
			}
		}
	}
}
