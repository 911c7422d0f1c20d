/*
 * The send method sorts each message by its class and builds one line for it. Short messages go
 * through decodeMessage, which names the note keys via keyName. Meta and sysex messages are
 * reduced to their type and data length. The tick prefix is added last, so every kind of message
 * gets it.
 */
package com.lanrovik.midi;

import com.lanrovik.gui.javaMain;

import java.io.PrintStream;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.SysexMessage;

/**
 * Writes every MIDI message it is sent to a stream as one line of text, led by its tick when
 * printTicks is set. It adds nothing to the project.
 */
public class dumpReceiver implements Receiver {

	/**
	 * Indexed by key modulo 12, so index 0 is C, and each octave starts again at C.
	 */
	private static final String[] keyNames = {"C","C#","D","D#","E","F","F#","G","G#","A","A#","B"};

	javaMain parent;
	private PrintStream printStream;
	private boolean printTicks;

	public dumpReceiver(javaMain parent, PrintStream printStream, boolean printTicks) {
		this.parent = parent;
		this.printStream = printStream;
		this.printTicks = printTicks;
	}

	/**
	 * Nothing is held open here; the print stream stays with whoever passed it in.
	 */
	public void close() {
	}

	public void send(MidiMessage message, long lTimeStamp) {
		String strMessage;
		if(message instanceof ShortMessage) {
			strMessage = decodeMessage((ShortMessage) message);
		} else if(message instanceof MetaMessage) {
			MetaMessage meta = (MetaMessage) message;
			strMessage = "meta type " + meta.getType() + " length " + meta.getData().length;
			// Types 1 to 7 carry text, such as the track name (3) or a lyric (5).
			if(meta.getType() >= 1 && meta.getType() <= 7) strMessage += " : " + new String(meta.getData());
		} else if(message instanceof SysexMessage) {
			strMessage = "sysex length " + ((SysexMessage) message).getData().length;
		} else {
			strMessage = "unknown message";
		}
		if(printTicks) strMessage = "tick " + lTimeStamp + ": " + strMessage;
		printStream.println(strMessage);
	}

	public String decodeMessage(ShortMessage message) {
		// getChannel counts from 0, so the line shows channels 1 to 16.
		String strChannel = "channel " + (message.getChannel() + 1) + ": ";
		int data1 = message.getData1();
		int data2 = message.getData2();
		switch(message.getCommand()) {
			case ShortMessage.NOTE_OFF:
				return strChannel + "note Off " + keyName(data1) + " velocity: " + data2;
			case ShortMessage.NOTE_ON:
				return strChannel + "note On " + keyName(data1) + " velocity: " + data2;
			case ShortMessage.POLY_PRESSURE:
				return strChannel + "polyphonic key pressure " + keyName(data1) + " pressure: " + data2;
			case ShortMessage.CONTROL_CHANGE:
				return strChannel + "control change " + data1 + " value: " + data2;
			case ShortMessage.PROGRAM_CHANGE:
				return strChannel + "program change " + data1;
			case ShortMessage.CHANNEL_PRESSURE:
				return strChannel + "channel pressure " + data1;
			case ShortMessage.PITCH_BEND:
				// Pitch bend is 14 bits, data2 the high seven and data1 the low seven: data1 0 and
				// data2 64 give 64 << 7 = 8192, the centre.
				return strChannel + "pitch bend " + ((data2 << 7) | data1);
			default:
				// Every command without a case of its own, including system messages, is printed
				// as raw status and data bytes.
				return "status " + message.getStatus() + " data " + data1 + " " + data2;
		}
	}

	/**
	 * Key 60 is C4.
	 */
	private String keyName(int key) {
		// Key 61 gives keyNames[1] = "C#" and octave 61/12 - 1 = 4, so "C#4 (61)"; key 0 gives
		// "C-1 (0)".
		return keyNames[key % 12] + (key/12 - 1) + " (" + key + ")";
	}
}
