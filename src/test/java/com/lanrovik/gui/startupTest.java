/*
 * Starts the program and checks that it opens one main frame with eight menus, whose tool bar,
 * clip panel, midi panel and keyboard all belong to the same javaMain, and that the sequencer,
 * synthesizer and first audio engine are up. A second test opens Help with F1 and About from the
 * menu, then closes both and checks that the main frame is still showing.
 */
package com.lanrovik.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

class startupTest {

	@Test
	void mainOpensOneWindowWithAllPartsJoinedToOneJavaMain() throws Exception {
		javaMain app = appDriver.start();
		JFrame f = appDriver.frame();
		assertSame(app.frame, f);
		assertSame(app, app.parent);
		assertEquals(8, f.getJMenuBar().getMenuCount());
		assertSame(app.toolbar, appDriver.find(f, toolBar.class));
		assertSame(app.clippanel, appDriver.find(f, clipPanel.class));
		assertSame(app.midipanel, appDriver.find(f, midiPanel.class));
		assertSame(app, appDriver.find(f, keyBoard.class).parent);
		// An icon width above zero shows that the play button's image was actually loaded.
		assertTrue(app.toolbar.playButton.getIcon().getIconWidth() > 0);
		// the sequencer, the synthesizer and the audio engine were started
		assertTrue(app.seqr.isOpen() && app.synth.isOpen());
		// The audio engines are keyed by track number as a string, so "0" is the first track's.
		assertTrue(app.audioMap.containsKey("0"));
	}

	@Test
	void helpAndAboutOpenWindowsWhoseClosingKeepsTheProgram() throws Exception {
		javaMain app = appDriver.fresh();
		appDriver.key(KeyEvent.VK_F1, 0);
		JFrame help = appDriver.window("Help");
		assertNotNull(appDriver.find(help, helpPanel.class));
		appDriver.menu("About");
		JFrame about = appDriver.window("About");
		assertTrue(appDriver.find(about, JTextArea.class).getText().contains("lanroVik version 0.1"));
		for(JFrame w : new JFrame[] {help, about}) {
			appDriver.close(w);
		}
		assertTrue(appDriver.frame().isShowing());
		// Closes any windows still open so that the next test starts from the main frame alone.
		appDriver.closeWindows();
	}
}
