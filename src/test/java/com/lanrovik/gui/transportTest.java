/*
 * Drives the running program through appDriver's statically imported helpers and checks the
 * transport by its state and by captured sound. It covers play, stop, Home and the song end, audio
 * clips, punch-in, the metronome on both engines, MIDI output and input, and audio recording from
 * an instrument and from a PulseAudio null sink. Sound checks go through listen, then sounds,
 * silent, peak or tone. Settings that a test changes, such as midi_size, the metronome, the engine
 * and the default source, are set back in finally blocks so that a failure leaves the program as
 * the next test expects.
 */
package com.lanrovik.gui;

import static com.lanrovik.gui.appDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanrovik.data.clipData;
import com.lanrovik.data.noteData;
import com.lanrovik.midi.midiInDevice;
import com.lanrovik.midi.midiOutDevice;

import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.sound.midi.MidiSystem;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Synthesizer;
import javax.sound.midi.VoiceStatus;
import javax.swing.JList;

import org.junit.jupiter.api.Test;

class transportTest {

	/**
	 * These are click positions on a track's strip, with ROW2 as the y of both: a click at R arms
	 * the track for recording, as the MIDI recording test checks through isRecordingArmed, and a
	 * click at O comes before the muted-track test.
	 */
	static final int R = 65, O = 90, ROW2 = 5;

	@Test
	void playSoundsTheClipThroughItsPluginAndStopSilencesIt() throws Exception {
		javaMain app = fresh();
		// This is one note of pitch 69, which the sine plugin plays at 440 Hz, the frequency
		// checked below.
		midiTrack("sine", new int[][] {{69, 0, 1600}});
		edt(() -> app.toolbar.playButton.doClick());
		assertTrue(app.seqr.isRunning());
		float[] playing = listen(1000);
		// the toolbar shows the tick, and its + and - change the tempo factor
		assertTrue(Long.valueOf(app.toolbar.trackerPos.getText().trim()) > 0);
		click(app.toolbar, 646, 10, 1, 1);
		assertEquals(1.5f, app.seqr.getTempoFactor());
		click(app.toolbar, 646, 23, 1, 1);
		assertEquals(1.0f, app.seqr.getTempoFactor());
		edt(() -> app.toolbar.stopButton.doClick());
		assertFalse(app.seqr.isRunning());
		// Stop leaves the program paused, the same flag that Home and the song end set.
		assertTrue(app.pause);
		// The pause gives sound that is already on its way out time to end, so the second capture
		// hears only what follows the stop.
		Thread.sleep(300);
		float[] stopped = listen(500);
		sounds(playing, 440);
		silent(stopped, 440);
	}

	@Test
	void theSongEndStopsAndRewindsAndHomeReturnsToTheStart() throws Exception {
		javaMain app = fresh();
		midiTrack("sine", new int[][] {{60, 0, 100}});
		// A 400-tick song with one 100-tick note reaches its end within seconds; the original
		// 24000 is put back before the next play.
		edt(() -> app.midi_size = 400);
		key(KeyEvent.VK_SPACE, 0);
		assertFalse(app.pause);
		// the end event stops first and rewinds after, on the sequencer's thread
		waitFor(() -> app.pause && app.seqr.getTickPosition() == 0, 8000);
		edt(() -> app.midi_size = 24000);

		key(KeyEvent.VK_SPACE, 0);
		Thread.sleep(600);
		assertTrue(app.seqr.getTickPosition() > 0);
		key(KeyEvent.VK_HOME, 0);
		assertTrue(app.pause);
		assertFalse(app.seqr.isRunning());
		assertEquals(0, app.seqr.getTickPosition());
		// Home also brings the first scroll offset back to the start.
		assertEquals(0, app.offset1[0]);
	}

	@Test
	void anAudioClipPlaysFromItsStartMarkerToItsEndMarker() throws Exception {
		javaMain app = fresh();
		menu("Import Audio", wav("clip.wav", 330, 2));
		assertEquals("AUDIO", app.tracktype[0]);
		edt(() -> app.toolbar.playButton.doClick());
		float[] during = listen(1000);
		// The first capture ran for 1.0 s, and this adds 1.7 s, so the capture after it begins 2.7
		// s into play, past the clip's end marker, and must be silent.
		Thread.sleep(1700);
		float[] after = listen(500);
		edt(() -> app.toolbar.stopButton.doClick());
		sounds(during, 330);
		silent(after, 330);
		// The engine's thread outlives the clip, so the same engine is ready for the next play.
		assertTrue(app.audioMap.get("0").thread.isAlive());

		// a stop while the clip sounds, then Home: the next play starts it again
		key(KeyEvent.VK_SPACE, 0);
		// Space toggles play and stop, so these presses are play, stop, Home, then play again from
		// the start.
		Thread.sleep(500);
		key(KeyEvent.VK_SPACE, 0);
		key(KeyEvent.VK_HOME, 0);
		key(KeyEvent.VK_SPACE, 0);
		float[] again = listen(800);
		key(KeyEvent.VK_SPACE, 0);
		sounds(again, 330);
	}

	@Test
	void twoAudioTracksPlayTheirClipsTogether() throws Exception {
		javaMain app = fresh();
		menu("Import Audio", wav("low.wav", 330, 3));
		menu("Audio Track");
		settle();
		// Clicking the new track 1 before the second import is what puts high.wav on a track of
		// its own, apart from low.wav.
		strip(1, 5, 15, 1);
		menu("Import Audio", wav("high.wav", 550, 3));
		edt(() -> app.toolbar.playButton.doClick());
		float[] heard = listen(1500);
		edt(() -> app.toolbar.stopButton.doClick());
		sounds(heard, 330);
		sounds(heard, 550);
	}

	@Test
	void aPunchRangeStartsAndEndsTheRecordingByItself() throws Exception {
		javaMain app = fresh();
		int ch = midiTrack("sine", new int[0][]);
		strip(ch, R, ROW2, 1);
		// a rubber band in the arranger while a track is armed sets the punch range, 200 to 600
		mouse(app.clippanel, java.awt.event.MouseEvent.MOUSE_PRESSED, 10, 45, 1, 1);
		mouse(app.clippanel, java.awt.event.MouseEvent.MOUSE_DRAGGED, 30, 50, 1, 0);
		// The drag is let through before the release, so that the release ends a rubber band whose
		// size is already known.
		settle();
		mouse(app.clippanel, java.awt.event.MouseEvent.MOUSE_RELEASED, 30, 50, 1, 1);
		assertTrue(app.punchinIsArmed);
		edt(() -> app.toolbar.recordButton.doClick());
		// Play begins at tick 0, before the punch-in point, so recording has not started yet.
		assertFalse(app.isRecording);
		waitFor(() -> app.isRecording, 3000);
		int clipid = app.max_clipid;
		assertTrue(app.seqr.getTickPosition() >= 200);
		waitFor(() -> app.pause, 4000);
		// An empty task on the event thread waits for the events queued by the stop, so the flags
		// below are checked after they have run.
		edt(() -> { });
		assertFalse(app.isRecording);
		assertFalse(app.punchinIsArmed);
		clipData c = (clipData) app.clipdata.get(clipid);
		// The new clip must begin within 100 ticks of the punch-in at 200.
		assertTrue(c.xhandleOn >= 200 && c.xhandleOn < 300, "clip opened at " + c.xhandleOn);
	}

	@Test
	void theMetronomeKeyAddsAClickAtEachBar() throws Exception {
		javaMain app = fresh();
		midiTrack("sine", new int[0][]);
		key(KeyEvent.VK_M, 0);
		assertTrue(app.metronome);
		edt(() -> app.toolbar.playButton.doClick());
		float[] clicks = listen(2500);
		edt(() -> app.toolbar.stopButton.doClick());
		// a stop during the first click leaves no sound
		edt(() -> app.toolbar.playButton.doClick());
		// Play followed at once by stop, then Home, checks that a click already begun is cut off
		// rather than left ringing.
		edt(() -> app.toolbar.stopButton.doClick());
		key(KeyEvent.VK_HOME, 0);
		float[] stopped = listen(500);
		key(KeyEvent.VK_M, 0);
		assertFalse(app.metronome);
		// The bounds leave room between a click of level 0.5 and noise of less than 0.01.
		assertTrue(peak(clicks) > 0.05, "click heard: " + peak(clicks));
		assertTrue(peak(stopped) < 0.01, "silent when stopped: " + peak(stopped));
	}

	@Test
	void withSeveralTracksEachEnginePlaysTheClickOnceAndWhole() throws Exception {
		javaMain app = fresh();
		// With three MIDI tracks, a click played once per track would sum to more than the 0.6
		// that wholeClick allows.
		for(int n=0;n<3;n++) menu("Midi Track");
		key(KeyEvent.VK_M, 0);
		File wav = new File(home, "clicks.wav");
		try {
			edt(() -> app.toolbar.playButton.doClick());
			float[] heard = listen(3000);
			edt(() -> app.toolbar.stopButton.doClick());
			// the first click may be cut by the capture's start; the next comes after 2 s
			wholeClick(heard, 44100);
			// the ASIO stand-in's outputs reach no sink, so its export is looked at
			pluginTest.engine("asio");
			// The export goes through the ASIO engine from the start of the song, with midi_size
			// cut to 800 so that it finishes quickly.
			key(KeyEvent.VK_HOME, 0);
			edt(() -> app.midi_size = 800);
			menu("Export Wav", wav);
			// The export is done once the exportwav flag drops and the file exists.
			waitFor(() -> !app.exportwav && wav.isFile(), 15000);
		} finally {
			edt(() -> app.midi_size = 24000);
			key(KeyEvent.VK_M, 0);
			pluginTest.engine("java");
		}
		// The exported file has no capture start to cut into its first click, so the search begins
		// at sample 0.
		wholeClick(left(wav), 0);
	}

	/** The first click from that sample on is at most at the metronome's level, 0.5, and decays as it should past its first buffer. */
	static void wholeClick(float[] samples, int from) {
		// The search for a sample of magnitude 0.1 or more stops 1000 samples before the end, so
		// the windows read below always fit.
		int on = from;
		while(on < samples.length-1000 && Math.abs(samples[on]) < 0.1) on++;
		// This is the click's peak over its first 500 samples; with a click at 0.5, two clicks
		// summed would reach about 1.0 and fail the bound of 0.6.
		float level = peak(java.util.Arrays.copyOfRange(samples, on, on+500));
		// The 1000 Hz measure from 600 to 1000 samples after the onset falls past the first
		// buffer; for a level of 0.5 it must exceed 0.04, or the click was cut short.
		double later = tone(samples, 1000, on+600, on+1000);
		assertTrue(level > 0.1 && level < 0.6 && later > 0.08*level, "click level " + level + ", 600 to 1000 samples on " + later);
	}

	/**
	 * Returns the largest absolute sample, or 0 for an empty array.
	 */
	static float peak(float[] samples) {
		float peak = 0;
		for(float s : samples) peak = Math.max(peak, Math.abs(s));
		return peak;
	}

	@Test
	void theChosenMidiOutputPlaysTheNotesAlsoOfAMutedTrack() throws Exception {
		javaMain app = fresh();
		int ch = midiTrack("sine", new int[][] {{69, 0, 1600}});
		strip(ch, O, ROW2, 1);
		menu("Midi Out Devices");
		JList list = find(window("MidiOut Devices"), JList.class);
		// Selecting the row named "Gervill" in the list is what chooses that device as the MIDI
		// output.
		edt(() -> {
			for(int i=0;i<list.getModel().getSize();i++) if(list.getModel().getElementAt(i).equals("Gervill")) list.setSelectedIndex(i);
		});
		closeWindows();
		// The field is private, so reflection is used to reach the synthesizer behind the chosen
		// output and read its voices.
		java.lang.reflect.Field device = midiOutDevice.class.getDeclaredField("outputDevice");
		device.setAccessible(true);
		Synthesizer gervill = (Synthesizer) device.get(app.midioutdevice);
		edt(() -> app.toolbar.playButton.doClick());
		try {
			// the synthesizer plays the note at its pitch
			waitFor(() -> {
				for(VoiceStatus v : gervill.getVoiceStatus()) if(v.active && v.note == 69) return true;
				return false;
			}, 3000);
		} finally {
			edt(() -> app.toolbar.stopButton.doClick());
			// Closing the output device keeps it from being left open for later tests.
			app.midioutdevice.closeOutDevice();
		}
	}

	@Test
	void recordingTakesTheMidiInputIntoANewClipUntilStop() throws Exception {
		javaMain app = fresh();
		int ch = midiTrack("sine", new int[0][]);
		strip(ch, R, ROW2, 1);
		assertTrue(app.isRecordingArmed);
		edt(() -> app.toolbar.recordButton.doClick());
		assertTrue(app.isRecording);
		assertTrue(app.seqr.isRunning());
		int clipid = app.max_clipid;
		// A receiver built on the program's input object takes the place of a keyboard, and its
		// messages enter the same path that device input would.
		midiInDevice.myReceiver input = app.midiindevice.new myReceiver(System.out);
		// Each note is held for 300 ms, so it lasts long enough to be recorded.
		for(int pitch : new int[] {60, 64}) {
			input.send(new ShortMessage(ShortMessage.NOTE_ON, 0, pitch, 90), -1);
			Thread.sleep(300);
			// a note-on of velocity 0 ends the first note, a keyboard's note-off with its release velocity the second
			input.send(pitch == 60 ? new ShortMessage(ShortMessage.NOTE_ON, 0, pitch, 0) : new ShortMessage(ShortMessage.NOTE_OFF, 0, pitch, 64), -1);
		}
		edt(() -> app.toolbar.stopButton.doClick());
		assertFalse(app.isRecording);
		clipData c = (clipData) app.clipdata.get(clipid);
		assertFalse(c.isRecording);
		assertEquals(ch, c.channel);
		List<Integer> pitches = new ArrayList<Integer>();
		// Note ids run from 0 to max_noteid, so scanning them in order gives the new clip's
		// visible notes in the order they were played, 60 then 64.
		for(int id=0;id<app.max_noteid;id++) {
			noteData n = (noteData) app.notedata.get(id);
			if(n.isVisible && n.clipid == clipid) {
				pitches.add(n.pitch);
				assertFalse(n.isRecording, "note " + n.pitch + " still recording");
			}
		}
		assertEquals(List.of(60, 64), pitches);
	}

	@Test
	void anAudioRecordingIsWrittenAsWavAndPlaysBack() throws Exception {
		javaMain app = fresh();
		int midi = midiTrack("sine", new int[][] {{69, 0, 800}});
		menu("Audio Track");
		// A new track takes the number max_channels, so reading it right after the menu gives the
		// audio track's index.
		int audio = app.max_channels;
		settle();
		// the instrument's output goes into the audio track ("A"), which is armed
		strip(midi, 20, 25, 1);
		settle();
		// The first click opens the routing of the MIDI track's output and the second chooses the
		// audio track in it.
		strip(midi, 205, 45, 1);
		assertEquals(audio, app.outputChannelA[midi]);
		strip(audio, R, ROW2, 1);
		edt(() -> app.toolbar.recordButton.doClick());
		int clipid = app.max_clipid;
		Thread.sleep(1500);
		edt(() -> app.toolbar.stopButton.doClick());
		clipData c = (clipData) app.clipdata.get(clipid);
		assertEquals("audio", c.type);
		assertTrue(c.file.exists());
		// Once stopped, the clip no longer counts as recording.
		assertFalse(c.hasRecorded);
		// The recorded samples are found by the wave id that belongs to this clip on the audio
		// track.
		float[][] samples = app.clipsArray[audio][app.utilityprocs.getWaveId(clipid, audio)];
		assertNotNull(samples);
		assertTrue(tone(samples[0], 440, 0, samples[0].length/2) > 0.01);
	}

	@Test
	void theMidiInWindowListsInputsAndChoosingOneOpensIt() throws Exception {
		javaMain app = fresh();
		menu("Midi In Devices");
		JList list = find(window("MidiIn Devices"), JList.class);
		assertNotNull(list);
		int row = edt(() -> {
			for(int i=0;i<list.getModel().getSize();i++) if(list.getModel().getElementAt(i).equals("Real Time Sequencer")) return i;
			return -1;
		});
		// A row of -1, when the entry is missing, clears the selection and makes the check below
		// fail.
		edt(() -> list.setSelectedIndex(row));
		// selectedinputdevice is an index into MidiSystem's device list.
		assertEquals("Real Time Sequencer", MidiSystem.getMidiDeviceInfo()[app.selectedinputdevice].getName());
		closeWindows();
	}

	@Test
	void anEchoedAudioTrackRecordsTheInputOfTheAudioInWindow() throws Exception {
		javaMain app = fresh();
		menu("Audio Track");
		int audio = app.max_channels;
		settle();
		// The click at x 140 toggles the track's echo, and the second click at the same spot turns
		// it off after the recording.
		strip(audio, 140, ROW2, 1);
		strip(audio, R, ROW2, 1);
		// the input comes from a sink of its own, so that what the program plays doesn't come back in
		String module = pactl("load-module", "module-null-sink", "sink_name=line_in", "rate=44100", "channels=2");
		// Setting the null sink's monitor as the default source makes it the input that the
		// program records.
		pactl("set-default-source", "line_in.monitor");
		audioInDevicePanel panel;
		int clipid;
		try {
			menu("Audio In Devices");
			panel = find(window("AudioIn Devices"), audioInDevicePanel.class);
			closeWindows();
			// paplay plays the 440 Hz file into the null sink, so it reaches the recording only
			// through the monitor.
			Process tone = new ProcessBuilder("paplay", "-d", "line_in", wav("input.wav", 440, 3).getPath()).start();
			// The tone has 800 ms to start flowing before recording begins.
			Thread.sleep(800);
			edt(() -> app.toolbar.recordButton.doClick());
			clipid = app.max_clipid;
			Thread.sleep(1500);
			edt(() -> app.toolbar.stopButton.doClick());
			tone.waitFor();
		} finally {
			// The previous default source is put back before the module is unloaded, so that the
			// default does not point at a source that no longer exists.
			pactl("set-default-source", "soundcard_stub.monitor");
			pactl("unload-module", module);
		}
		strip(audio, 140, ROW2, 1);
		// the loop only ends when its thread is cleared
		java.lang.reflect.Field thread = audioInDevicePanel.class.getDeclaredField("thread");
		thread.setAccessible(true);
		thread.set(panel, null);
		clipData c = (clipData) app.clipdata.get(clipid);
		assertTrue(c.file.exists());
		float[][] samples = app.clipsArray[audio][app.utilityprocs.getWaveId(clipid, audio)];
		// the input comes in whole, at its level of about 0.3
		double recorded = 0;
		// Windows of 11025 samples, a quarter second at 44.1 kHz, are slid in steps of 2205, and
		// the strongest 440 Hz window is kept.
		for(int from=0;from+11025<=samples[0].length;from+=2205) recorded = Math.max(recorded, tone(samples[0], 440, from, from+11025));
		assertTrue(recorded > 0.25, "recorded " + recorded);
		key(KeyEvent.VK_HOME, 0);
		edt(() -> app.toolbar.playButton.doClick());
		float[] played = listen(1500);
		edt(() -> app.toolbar.stopButton.doClick());
		sounds(played, 440);
	}

	/** Runs pactl on the sound-card stand-in's server and returns what it prints. */
	static String pactl(String... args) throws Exception {
		// The arguments are passed one by one to the process, with no shell.
		List<String> command = new ArrayList<String>(List.of("pactl"));
		command.addAll(List.of(args));
		Process p = new ProcessBuilder(command).start();
		// All of stdout is read before the wait, and trimmed, so load-module's printed module id
		// can be handed back to unload-module.
		String out = new String(p.getInputStream().readAllBytes()).trim();
		p.waitFor();
		return out;
	}

	@Test
	void keysToggleTheirFlagsAndActOnTheViewUnderTheMouse() throws Exception {
		javaMain app = fresh();
		midiTrack("sine", new int[][] {{60, 0, 100}});
		// F2 toggles follow, so pressing it twice brings the flag back.
		key(KeyEvent.VK_F2, 0);
		assertTrue(app.follow);
		key(KeyEvent.VK_F2, 0);
		assertFalse(app.follow);
		key(KeyEvent.VK_F9, 0);
		assertTrue(app.setfront);
		key(KeyEvent.VK_F10, 0);
		assertTrue(app.quantisize_on_clip && app.quantisize_on_midi);
		key(KeyEvent.VK_W, 0);
		assertTrue(app.displaywave);
		key(KeyEvent.VK_F11, 0);
		// F11 sets clip quantisation to a quarter of clock.
		assertEquals(app.clock/4, app.quantisize_amount_clip);
		key(KeyEvent.VK_PAGE_UP, 0);
		assertEquals(1, app.isize[0]);
		ctrl(true);
		assertTrue(app.cntrlpressed);
		ctrl(false);
		assertFalse(app.cntrlpressed);
		// TAB cycles the panel layout; from 2, two more presses come round to 1.
		key(KeyEvent.VK_TAB, 0);
		assertEquals(2, app.panels);
		key(KeyEvent.VK_TAB, 0);
		key(KeyEvent.VK_TAB, 0);
		assertEquals(1, app.panels);

		// the arrow keys shift the selected note of the piano roll, Delete removes it
		noteData n = (noteData) app.notedata.get(0);
		n.isSelected = true;
		// Moving the mouse over the midi panel directs the arrow and Delete keys to the piano
		// roll.
		mouse(app.midipanel, java.awt.event.MouseEvent.MOUSE_MOVED, 300, 200, 0, 0);
		key(KeyEvent.VK_UP, 0);
		// Up raises the selected note one semitone, from 60 to 61.
		assertEquals(61, n.pitch);
		key(KeyEvent.VK_DELETE, 0);
		assertFalse(((noteData) app.notedata.get(0)).isVisible);
	}
}
