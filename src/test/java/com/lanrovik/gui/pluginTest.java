/*
 * Drives the running application through its menus, windows, mixer strip and mouse to check how
 * VST instruments and effects are chosen, moved with tracks, removed, muted, soloed and kept
 * across switches between the java and asio engines. Each test starts from fresh(), then reads the
 * app's public fields or checks captured audio with sounds, silent and tone. choosePlugin, engine
 * and loudest are shared steps. Tests that start playback, switch to asio or change the tempo undo
 * that in finally blocks, so the next test finds playback stopped and the java engine at normal
 * tempo.
 */
package com.lanrovik.gui;

import static com.lanrovik.gui.appDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class pluginTest {

	/** Picks a plugin in the Set VST Plugins window and answers whether it is an effect. */
	static void choosePlugin(String name, String fx) throws Exception {
		menu("Set VST Plugins");
		JList list = find(window("VST Plugins"), JList.class);
		// invokeLater returns without waiting for the selection to be handled, so answer(fx) can
		// run while that handling is still in progress.
		SwingUtilities.invokeLater(() -> list.setSelectedValue(name, false));
		answer(fx);
		closeWindows();
	}

	@Test
	void aPluginChosenFromThePluginFolderPlaysTheTrack() throws Exception {
		javaMain app = fresh();
		File folder = new File(home, "vst");
		folder.mkdirs();
		File dll = new File(folder, "organ.dll");
		dll.createNewFile();
		// The chooser is handed the DLL itself, but the assertion shows the app keeps its folder
		// with a trailing separator, which is why plugin paths elsewhere are built by appending a
		// file name.
		menu("Set Plugin Directory", dll);
		assertEquals(folder.getPath() + File.separator, app.plugindirectory);
		menu("Midi Track");
		choosePlugin("organ", "No");
		assertTrue(app.pluginisloaded[0]);
		assertEquals("organ", app.plugin[0]);
		// MIDI key 69 is the A at 440 Hz, so the loaded instrument must sound at that pitch.
		sounds(playKey(69), 440);
	}

	@Test
	void anEffectPassesItsInputAndADoubleClickOnTheNameRemovesThePlugins() throws Exception {
		javaMain app = fresh();
		midiTrack("sine", new int[0][]);
		plugin("echo");
		choosePlugin("echo", "Yes");
		assertTrue(app.fxpluginisloaded[0][0]);
		assertEquals("echo", app.fxplugin[0][0]);
		// An effect that passes its input leaves the instrument's 440 Hz tone audible.
		sounds(playKey(69), 440);

		strip(0, 20, 25, 1);
		settle();
		// This strip click carries an extra argument of 2, the double click on the name, and
		// afterwards neither the instrument nor the effect on channel 0 may stay loaded.
		strip(0, 100, 45, 1, 2);
		assertFalse(app.pluginisloaded[0]);
		assertFalse(app.fxpluginisloaded[0][0]);

		// the Instruments menu reloads and removes every plugin
		edt(() -> app.utilityprocs.loadVSTPlugin("sine", 0, false, false));
		// Both plugins are loaded straight through utilityprocs so the menu items below have
		// something to reload and remove.
		edt(() -> app.utilityprocs.loadFX1Plugin("echo", 0, false));
		menu("Reload All Plugins");
		assertTrue(app.pluginisloaded[0] && app.fxpluginisloaded[0][0]);
		// Removing the effects first shows that this item leaves the instrument in place.
		menu("Remove All FX Plugins");
		assertTrue(app.pluginisloaded[0]);
		assertFalse(app.fxpluginisloaded[0][0]);
		menu("Remove All Plugins");
		assertFalse(app.pluginisloaded[0]);
	}

	@Test
	void pluginsMovedByCopyTrackAndDeleteTrackKeepTheirPresets() throws Exception {
		javaMain app = fresh();
		newProject("presets");
		midiTrack("sine", new int[0][]);
		midiTrack("sine", new int[0][]);
		// Channel 1 gets a gain of 0.5 while channel 0 keeps 1, so the gains show which track's
		// plugin sits on each channel after the edits.
		edt(() -> vst(1).setGain(0.5f));
		menu("Save Project");
		// copying the first track moves the second one down a place, and deleting it moves it back
		edt(() -> app.channel_selected = 0);
		menu("Copy Track");
		// After the copy, channel 1 holds the copy of track 0 with gain 1, and the old second
		// track has moved to channel 2 with its 0.5.
		assertEquals(1f, vst(1).getGain());
		assertEquals(0.5f, vst(2).getGain());
		edt(() -> app.channel_selected = 0);
		menu("Delete Track");
		assertEquals(1f, vst(0).getGain());
		assertEquals(0.5f, vst(1).getGain());
	}

	/**
	 * Reads the shared app from appDriver, not a test's local variable, and looks up the plugin by
	 * the channel number as a String key.
	 */
	static com.velvino.audioplugin.vst.vst2.JVstHost2 vst(int channel) {
		return app.pluginMap.get(String.valueOf(channel)).vst;
	}

	@Test
	void muteAndSoloSilenceATrack() throws Exception {
		javaMain app = fresh();
		midiTrack("sine", new int[][] {{69, 0, 4000}});
		midiTrack("sine", new int[0][]);
		edt(() -> app.toolbar.playButton.doClick());
		try {
			sounds(listen(600), 440);
			// A click at (90, 5) on the strip sets bswitch to 1, which mutes the track.
			strip(0, 90, 5, 1);
			assertEquals(1, app.bswitch[0]);
			// the sink still holds some audio from before the click
			Thread.sleep(300);
			silent(listen(600), 440);
			// The same spot clicked again clears the mute before track 1 is soloed at (40, 5), and
			// that solo alone must keep track 0 silent.
			strip(0, 90, 5, 1);
			strip(1, 40, 5, 1);
			assertEquals(1, app.bsolo[1]);
			Thread.sleep(300);
			silent(listen(600), 440);
			// a track muted by its switch stays silent when the solo ends
			strip(0, 90, 5, 1);
			strip(1, 40, 5, 1);
			assertEquals(0, app.bsolo[1]);
			// A longer wait than after the earlier clicks passes before this check.
			Thread.sleep(1000);
			silent(listen(600), 440);
		} finally {
			edt(() -> app.toolbar.stopButton.doClick());
		}
	}

	@Test
	void theEngineWindowSwitchesToAsioAndBackAndTheStripStaysInForce() throws Exception {
		javaMain app = fresh();
		midiTrack("sine", new int[][] {{69, 0, 4000}});
		midiTrack("sine", new int[][] {{81, 0, 4000}});
		edt(() -> app.toolbar.playButton.doClick());
		// Captured with both tracks centred and unmuted, as the baseline for the 440 Hz and 880 Hz
		// (key 81) comparisons at the end.
		float[] centred = listen(600);
		edt(() -> app.toolbar.stopButton.doClick());
		// the second track muted, the first panned left
		strip(1, 90, 5, 1);
		// x is the left edge of the clip panel's strip area and y is 35 pixels into the first
		// track row, so the drag from x+150 to x+121 moves the first track's pan 29 pixels to the
		// left.
		int x = app.clipTWidth - app.panelWidth, y = app.rulerHeight + 35;
		mouse(app.clippanel, MouseEvent.MOUSE_PRESSED, x + 150, y, 1, 1);
		mouse(app.clippanel, MouseEvent.MOUSE_DRAGGED, x + 121, y, 1, 0);
		mouse(app.clippanel, MouseEvent.MOUSE_RELEASED, x + 121, y, 1, 1);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		// Output goes to a buffer while the engine is switched, so the test can check that "run
		// asio" is not printed; the finally block restores the console even if the switch throws.
		System.setOut(new PrintStream(out, true));
		try {
			engine("asio");
			Thread.sleep(300);
		} finally {
			System.setOut(console);
		}
		assertFalse(out.toString().contains("run asio"), out.toString());
		assertTrue(app.asioinit);
		assertEquals("asio", app.audiotype);
		assertTrue(app.pluginisloaded[0]);
		edt(() -> app.toolbar.playButton.doClick());
		// level[0][max_tracks-1] is the master meter's left channel, and it has to rise above 0.02
		// under asio.
		waitFor(() -> app.level[0][app.max_tracks-1] > 0.02, 3000);
		edt(() -> app.toolbar.stopButton.doClick());

		engine("java");
		assertFalse(app.asioinit);
		// Switching back must leave channel 0's audio thread running.
		assertTrue(app.audioMap.get("0").thread.isAlive());
		edt(() -> app.toolbar.playButton.doClick());
		// the new engine's first passes may come late
		waitFor(() -> app.level[0][app.max_tracks-1] > 0.02, 3000);
		float[] heard = listen(800);
		edt(() -> app.toolbar.stopButton.doClick());
		sounds(centred, 880);
		silent(heard, 880);
		// Panned left, the 440 Hz track must be more than one and a half times as loud in this
		// capture as in the centred one.
		assertTrue(tone(heard, 440) > 1.5*tone(centred, 440), "left " + tone(heard, 440) + " centred " + tone(centred, 440));
	}

	@Test
	void underAsioAClipPastItsSamplesLeavesTheOtherTracksPlaying() throws Exception {
		javaMain app = fresh();
		menu("Import Audio", wav("short.wav", 330, 0.5));
		midiTrack("sine", new int[][] {{69, 0, 4000}});
		engine("asio");
		try {
			// at a tenth of the tempo the clip's end marker comes seconds after its samples
			for(int n=0;n<9;n++) click(app.toolbar, 646, 23, 1, 1);
			edt(() -> app.toolbar.playButton.doClick());
			Thread.sleep(1000);
			// The MIDI track must still drive the master meter once playback has gone past the
			// clip's half second of samples.
			waitFor(() -> app.level[0][app.max_tracks-1] > 0.02, 2000);
		} finally {
			edt(() -> app.toolbar.stopButton.doClick());
			// The tempo factor is put back to 1 so later tests play at normal speed.
			edt(() -> { app.fact = 1f; app.seqr.setTempoFactor(1f); });
			engine("java");
		}
	}

	@Test
	void underAsioARouteIntoAnAudioTrackAndItsRemovalKeepTheOtherTracksSettings() throws Exception {
		javaMain app = fresh();
		midiTrack("sine", new int[0][]);
		menu("Audio Track");
		settle();
		// The strip click selects channel 1 so the import lands on the audio track.
		strip(1, 5, 15, 1);
		menu("Import Audio", wav("routed.wav", 330, 4));
		midiTrack("sine", new int[][] {{69, 0, 4000}});
		engine("asio");
		// the audio track muted, the second instrument panned right, the first routed into the audio track
		strip(1, 90, 5, 1);
		settle();
		// y is 35 pixels into the third track's row, found from its stored top scaled by
		// clip_scaleY, and the drag 32 pixels to the right pans that instrument right.
		int x = app.clipTWidth - app.panelWidth, y = (int)(app.rulerHeight + app.trackprops[2][0]*app.clip_scaleY) + 35;
		mouse(app.clippanel, MouseEvent.MOUSE_PRESSED, x + 150, y, 1, 1);
		mouse(app.clippanel, MouseEvent.MOUSE_DRAGGED, x + 182, y, 1, 0);
		mouse(app.clippanel, MouseEvent.MOUSE_RELEASED, x + 182, y, 1, 1);
		strip(0, 20, 25, 1);
		settle();
		// These two clicks route channel 0's output into channel 1, the audio track, as
		// outputChannelA[0] then shows.
		strip(0, 205, 45, 1);
		assertEquals(1, app.outputChannelA[0]);
		edt(() -> app.toolbar.playButton.doClick());
		try {
			// nothing in the left channel
			assertTrue(loudest(800) < 0.01, "routed");
			// A triple click at the same spot clears the route, setting outputChannelA[0] back to
			// 0.
			strip(0, 205, 45, 3);
			assertEquals(0, app.outputChannelA[0]);
			assertTrue(loudest(800) < 0.01, "route removed");
			// The right channel of the master meter still shows the second instrument, so the
			// route and its removal left that track's pan alone.
			waitFor(() -> app.level[1][app.max_tracks-1] > 0.02, 3000);
		} finally {
			edt(() -> app.toolbar.stopButton.doClick());
			engine("java");
		}
	}

	/** The loudest the master meter shows in the left channel for that long. */
	static float loudest(long ms) throws Exception {
		float loudest = 0;
		// Polls every 5 ms until the time is up and keeps the highest left master level seen.
		for(long end=System.currentTimeMillis()+ms; System.currentTimeMillis()<end; Thread.sleep(5)) loudest = Math.max(loudest, app.level[0][app.max_tracks-1]);
		return loudest;
	}

	@Test
	void aPluginThatCantBeLoadedIsReportedAndLeftOut() throws Exception {
		javaMain app = fresh();
		File dir = newProject("missing");
		midiTrack("gone", new int[][] {{69, 0, 4000}});
		plugin("gonefx");
		edt(() -> app.utilityprocs.loadFX1Plugin("gonefx", 0, false));
		menu("Audio Track");
		settle();
		strip(1, 5, 15, 1);
		menu("Import Audio", wav("kept.wav", 330, 2));
		menu("Save Project");
		// Deleting both DLLs after the save means the project refers to plugins that no longer
		// exist when it is reopened.
		new File(app.plugindirectory + "gone.dll").delete();
		new File(app.plugindirectory + "gonefx.dll").delete();

		menu("Open Project", new File(dir, "missing.prj"));
		assertTrue(window("Warning").isShowing());
		closeWindows();
		assertFalse(app.pluginisloaded[0]);
		assertFalse(app.fxpluginisloaded[0][0]);
		// The failed instrument falls back to the "No VST" name.
		assertEquals("No VST", app.plugin[0]);
		edt(() -> app.toolbar.playButton.doClick());
		float[] heard = listen(800);
		edt(() -> app.toolbar.stopButton.doClick());
		assertTrue(app.audioMap.get("0").thread.isAlive());
		// The audio track still plays its 330 Hz file although the plugins were left out.
		sounds(heard, 330);
	}

	/** Chooses the engine in the Audio Engine window and closes it. */
	static void engine(String type) throws Exception {
		menu("Audio Engine");
		JFrame w = window("Audio Engine");
		List<JComboBox> boxes = all(w, JComboBox.class);
		// The first combo box in the window is the one that picks the engine.
		edt(() -> boxes.get(0).setSelectedItem(type));
		close(w);
		// closeWindows also closes anything that closing the engine window left open.
		closeWindows();
	}

	@Test
	void theChosenAudioOutputIsOpenedByTheNextEngine() throws Exception {
		javaMain app = fresh();
		menu("Audio Out Devices");
		JList list = find(window("AudioOut Devices"), JList.class);
		// The first device's name is read on the event thread so it can be compared with the app's
		// choice after the window closes.
		String name = edt(() -> (String) list.getModel().getElementAt(0));
		edt(() -> list.setSelectedIndex(0));
		closeWindows();
		assertEquals(name, app.selectedAudioOutdevice);
		midiTrack("sine", new int[0][]);
		// The new track's engine thread has to be running for its tone to come out of the chosen
		// device.
		assertTrue(app.audioMap.get("0").thread.isAlive());
		sounds(playKey(69), 440);
	}
}
