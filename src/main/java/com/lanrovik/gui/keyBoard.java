/*
 * Draws a six-octave piano keyboard from Key rectangles and plays notes from mouse presses. The
 * constructor lays out 42 white and 30 black keys with note numbers from 24 upward and stores them
 * in static vectors. A left press finds the key under the pointer and turns it on. The release
 * turns that same key off. Turning a key on or off sounds it on channel 0 or through playPlugin,
 * depending on whether the selected channel has a plugin loaded. When parent.pause is false, it
 * also records the note or stops recording it.
 */
package com.lanrovik.gui;

import com.lanrovik.audio.playPlugin;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.util.Vector;

import javax.swing.JPanel;

public class keyBoard extends JPanel implements MouseListener  { 
 
    Vector blackKeys = new Vector();
    Key prevKey;
    public int kw = 18;
    public int kh = 30;
    public int kh2 = 20;

    int keyid;
    final int ON = 1, OFF = 0;
    /**
     * Static, and cleared and refilled by every constructor, so they hold the keys of the most
     * recently built keyboard.
     */
    public static Vector keys = new Vector();
    public static Vector whiteKeys = new Vector();
    boolean record;
    String iVal2="";
	Thread thread;
	private playPlugin playplugin;
	final Color jfcGray = new Color(204, 204, 255);
	final Color jfcBlue = new Color(204, 204, 255);
	final Color jfcPink = new Color(255, 40, 40);

	javaMain parent;

	public keyBoard(javaMain parent, int kw, int kh, int kh2) {

		this.kh = kh;
		this.kh2 = kh2;
		this.kw = kw;

		this.parent = parent;
		playplugin = new playPlugin(parent);

		setBackground(parent.tpanelcolor);
		// 42 white keys of width kw, plus 1 so the last key's outline is not clipped.
		setMaximumSize(new Dimension(42 * kw + 1, kh + 40));
		// Offset added to every note number: the first white key is note 24.
		int tspacing = 24;


		// Semitone offsets of the white notes in one octave.
		final int[] whiteIDs = { 0, 2, 4, 5, 7, 9, 11 };
		whiteKeys.clear();
		int x = 0;
		for (int nKey = 0; nKey < 6; nKey++) {
			for (int i = 0; i < 7; i++, x += kw){
				// For example, octave nKey=1 and i=2 give 12+4+24 = 40.
				int wKey = nKey * 12 + whiteIDs[i];
				whiteKeys.add(new Key(parent, x, 0, kw, kh, wKey + tspacing));
			}
		}

		blackKeys.clear();
		x = 0;
		for (int nKey = 0; nKey < 6; nKey++) {
			int xk = nKey * 12 + tspacing;
			// Each black key starts 5 px left of the next white-key boundary and is 12 px wide, so
			// it straddles two white keys.
			blackKeys.add(new Key(parent, (x += kw) - 5, 0, 12, kh2, xk + 1));
			blackKeys.add(new Key(parent, (x += kw) - 5, 0, 12, kh2, xk + 3));
			x += kw;
			blackKeys.add(new Key(parent, (x += kw) - 5, 0, 12, kh2,  xk + 6));
			blackKeys.add(new Key(parent, (x += kw) - 5, 0, 12, kh2,  xk + 8));
			blackKeys.add(new Key(parent, (x += kw) - 5, 0, 12, kh2,  xk + 10));
			x += kw;
		}

		keys.clear();
		// Black keys go first, so getKey returns the black key where it overlaps a white one.
		keys.addAll(blackKeys);
		keys.addAll(whiteKeys);

		addMouseMotionListener(new MouseMotionAdapter() {
		});
		addMouseListener(this);
	}

	
	public void mousePressed(MouseEvent e) {
		// The key is remembered so that release turns off the same key even if the mouse has moved
		// off it. Only a left press replaces it.
		if (e.getButton()==MouseEvent.BUTTON1) prevKey = getKey(e.getPoint());
		if (prevKey != null && e.getButton()==MouseEvent.BUTTON1) {
			prevKey.on();
			repaint();
		}
	}

	public void mouseReleased(MouseEvent e) {
		if (prevKey != null && e.getButton()==MouseEvent.BUTTON1) {
			prevKey.off();
			repaint();
		}
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseClicked(MouseEvent e) {
		if (e.getClickCount() == 1 && e.getButton()==MouseEvent.BUTTON3) {
		}
	}

	public void mouseEntered(MouseEvent e) {
	}

	/**
	 * Returns the first key containing the point, or null outside every key.
	 */
	public Key getKey(Point point) {
		for (int i = 0; i < keys.size(); i++) {
			if (((Key) keys.get(i)).contains(point)) {
				return (Key) keys.get(i);
			}
		}
		return null;
	}

	public void paint(Graphics g) {


		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;
		
		g2.setColor(Color.WHITE);
		g2.fillRect(0, 0, 42 * kw, kh);
		Key key;
		
		// first draw the white keys
		for (int i = 0; i < whiteKeys.size(); i++) {
			key = (Key) whiteKeys.get(i);
			
			if (key.isNoteOn()) {
				if(record) g2.setColor(jfcPink);
				else g2.setColor(jfcPink);
				g2.fill(key);
			}
			g2.setColor(Color.black);
			g2.draw(key);

		}

		// then the black keys so that they are on top
		for (int i = 0; i < blackKeys.size(); i++) {
			key = (Key) blackKeys.get(i);
			if (key.isNoteOn()) {
				if(record) g2.setColor(jfcPink);
				else g2.setColor(jfcPink);
				g2.fill(key);
				g2.setColor(Color.BLACK);
				g2.draw(key);
			} else {
				g2.setColor(Color.BLACK);
				g2.fill(key);
			}
		}
		
	}

	
	public class Key extends Rectangle  {
		
		int noteState = OFF;
		public int kNum;
		int sign = 0;
		int keyx=0;
		int keyy=0;
		String chord;

		public Key(javaMain pM, int x, int y, int w, int h, int nKey) {
			super(x, y, w, h);
			kNum = nKey;
			keyx=x;
			keyy=y;
		}

		public boolean isNoteOn() {
			return noteState == ON;
		}


		public void on() {
			setNoteState(ON);
			if (!parent.pluginisloaded[parent.channel_selected]) {
				// Without a plugin, the note plays on channel 0 after setting program 0, at
				// velocity 100.
				parent.channels[0].programChange(0);
				parent.channels[0].noteOn(kNum, 100);  
			} else {
				playplugin.controlPlaying(true, parent.channel_selected, kNum, 100);
			}
			if (!parent.pause) {
				// Records at the sequencer's current tick on the selected channel.
				parent.utilityprocs.setNoteDataOn(false,true, parent.channel_selected,kNum,(int)parent.seqr.getTickPosition(),0,100,0,0,0);
			}   

		}

		public void off() {

			setNoteState(OFF);
			if (!parent.pluginisloaded[parent.channel_selected]) {
				parent.channels[0].noteOff(kNum);
			} else {
				// With a plugin, note-off is sent with value 40.
				playplugin.controlPlaying(false, parent.channel_selected, kNum, 40);
			}
			if (!parent.pause) {
				parent.utilityprocs.stopRecordingNote(kNum,parent.channel_selected);
			}   

		}

		public void setNoteState(int nS) {
			noteState = nS;
			// This repaints the enclosing keyBoard panel, so the new key colour shows.
			repaint();
		}

	}
    public class ActionPerformed {
    }
}
