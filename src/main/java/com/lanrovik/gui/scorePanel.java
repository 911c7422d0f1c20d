package com.lanrovik.gui;

import com.lanrovik.data.clipData;
import com.lanrovik.data.noteData;
import com.lanrovik.data.rulerData;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;
import javax.swing.JPanel;
import javax.swing.RepaintManager;

//------------Score Panel  ------ for score editing
public class scorePanel extends JPanel {

	private javaMain parent = null;

	public int buttonHeight = 14;

	public int panelxpos = 10;

	private int yhandle = 0;

	private boolean byhandle = false;
	private int maxDiff = 0;

	private Rectangle2D pointer = null;

	private int Xstart, Xend, Ystart, Yend;

	private clipData c;

	private BufferedImage bi;
	private Graphics2D big;

	private int bindingX = 0;
	private int bindingY = 0;

	private BufferedImage whole = null;
	private BufferedImage halfup = null;
	private BufferedImage halfdown = null;
	private BufferedImage quarterup = null;
	private BufferedImage quarterdown = null;
	private BufferedImage eightup = null;
	private BufferedImage eightdown = null;
	private BufferedImage sixteenthup = null;
	private BufferedImage sixteenthdown = null;
	private BufferedImage dot = null;
	private BufferedImage bassclef = null;
	private BufferedImage trebleclef = null;
	private BufferedImage rest = null;
	private BufferedImage flat = null;
	private BufferedImage sharp = null;
	private BufferedImage natural = null;
	private BufferedImage semirest = null;
	private BufferedImage tieover = null;
	private BufferedImage tieunder = null;

	private String icon;

	private int[][] notes;

	private int[] scorelinesup = new int[5];
	private int[] scorelinesdown = new int[5];

	// per row: pitch, staff correction, accidental flag, related pitches
	private int notesbase[][] = { { 86, -11, 0, 0, 0, 0, 0, 0, 0 }, // D 12
			{ 85, -11, 1, 0, 0, 0, 0, 0, 0 }, // C# 1
			{ 84, -10, 0, 0, 0, 0, 0, 0, 0 }, // C 12
			{ 83, -10, 0, 0, 0, 0, 0, 0, 0 }, // B 12
			{ 82, -10, 1, 0, 0, 0, 0, 0, 0 }, // A# 1
			{ 81, -9, 0, 0, 0, 0, 0, 0, 0 }, // A 12
			{ 80, -9, 1, 0, 0, 0, 0, 0, 0 }, // G# 1
			{ 79, -8, 0, 0, 0, 0, 0, 0, 0 }, // G 12
			{ 78, -8, 1, 0, 0, 0, 0, 0, 0 }, // F# 1
			{ 77, -7, 0, 0, 0, 0, 0, 0, 0 }, // F 12
			{ 76, -7, 0, 80, 83, 85, 0, 0, 0 }, // E 12 -- G# B C#
			{ 75, -7, 1, 79, 82, 84, 86, 0, 0 }, // D# 1 -- G A# C D
			{ 74, -6, 0, 78, 81, 83, 85, 0, 0 }, // D 12 -- F# A B C#
			{ 73, -6, 1, 77, 80, 82, 84, 0, 0 }, // C# 1 -- F G# A# C
			{ 72, -5, 0, 76, 79, 81, 83, 86, 0 }, // C 12 -- E G A B D
			{ 71, -5, 0, 75, 78, 80, 82, 85, 0 }, // B 12 -- D# F# G# A# C#
			{ 70, -5, 1, 74, 77, 79, 81, 84, 86 }, // A# 1 -- D F G A C D
			{ 69, -4, 0, 73, 76, 78, 80, 83, 85 }, // A 12 -- C# E F# G# B C#
			{ 68, -4, 1, 72, 75, 77, 79, 82, 84 }, // G# 1 -- C D# F G A# C
			{ 67, -3, 0, 71, 74, 76, 78, 81, 83 }, // G 12 -- B D E F# A B
			{ 66, -3, 1, 70, 73, 75, 77, 80, 82 }, // F# 1 -- A# C# D# F G# A#
			{ 65, -2, 0, 69, 72, 74, 76, 79, 81 }, // F 12 -- A C D E G A
			{ 64, -2, 0, 68, 71, 73, 75, 78, 80 }, // E 12 -- G# B C# D# F# G#
			{ 63, -2, 1, 67, 70, 72, 74, 77, 79 }, // D# 1 -- G A# C D F G
			{ 62, -1, 0, 66, 69, 71, 73, 76, 78 }, // D 12 -- F# A B C# E F#
			{ 61, -1, 1, 65, 68, 70, 72, 75, 77 }, // C# 1 -- F G# A# C D# F
			{ 60, 0, 0, 64, 67, 69, 71, 74, 76 }, // C 12 -- E G A B D E
			{ 59, 0, 0, 63, 66, 68, 70, 73, 75 }, // B 12 -- D# F# G# A# C# D#
			{ 58, 0, 1, 62, 65, 67, 69, 72, 74 }, // A# 1  -- D F G A C D
			{ 57, 1, 0, 61, 64, 66, 68, 71, 73 }, // A 12 -- C# E F# G# B C#
			{ 56, 1, 1, 60, 63, 65, 67, 70, 72 }, // G# 1 -- C D# F G A# C
			{ 55, 2, 0, 59, 62, 64, 66, 69, 71 }, // G 12 -- B D E F# A B
			{ 54, 2, 1, 58, 61, 63, 65, 68, 70 }, // F# 1 -- A# C# D# F G# A#
			{ 53, 3, 0, 57, 60, 62, 64, 67, 69 }, // F 12 -- A C D E G A
			{ 52, 3, 0, 56, 59, 61, 63, 66, 68 }, // E 12 -- G# B C# D# F# G#
			{ 51, 3, 1, 55, 58, 60, 62, 65, 67 }, // D# 1 -- G A# C D F G
			{ 50, 4, 0, 54, 57, 59, 61, 64, 66 }, // D 12 -- F# A B C# E F#
			{ 49, 4, 1, 53, 56, 58, 60, 63, 66 }, // C# 1 -- F G# A# C D# F#
			{ 48, 5, 0, 52, 55, 57, 59, 62, 65 }, // C 12 -- E G A B D F
			{ 47, 5, 0, 51, 54, 56, 58, 61, 64 }, // B 12 -- D# F# G# A# C# E
			{ 46, 5, 1, 50, 53, 55, 57, 60, 63 }, // A# 1 -- D F G A C D#
			{ 45, 6, 0, 49, 52, 54, 56, 59, 62 }, // A 12 -- C# E F# G# B D
			{ 44, 6, 1, 48, 51, 53, 55, 58, 61 }, // G# 1 -- C D# F G A# C#
			{ 43, 7, 0, 47, 50, 52, 54, 57, 60 }, // G 12 -- B D E F# A C
			{ 42, 7, 1, 46, 49, 51, 53, 56, 59 }, // F# 1 -- A# C# D# F G# B
			{ 41, 8, 0, 45, 48, 50, 52, 55, 58 }, // F 12 -- A C D E G A#
			{ 40, 8, 0, 44, 47, 49, 51, 54, 57 }, // E 12 -- G# B C# D# F# A
			{ 39, 8, 1, 43, 46, 48, 50, 53, 56 }, // D# 1 -- G A# C D F G#
			{ 38, 9, 0, 42, 45, 47, 49, 52, 55 }, // D  -- F# A B C# E G
			{ 37, 9, 1, 41, 44, 46, 48, 51, 54 }, // C# 1 -- F G# A# C D# F#
			{ 36, 10, 0, 40, 43, 45, 47, 50, 53 }, // C 12 -- E G A B D F
			{ 35, 10, 0, 0, 0, 0, 0, 0, 0 }, // B 12
			{ 34, 10, 1, 0, 0, 0, 0, 0, 0 }, // A# 1
			{ 33, 11, 0, 0, 0, 0, 0, 0, 0 }, // A 12
			{ 32, 11, 1, 0, 0, 0, 0, 0, 0 }, // G# 1
			{ 31, 12, 0, 0, 0, 0, 0, 0, 0 }, // G 12
			{ 30, 12, 1, 0, 0, 0, 0, 0, 0 }, // F# 1
			{ 29, 13, 0, 0, 0, 0, 0, 0, 0 }, // F 12
			{ 28, 13, 0, 0, 0, 0, 0, 0, 0 }, // E 12
			{ 27, 13, 1, 0, 0, 0, 0, 0, 0 } // D# 1

	};

	public scorePanel(javaMain parent) {

		this.parent = parent;

		setOpaque(false);

		setLayout(new BorderLayout());
		// register mouse listener

		addMouseListener(new MyMouseListener());
		addMouseMotionListener(new MyMouseMotionListener());

		notes = new int[100][9];

		// copy the note table in reverse order
		for (int i = 0; i <= 59; i++) {
			// Reversing puts the lowest pitch first: notes[0] holds 27 and notes[59] holds 86.
			// Rows 60 to 99 stay zero and lookups never scan them.
			notes[i][0] = notesbase[59 - i][0];
			notes[i][1] = notesbase[59 - i][1];
			notes[i][2] = notesbase[59 - i][2];
			notes[i][3] = notesbase[59 - i][3];
			notes[i][4] = notesbase[59 - i][4];
			notes[i][5] = notesbase[59 - i][5];
			notes[i][6] = notesbase[59 - i][6];
			notes[i][7] = notesbase[59 - i][7];
			notes[i][8] = notesbase[59 - i][8];
		}

		setBackground(Color.WHITE);
		setForeground(Color.WHITE);

		setLayout(new BorderLayout());
		// register mouse listener
		addMouseListener(new MyMouseListener());
		addMouseMotionListener(new MyMouseMotionListener());
		setPreferredSize(new Dimension(parent.scoreTWidth, parent.scoreTHeight));

		RepaintManager.currentManager(null).setDoubleBufferingEnabled(true);
		// The buffer matches the preferred size; anything drawn past it is clipped.
		bi = new BufferedImage(parent.scoreTWidth, parent.scoreTHeight,
				BufferedImage.TYPE_INT_ARGB_PRE);

		icon = "graphics/whole.gif";
		// A missing or unreadable image leaves its field null instead of failing construction. The
		// same holds for each load below.
		try {
			whole = ImageIO.read(ClassLoader.getSystemResource(icon));
		} catch (Throwable t) {
		}

		icon = "graphics/halfUp.gif";
		try {
			halfup = ImageIO.read(ClassLoader.getSystemResource(icon));
		} catch (Throwable t) {
		}

		icon = "graphics/halfDown.gif";
		try {
			halfdown = ImageIO.read(ClassLoader.getSystemResource(icon));
		} catch (Throwable t) {
		}

		icon = "graphics/quarterUp.gif";
		try {
			quarterup = ImageIO.read(ClassLoader.getSystemResource(icon));
		} catch (Throwable t) {
		}

		icon = "graphics/quarterDown.gif";
		try {
			quarterdown = ImageIO.read(ClassLoader.getSystemResource(icon));
		} catch (Throwable t) {
		}

		icon = "graphics/eightUp.gif";
		try {
			eightup = ImageIO.read(ClassLoader.getSystemResource(icon));
		} catch (Throwable t) {
		}

		icon = "graphics/eightDown.gif";
		try {
			eightdown = ImageIO.read(ClassLoader.getSystemResource(icon));
		} catch (Throwable t) {
		}

		icon = "graphics/sixteenthUp.gif";
		try {
			sixteenthup = ImageIO.read(ClassLoader.getSystemResource(icon));
		} catch (Throwable t) {
		}

		icon = "graphics/sixteenthDown.gif";
		try {
			sixteenthdown = ImageIO.read(ClassLoader.getSystemResource(icon));
		} catch (Throwable t) {
		}

		icon = "graphics/dot.gif";
		try {
			dot = ImageIO.read(ClassLoader.getSystemResource(icon));
		} catch (Throwable t) {
		}

		icon = "graphics/rest.gif";
		try {
			rest = ImageIO.read(ClassLoader.getSystemResource(icon));
		} catch (Throwable t) {
		}

		icon = "graphics/semirest.gif";
		try {
			semirest = ImageIO.read(ClassLoader.getSystemResource(icon));
		} catch (Throwable t) {
		}

		icon = "graphics/bassClef.gif";
		try {
			bassclef = ImageIO.read(ClassLoader.getSystemResource(icon));
		} catch (Throwable t) {
		}

		icon = "graphics/trebleClef.gif";
		try {
			trebleclef = ImageIO.read(ClassLoader.getSystemResource(icon));
		} catch (Throwable t) {
		}

		icon = "graphics/tieOver.gif";
		try {
			tieover = ImageIO.read(ClassLoader.getSystemResource(icon));
		} catch (Throwable t) {
		}

		icon = "graphics/tieUnder.gif";
		try {
			tieunder = ImageIO.read(ClassLoader.getSystemResource(icon));
		} catch (Throwable t) {
		}

		icon = "graphics/sharp.gif";
		try {
			sharp = ImageIO.read(ClassLoader.getSystemResource(icon));
		} catch (Throwable t) {
		}

		icon = "graphics/flat.gif";
		try {
			flat = ImageIO.read(ClassLoader.getSystemResource(icon));
		} catch (Throwable t) {
		}

		// staff line offsets
		for (int i = 0; i <= 4; i++) {
			// The arrays start at zero, so each staff gets five lines at 0, 10, 20, 30 and 40 px,
			// matching the 40 px bar lines.
			scorelinesup[i] += i * 10;
		}

		for (int i = 0; i <= 4; i++) {
			scorelinesdown[i] += i * 10;
		}

	}

	public void reset() {
	}

	/**
	 * Returns the staff correction for a pitch; pitches outside 27..86 get 0.
	 */
	public int getCorr(int note) {

		int corr = 0;

		for (int i = 0; i <= 59; i++) {
			if (notes[i][0] == note) {
				corr = notes[i][1];
				break;
			}
		}

		return corr;

	}

	/**
	 * True only when the table flags the pitch as an accidental; pitches outside the table give
	 * false.
	 */
	public boolean getSharp(int note) {
		boolean bsharp = false;
		for (int i = 0; i <= 59; i++) {
			if (notes[i][0] == note) {
				if (notes[i][2] == 1) {
					bsharp = true;
					break;
				}
			}
		}

		return bsharp;

	}

	class MyMouseListener extends MouseAdapter {
		public void mousePressed(MouseEvent e) {
			// Press and drag only record the start and end points of the gesture.
			Xstart = e.getX();
			Ystart = e.getY();

		}

		public void mouseReleased(MouseEvent e) {
		}

		public void mouseClicked(MouseEvent e) {

		}
	}

	class MyMouseMotionListener extends MouseMotionAdapter {
		public void mouseDragged(MouseEvent e) {

			Xend = e.getX();
			Yend = e.getY();
		}

		public void mouseMoved(MouseEvent e) {
			// Moving over the score makes it the only one of the three panels with focus.
			parent.midi_has_focus = false;
			parent.clip_has_focus = false;
			parent.score_has_focus = true;

		}

	}

	public void drawTracker(Graphics2D g2d) {

		BasicStroke bs2 = new BasicStroke(1);
		g2d.setStroke(bs2);

		g2d.setColor(Color.RED);

		int ci = 0;

		ci = (int) (parent.score_scaleX
				* (parent.seqr.getTickPosition() - parent.x_score_offset2) + parent.x_score_offset);

		try {
			// The 8 px shift matches the 8 + x used for note heads, so the cursor lines up with
			// note starts.
			g2d.drawLine(ci + 8, 0, ci + 8, parent.scoreTHeight);
		} catch (Throwable t) {
		}

		// scroll the score along with playback
		if (parent.seqr.getTickPosition() > 800 / parent.score_scaleX) {
			parent.x_score_offset2 = (int) (parent.seqr.getTickPosition() - 800
					/ parent.score_scaleX);
		}

	}

	public void drawNotes(Graphics2D g2) {

		int x2 = 0;
		int x0 = 0;
		int x1 = 0;
		int x = 0;
		int y = 0;

		boolean reset = true;

		// Only the first ruler entry is read, so rulerdata must not be empty.
		rulerData r = (rulerData) parent.rulerdata.get(0);

		// The bound is inclusive, so notedata must hold at least max_noteid + 1 entries.
		for (int id = 0; id <= parent.max_noteid; id++) {
			noteData n = (noteData) parent.notedata.get(id);
			if (n.isVisible && n.channel == parent.channel_selected) {
				reset = true;
				x2 = 0;
				x1 = 0;
				x0 = parent.clock / parent.clockresolution_midi;
				// Walks the ruler grid in steps of clock/clockresolution_midi, keeping the last
				// marked position of each ruler array at or before the note start. That step must
				// be at least 1 for the loop to finish.
				for (int x0i = 0; x0i < parent.midi_size; x0i += parent.clock / parent.clockresolution_midi) {
					if (r.x_pos_1[x0i] == 1) {
						if (n.xhandleOn >= x0i)
							x1 = x0i;
					}

					if (r.x_pos[x0i] == 1) {
						if (n.xhandleOn >= x0i)
							x2 = x0i;
					}
				}

				if (x2 - x1 > 0)
					reset = false;

				x = (int) (parent.score_scaleX
						* (n.xhandleOn - parent.x_score_offset2) + parent.x_score_offset);
				// Adding the staff correction folds chromatic steps onto staff positions. C# 61 +
				// (-1) = 60 shares C's position, D 62 + (-1) = 61 sits one step above, and E 64 +
				// (-2) = 62 sits above that.
				y = (int) (parent.score_scaleY
						* (parent.max_note - (n.pitch + getCorr(n.pitch))) - 221 + parent.y_score_offset);

				BasicStroke bs2 = new BasicStroke(2);
				g2.setStroke(bs2);

				// ledger lines
				if ((n.pitch == 29) || (n.pitch == 30) || (n.pitch == 33)
						|| (n.pitch == 34) || (n.pitch == 36) || (n.pitch == 37)
						|| (n.pitch == 40) || (n.pitch == 60)
						|| (n.pitch == 61) || (n.pitch == 81) || (n.pitch == 82)
						|| (n.pitch == 84) || (n.pitch == 85)) {

					// Only the listed pitches get a single ledger line, above the head on the
					// treble staff and below it on the bass staff.
					if (n.pitch >= 60) {
						g2.drawLine(x + 6, 28 + y, x + 24, 28 + y);
					} else {
						g2.drawLine(x + 6, 65 + y, x + 24, 65 + y);
					}

				}

				BasicStroke bs1 = new BasicStroke(1);
				g2.setStroke(bs1);

				// draw notes
				// draw half,quarter,eight notes
				bs1 = new BasicStroke(1);
				g2.setStroke(bs1);

				// Pitches from 60 up go on the treble staff with stems up. Lower ones go on the
				// bass staff, drawn 37 px lower with stems down.
				if (n.pitch >= 60) {
					// Bands are multiples of clock/8. With clock = 960, wa 1..120 is an eighth,
					// 240..359 a quarter, 480..719 a half, 720..959 a dotted half, and 960 or more
					// a whole. Exactly 120 takes this first branch, and wa of 0 or less draws no
					// head.
					if ((n.wa > 0) && (n.wa <= 1 * parent.clock / 8)) {
						// Only the plain-eighth band records the binding position on the note.
						n.bindingX = x;
						n.bindingY = y;
						g2.drawImage(eightup, 8 + x, y, null);
					} else if ((n.wa >= 1 * parent.clock / 8)
							&& (n.wa < 2 * parent.clock / 8)) {
						g2.drawImage(eightup, 8 + x, y, null);
						g2.drawImage(dot, 12 + x, y, null);
					} else if ((n.wa >= 2 * parent.clock / 8)
							&& (n.wa < 3 * parent.clock / 8)) {
						g2.drawImage(quarterup, 8 + x, y, null);
					} else if ((n.wa >= 3 * parent.clock / 8)
							&& (n.wa < 4 * parent.clock / 8)) {
						g2.drawImage(quarterup, 8 + x, y, null);
						g2.drawImage(dot, 12 + x, y, null);
					} else if ((n.wa >= 4 * parent.clock / 8)
							&& (n.wa < 6 * parent.clock / 8)) {
						g2.drawImage(halfup, 8 + x, y, null);
					} else if ((n.wa >= 6 * parent.clock / 8)
							&& (n.wa < 8 * parent.clock / 8)) {
						g2.drawImage(halfup, 8 + x, y, null);
						g2.drawImage(dot, 12 + x, y, null);
					} else if (n.wa >= parent.clock) {
						g2.drawImage(whole, 8 + x, y, null);
					}

					// draw accidentals
					if (getSharp(n.pitch))
						g2.drawImage(sharp, 8 + x + 12, y - 10, null);

				} else {
					// pitch < 60 ; Bass

					if ((n.wa > 0) && (n.wa <= 1 * parent.clock / 8)) {
						n.bindingX = x;
						n.bindingY = y;
						g2.drawImage(eightdown, 8 + x, 37 + y, null);
					} else if ((n.wa >= 1 * parent.clock / 8)
							&& (n.wa < 2 * parent.clock / 8)) {
						g2.drawImage(eightdown, 8 + x, 37 + y, null);
						g2.drawImage(dot, 12 + x, 37 + y, null);
					} else if ((n.wa >= 2 * parent.clock / 8)
							&& (n.wa < 3 * parent.clock / 8)) {
						g2.drawImage(quarterdown, 8 + x, 37 + y, null);
					} else if ((n.wa >= 3 * parent.clock / 8)
							&& (n.wa < 4 * parent.clock / 8)) {
						g2.drawImage(quarterdown, 8 + x, 37 + y, null);
						g2.drawImage(dot, 12 + x, 37 + y, null);
					} else if ((n.wa >= 4 * parent.clock / 8)
							&& (n.wa < 6 * parent.clock / 8)) {
						g2.drawImage(halfdown, 8 + x, 37 + y, null);
					} else if ((n.wa >= 6 * parent.clock / 8)
							&& (n.wa < 8 * parent.clock / 8)) {
						g2.drawImage(halfdown, 8 + x, 37 + y, null);
						g2.drawImage(dot, 12 + x, 37 + y, null);
					} else if (n.wa >= parent.clock) {
						g2.drawImage(whole, 8 + x, 37 + y, null);
					}

					// draw accidentals
					if (getSharp(n.pitch))
						g2.drawImage(sharp, 8 + x + 12, 27 + y, null);

				}

				bs1 = new BasicStroke(1);
				g2.setStroke(bs1);

			}
		}

	}

	public void paint(Graphics g) {

		update(g);

		// The tracker is drawn straight onto the screen graphics after the buffer, so it is never
		// stored in bi.
		g.drawImage(bi, 0, 0, this);
		drawTracker((Graphics2D) g);

		// Requesting another repaint after every paint keeps the tracker moving during playback.
		repaint();
	}

	public void update(Graphics g) {

		super.paintComponent(g);

		Graphics2D g2d = (Graphics2D) g;

		// create an off-screen graphics context
		big = bi.createGraphics();

		big.setBackground(Color.WHITE);
		big.clearRect(0, 0, parent.scoreTWidth, parent.scoreTHeight);

		big.setColor(Color.BLACK);

		int x = (int) (parent.score_scaleX
				* (0 - parent.x_score_offset2) + parent.x_score_offset);

		// draw the lines
		for (int i = 0; i <= 4; i++) {
			big.drawLine(x, parent.y_score_offset
					+ scorelinesup[i], parent.scoreTWidth - 20, parent.y_score_offset
					+ scorelinesup[i]);

		}

		for (int i = 0; i <= 4; i++) {

			// The bass staff sits 100 px below the treble staff, the same gap used for the bass
			// clef and bass bar lines.
			big.drawLine(x, parent.y_score_offset + 100
					+ scorelinesdown[i], parent.scoreTWidth - 20, parent.y_score_offset + 100
					+ scorelinesdown[i]);

		}

		// draw icons
		big.drawImage(trebleclef, 5, parent.y_score_offset
				- 15, null);
		big.drawImage(bassclef, 5, parent.y_score_offset
				+ 100, null);

		// bar lines
		for (int i = 0; i < (parent.scoreTWidth + parent.x_score_offset2) / parent.score_scaleX; i += parent.clock) {

			x = (int) (parent.score_scaleX
					* (i - parent.x_score_offset2) + parent.x_score_offset);

			big.drawLine(x, parent.y_score_offset, x, parent.y_score_offset + 40);
			big.drawLine(x, parent.y_score_offset + 100, x, parent.y_score_offset + 100 + 40);

		}

		drawNotes(big);
		big.dispose();

	}
}
