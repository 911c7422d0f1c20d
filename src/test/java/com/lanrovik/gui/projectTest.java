/*
 * Checks project files, undo and redo, and MIDI, audio, WAV and pattern import and export by
 * driving the app's menus, mouse, keys and drag and drop, then reading its public fields and the
 * files it writes. MIDI and audio inputs are built here with javax.sound, so their pitches,
 * lengths and tones are known before they are read back through notes(), clips() and tone().
 * System.out is swapped for a buffer around steps whose console text is checked and restored in
 * finally. The WAV export tests shorten the song through midi_size and set it back to 24000 in
 * finally.
 */
package com.lanrovik.gui;

import static com.lanrovik.gui.appDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanrovik.data.clipData;
import com.lanrovik.midi.importMidi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.KeyEvent;

import org.junit.jupiter.api.Test;

class projectTest {

	@Test
	void newProjectMakesTheProjectFolderAndFile() throws Exception {
		javaMain app = fresh();
		// newProject returns the project folder, which the checks below look inside.
		File dir = newProject("first");
		assertTrue(new File(dir, "first.prj").isFile());
		for(String sub : new String[] {"audio", "settings", "midi"}) assertTrue(new File(dir, sub).isDirectory());
		assertEquals("first", app.projectname);
		assertEquals(new File(dir, "audio").getPath(), app.currentaudiodirectory);
	}

	@Test
	void saveWarnsWithoutAProject() throws Exception {
		javaMain app = fresh();
		// An empty project name means no project is open.
		edt(() -> app.projectname = "");
		menu("Save Project");
		assertNotNull(window("Warning"));
		closeWindows();
	}

	@Test
	void saveWarnsWhenTheProjectFileCantBeWritten() throws Exception {
		javaMain app = fresh();
		File dir = newProject("blocked");
		File prj = new File(dir, "blocked.prj");
		prj.delete();
		// A directory now stands where the project file should be, so saving cannot write it.
		prj.mkdir();
		menu("Save Project");
		assertNotNull(window("Warning"));
		closeWindows();
	}

	@Test
	void aSavedProjectOpensWithItsTracksNotesAudioAndPlugins() throws Exception {
		javaMain app = fresh();
		File dir = newProject("roundtrip");
		midiTrack("sine", new int[][] {{60, 0, 200}, {64, 200, 200}});
		menu("Audio Track");
		settle();
		// The strip click selects channel 1, as the next assertion shows, so the WAV is imported
		// onto the audio track.
		strip(1, 5, 15, 1);
		assertEquals(1, app.channel_selected);
		menu("Import Audio", wav("loop.wav", 330, 1));
		edt(() -> app.tracktitle[1] = "Loop");
		menu("Save Project");
		// Saving writes the instrument's preset as an fxp file named after the plugin and channel.
		assertTrue(new File(dir, "settings" + File.separator + "sine-0.fxp").isFile());

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		// The console is captured so the test can check that reopening never prints "No File",
		// which would mean a preset was not found.
		System.setOut(new PrintStream(out, true));
		try {
			menu("Open Project", new File(dir, "roundtrip.prj"));
		} finally {
			System.setOut(console);
		}
		assertEquals("MIDI", app.tracktype[0]);
		assertEquals("AUDIO", app.tracktype[1]);
		assertEquals("Loop", app.tracktitle[1]);
		assertEquals(List.of(60, 64), notes(0));
		clipData audio = clips(1).get(0);
		assertEquals("loop.wav", audio.filename);
		// The clip's waveid has to point at samples loaded for track 1.
		assertNotNull(app.clipsArray[1][audio.waveid]);
		// the instrument is loaded again with its preset from the project's settings folder
		assertTrue(app.pluginisloaded[0]);
		assertFalse(out.toString().contains("No File"), out.toString());

		// Opening without VST leaves the instrument unloaded but must still bring back the notes.
		menu("Open Project (No VST)", new File(dir, "roundtrip.prj"));
		assertFalse(app.pluginisloaded[0]);
		assertEquals(List.of(60, 64), notes(0));
	}

	@Test
	void saveProjectAsMovesTheProjectWithItsAudioAndPresets() throws Exception {
		javaMain app = fresh();
		newProject("before");
		midiTrack("sine", new int[][] {{60, 0, 200}});
		menu("Audio Track");
		settle();
		strip(1, 5, 15, 1);
		menu("Import Audio", wav("moved.wav", 330, 1));
		File dir = new File(home, "after");
		dir.mkdirs();
		// Saving under a new folder must copy the audio and presets there along with the project
		// file.
		menu("Save Project As", new File(dir, "after.prj"));
		assertTrue(new File(dir, "settings" + File.separator + "sine-0.fxp").isFile());
		assertTrue(new File(dir, "audio" + File.separator + "moved.wav").isFile());

		// Clearing first makes sure the samples checked below come from the moved project, not
		// from what was already in memory.
		menu("Clear Project");
		menu("Open Project", new File(dir, "after.prj"));
		clipData audio = clips(1).get(0);
		assertTrue(tone(app.clipsArray[1][audio.waveid][0], 330) > 0.1);
	}

	@Test
	void undoAndRedoStepThroughTheEdits() throws Exception {
		javaMain app = fresh();
		menu("Midi Track");
		settle();
		// A double click on the arranger makes a clip, and one in the MIDI panel adds a note to
		// it.
		click(app.clippanel, 100, 40, 1, 2);
		assertEquals(1, clips(0).size());
		click(app.midipanel, 300, 200, 1, 2);
		assertEquals(1, notes(0).size());

		// Ctrl+Z undoes only the note; the clip stays.
		key(KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK);
		assertEquals(0, notes(0).size());
		assertEquals(1, clips(0).size());
		key(KeyEvent.VK_Y, KeyEvent.CTRL_DOWN_MASK);
		assertEquals(1, notes(0).size());
		// nothing to redo past the last edit
		int last = app.undocounter;
		key(KeyEvent.VK_Y, KeyEvent.CTRL_DOWN_MASK);
		assertEquals(last, app.undocounter);
		assertEquals(1, notes(0).size());
		// a note added after undo and redo takes a free slot
		click(app.midipanel, 400, 240, 1, 2);
		assertEquals(2, notes(0).size());
	}

	@Test
	void clearProjectGoesBackToTheDefaults() throws Exception {
		javaMain app = fresh();
		midiTrack("sine", new int[][] {{60, 0, 200}});
		// The clock is moved away from 800 so the reset to 800 is visible.
		edt(() -> app.clock = 960);
		menu("Clear Project");
		// After clearing, max_channels is -1 and track 0 is back to the "INIT" type.
		assertEquals(-1, app.max_channels);
		assertEquals(0, clips(0).size());
		assertEquals("INIT", app.tracktype[0]);
		assertFalse(app.pluginisloaded[0]);
		assertEquals(800, app.clock);
	}

	@Test
	void importMidiMakesOneClipPerFileTrack() throws Exception {
		javaMain app = fresh();
		// a quarter and a half note on one channel, a whole note on another, {channel, pitch, length}
		Sequence seq = new Sequence(Sequence.PPQ, 480);
		int[][][] tracks = {{{0, 60, 480}, {0, 62, 960}}, {{1, 48, 1920}}};
		for(int[][] notes : tracks) {
			Track t = seq.createTrack();
			int tick = 0;
			for(int[] n : notes) {
				// Each note's off comes its length after its on, and the next note starts where it
				// ends, so the notes follow one another.
				t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, n[0], n[1], 100), tick));
				t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, n[0], n[1], 0), tick + n[2]));
				tick += n[2];
			}
		}
		File mid = new File(home, "two.mid");
		// A type 1 file keeps the two tracks apart, so the import can make one clip for each.
		MidiSystem.write(seq, 1, mid);
		// the import's dump receiver writes to the console it finds
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			menu("Import Midi", mid);
			// The notes appear after the menu call returns, so the test polls for them for up to
			// ten seconds.
			waitFor(() -> notes(0).size() == 2 && notes(1).size() == 1, 10000);
		} finally {
			System.setOut(console);
		}
		assertEquals(List.of(60, 62), notes(0));
		assertEquals(List.of(48), notes(1));
		// each note keeps its length
		int[] length = new int[128];
		// Lengths are taken from every visible note as its off handle minus its on handle, stored
		// by pitch.
		for(int id=0;id<=app.max_noteid;id++) {
			com.lanrovik.data.noteData n = (com.lanrovik.data.noteData) app.notedata.get(id);
			if(n.isVisible) length[n.pitch] = n.xhandleOf - n.xhandleOn;
		}
		assertTrue(length[60] >= 200, "quarter " + length[60]);
		// 960 and 1920 ticks are two and four times 480, so the imported lengths must keep those
		// ratios.
		assertEquals(2*length[60], length[62]);
		assertEquals(4*length[60], length[48]);
		assertEquals(1, clips(0).size());
		assertEquals(1, clips(1).size());
		assertEquals("MIDI", app.tracktype[1]);

		// it writes each message it is fed as text, with its tick
		out.reset();
		// Called directly with tick 480 on MIDI channel 0, which the printed text shows as channel
		// 1.
		importMidi.sm_output(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 60, 100), 480));
		assertTrue(out.toString().contains("tick 480: channel 1: note On C4 (60) velocity: 100"), out.toString());
	}

	@Test
	void importMidiReadsAPedalOnceOnItsChannelAndASequenceNumberWithoutData() throws Exception {
		javaMain app = fresh();
		Sequence seq = new Sequence(Sequence.PPQ, 480);
		Track t = seq.createTrack();
		// the standard lets a sequence number go without its two bytes
		t.add(new MidiEvent(new MetaMessage(0, new byte[0], 0), 0));
		t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 60, 100), 0));
		t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, 60, 0), 480));
		t = seq.createTrack();
		// Controller 64 with value 127 is the sustain pedal pressed on channel 1.
		t.add(new MidiEvent(new ShortMessage(ShortMessage.CONTROL_CHANGE, 1, 64, 127), 0));
		t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 1, 48, 100), 0));
		t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 1, 48, 0), 960));
		File mid = new File(home, "pedal.mid");
		MidiSystem.write(seq, 1, mid);
		menu("Import Midi", mid);
		waitFor(() -> notes(1).contains(48), 10000);
		// the pedal is a note entry of pitch 0 on the second track
		assertEquals(List.of(60), notes(0));
		// The pedal comes first on the second track, before the note it holds.
		assertEquals(List.of(0, 48), notes(1));
	}

	/** Drops files on the arranger at that point, as a drag from a file manager does. */
	static void drop(int x, int y, File... files) throws Exception {
		// Offers only the Java file list flavour and hands back the given files for it.
		Transferable t = new Transferable() {
			public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] {DataFlavor.javaFileListFlavor}; }
			public boolean isDataFlavorSupported(DataFlavor f) { return f.isFlavorJavaFileListType(); }
			public Object getTransferData(DataFlavor f) { return List.of(files); }
		};
		// The event's accept, reject and complete methods do nothing and it returns the files
		// above, so clippanel.drop can be called directly without a real drag under way.
		DropTargetDropEvent e = new DropTargetDropEvent(app.clippanel.getDropTarget().getDropTargetContext(),
				new Point(x, y), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
			public Transferable getTransferable() { return t; }
			public void acceptDrop(int action) { }
			public void rejectDrop() { }
			public void dropComplete(boolean ok) { }
		};
		// The drop runs on the event thread, where a real drop would be handled.
		edt(() -> app.clippanel.drop(e));
	}

	@Test
	void filesDroppedOnTheArrangerAreImportedOnTheTrackUnderThem() throws Exception {
		javaMain app = fresh();
		newProject("dropped");
		menu("Midi Track");
		settle();
		// a WAV on the empty second track makes it an AUDIO track, at the bar under the drop
		drop(60, 70, wav("drum.wav", 220, 1));
		assertEquals("AUDIO", app.tracktype[1]);
		// The drop at x = 60 puts the clip's start at 800.
		assertEquals(800, clips(1).get(0).xhandleOn);
		// a MIDI file goes on the MIDI track, but not on the AUDIO track
		Sequence seq = new Sequence(Sequence.PPQ, 96);
		Track t = seq.createTrack();
		t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 65, 100), 0));
		t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, 65, 0), 96));
		File mid = new File(home, "one.mid");
		MidiSystem.write(seq, 0, mid);
		// y = 40 lies on the first track, the MIDI one, and y = 70 on the second, now the audio
		// track.
		drop(100, 40, mid);
		waitFor(() -> notes(0).size() == 1, 5000);
		assertEquals(List.of(65), notes(0));
		drop(100, 70, mid);
		// The MIDI file dropped on the audio track brings up a warning and adds no notes there.
		assertNotNull(window("Warning"));
		closeWindows();
		assertEquals(0, notes(1).size());
	}

	@Test
	void exportMidiWritesTheNotes() throws Exception {
		javaMain app = fresh();
		midiTrack("sine", new int[][] {{60, 0, 200}, {67, 200, 200}});
		// The name is given without an extension, and the export adds ".mid".
		menu("Export Midi", new File(home, "out"));
		File mid = new File(home, "out.mid");
		assertTrue(mid.isFile());
		List<Integer> on = new ArrayList<Integer>();
		// Collects the pitch of each NOTE_ON across all tracks in file order.
		for(Track t : MidiSystem.getSequence(mid).getTracks()) {
			for(int i=0;i<t.size();i++) {
				if(t.get(i).getMessage() instanceof ShortMessage) {
					ShortMessage m = (ShortMessage) t.get(i).getMessage();
					if(m.getCommand() == ShortMessage.NOTE_ON) on.add(m.getData1());
				}
			}
		}
		assertEquals(List.of(60, 67), on);
	}

	@Test
	void importAudioCopiesTheFileAndMakesAnAudioClip() throws Exception {
		javaMain app = fresh();
		File dir = newProject("withaudio");
		File source = wav("tone.wav", 440, 1);
		menu("Import Audio", source);
		assertEquals("AUDIO", app.tracktype[0]);
		assertTrue(new File(dir, "audio" + File.separator + "tone.wav").isFile());
		// The import also keeps a copy under the resource directory's Wav folder.
		assertTrue(new File(app.resourcedirectory, "Wav" + File.separator + "tone.wav").isFile());
		clipData c = clips(0).get(0);
		float[][] samples = app.clipsArray[0][c.waveid];
		// The tone is measured over the first 44100 samples, one second of the clip's left
		// channel.
		assertTrue(tone(samples[0], 440, 0, 44100) > 0.2);
		// one bar of clock holds four seconds of audio
		assertEquals(app.clock/4, c.wa);

		// importing the copy again copies it onto itself, which leaves it whole
		File copy = new File(dir, "audio" + File.separator + "tone.wav");
		long size = copy.length();
		menu("Import Audio", copy);
		assertEquals(size, copy.length());
		assertEquals(2, clips(0).size());

		// with a MIDI track after it, the selected audio track still takes the file
		menu("Midi Track");
		settle();
		// The strip click selects the audio track on channel 0, so the MIDI track added after it
		// does not take the file.
		strip(0, 5, 15, 1);
		menu("Import Audio", copy);
		assertEquals(3, clips(0).size());
		assertEquals(0, clips(1).size());
	}

	@Test
	void importAudioReadsMonoFilesAndFilesOfUnknownLength() throws Exception {
		javaMain app = fresh();
		byte[] stereo = AudioSystem.getAudioInputStream(wav("stereo.wav", 440, 1)).readAllBytes();
		byte[] left = new byte[stereo.length/2];
		// Keeps the two bytes of the left sample in each four-byte stereo frame: for b = 0, 1, 2,
		// 3 it reads stereo bytes 0, 1, 4, 5.
		for(int b=0;b<left.length;b++) left[b] = stereo[b/2*4 + b%2];
		File mono = new File(home, "mono.wav");
		// Each mono frame is two bytes, so the frame count is half the byte count.
		AudioSystem.write(new AudioInputStream(new java.io.ByteArrayInputStream(left), new AudioFormat(44100, 16, 1, true, false), left.length/2),
				AudioFileFormat.Type.WAVE, mono);
		menu("Import Audio", mono);
		// the one channel plays on both sides
		float[][] samples = app.clipsArray[0][clips(0).get(0).waveid];
		assertTrue(tone(samples[1], 440, 0, 44100) > 0.2);
		// an AU file written to a stream leaves its length unknown
		File au = new File(home, "stream.au");
		try(java.io.OutputStream out = new java.io.FileOutputStream(au)) {
			AudioInputStream in = AudioSystem.getAudioInputStream(wav("au.wav", 330, 1));
			// With NOT_SPECIFIED as the length and an output stream that cannot be rewound, the AU
			// header gets no length.
			AudioSystem.write(new AudioInputStream(in, in.getFormat(), AudioSystem.NOT_SPECIFIED), AudioFileFormat.Type.AU, out);
		}
		menu("Import Audio", au);
		clipData c = clips(0).get(1);
		assertTrue(tone(app.clipsArray[0][c.waveid][0], 330, 0, 44100) > 0.2);
		// One second of audio takes a quarter of a bar, like the WAV import above.
		assertEquals(app.clock/4, c.wa);
	}

	@Test
	void exportWavPlaysTheSongOnceIntoTheFile() throws Exception {
		javaMain app = fresh();
		midiTrack("sine", new int[][] {{69, 0, 400}});
		// A song of 800 ticks keeps the export short.
		edt(() -> app.midi_size = 800);
		// a dot in a folder name leaves the extension as it is
		File wav = new File(home, "my.songs" + File.separator + "mix.wav");
		wav.getParentFile().mkdirs();
		try {
			menu("Export Wav", wav);
			// The export is done when exportwav is false again and the file exists.
			waitFor(() -> !app.exportwav && wav.isFile(), 15000);
		} finally {
			edt(() -> app.midi_size = 24000);
		}
		AudioInputStream in = AudioSystem.getAudioInputStream(wav);
		// the song is 800 ticks, four seconds, after the second the export waits before playing;
		// the sink sets the pace, and one that fell behind takes the next blocks faster, so only
		// the end of the export above tells that the song played once
		double seconds = in.getFrameLength() / 44100.0;
		assertTrue(seconds > 4.5, "length " + seconds);
		boolean big = in.getFormat().isBigEndian();
		byte[] data = in.readAllBytes();
		float[] left = new float[data.length/4];
		for(int s=0;s<left.length;s++) {
			// Builds the signed 16-bit left sample from its high and low bytes in the file's byte
			// order; only the low byte is masked so the high byte keeps the sign.
			int hi = data[s*4 + (big ? 0 : 1)], lo = data[s*4 + (big ? 1 : 0)] & 0xff;
			left[s] = (short)((hi << 8) | lo) / 32768f;
		}
		// Samples 44100 to 88200 cover the second second of the file, where the 440 Hz note must
		// be heard.
		assertTrue(tone(left, 440, 44100, 2*44100) > 0.02);
	}

	@Test
	void exportWavIntoAMissingFolderWarns() throws Exception {
		javaMain app = fresh();
		edt(() -> app.midi_size = 200);
		try {
			menu("Export Wav", new File(home, "gone" + File.separator + "mix.wav"));
			// The warning is waited for only after the export has ended.
			waitFor(() -> !app.exportwav, 15000);
		} finally {
			edt(() -> app.midi_size = 24000);
		}
		waitFor(() -> window("Warning") != null, 5000);
		closeWindows();
	}

	@Test
	void exportPatternWritesOneRowPerNoteOfTheSelectedClip() throws Exception {
		javaMain app = fresh();
		midiTrack("sine", new int[][] {{60, 0, 100}, {62, 200, 100}, {64, 400, 100}});
		// The pattern file gets the ".ptr" extension added to the given name.
		menu("Export Pattern", new File(home, "beat"));
		List<String> rows = Files.readAllLines(new File(home, "beat.ptr").toPath());
		assertEquals(3, rows.size());
		// The second row describes the second note of the three.
		assertTrue(rows.get(1).startsWith("{ 0, 1, 800, 200,"), rows.get(1));
	}

	@Test
	void exportPatternWritesEveryColumnOfANoteFarIntoItsClip() throws Exception {
		javaMain app = fresh();
		midiTrack("sine", new int[][] {{67, 10000, 12000}});
		menu("Export Pattern", new File(home, "long"));
		List<String> rows = Files.readAllLines(new File(home, "long.ptr").toPath());
		// A note that starts 10000 ticks into its clip and lasts 12000 must come out as this exact
		// row, every column included.
		assertEquals(List.of("{ 0, 1, 800, 10000, 7,   12000, 100, 0,   0   },"), rows);
	}

	@Test
	void exportPatternIntoAMissingFolderWarns() throws Exception {
		javaMain app = fresh();
		midiTrack("sine", new int[][] {{60, 0, 100}});
		menu("Export Pattern", new File(home, "nofolder" + File.separator + "beat"));
		assertNotNull(window("Warning"));
		closeWindows();
	}
}
