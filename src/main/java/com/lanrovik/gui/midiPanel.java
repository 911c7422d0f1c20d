/*
 * Piano-roll editing surface: it paints MIDI notes, ruler, markers and selection over a keyboard
 * strip, and turns mouse input into note and loop edits. Painting builds an offscreen image only
 * when parent.reset_midi or parent.follow asks for it, then blits it and draws live overlays on
 * top. mouseMoved picks the hovered note into parent.nn and chooses a drag mode (longer, shorter
 * or moving) from where the pointer sits on it. mousePressed records drag anchors on parent, and
 * mouseDragged applies the chosen mode to notes, freely or in quantise steps. Edits raise
 * parent.reset_midi and parent.reset_clip so the next paint rebuilds the image.
 */
package com.lanrovik.gui;

import com.lanrovik.audio.playPlugin;
import com.lanrovik.data.noteData;
import com.lanrovik.data.rulerData;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.swing.RepaintManager;

public class midiPanel extends JPanel {

	private javaMain parent;
	private drawGraphics draw;
	/**
	 * Offscreen ARGB buffer sized from clipTWidth and clipTHeight once, in the constructor;
	 * update() redraws it and paintComponent copies it to the screen.
	 */
	private BufferedImage bi;
	private Graphics2D big;
	public playPlugin playplugin;
	public keyBoard.Key key = null;

	private Rectangle2D temppointer = null;

	/**
	 * Drag modes: mouseMoved sets at most one, mouseDragged reads them, and mouseReleased clears
	 * all three.
	 */
	public boolean longer = false;
	public boolean shorter = false;
	public boolean moving = false;
	/**
	 * Press sets all four to the press point, drag moves only the end pair, and release zeroes
	 * them again.
	 */
	public int Xstart, Xend, Ystart, Yend = 0;
	/**
	 * Pitch sounded by a click on the keyboard strip, kept so mouseReleased can send its note-off.
	 */
	private int pitch = 0;

	private static final Cursor moveCursor = Cursor
			.getPredefinedCursor(Cursor.HAND_CURSOR);
	private static final Cursor resizeCursor = Cursor
			.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
	private static final Cursor defaultCursor = Cursor.getDefaultCursor();

	public midiPanel(javaMain javaMain) {
		parent = javaMain;
		draw = new drawGraphics(parent);
		playplugin = new playPlugin(parent);
		setLayout(new BorderLayout());
		addMouseListener(new MyMouseListener());
		addMouseMotionListener(new MyMouseMotionListener());

		RepaintManager.currentManager(this).setDoubleBufferingEnabled(true);
		bi = new BufferedImage(javaMain.clipTWidth, javaMain.clipTHeight,
				BufferedImage.TYPE_INT_ARGB);
	}

	/**
	 * Lays tracks out top to bottom: [2] is the height (isize 1 or 2 picks trackheight column 0 or
	 * 1, anything else gives 40), [0] the top and [1] the bottom. Three tracks at 40 give 0-40,
	 * 40-80 and 80-120. panelHeight keeps the bottom of the last track whose index is at most
	 * max_channels.
	 */
	public void calcYpos() {
		int ypos1 = 0;
		int ypos2 = 0;
		for (int i = 0; i < parent.max_tracks; i++) {
			if (parent.isize[i] == 1) {
				parent.trackprops[i][2] = parent.trackheight[i][0];
			} else if (parent.isize[i] == 2) {
				parent.trackprops[i][2] = parent.trackheight[i][1];
			} else {
				parent.trackprops[i][2] = 40;
			}
			parent.trackprops[i][0] = ypos1;
			ypos1 += parent.trackprops[i][2];
			ypos2 += parent.trackprops[i][2];
			parent.trackprops[i][1] = ypos2;

			if (i <= parent.max_channels)
				parent.panelHeight = ypos2;
		}
	}

	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		final Graphics2D g2d = (Graphics2D) g;

		// The ruler is reset before update() so the rebuilt image uses the new ruler.
		if (parent.reset_midi)
			draw.setRulerMidi();

		if ( (parent.panels > 0 && parent.reset_midi) || parent.follow)
			update(g);

		g.drawImage(bi, 0, 0, this);

		// While recording, lines, ruler and notes are drawn straight onto the screen as well, so
		// changes show without a rebuild of the buffer.
		if (parent.isRecording)
			draw.drawMidiHorLines(g2d);
		if (parent.isRecording)
			draw.drawRulerMidi(g2d);
		if (parent.isRecording)
			draw.drawNote(g2d);

		draw.drawSelectRangeMidi(g2d);
		draw.drawMidiTracker(g2d);

		// Queues the next paint from inside this paint, so the panel keeps repainting; reset_midi
		// is then cleared, and later passes only blit the buffer until an edit sets it again.
		repaint();
		parent.reset_midi = false;
	}

	@Override
	public void update(Graphics g) {
		big = bi.createGraphics();
		big.setBackground(parent.panelcolor);
		big.clearRect(0, 0, parent.clipTWidth, parent.clipTHeight);

		draw.drawMidiHorLines(big);
		if (parent.showvelocity)
			draw.drawVelocity(big);
		draw.drawRulerMidi(big);
		draw.drawMarkersMidi(big);
		draw.drawMarkersMidi2(big);
		draw.drawNote(big);
		draw.drawEdgesMidi(big);
		big.dispose();
	}

	class MyMouseListener extends MouseAdapter {
		@Override
		public void mousePressed(MouseEvent e) {

			Xstart = e.getX(); // for selectionrange
			Ystart = e.getY();
			Xend = e.getX();
			Yend = e.getY();
			int getX;

			// Clip selection is always cleared; MIDI selection is kept while Ctrl is held, so
			// Ctrl-clicks add to it.
			parent.utilityprocs.resetAllClips();
			if (!parent.cntrlpressed) {
				parent.utilityprocs.resetAllMidi();
			}

			if (e.getX() < parent.pianoWidth) {
				// Inverse of the row formula top = rulerHeight + rowH*(max_note - pitch) -
				// y_offset, where rowH = ha*midi_scaleY. With rulerHeight 20, offset 0, rowH 10
				// and max_note 108, y = 35 gives 108 - 0.5, cut to 107.
				int yhandle = (int) (parent.max_note - ((e.getY()
						- parent.rulerHeight + parent.y_midi_offset - (parent.midi_scaleY
						* parent.nn.ha)) / (parent.nn.ha * parent.midi_scaleY)));
				pitch = yhandle;
				// The key sounds at velocity 40 until mouseReleased sends note-off for the same
				// pitch.
				playplugin.controlPlaying(true, parent.channel_selected, pitch,
						40);
				// Selects every note of the clicked pitch.
				for (int x = 0; x < parent.max_noteid; x++) {
					noteData n = (noteData) parent.notedata.get(x);
					if (n.pitch == yhandle)
						n.isSelected = true;
					parent.reset_midi = true;
				}
			}

			if (e.getClickCount() == 1) {
				// Hit test against parent.nn, the note mouseMoved last found under the pointer,
				// built with the same geometry the drawing uses.
				temppointer = new Rectangle2D.Double(parent.pianoWidth
						+ (parent.midi_scaleX * (parent.nn.xhandleOn - parent.x_midi_offset)),
						(parent.rulerHeight + (parent.nn.ha
								* parent.midi_scaleY * (parent.max_note - parent.nn.pitch)) - parent.y_midi_offset),
						(parent.midi_scaleX * parent.nn.wa),
						(parent.midi_scaleY * parent.nn.ha));
				if (temppointer.contains(e.getX(), e.getY())) {
					parent.dd_xhandle_wa = parent.nn.xhandleOn + parent.nn.wa
							- parent.x_midi_offset + parent.pianoWidth;
					parent.dd_xhandle_old = parent.nn.xhandleOn;
					parent.nn.isSelected = true;
					parent.isSelected = true;
					// quantisize_pos is the pointer tick measured from the note start; quantised
					// longer and moving drags compare later pointer ticks with it.
					Float cf = (1.0f * e.getX() / parent.midi_scaleX)
							- parent.dd_xhandle_old;
					int ci = cf.intValue();
					parent.quantisize_pos = ci;

					// dd_handle is where the note was grabbed, so a free move keeps that offset
					// and the note does not jump under the pointer.
					getX = (int) (e.getX() / parent.midi_scaleX)
							- (int) (parent.pianoWidth / parent.midi_scaleX)
							+ parent.x_midi_offset;
					parent.dd_handle = (getX - parent.dd_xhandle_old);

					// quantisize_pos_wa measures from the pointer back to the note end; quantised
					// shorter drags step against it.
					cf = parent.dd_xhandle_wa
							- (1.0f * e.getX() / parent.midi_scaleX);
					ci = cf.intValue();
					parent.quantisize_pos_wa = ci;

					playplugin.controlPlaying(true, parent.channel_selected,
							parent.nn.pitch, 60);
					parent.reset_midi = true;
					parent.reset_clip = true;
				}
			}

			if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1) {
				// Converts x from pixels to ticks past the piano strip and scroll offset.
				int xhandle = (int) (e.getX() / parent.midi_scaleX)
						- (int) (parent.pianoWidth / parent.midi_scaleX) + parent.x_midi_offset;
				int yhandle = (int) (parent.max_note - ((e.getY()
						- parent.rulerHeight + parent.y_midi_offset - (parent.midi_scaleY
						* parent.nn.ha)) / (parent.nn.ha * parent.midi_scaleY)));

				// quantisize xhandle
				for (int i = 0; i < parent.midi_size; i++) {
					// Snaps down to the grid: the first multiple above x, less one step. With a
					// grid of 48, x = 100 stops at 144 and gives 96; x = 96 also gives 96. If no
					// multiple within midi_size exceeds x, x is left unsnapped.
					if (i * parent.quantisize_amount_midi > xhandle) {
						xhandle = (i * parent.quantisize_amount_midi)
								- parent.quantisize_amount_midi;
						break;
					}
				}

				// Adds a note one grid step long at velocity 100, refreshes the clip's range, and
				// saves an undo file numbered by undocounter.
				parent.utilityprocs.setNoteDataOn(false, false,
						parent.channel_selected, yhandle, xhandle,
						parent.quantisize_amount_midi, 100, 0, 0, 0);
				parent.utilityprocs.setMinMax(parent.clipid_selected,
						parent.channel_selected);
				parent.writeundo.writeAction(parent.undofile
						+ parent.undocounter + ".txt");
			}
			if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON3) {
				// A right double-click clears the hovered note's fields and hides it.
				parent.nn.isSelected = false;
				parent.nn.isVisible = false;
				parent.nn.xhandleOn = 0;
				parent.nn.pitch = 0;
				parent.nn.ha = 10;
				parent.nn.wa = 0;
				parent.nn.xhandleOf = 0;
			}

			if (e.getClickCount() == 1 && e.getButton() == MouseEvent.BUTTON1) {
				int xhandle = (int) (e.getX() / parent.midi_scaleX)
						- (int) (parent.pianoWidth / parent.midi_scaleX) + parent.x_midi_offset;
				int yhandle = e.getY();
				// Only the top 20 pixels (the ruler) set the loop; below that the method returns
				// early and skips the reset flags at its end.
				if (yhandle > 20)
					return;

				rulerData r = (rulerData) parent.rulerdata.get(0);
				// Walks the ruler in steps of clock/clockresolution_midi to the first marked
				// position past the click and backs off one step. This sets the loop start and end
				// to the same tick and turns looping off.
				for (int x = 0; x < parent.midi_size; x += (parent.clock / parent.clockresolution_midi)) {
					if (r.x_pos_1[x] == 1 && x > xhandle) {
						xhandle = x - (parent.clock / parent.clockresolution_midi);
						break;
					}
				}
				parent.utilityprocs.setLoopRange(xhandle, xhandle, false);
				parent.loop = false;
			}

			parent.reset_clip = true;
			parent.reset_midi = true;

		} // mousePressed

		@Override
		public void mouseReleased(MouseEvent e) {
			// Stops both the dragged note's pitch and any keyboard-strip pitch, since either may
			// be sounding.
			playplugin.controlPlaying(false, parent.channel_selected,
					parent.nn.pitch, 0);
			playplugin.controlPlaying(false, parent.channel_selected, pitch, 0);

			Xstart = Xend = Ystart = Yend = 0;
			shorter = longer = moving = false;
			parent.reset_clip = true;
			parent.reset_midi = true;
		}
	}

	class MyMouseMotionListener extends MouseMotionAdapter {
		@Override
		public void mouseDragged(MouseEvent e) {
			Xend = e.getX(); // for selectionrange
			Yend = e.getY();

			if (parent.nn.isVisible) {
				// Lengthening only acts while the pointer is right of the note start.
				if (longer
						&& e.getX() > parent.pianoWidth
								+ (parent.midi_scaleX * (parent.nn.xhandleOn - parent.x_midi_offset))) {
					Float cf = (1.0f * e.getX() / parent.midi_scaleX)
							- parent.dd_xhandle_old;
					int ci = cf.intValue();

					// Free mode puts the end of every selected note at the pointer tick and
					// derives its width from its own start.
					if (!parent.quantisize_on_midi) {
						int xhandle = (int) ((e.getX() / parent.midi_scaleX) + parent.x_midi_offset - (parent.pianoWidth / parent.midi_scaleX));
						for (int id = 0; id <= parent.max_noteid; id++) {
							noteData n = (noteData) parent.notedata.get(id);
							if (n.isSelected) {
								n.xhandleOf = xhandle;
								n.wa = n.xhandleOf - n.xhandleOn;
							}
						}
					}

					else if (Math.abs(parent.quantisize_pos - ci) >= parent.quantisize_amount_midi) {

						if (parent.quantisize_pos - ci < 0)
							parent.quantisize = parent.quantisize_amount_midi;
						else
							parent.quantisize = -parent.quantisize_amount_midi;
						parent.quantisize_pos = ci;

						for (int id = 0; id <= parent.max_noteid; id++) {
							noteData n = (noteData) parent.notedata.get(id);
							if (n.isSelected) {
								n.wa += parent.quantisize;
								n.xhandleOf = n.xhandleOn + n.wa;
							}
						}
					}
				}

				else if (shorter
						&& e.getX() < parent.pianoWidth
								+ (parent.midi_scaleX * (parent.nn.xhandleOn
										+ parent.nn.wa - parent.x_midi_offset))) {
					Float cf = parent.dd_xhandle_wa
							- (1.0f * e.getX() / parent.midi_scaleX);
					int ci = cf.intValue();

					if (!parent.quantisize_on_midi) {
						int xhandle = (int) ((e.getX() / parent.midi_scaleX) + parent.x_midi_offset - (parent.pianoWidth / parent.midi_scaleX));
						for (int id = 0; id <= parent.max_noteid; id++) {
							noteData n = (noteData) parent.notedata.get(id);
							if (n.isSelected) {
								// Start follows the pointer; starts under 5 ticks snap to 0, and
								// the width is recomputed so the end stays put.
								n.xhandleOn = xhandle;
								if (n.xhandleOn < 5)
									n.xhandleOn = 0;
								n.wa = n.xhandleOf - n.xhandleOn;
							}
						}
					}

					else if (Math.abs(parent.quantisize_pos_wa - ci) >= parent.quantisize_amount_midi) {

						// Here ci grows as the pointer moves left, so a negative gap means
						// leftward: quantisize goes negative, which widens the note and moves its
						// start earlier by one step.
						if (parent.quantisize_pos_wa - ci < 0)
							parent.quantisize = -parent.quantisize_amount_midi;
						else
							parent.quantisize = parent.quantisize_amount_midi;
						parent.quantisize_pos_wa = ci;

						cf = (1.0f * e.getX() / parent.midi_scaleX)
								- parent.dd_xhandle_old;
						ci = cf.intValue();

						for (int id = 0; id <= parent.max_noteid; id++) {
							noteData n = (noteData) parent.notedata.get(id);
							if (n.isSelected) {
								n.wa -= parent.quantisize;
								n.xhandleOn += parent.quantisize;
							}
						}
					}
				}

				else if (moving) {
					int xhandle;
					Float cf = (1.0f * e.getX() / parent.midi_scaleX)
							- parent.dd_xhandle_old;
					int ci = cf.intValue();
					int yhandle = (int) (parent.max_note - (e.getY()
							- parent.rulerHeight + parent.y_midi_offset - (parent.midi_scaleY * parent.nn.ha))
							/ (parent.nn.ha * parent.midi_scaleY));
					// Above 106 or below 1 the note keeps its pitch and start, no note is sent and
					// the reset flags below are skipped.
					if (yhandle > 106 || yhandle < 1) {
						return;
					}
					parent.nn.pitch = yhandle;
					// A pitch change plays the new pitch and stops the old one, then moves the
					// on-screen key highlight to match.
					if (parent.pitch_old != parent.nn.pitch) {
						playplugin.controlPlaying(true,
								parent.channel_selected, parent.nn.pitch, 60);
						playplugin.controlPlaying(false,
								parent.channel_selected, parent.pitch_old, 60);
					}
					
					for (int i = 0; i < keyBoard.keys.size(); i++) {
						key = (keyBoard.Key) keyBoard.keys.get(i);
						if (key.kNum == parent.nn.pitch) {
							key.setNoteState(1);
						}
						if (key.kNum == parent.pitch_old) {
							key.setNoteState(0);
						}
					}
					parent.pitch_old = parent.nn.pitch;

					if (parent.quantisize_on_midi) {
						if (Math.abs(parent.quantisize_pos - ci) >= parent.quantisize_amount_midi) {
							// A leftward step is refused while the start is under one grid step,
							// so a quantised move can never make the start negative.
							if (parent.nn.xhandleOn < parent.quantisize_amount_midi
									&& parent.quantisize_pos - ci > 0)
								// if xhandle < 0
								return;
							if (parent.quantisize_pos - ci < 0)
								parent.quantisize = parent.quantisize_amount_midi;
							else
								parent.quantisize = -parent.quantisize_amount_midi;
							parent.quantisize_pos = ci;

							parent.nn.xhandleOn = parent.nn.xhandleOn
									+ parent.quantisize;
							parent.nn.xhandleOf = parent.nn.xhandleOn
									+ parent.nn.wa;
						}
					}

					else {
						xhandle = (int) ((e.getX() / parent.midi_scaleX) + parent.x_midi_offset - (parent.pianoWidth / parent.midi_scaleX));
						// A free move places the start at the pointer tick minus the grab offset,
						// snaps starts under 5 ticks to 0, and keeps the width.
						parent.nn.xhandleOn = (xhandle - parent.dd_handle);
						if (parent.nn.xhandleOn < 5)
							parent.nn.xhandleOn = 0;
						parent.nn.xhandleOf = parent.nn.xhandleOn + parent.nn.wa;
					}
					parent.utilityprocs.setMinMax(parent.clipid_selected,
							parent.channel_selected);
				}
				parent.reset_clip = true;
				parent.reset_midi = true;
			}
		}

		@Override
		public void mouseMoved(MouseEvent e) {
			// Every move first clears the drag modes and cursor; they stay cleared unless the
			// pointer lies over a visible note on the selected channel.
			setCursor(defaultCursor);
			parent.midi_has_focus = true;
			parent.clip_has_focus = false;
			moving = shorter = longer = false;
			
			// Notes are scanned in id order, and the first matching note wins through the returns,
			// so overlapping notes resolve to the lowest id.
			for (int id = 0; id <= parent.max_noteid; id++) {
				noteData n = (noteData) parent.notedata.get(id);
				temppointer = new Rectangle2D.Double(parent.pianoWidth
						+ (parent.midi_scaleX * (n.xhandleOn - parent.x_midi_offset)),
						(parent.rulerHeight + (n.ha * parent.midi_scaleY
								* (parent.max_note - n.pitch)) - parent.y_midi_offset),
						(parent.midi_scaleX * n.wa),
						(parent.midi_scaleY * n.ha));
				if (temppointer.contains(e.getX(), e.getY())) {
					if (n.isVisible && n.channel == parent.channel_selected) {
						parent.nn = n;
						parent.keypressed = parent.nn.pitch;
						// Edge zones run from 3 pixels left of an edge to 1 pixel right of it:
						// right edge means lengthen, left edge means shorten, and anywhere else
						// inside the note means move.
						if (e.getX() < parent.pianoWidth
								+ (parent.midi_scaleX * (parent.nn.xhandleOn - parent.x_midi_offset))
								+ (parent.midi_scaleX * parent.nn.wa)
								+ 1.0f
								&& e.getX() > parent.pianoWidth
										+ (parent.midi_scaleX * (n.xhandleOn - parent.x_midi_offset))
										+ (parent.midi_scaleX * parent.nn.wa)
										- 3.0f 
										&& n.isVisible) {
							longer = true;
							shorter = false;
							moving = false;
							setCursor(resizeCursor);
							return;
						}
						else if (e.getX() < parent.pianoWidth
								+ (parent.midi_scaleX * (parent.nn.xhandleOn - parent.x_midi_offset))
								+ 1.0f
								&& e.getX() > parent.pianoWidth
										+ (parent.midi_scaleX * (n.xhandleOn - parent.x_midi_offset))
										- 3.0f 
										&& n.isVisible) {
							shorter = true;
							longer = false;
							moving = false;
							setCursor(resizeCursor);
							return;
						}
						else if (e.getX() < parent.pianoWidth
								+ (parent.midi_scaleX * (parent.nn.xhandleOn - parent.x_midi_offset))
								+ (1.0 * parent.midi_scaleX.doubleValue() * parent.nn.wa)
								&& e.getX() > parent.pianoWidth
										+ (parent.midi_scaleX * (n.xhandleOn - parent.x_midi_offset))
										+ (0.0 * parent.midi_scaleX.doubleValue() * parent.nn.wa) 
										&& n.isVisible) {
							moving = true;
							shorter = false;
							longer = false;
							setCursor(moveCursor);
							return;
						}
					}
				}
			}
		}

	}

}
