package com.lanrovik.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JFrame;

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
		assertTrue(app.toolbar.playButton.getIcon().getIconWidth() > 0);
		// the sequencer, the synthesizer and the audio engine were started
		assertTrue(app.seqr.isOpen() && app.synth.isOpen());
		assertTrue(app.audioMap.containsKey("0"));
	}
}
