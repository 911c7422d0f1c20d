/*
 * Drives the running program through the appDriver helpers, as a user would, and checks the
 * project tables and track arrays it changes. Each test begins with fresh(), since all tests share
 * one program instance. Tracks, clips and notes are built by menu items, by double-clicks on the
 * arranger and piano roll, or by direct utilityprocs calls. Visible rows are then counted through
 * notes() and clips(). Pixel positions follow the arranger layout used throughout: track rows are
 * 41 pixels apart, with y 40, 81 and 122 inside tracks 0 to 2 and y 25 on the first track's
 * header.
 */
package com.lanrovik.gui;

import static com.lanrovik.gui.appDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanrovik.data.automationData;
import com.lanrovik.data.clipData;
import com.lanrovik.data.noteData;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

class editTest {

	@Test
	void tracksAreAddedUpToTheLimit() throws Exception {
		javaMain app = fresh();
		// Five MIDI tracks, three audio tracks and one from the toolbar button make nine, channels
		// 0 to 8, so max_channels holds the last index, 8.
		for(int i=0;i<5;i++) menu("Midi Track");
		for(int i=0;i<3;i++) menu("Audio Track");
		edt(() -> app.toolbar.newtrackButton.doClick());
		assertEquals(8, app.max_channels);
		assertEquals("AUDIO", app.tracktype[7]);
		assertEquals("MIDI", app.tracktype[8]);
		// A tenth track is refused: max_channels stays 8 and the warning window names the limit.
		menu("Midi Track");
		assertEquals(8, app.max_channels);
		JFrame warning = window("Warning");
		assertNotNull(warning);
		assertTrue(find(warning, JTextArea.class).getText().contains("Max channels (9) reached!"));
		closeWindows();
	}

	@Test
	void theTrackMenuClearsCopiesAndDeletesTheSelectedTrack() throws Exception {
		javaMain app = fresh();
		midiTrack("sine", new int[][] {{60, 0, 100}});
		midiTrack("sine", new int[][] {{72, 0, 100}});
		// a volume node on the second track goes down with it, and the copy has none
		edt(() -> app.toolbar.automationButton.doClick());
		click(app.clippanel, 200, 81, 1, 2);
		edt(() -> app.toolbar.automationButton.doClick());
		edt(() -> app.toolbar.automationButton.doClick());
		edt(() -> app.channel_selected = 0);
		// Copying channel 0 puts the copy at 1 and pushes the old second track to 2, so the
		// pitches read 60, 60, 72.
		menu("Copy Track");
		assertEquals(2, app.max_channels);
		assertEquals(List.of(60), notes(0));
		assertEquals(List.of(60), notes(1));
		assertEquals(List.of(72), notes(2));
		int[] nodes = new int[app.max_tracks];
		// Counts the visible automation nodes of each channel.
		for(int id=0;id<app.max_nodeid;id++) {
			automationData a = (automationData) app.automationdata.get(id);
			if(a.isVisible) nodes[a.channel]++;
		}
		assertEquals(0, nodes[1]);
		assertEquals(1, nodes[2]);

		edt(() -> app.channel_selected = 1);
		// Deleting the copy moves the track holding 72 back to channel 1.
		menu("Delete Track");
		assertEquals(1, app.max_channels);
		assertEquals(List.of(72), notes(1));

		edt(() -> app.channel_selected = 1);
		menu("Clear Track");
		assertEquals(0, notes(1).size());
		assertEquals(0, clips(1).size());
		assertEquals(List.of(60), notes(0));

		// the title window names the selected track when it closes
		menu("Set Track Title");
		JFrame w = window("set Title");
		edt(() -> find(w, setTitlePanel.class).tracktitle.setText("Lead"));
		close(w);
		closeWindows();
		assertEquals("Lead", app.tracktitle[1]);

		// Consolidate Track glues the clips of the selected track into one, from the earliest start
		// to the latest end whatever order they were made in
		edt(() -> {
			app.channel_selected = 1;
			app.utilityprocs.setClipData(false, 1, 2400, app.clock, "midi", null);
			app.utilityprocs.setClipData(false, 1, 1600, app.clock, "midi", null);
		});
		assertEquals(2, clips(1).size());
		menu("Consolidate Track");
		assertEquals(1, clips(1).size());
		// The merged clip starts at the earlier start, 1600, and ends at 2400 plus clock, the
		// length given to the later clip.
		assertEquals(1600, clips(1).get(0).xhandleOn);
		assertEquals(2400 + app.clock, clips(1).get(0).xhandleOf);
	}

	@Test
	void aClipDraggedUpAndConsolidatedWithAnEarlierOneKeepsAllNotes() throws Exception {
		javaMain app = fresh();
		// after Clear Project the current clip is none of the table's, so no hidden slot gets selected
		midiTrack("sine", new int[0][]);
		menu("Clear Project");
		assertFalse(app.clipdata.contains(app.cc));
		menu("Midi Track");
		menu("Midi Track");
		menu("Midi Track");
		settle();
		// a clip with a note on the first track, then one a bar earlier on the second
		int bar = (int)(app.clock*app.clip_scaleX);
		click(app.clippanel, 100 + 2*bar, 40, 1, 2);
		click(app.midipanel, 300, 200, 1, 2);
		click(app.clippanel, 100, 81, 1, 2);
		click(app.midipanel, 300, 180, 1, 2);
		clipData upper = clips(0).get(0), lower = clips(1).get(0);
		settle();

		// Converts the tick 100 past the clip's start to pixels, so the press lands inside the
		// clip; y 25 + 41 is the second track's header.
		int x = (int)((lower.xhandleOn + 100) * app.clip_scaleX);
		drag(app.clippanel, x, 25 + 41, x, 25);
		assertEquals(0, lower.channel);
		assertEquals(2, notes(0).size());
		int start = lower.xhandleOn, end = upper.xhandleOf;

		// a rubber band round both, then Consolidate Clip
		drag(app.clippanel, 5, 45, 100 + 4*bar, 50);
		menu("Consolidate Clip");
		assertEquals(1, clips(0).size());
		clipData c = clips(0).get(0);
		assertEquals(start, c.xhandleOn);
		assertEquals(end, c.xhandleOf);
		// Every remaining visible note must now point at the merged clip.
		for(int id=0;id<=app.max_noteid;id++) {
			noteData n = (noteData) app.notedata.get(id);
			if(n.isVisible) assertEquals(c.clipid, n.clipid);
		}
		assertEquals(2, notes(0).size());

		// the clip that Consolidate hid stays out of later selections: a new clip on the third
		// track, a click below the tracks, and a drag takes it alone up to the first track
		click(app.clippanel, 100 + 5*bar, 122, 1, 2);
		click(app.midipanel, 300, 190, 1, 2);
		clipData added = clips(2).get(0);
		// A click below the tracks clears the selection, so the following drag moves only the new
		// clip.
		click(app.clippanel, 50, 300, 1, 1);
		x = (int)((added.xhandleOn + 100) * app.clip_scaleX);
		drag(app.clippanel, x, 25 + 82, x, 25);
		assertEquals(0, added.channel);
		for(int id=0;id<=app.max_clipid;id++) {
			clipData h = (clipData) app.clipdata.get(id);
			if(!h.isVisible) assertFalse(h.isSelected);
		}
		drag(app.clippanel, 5, 45, 100 + 7*bar, 50);
		menu("Consolidate Clip");
		assertEquals(1, clips(0).size());
		// The third note, from the clip just dragged up, joins the two already merged.
		assertEquals(3, notes(0).size());
	}

	@Test
	void deletingNotesLeavesTheOtherNotesInTheirClip() throws Exception {
		javaMain app = fresh();
		menu("Midi Track");
		settle();
		click(app.clippanel, 100, 40, 1, 2);
		clipData c = clips(0).get(0);
		click(app.midipanel, 300, 200, 1, 2);
		click(app.midipanel, 400, 180, 1, 2);
		// Removes the second note; a third is then added, and its pitch is read from the newest
		// slot.
		deleteNote(1);
		click(app.midipanel, 500, 190, 1, 2);
		int kept = ((noteData) app.notedata.get(app.max_noteid - 1)).pitch;
		deleteNote(0);
		assertEquals(List.of(kept), notes(0));
		for(int id=0;id<=app.max_noteid;id++) {
			noteData n = (noteData) app.notedata.get(id);
			if(n.isVisible) assertEquals(c.clipid, n.clipid);
		}
	}

	/** Selects the note in that slot and presses Delete over the piano roll. */
	static void deleteNote(int id) throws Exception {
		edt(() -> ((noteData) app.notedata.get(id)).isSelected = true);
		mouse(app.midipanel, MouseEvent.MOUSE_MOVED, 300, 200, 0, 0);
		key(java.awt.event.KeyEvent.VK_DELETE, 0);
	}

	@Test
	void aDoubleClickMakesAOneBarClipAndADragMovesItWithItsNotes() throws Exception {
		javaMain app = fresh();
		menu("Midi Track");
		menu("Midi Track");
		settle();
		click(app.clippanel, 100, 40, 1, 2);
		clipData c = clips(0).get(0);
		// A clip made by double-click is one bar, clock ticks, long.
		assertEquals(app.clock, c.wa);
		click(app.midipanel, 300, 200, 1, 2);
		noteData n = (noteData) app.notedata.get(0);
		assertEquals(c.clipid, n.clipid);
		// a double-click right on a grid step puts the note on that step, here the clip's start
		click(app.midipanel, (int)((c.xhandleOn - app.x_midi_offset)*app.midi_scaleX) + app.pianoWidth, 200, 1, 2);
		assertEquals(c.xhandleOn, ((noteData) app.notedata.get(1)).xhandleOn);
		int start = c.xhandleOn, noteStart = n.xhandleOn;
		settle();

		// grab the clip by its header and move it down a track and one bar right
		int x = (int)((c.xhandleOn + 100) * app.clip_scaleX);
		// Dragging the header one bar right and 41 pixels down moves the clip and its notes one
		// track down and one bar later.
		drag(app.clippanel, x, 25, x + (int)(app.clock*app.clip_scaleX), 25 + 41);
		assertEquals(1, c.channel);
		assertEquals(start + app.clock, c.xhandleOn);
		assertEquals(1, n.channel);
		assertEquals(noteStart + app.clock, n.xhandleOn);
	}

	@Test
	void aClipSnappedToTheGridKeepsItsLengthAndItsNotesWhole() throws Exception {
		javaMain app = fresh();
		midiTrack("sine", new int[][] {{60, 100, 200}});
		clipData c = clips(0).get(0);
		noteData n = (noteData) app.notedata.get(0);
		// with the clip grid on, a clip let go just past the next bar snaps to it with its end and
		// its note
		boolean on = app.quantisize_on_clip;
		// F10 toggles the clip grid; the finally block toggles it back so the shared program is
		// left as found.
		if(!on) key(KeyEvent.VK_F10, 0);
		try {
			int x = (int)(400 * app.clip_scaleX);
			// The clip is dragged by clock + 60 ticks and snaps back to clock; its note keeps its
			// 200-tick length, going from 100..300 to clock + 100..clock + 300.
			drag(app.clippanel, x, 25, x + (int)((app.clock + 60) * app.clip_scaleX), 25);
		} finally {
			if(!on) key(KeyEvent.VK_F10, 0);
		}
		assertEquals(app.clock, c.xhandleOn);
		assertEquals(2*app.clock, c.xhandleOf);
		assertEquals(app.clock + 100, n.xhandleOn);
		assertEquals(app.clock + 300, n.xhandleOf);
	}

	@Test
	void selectedClipsDraggedPastTheFirstTrackStayWhereTheyAre() throws Exception {
		javaMain app = fresh();
		menu("Midi Track");
		menu("Midi Track");
		settle();
		int bar = (int)(app.clock*app.clip_scaleX);
		click(app.clippanel, 100, 81, 1, 2);
		click(app.clippanel, 100 + 2*bar, 40, 1, 2);
		clipData lower = clips(1).get(0), upper = clips(0).get(0);
		// a rubber band round both, then the lower one dragged up a track
		mouse(app.clippanel, MouseEvent.MOUSE_PRESSED, 5, 45, 1, 1);
		for(int i=0;i<2;i++) {
			mouse(app.clippanel, MouseEvent.MOUSE_DRAGGED, 100 + 4*bar, 90, 1, 0);
			settle();
		}
		mouse(app.clippanel, MouseEvent.MOUSE_RELEASED, 100 + 4*bar, 90, 1, 1);
		assertTrue(lower.isSelected && upper.isSelected);
		int x = (int)((lower.xhandleOn + 100) * app.clip_scaleX);
		drag(app.clippanel, x, 25 + 41, x, 25);
		assertEquals(1, lower.channel);
		assertEquals(0, upper.channel);
	}

	@Test
	void anAltDragLeftInTheRulerStopsTheClockAtItsSmallestGrid() throws Exception {
		javaMain app = fresh();
		java.awt.Component c = app.clippanel;
		// Alt is held through the drag and released in finally, so later tests never see it down.
		edt(() -> c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, KeyEvent.ALT_DOWN_MASK, KeyEvent.VK_ALT, KeyEvent.CHAR_UNDEFINED)));
		try {
			mouse(c, MouseEvent.MOUSE_PRESSED, 1000, 10, 1, 1);
			edt(() -> {
				// The drag goes one pixel at a time through the ruler (y 10), from x 999 down to x
				// 701.
				for(int x=999;x>700;x--) c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_DOWN_MASK, x, 10, 0, false, 1));
			});
			mouse(c, MouseEvent.MOUSE_RELEASED, 700, 10, 1, 1);
		} finally {
			edt(() -> c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ALT, KeyEvent.CHAR_UNDEFINED)));
		}
		assertEquals(4, app.clock);
		assertEquals(1, app.quantisize_amount_clip);
	}

	@Test
	void theStripControlsSetTheirTrack() throws Exception {
		javaMain app = fresh();
		midiTrack("sine", new int[][] {{60, 0, 100}});
		// The strip sits at the arranger's right edge: x = clipTWidth - panelWidth + dx + 3, y
		// from the track's scaled top plus the row.
		strip(0, 20, 25, 1);
		assertEquals(1, app.isize[0]);
		settle();
		strip(0, 115, 5, 1);
		assertEquals(1, app.bdrums[0]);
		strip(0, 140, 5, 1);
		assertEquals(1, app.becho[0]);
		strip(0, 65, 5, 1);
		assertTrue(app.recordingchannels[0] && app.isRecordingArmed);
		// The volume control is pressed at dx 45, 35 pixels below the ruler, and dragged to the
		// point that gives volume 40.
		int x = app.clipTWidth - app.panelWidth + 45, y = app.rulerHeight + 35;
		mouse(app.clippanel, MouseEvent.MOUSE_PRESSED, x, y, 1, 1);
		mouse(app.clippanel, MouseEvent.MOUSE_DRAGGED, app.clipTWidth - 260 + 40 + 20, y, 1, 0);
		mouse(app.clippanel, MouseEvent.MOUSE_RELEASED, app.clipTWidth - 260 + 40 + 20, y, 1, 1);
		assertEquals(40, app.svolume[0]);
		// The strip control at row 63 empties the track's notes.
		strip(0, 15, 63, 1);
		assertEquals(0, notes(0).size());
		// the output box routes the MIDI track and leaves the input slot of audio tracks under it
		menu("Midi Track");
		settle();
		// With a second MIDI track present, the output box sets channel 0's MIDI output to 1 and
		// leaves its audio input slot at 0.
		strip(0, 170, 45, 1);
		assertEquals(1, app.outputChannelM[0]);
		assertEquals(0, app.inputChannel[0][1]);
	}

	@Test
	void automationNodesAreAddedAndDeletedAndSetFadingDrivesTheMasterVolume() throws Exception {
		javaMain app = fresh();
		midiTrack("sine", new int[0][]);
		edt(() -> app.toolbar.automationButton.doClick());
		assertEquals(0, app.currautomationtype);
		// A double-click adds one node, stored in the slot that max_nodeid held before.
		int nodes = app.max_nodeid;
		click(app.clippanel, 200, 40, 1, 2);
		assertEquals(nodes + 1, app.max_nodeid);
		automationData a = (automationData) app.automationdata.get(nodes);
		assertTrue(a.isVisible && a.type == 0 && a.channel == 0);
		// A Ctrl-click on a node hides it; its slot stays in the table.
		ctrl(true);
		click(app.clippanel, 200, 40, 1, 1);
		ctrl(false);
		assertFalse(a.isVisible);

		// two master nodes fade in from 0 to 0.8 over the first bar
		menu("Set Fading");
		edt(() -> app.toolbar.playButton.doClick());
		waitFor(() -> app.seqr.getTickPosition() > 400, 5000);
		// The master volume lives in the last slot, max_tracks - 1.
		int halfway = app.svolume[app.max_tracks-1];
		waitFor(() -> app.seqr.getTickPosition() > 900, 5000);
		int after = app.svolume[app.max_tracks-1];
		edt(() -> app.toolbar.stopButton.doClick());
		edt(() -> app.toolbar.automationButton.doClick());
		edt(() -> app.toolbar.automationButton.doClick());
		assertTrue(halfway > 30 && halfway < 80, "halfway " + halfway);
		// At the end of the fade the volume is (int)(0.8 * 127) = 101.
		assertEquals((int)(0.8f*127), after);
	}

	@Test
	void volumeNodesAtTheStartSetTheVolumeThere() throws Exception {
		javaMain app = fresh();
		midiTrack("sine", new int[0][]);
		edt(() -> app.toolbar.automationButton.doClick());
		// with the transport at tick 0, nodes at 0 and later ones on the track and the master lane
		click(app.clippanel, 0, 40, 1, 2);
		click(app.clippanel, 200, 40, 1, 2);
		click(app.clippanel, 0, 760, 1, 2);
		click(app.clippanel, 200, 760, 1, 2);
		// Four nodes were added in order, so slot -4 is the track's tick-0 node and slot -2 the
		// master's.
		automationData track = (automationData) app.automationdata.get(app.max_nodeid - 4);
		automationData master = (automationData) app.automationdata.get(app.max_nodeid - 2);
		settle();
		int volume = app.svolume[0], mastervolume = app.svolume[app.max_tracks-1];
		edt(() -> app.toolbar.automationButton.doClick());
		edt(() -> app.toolbar.automationButton.doClick());
		assertTrue(track.xhandle == 0 && track.channel == 0 && master.xhandle == 0 && master.channel == 9);
		// The volume read at tick 0 is the node's factor times 127, truncated.
		assertEquals((int)(track.factor*127), volume);
		assertEquals((int)(master.factor*127), mastervolume);
	}

	@Test
	void theKeyboardPlaysTheSynthesizerOnATrackWithoutPlugin() throws Exception {
		javaMain app = fresh();
		menu("Midi Track");
		// MIDI key 69 is the A at 440 Hz.
		float[] heard = playKey(69);
		sounds(heard, 440);
	}

	@Test
	void theScoreWindowShowsTheNotesOfTheSelectedTrack() throws Exception {
		javaMain app = fresh();
		midiTrack("sine", new int[][] {{67, 0, 100}, {48, 200, 100}});
		menu("Score");
		JFrame score = window("Score");
		assertEquals(javaMain.scoreTWidth, score.getWidth());
		assertNotNull(find(score, scorePanel.class));
		settle();
		noteData treble = (noteData) app.notedata.get(0), bass = (noteData) app.notedata.get(1);
		// The later, lower bass note sits right of the treble note and more than 50 pixels below
		// it.
		assertTrue(treble.bindingX > 0 && bass.bindingX > treble.bindingX);
		assertTrue(bass.bindingY > treble.bindingY + 50);
		close(score);
		closeWindows();
	}
}
