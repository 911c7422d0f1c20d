/*
 * Paints the sequencer's arrangement view and piano-roll view onto a Graphics2D. It reads nearly
 * all layout and model state from the shared javaMain parent: scroll offsets, x/y scales, track
 * geometry in trackprops, and the note, clip, keyboard and ruler lists. Tick positions map to
 * pixels as scale * (tick - offset); the piano roll also adds pianoWidth for its key strip.
 * setRulerClip or setRulerMidi must fill rulerData 0 before the ruler drawers or the
 * clip-selection snap read it. Several drawing calls also write state back: the trackers drive
 * follow scrolling, step playback and punch recording, recording clips and notes grow to the
 * playhead, and the range drawers mark items selected.
 */
package com.lanrovik.gui;

import com.lanrovik.data.clipData;
import com.lanrovik.data.keyboardData;
import com.lanrovik.data.noteData;
import com.lanrovik.data.rulerData;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.geom.Rectangle2D;

/**
 * Keeps only scratch values between calls. Everything it draws from, and everything it changes,
 * lives on parent, so each method shows whatever parent holds at paint time.
 */
public class drawGraphics {
	private javaMain parent;

	/**
	 * Scratch rectangle, rebuilt before every use; no method reads a value left here by an earlier
	 * call.
	 */
	private Rectangle2D pointer = null;
	/**
	 * Debug label text for drawNote; drawClipBody uses its own local of the same name instead.
	 */
	private String str;
	private keyBoard keyboard = null;
	private keyBoard.Key key = null;
	/**
	 * Horizontal and vertical factors for drawWave, recomputed at the start of each call from the
	 * wave length and the lane height.
	 */
	private float scalex=1;
	private float scaley=1;	

	public drawGraphics(javaMain parent) {
		this.parent = parent;
	}

	/**
	 * Draws the rubber-band rectangle over the piano roll and marks visible notes inside it as
	 * selected; it only ever sets isSelected, never clears it. A drag whose start y is 20 or less
	 * returns before drawing or selecting anything.
	 */
	public void drawSelectRangeMidi(Graphics2D g2) {
		int x1 = 0;
		int x2 = 0;
		int y1 = 0;
		int y2 = 0;

		if (parent.midipanel.Ystart <= 20)
			return;

		pointer = new Rectangle2D.Double(parent.midipanel.Xstart,
				parent.midipanel.Ystart, parent.midipanel.Xend
						- parent.midipanel.Xstart, parent.midipanel.Yend
						- parent.midipanel.Ystart);

		// Pixel x to tick: the pixel x and the key strip width are each divided by the scale and
		// truncated, then the scroll offset is added. With midi_scaleX 0.5, pianoWidth 100, Xstart
		// 300 and offset 0 this gives 600 - 200 = 400.
		x1 = (int) (parent.midipanel.Xstart/parent.midi_scaleX)-(int) (parent.pianoWidth / parent.midi_scaleX)	+ parent.x_midi_offset;
		x2 = (int) (parent.midipanel.Xend/parent.midi_scaleX)-(int) (parent.pianoWidth / parent.midi_scaleX)	+ parent.x_midi_offset;
		// Pixel y to pitch, counting rows of height nn.ha * midi_scaleY down from max_note below
		// the ruler. With max_note 127, rulerHeight 20, offset 0, a row height of 10 and Ystart
		// 120, y1 = 127 - 10 = 117. Higher on screen means higher pitch, so y1 > y2 only for a
		// drag from top to bottom.
		y1 = (int) (parent.max_note - ((parent.midipanel.Ystart-parent.rulerHeight+parent.y_midi_offset)/(parent.nn.ha * parent.midi_scaleY)));
		y2 = (int) (parent.max_note - ((parent.midipanel.Yend-parent.rulerHeight+parent.y_midi_offset)/(parent.nn.ha * parent.midi_scaleY)));

		// Ids run 0..max_noteid inclusive, so notedata must hold at least max_noteid + 1 entries.
		for (int id=0; id <= parent.max_noteid; id++) {
			noteData n = (noteData)parent.notedata.get(id);
			if (n.isVisible) {
				// Pitch must lie strictly between the two row bounds. This test takes notes that
				// start after x1 and end before x2, i.e. notes wholly inside the box.
				if (n.pitch < y1 && n.pitch > y2 && n.xhandleOn > x1
					&& n.xhandleOf <x2) {
					n.isSelected = true;
				}

				// This second test takes notes that start before x1 and end after x2, spanning the
				// whole box. A note crossing only one edge matches neither test.
				if (n.pitch < y1 && n.pitch > y2 && n.xhandleOn < x1
					&& n.xhandleOf > x2) {
					n.isSelected = true;
				}

			}
		}

		g2.setColor(Color.GRAY);
		g2.setStroke(new BasicStroke(1));
		g2.draw(pointer);
	}

	/**
	 * Handles a drag in the arrangement view. It resolves the dragged track rows and a snapped
	 * tick range, marks clips selected, stores the range for drawClipHorLines, and may set a loop
	 * or punch range; it draws nothing itself. It returns early for a start y of 20 or less, for a
	 * start within 100 px of the right edge, or while parent.isSelected is set.
	 */
	public void drawSelectRangeClip(Graphics2D g2) {
		int x1 = 0;
		int x2 = 0;
		int y1 = 0;
		int y2 = 0;
		int diffOf = 0;
		int diffOn = 0;

		if (parent.clippanel.Ystart <= 20)
			return;

		if ((parent.clippanel.Xstart) >= (parent.clipTWidth - 100))
			return;

		if (parent.isSelected)
			return;

		// multiselect is cleared here, so the test below depends only on cntrlpressed; any clip
		// matched later sets it true again.
		parent.multiselect = false;
		// Without Ctrl, resetAllClips and then resetAllMidi run before any clip is marked; with
		// Ctrl both calls are skipped.
		if (!parent.cntrlpressed && !parent.multiselect) {
			parent.utilityprocs.resetAllClips();
		}

		if (!parent.cntrlpressed) {
			parent.utilityprocs.resetAllMidi();
		}

		pointer = new Rectangle2D.Double(parent.clippanel.Xstart,
				parent.clippanel.Ystart, parent.clippanel.Xend
						- parent.clippanel.Xstart, parent.clippanel.Yend
						- parent.clippanel.Ystart);

		// Pixel x to tick: divide by clip_scaleX, truncate, then add the scroll offset. With
		// clip_scaleX 0.25, Xstart 200 and offset 100 this gives 900.
		x1 = (int) (parent.clippanel.Xstart / parent.clip_scaleX)
				+ parent.x_clip_offset;
		x2 = (int) (parent.clippanel.Xend / parent.clip_scaleX)
				+ parent.x_clip_offset;

		// A first guess that assumes 20-px rows. The two loops below replace it whenever some
		// track top lies above the pointer.
		y1 = (int) ((parent.clippanel.Ystart - parent.rulerHeight + parent.y_clip_offset) / (20f * parent.clip_scaleY));
		y2 = (int) ((parent.clippanel.Yend - parent.rulerHeight + parent.y_clip_offset) / (20f * parent.clip_scaleY));

		// Picks the highest index whose top (trackprops[i][0], unscaled) lies above the drag
		// start; when tops increase with the index, that is the track under the pointer. parent.y1
		// and parent.y2 feed the yellow band in drawClipHorLines.
		for (int i = 0; i < parent.max_tracks; i++) {
			if ((parent.clippanel.Ystart / parent.clip_scaleY)
				- (parent.rulerHeight / parent.clip_scaleY) > parent.trackprops[i][0]) {
				y1 = i;
				parent.y1 = i;
			}
		}

		for (int i = 0; i < parent.max_tracks; i++) {
			if ((parent.clippanel.Yend / parent.clip_scaleY)
				- (parent.rulerHeight / parent.clip_scaleY) > parent.trackprops[i][0]) {
				y2 = i;
				parent.y2 = i;
			}
		}

		rulerData r = (rulerData)parent.rulerdata.get(0);
		// Snap x1 to a marked grid point within half a step. With clock 96 and
		// clockresolution_clip 4 the step is 24 and the window 12, so x1 = 50 gives diffOn = -2
		// and a start of 48. With no point in range the offset stays 0.
		for (int i = 0; i < parent.clip_size; i += (parent.clock / parent.clockresolution_clip)) {
			// x_pos_2 comes from setRulerClip or setRulerMidi, whichever ran last, since both
			// write rulerData 0.
			if (r.x_pos_2[i] == 1) {
				if (Math.abs((x1 - i)) < (parent.clock / parent.clockresolution_clip / 2))
					diffOn = i - x1;
			}
		}

		// Same snap for the end point. diffOf stays 0 when no marked point lies within half a step
		// of x2.
		for (int i = 0; i < parent.clip_size; i += (parent.clock / parent.clockresolution_clip)) {
			if (r.x_pos_2[i] == 1) {
				if (Math.abs((x2 - i)) < (parent.clock / parent.clockresolution_clip / 2))
					diffOf = i - x2;
			}
		}

		// The test uses parent.selectOn and selectOf as they stand before this call updates them
		// below, so clips are matched against the range stored by the previous call. Only whole
		// clips inside that range and on rows y1..y2 qualify.
		for (int id=0; id <= parent.max_clipid; id++) {
			clipData c = (clipData)parent.clipdata.get(id);

			if (c.isVisible) {
				if (c.xhandleOn >= parent.selectOn
					&& c.xhandleOf <= parent.selectOf && c.yhandle >= y1
					&& c.yhandle <= y2) {
					c.isSelected = true;
					parent.multiselect = true;
				}
			}
		}

		
		// Stores the snapped range. With the 24-tick step from the comment above, x1 = 50 and x2 =
		// 190 become 48 and 192.
		parent.selectOf = x2+diffOf;
		parent.selectOn = x1+diffOn;

// set looping range //
		if (parent.selectOf > parent.selectOn) {
			// Only a forward drag sets a range. With Ctrl it goes to setLoopRange. Without Ctrl
			// and with recording armed it goes to setLoopRange2 and arms punch-in, which
			// drawClipTracker then watches.
			if (parent.cntrlpressed) {
				parent.utilityprocs.setLoopRange(parent.selectOn,parent.selectOf,true);
			} else {
				if (parent.isRecordingArmed) {
					parent.utilityprocs.setLoopRange2(parent.selectOn,parent.selectOf,true);
					parent.punchinIsArmed = true;
				}
			}
		}
		
	}

	/**
	 * Draws the arrangement playhead and, on each call, updates the shown position, follow
	 * scrolling, step playback and punch recording from the sequencer tick.
	 */
	public void drawClipTracker(Graphics2D g2d) {
		g2d.setStroke(new BasicStroke(1));
		g2d.setColor(Color.RED);

		// Pixel x of the playhead; it is negative when the tick lies left of the scroll offset.
		int ci = (int) (parent.clip_scaleX * (parent.seqr.getTickPosition() - parent.x_clip_offset));
		
		try {
			// With the side panel shown, the line is hidden once it would fall under the panel;
			// with the panel hidden, the line is always drawn.
			if (ci < parent.clipTWidth - parent.panelWidth && parent.buttonson) {
					g2d.drawLine(ci, 2, ci, parent.clipTHeight - 3);
			} else {
				if (!parent.buttonson) {
						g2d.drawLine(ci, 2, ci, parent.clipTHeight - 3);
				}
			}

			// Any Throwable here, from drawing or from the toolbar text, is dropped, so the logic
			// below still runs.
			parent.tracker_position = (int) (parent.seqr.getTickPosition());
			parent.toolbar.trackerPos.setText("     "	+ String.valueOf(parent.seqr.getTickPosition()));
		} catch (Throwable t) {
		}

		// Follow keeps the playhead 800 px from the left edge once it passes that point. With
		// clip_scaleX 0.5 the threshold is 1600 ticks, so tick 2000 sets the offset to 400.
		if (parent.follow
			&& parent.seqr.getTickPosition() > 800 / parent.clip_scaleX) {
			parent.x_clip_offset = (int) (parent.seqr.getTickPosition() - 800 / parent.clip_scaleX);
		}

/////////// play single notes by stepping along ////////////
		if (parent.step) {
			// Step mode: when the playhead is within 5 ticks after a note start on the selected
			// channel, playback stops and the loop range is set from 5 to 10 ticks after that
			// start, with the playhead at 5, past the window. Pitches 0 to 2 are skipped, as in
			// drawMidiInClip.
			for (int id=0; id <= parent.max_noteid; id++) {
				noteData n = (noteData)parent.notedata.get(id);

				if (parent.seqr.getTickPosition() > n.xhandleOn
					&& parent.seqr.getTickPosition() < n.xhandleOn + 5
					&& n.channel == parent.channel_selected && n.pitch > 2) {
					parent.midiengine.stopMIDI();
					parent.utilityprocs.setLoopRange(n.xhandleOn + 5, n.xhandleOn + 10, false);
					parent.reset_clip = true;
					parent.reset_midi = true;
				}
			}
		}

		// Punch-in: when armed but not yet recording or paused, the first call with the tick
		// strictly inside rulerData 1's loop range sets punchin and starts recording through
		// setRecord.
		if (!parent.isRecording && parent.punchinIsArmed && !parent.punchin  && !parent.pause) { // punchin draw
			rulerData r = (rulerData)parent.rulerdata.get(1);
			if ((parent.seqr.getTickPosition() > r.x_loop_clip_start)
				&& (parent.seqr.getTickPosition() < r.x_loop_clip_end)) {
				parent.punchin = true;
				parent.setRecord();
			}
		}

		// Punch-out: once recording after punch-in passes the end of that range,
		// changeTransportStatus runs. Because the test is made on each call, the stop comes on the
		// first call past the end, not exactly at it.
		if (parent.isRecording && parent.punchinIsArmed && parent.punchin  && !parent.pause) { // punchout draw
			rulerData r = (rulerData)parent.rulerdata.get(1);
			if (parent.seqr.getTickPosition() > r.x_loop_clip_end) {
				parent.changeTransportStatus();
			}
		}
	}

	/**
	 * Draws the piano-roll playhead, shifted right by the key strip.
	 */
	public void drawMidiTracker(Graphics2D g2d) {
		g2d.setStroke(new BasicStroke(1));
		g2d.setColor(Color.RED);

		int ci = 0;
		ci = (int) (parent.pianoWidth + parent.midi_scaleX * (parent.seqr.getTickPosition() - parent.x_midi_offset));

		// The line is drawn only between the key strip and 40 px before the right edge. Follow
		// scrolling sits inside this test too, so it moves the view only while the playhead is in
		// that band.
		if (ci >= parent.pianoWidth && ci < (parent.midiTWidth - 40)) {
			try {
				g2d.drawLine(ci, 2, ci, parent.midiTHeight - 3);
			} catch (Throwable t) {
			}

			if (parent.follow
				&& parent.seqr.getTickPosition() > 800 / parent.midi_scaleX) {
				parent.x_midi_offset = (int) (parent.seqr.getTickPosition() - 800 / parent.midi_scaleX);
			}
		}
	}

	/**
	 * Draws the line under the ruler, each track's bottom boundary, the fixed bottom band and the
	 * panel divider. The ruler, band and divider lines are redrawn on every pass of the channel
	 * loop.
	 */
	public void drawEndLines(Graphics2D g2) {
		g2.setStroke(new BasicStroke(1));

		for (int y=0; y <= parent.max_channels; y++) {
			clipData c = (clipData)parent.clipdata.get(y);

			//main line under rulerbar//
			g2.setColor(Color.GRAY);
			g2.drawLine(
				0,
				parent.rulerHeight,
				parent.clipTWidth,
				parent.rulerHeight);

			g2.setStroke(new BasicStroke(2));
			g2.setColor(Color.YELLOW);

			// Draws a 2-px yellow line one pixel above the row's trackprops[y][1] boundary, then a
			// 1-px gray line on it. Both are scaled by clip_scaleY and moved by the vertical
			// scroll.
			g2.drawLine(
				0,
				(int) ((parent.rulerHeight)
					+ (parent.trackprops[y][1] * (parent.clip_scaleY))
					- (parent.y_clip_offset))
					- 1,
				parent.clipTWidth,
				(int) ((parent.rulerHeight)
					+ (parent.trackprops[y][1] * (parent.clip_scaleY))
					- (parent.y_clip_offset) - 1));

			g2.setStroke(new BasicStroke(1));
			g2.setColor(Color.GRAY);

			g2.drawLine(
				0,
				(int) ((parent.rulerHeight)
					+ (parent.trackprops[y][1] * (parent.clip_scaleY))
					- (parent.y_clip_offset)),
				parent.clipTWidth,
				(int) ((parent.rulerHeight)
					+ (parent.trackprops[y][1] * (parent.clip_scaleY))
					- (parent.y_clip_offset)));

			//lower editwindow band//

			int y0 = parent.clipTHeight-100;
			// The band runs from clipTHeight - 100 down 40 px, the same strip that
			// drawClipHorLines fills in abletonlike mode.
			int h = 40;

			g2.setColor(Color.GRAY);
			g2.drawLine(0,y0-1,parent.clipTWidth,y0-1);

			g2.setStroke(new BasicStroke(2));
			g2.setColor(Color.YELLOW);
			g2.drawLine(0,y0+h,parent.clipTWidth,y0+h);

			g2.setColor(Color.GRAY);
			g2.setStroke(new BasicStroke(1));
			g2.drawLine(0,y0+h+2,parent.clipTWidth,y0+h+2);

			// With the side panel shown, a vertical divider marks the panel's left edge from the
			// ruler down to the band.
			if (parent.buttonson) {
				g2.drawLine(parent.clipTWidth - parent.panelWidth,
						parent.rulerHeight, parent.clipTWidth
								- parent.panelWidth, parent.clipTHeight - 100);
			}
		}
	}

	/**
	 * For each row it fills the track lane, then the bottom band, then the yellow selection band
	 * over the rows chosen by the last clip drag. Because all three are drawn per row, the band
	 * covers that row's lane.
	 */
	public void drawClipHorLines(Graphics2D g2) {
		for (int y=0; y <= parent.max_channels; y++) {
			clipData c = (clipData)parent.clipdata.get(y);
			// The lane top is trackprops[y][0] and its height trackprops[y][2], both scaled by
			// clip_scaleY. The selected channel gets its selected lane color.
			pointer = new Rectangle2D.Double(0, parent.rulerHeight
					+ (parent.trackprops[y][0] * parent.clip_scaleY)
					- (parent.y_clip_offset),
					parent.clipTWidth,
					parent.clip_scaleY * parent.trackprops[y][2]);
			g2.setColor(c.lanecolor);
			if (y == parent.channel_selected) {
				g2.setColor(c.lanecolorselected);
			}
			g2.fill(pointer);

			g2.setColor(new Color(220,220,220));
			pointer = new Rectangle2D.Double(
						0,
						parent.clipTHeight - 100,
						parent.clipTWidth,
						40);

			if (parent.abletonlike) {
				g2.fill(pointer);
			}
			
			g2.setColor(Color.YELLOW);

			// The selection range from parent.selectOn/selectOf, in pixels. When selectOf lies
			// before selectOn, the width is negative and filling the Rectangle2D paints nothing.
			int c1 = (int) (parent.clip_scaleX * (parent.selectOn - parent.x_clip_offset));
			int c2 = (int) (parent.clip_scaleX * (parent.selectOf - parent.x_clip_offset));

			pointer = new Rectangle2D.Double(c1, parent.rulerHeight
					+ (parent.trackprops[y][0] * parent.clip_scaleY)
					- parent.y_clip_offset, c2 - c1, parent.clip_scaleY
					* parent.trackprops[y][2]);

			// Rows y1..y2 come from drawSelectRangeClip; the band is suppressed while
			// parent.isSelected is set.
			if (y >= parent.y1 && y<= parent.y2) {
				if (!parent.isSelected) {
					g2.fill(pointer);
				}
			}
		}
	}

	/**
	 * Draws a 6-px border around the arrangement view; the stroke is centred on the outline, so
	 * part of it falls outside the area.
	 */
	public void drawEdgesClip(Graphics2D g2) {
		pointer = new Rectangle2D.Double(-1, 1,parent.clipTWidth-2, parent.clipTHeight-52);
		g2.setStroke(new BasicStroke(6));
		g2.setColor(Color.BLUE);
		g2.draw(pointer);
	}

	/**
	 * Same border for the piano roll, leaving 84 px at the bottom outside it.
	 */
	public void drawEdgesMidi(Graphics2D g2) {
		pointer = new Rectangle2D.Double(1, 1, parent.midiTWidth-2,	parent.midiTHeight-84);
		g2.setStroke(new BasicStroke(6));
		g2.setColor(Color.BLUE);
		g2.draw(pointer);
	}

	/**
	 * Draws an audio clip's waveform as two mirrored outlines, one per row of the sample array,
	 * fitted to the clip's width. A recording clip reads the live sampleArray up to
	 * offset2[channel]; otherwise the stored clip buffer chosen by getWaveId is used. Any error is
	 * printed and ends the drawing.
	 */
	public void drawWave(Graphics2D g2, int x_offset, int y_offset, int width, int height,
			int clipid,int channel, boolean record) {

		try {
			g2.setStroke(new BasicStroke(1));

			// Draws gray instead of black while an automation type is chosen (currautomationtype
			// is not -1).
			if (parent.currautomationtype != -1) {
				g2.setColor(new Color(140,140,140));
			} else {	
				g2.setColor(Color.BLACK);
			}
			// Lane height in pixels, truncated, then divided by 3; a 60-px lane gives 20.
			scaley = (int) (parent.clip_scaleY * parent.trackprops[channel][2]);
			scaley = scaley/3;

			if (record) {
				// Pixels per sample: the clip width in ticks times clip_scaleX, over the sample
				// count. A 480-tick clip at clip_scaleX 0.5 over 48000 samples gives 0.005.
				scalex = (parent.clip_scaleX * width) / parent.offset2[channel];
			} else {
				scalex = (parent.clip_scaleX * width) / (parent.utilityprocs.getWaveLength(clipid,channel));
			}

			int l = 0;

			if (record) {
				l = parent.offset2[channel];
			} else {
				l = parent.utilityprocs.getWaveLength(clipid, channel);
			}

			int OldX = 0;
			int OldY = 0;

			int y = 0;
			// Only every 400th sample is plotted, so 48000 samples make 120 points.
			for (int i = 0; i < l; i += 400) {

				if (record) {
					y = (int) (parent.sampleArray[0][i] * scaley * .8f);
				} else {
					y = (int) (parent.clipsArray[channel][parent.utilityprocs
								.getWaveId(clipid, channel)][0][i]
							* scaley * .8f);
				}

				// Channel 0 is centred scaley below y_offset (5 * scaley / 5) and channel 1 at 9 *
				// scaley / 5; with scaley 20 that is 20 and 36 px down. Each point is drawn as y
				// and then -y from the previous point, which gives a symmetric envelope.
				g2.drawLine(x_offset + OldX, (int) (5 * scaley / 5) + y_offset
						+ OldY, x_offset + (int) (i * scalex),
						(int) (5 * scaley / 5) + y_offset + y);
				y = -y;
				g2.drawLine(x_offset + OldX, (int) (5 * scaley / 5) + y_offset
						+ OldY, x_offset + (int) (i * scalex),
						(int) (5 * scaley / 5) + y_offset + y);

				if (record) {
					y = (int) (parent.sampleArray[1][i] * scaley * .8f);
				} else {
					y = (int) (parent.clipsArray[channel][parent.utilityprocs
								.getWaveId(clipid, channel)][1][i]
							* scaley * .8f);
				}
				g2.drawLine(x_offset + OldX, (int) (9 * scaley / 5) + y_offset
						+ OldY, x_offset + (int) (i * scalex),
						(int) (9 * scaley / 5) + y_offset + y);
				y = -y;
				g2.drawLine(x_offset + OldX, (int) (9 * scaley / 5) + y_offset
						+ OldY, x_offset + (int) (i * scalex),
						(int) (9 * scaley / 5) + y_offset + y);

				// Both channels start their next segment from the last value drawn, which is the
				// negated channel-1 sample.
				OldX = (int) (i * scalex);
				OldY = y;
			}

		} catch (Throwable t) {
			System.out.println(t);
		}

		g2.setStroke(new BasicStroke(1));
	}

	/**
	 * Draws the notes of one MIDI clip as thin bars inside its lane, with pitch maxNote at the
	 * top. Pitches 0 to 2 are skipped, as in step mode.
	 */
	private void drawMidiInClip(Graphics2D g2, int clipid, float tscale, int x_offset,
			int y_offset, float scale, int maxNote, int minNote) {

		g2.setStroke(new BasicStroke(1));
		
		// tscale is the bar height in pixels and is kept at 1 or more, so notes in small lanes
		// still show.
		if (tscale < 1) tscale = 1;

		for (int id=0;id<=parent.max_noteid;id++) {
			noteData n = (noteData)parent.notedata.get(id);
			if (n.isVisible && n.clipid == clipid && n.pitch > 2) {
				try {
					// x_offset is -clip_scaleX * x_clip_offset, so x works out to clip_scaleX *
					// (xhandleOn - x_clip_offset), matching the clip bodies.
					pointer = new Rectangle2D.Double(x_offset
						+ (parent.clip_scaleX * n.xhandleOn),
					 	y_offset + tscale * scale * parent.clip_scaleY * (maxNote - n.pitch),
						parent.clip_scaleX * n.wa, tscale);

					if (parent.currautomationtype != -1) {
						g2.setColor(new Color(140, 140, 140));
					} else {
						g2.setColor(Color.BLACK);
					}
				
					g2.fill(pointer);
				} catch (Throwable t) {
					System.out.println(t);
				}
			}
		}
	}

	/**
	 * Draws only clips that are still recording, first stretching each to end at the current tick
	 * so it grows from one call to the next.
	 */
	public void drawClip(Graphics2D g2) {
		for (int id=0; id <= parent.max_clipid; id++) {
			clipData c = (clipData)parent.clipdata.get(id);

			if (c.isVisible) {
				if (c.isRecording) {
					c.wa = (int) (parent.seqr.getTickPosition()) - c.xhandleOn;
					c.xhandleOf = (int) (parent.seqr.getTickPosition());

					drawClipBody(g2, c);
				}
			}
		}
	}

	/**
	 * Draws visible, non-recording clips whose selection state matches the flag. Calling it with
	 * false and then true paints the selected clips above the rest.
	 */
	public void drawClip(Graphics2D g2, boolean isselected) {
		for (int id=0; id <= parent.max_clipid; id++) {
			clipData c = (clipData)parent.clipdata.get(id);

			if (c.isVisible) {
				if (c.isSelected == isselected) {
					if (!c.isRecording) {
						drawClipBody(g2, c);
					}
				}
			}
		}
	}

	/**
	 * Draws one clip: its body as a box or a notched polygon, a label, and its MIDI notes or audio
	 * wave. Any Throwable is printed with a "drawclip" prefix, and the rest of that clip is
	 * skipped.
	 */
	public void drawClipBody(Graphics2D g2, clipData c) {
		try {
			pointer = new Rectangle2D.Double(parent.clip_scaleX
					* (c.xhandleOn - parent.x_clip_offset), 3
					+ parent.rulerHeight + (parent.trackprops[c.channel][0]
					* parent.clip_scaleY) - parent.y_clip_offset,
					parent.clip_scaleX * c.wa, parent.clip_scaleY
							* parent.trackprops[c.channel][2] - 7);

			// A clip whose top would sit above rulerHeight - 5 is skipped whole, so a lane
			// scrolled up under the ruler vanishes rather than being cut.
			if ((pointer.getY() > parent.rulerHeight - 5)) {
				int xx = (int) (parent.clip_scaleX * (c.xhandleOn - parent.x_clip_offset));
				int yy = (int) (3
						+ parent.rulerHeight
						+ (parent.trackprops[c.channel][0] * parent.clip_scaleY) - parent.y_clip_offset);
				int ww = (int) (parent.clip_scaleX * c.wa);
				int hh = (int) (parent.clip_scaleY * parent.trackprops[c.channel][2] - 7);

				// Five points trace the body, with its lower-right corner cut by 5 px.
				int fNumPoints = 5;
				int[] xPoints = new int[fNumPoints];
				int[] yPoints = new int[fNumPoints];

				xPoints[0] = xx;
				yPoints[0] = yy;

				xPoints[1] = xx;
				yPoints[1] = yy + hh;

				xPoints[2] = xx + ww - 5;
				yPoints[2] = yy + hh;

				xPoints[3] = xx + ww;
				yPoints[3] = yy + hh - 5;

				xPoints[4] = xx + ww;
				yPoints[4] = yy;

				// In abletonlike mode the body is a gray outline with a header bar of
				// trackprops[channel][3] px filled in the clip color. Otherwise the notched
				// polygon is filled and outlined, with a 2-px outline in the selected color when
				// the clip is selected.
				if (parent.abletonlike) {
					pointer = new Rectangle2D.Double(parent.clip_scaleX
							* (c.xhandleOn - parent.x_clip_offset), 3
							+ parent.rulerHeight
							+ (parent.trackprops[c.channel][0] * parent.clip_scaleY)
							- parent.y_clip_offset, parent.clip_scaleX * c.wa,
							parent.clip_scaleY * parent.trackprops[c.channel][2] - 7);

					g2.setColor(Color.GRAY);
					g2.draw(pointer);

					pointer = new Rectangle2D.Double(parent.clip_scaleX
							* (c.xhandleOn - parent.x_clip_offset), 3
							+ parent.rulerHeight
							+ (parent.trackprops[c.channel][0] * parent.clip_scaleY)
							- parent.y_clip_offset, parent.clip_scaleX * c.wa,
							parent.trackprops[c.channel][3]);
						
					if (parent.currautomationtype != -1) {
						g2.setColor(new Color(180, 180, 180));
					} else {
						g2.setColor(new Color(c.R, c.G, c.B));
					}
					
					g2.fill(pointer);

					if (c.isSelected) {
						g2.setColor(c.clipcolor_selected);
						g2.setStroke(new BasicStroke(1));
					} else {
						g2.setColor(Color.BLACK);
						g2.setStroke(new BasicStroke(1));
					}

					if (parent.currautomationtype != -1) {
						g2.setColor(new Color(180, 180, 180));
					}
					
					g2.draw(pointer);
				} else {
					
					if (parent.currautomationtype != -1) {
						g2.setColor(new Color(180, 180, 180));
					} else {
						g2.setColor(new Color(c.R, c.G, c.B));
					}
					
					g2.fillPolygon(xPoints, yPoints, fNumPoints);

					if (parent.currautomationtype != -1) {
						g2.setColor(new Color(180, 180, 180));
					}else	if (c.isSelected) {
						g2.setColor(c.clipcolor_selected);
						g2.setStroke(new BasicStroke(2));
					} else {
						g2.setColor(new Color(50,50,50));
						g2.setStroke(new BasicStroke(1));
					}
					g2.drawPolygon(xPoints, yPoints, fNumPoints);
				}

		////////// midi draw in clip //////////
				g2.setColor(c.lanecolor);

				int offset = 30 - (int)(parent.clip_scaleY * 15);
				// Horizontal origin for drawMidiInClip, which adds clip_scaleX * xhandleOn itself.
				int x = (int) (-parent.clip_scaleX * parent.x_clip_offset);
				int y = (int) ((parent.rulerHeight)
						+ (parent.trackprops[c.channel][0] * (parent.clip_scaleY)) - (parent.y_clip_offset));

				// Both branches below replace this capped value with 40 / c.maxNote; with maxNote
				// 80 that is 0.5. The branches differ only in the extra drop for isize 2: 40 px
				// when maxNote is under 60, 10 px otherwise.
				float scale = 0.4f * (((parent.clip_scaleY)));
				if (scale>.64f) scale = .64f;
					
				String str ="";
				
				if (c.maxNote < 60) {
					scale = 40f/c.maxNote;
					
					if (c.maxNote - c.minNote < 20) {
						// The notes start 20 scaled px below the lane top when the clip's pitch
						// range is under 20, and 15 otherwise.
						y = y + (int)(parent.clip_scaleY * 20);
					} else {
							y = y + (int)(parent.clip_scaleY * 15);
					}

					if (parent.isize[c.channel]==2) {
						y += 40;
					}
				} else {
					scale = 40f/c.maxNote;

					if (c.maxNote - c.minNote < 20) {
						y = y + (int)(parent.clip_scaleY * 20);
					} else {
						y = y + (int)(parent.clip_scaleY * 15);
					}

					if (parent.isize[c.channel]==2) {
						y += 10;
					}
				}
				
				g2.setStroke(new BasicStroke(1));
				g2.setColor(Color.BLACK);

				// Debug mode adds channel, start, end and width to the type-and-id label. The
				// label sits 13 px below the lane top.
				if (parent.debug) {
					str = String.valueOf(c.type+" "+c.clipid) + " " + String.valueOf(c.channel) + " " + String.valueOf(c.xhandleOn
						+ " " + String.valueOf(c.xhandleOf + " " + String.valueOf(c.wa)));

						g2.drawString(
							str,(int) (parent.clip_scaleX * (c.xhandleOn - parent.x_clip_offset)) + 3,
							(int) ((parent.rulerHeight) + (parent.trackprops[c.channel][0]
									* (parent.clip_scaleY))
									- (parent.y_clip_offset) + 13));
				} else {
					str = String.valueOf(c.type+" "+c.clipid);
					g2.drawString(
						str,(int) (parent.clip_scaleX * (c.xhandleOn - parent.x_clip_offset)) + 3,
						(int) ((parent.rulerHeight) + (parent.trackprops[c.channel][0]
								* (parent.clip_scaleY))
								- (parent.y_clip_offset) + 13));
				}

				if (c.type.equals("midi")) {
					// Bar height is the lane height over 50, so a 100-px lane gives 2 px. The
					// pitch range passed is the clip's maxNoteChannel/minNoteChannel, while scale
					// above came from maxNote.
					drawMidiInClip(g2,c.clipid,(parent.clip_scaleY * parent.trackprops[c.channel][2]/50),x,y,scale,c.maxNoteChannel,c.minNoteChannel);
				}

				x = (int) (parent.clip_scaleX * (c.xhandleOn - parent.x_clip_offset));
				y = (int)(3+ parent.rulerHeight+ (parent.trackprops[c.channel][0] * parent.clip_scaleY) - parent.y_clip_offset);
				// w stays in ticks; drawWave scales it by clip_scaleX.
				int w = c.wa;
				int h = (int)(parent.clip_scaleY * parent.trackprops[c.channel][2] - 7);
			
				// Audio waves show only when displaywave is set; hasRecorded makes drawWave read
				// the live recording buffer.
				if (parent.displaywave)
				if (c.type.equals("audio")) drawWave(g2, x + 1, y, w, h, c.clipid, c.channel, c.hasRecorded);
			}
		} catch (Throwable t) {
			System.out
			.println("drawclip " + t);
		}
	}

	/**
	 * Draws notes of the selected channel only: gray when selected, cyan in the selected clip, red
	 * in any other clip, each with a black outline.
	 */
	public void drawNote(Graphics2D g2) { // display midi notes in the piano roll.
		for (int id=0; id <= parent.max_noteid; id++) {
			noteData n = (noteData)parent.notedata.get(id);
			try {
				// The row counts down from max_note using the note's own ha times midi_scaleY.
				pointer = new Rectangle2D.Double(parent.pianoWidth+ parent.midi_scaleX * (n.xhandleOn - parent.x_midi_offset), parent.rulerHeight +
					 n.ha * (parent.midi_scaleY * (parent.max_note - n.pitch)) -
								parent.y_midi_offset, parent.midi_scaleX * n.wa,
								(parent.midi_scaleY * n.ha));

				int h = n.ha;
				
				g2.setStroke(new BasicStroke(1));

				// A note is skipped when its top is above the ruler or its start lies left of the
				// scroll offset. So a note begun before the visible area is not drawn, even if it
				// extends into view.
				if (pointer.getY()>=parent.rulerHeight && parent.midi_scaleX * (n.xhandleOn - parent.x_midi_offset) >=0) {
					if (n.channel == parent.channel_selected) {
						if (n.isSelected) {
							g2.setColor(Color.GRAY);
						} else {
						  	if (n.clipid == parent.clipid_selected) {
								g2.setColor(Color.CYAN);
							}

							if (n.clipid != parent.clipid_selected) {
								g2.setColor(Color.RED);
							}
						}

						g2.fill(pointer);
						g2.setColor(Color.BLACK);
						g2.draw(pointer);

				
						// A 2-px bar at the note's right end, reaching 4 px beyond it above and
						// below, shown on selected notes while midipanel.longer is set. The next
						// bar marks the left end in the same way for shorter.
						pointer = new Rectangle2D.Double(
								parent.pianoWidth
										+ parent.midi_scaleX
												* (n.xhandleOn - parent.x_midi_offset)
										+ parent.midi_scaleX * n.wa,
								(parent.rulerHeight
										+ n.ha
												* (parent.midi_scaleY * (parent.max_note - n.pitch)) - parent.y_midi_offset) - 4,
								2, (parent.midi_scaleY * n.ha) + 8);
						if (parent.midipanel.longer & n.isSelected)
							g2.fill(pointer);

						pointer = new Rectangle2D.Double(
								parent.pianoWidth
										+ parent.midi_scaleX
												* (n.xhandleOn - parent.x_midi_offset) - 1,
								(parent.rulerHeight
										+ n.ha
												* (parent.midi_scaleY * (parent.max_note - n.pitch)) - parent.y_midi_offset) - 4,
								2, (parent.midi_scaleY * n.ha) + 8);
						if (parent.midipanel.shorter & n.isSelected)
							g2.fill(pointer);

						// Debug text shows id, clip, channel, start, end and width at the note's
						// top-left corner.
						if (parent.debug) {
							str = String.valueOf(n.noteid) + "  "
									+ String.valueOf(n.clipid)
									+ " . " + String.valueOf(n.channel) + " "
									+
									String.valueOf(n.xhandleOn + " "
											+ String.valueOf(n.xhandleOf + " "
													+ String.valueOf(n.wa)));
						}

						if (parent.debug) {
							g2.drawString(
									str,
									(int) (parent.pianoWidth
											+ parent.midi_scaleX
													* (n.xhandleOn - parent.x_midi_offset)),
									(int) (parent.rulerHeight + n.ha
											* (parent.midi_scaleY * (parent.max_note - n.pitch)) - parent.y_midi_offset));
						}
					}
				}
			} catch (Throwable t) {
				System.out.println(t);
			}
		}
	}

	public void drawRecordNote(Graphics2D g2){ // stretch notes that are still being recorded up to the current tick.
		for (int id=0; id <= parent.max_noteid; id++) {
			noteData n = (noteData)parent.notedata.get(id);
			if (n.isRecording) {
				n.wa = (int) (parent.seqr.getTickPosition()) - n.xhandleOn;
				n.xhandleOf = (int) (parent.seqr.getTickPosition());
			}
		}
		// setMinMax runs for the selected clip and channel after the lengths change, on every
		// call, even when no note is recording.
		parent.utilityprocs.setMinMax(parent.clipid_selected, parent.channel_selected);
	}

	public void drawVelocity(Graphics2D g2){ // displays midi velocity in the midi area.
		for (int id=0; id <= parent.max_noteid; id++) {
			noteData n = (noteData)parent.notedata.get(id);

			if (n.isVisible) {
				if (n.channel == parent.channel_selected && parent.midi_scaleX * (n.xhandleOn - parent.x_midi_offset) >=0) {
					try {
						// The bar is 2 px wide, runs from midiTHeight/2 - midi_scaleY * velocity,
						// and is midiTHeight/2 tall. With a height of 600, scale 1 and velocity
						// 100 it spans 200 to 500.
						pointer = new Rectangle2D.Double(parent.pianoWidth + parent.midi_scaleX * (n.xhandleOn - parent.x_midi_offset), parent.midiTHeight/2 - parent.midi_scaleY * n.velocity,2,parent.midiTHeight/2);
						g2.setStroke(new BasicStroke(1));
					
						// Pitch 0 is red above velocity 100 and orange below it, and pitch 1 is
						// blue. Exactly 100 on pitch 0 falls through to gray, as do all pitches
						// other than 0 and 1.
						if (n.pitch == 0 && n.velocity>100) g2.setColor(Color.RED);
						else if (n.pitch == 0 && n.velocity<100) g2.setColor(Color.ORANGE);
						else if (n.pitch == 1) g2.setColor(Color.BLUE);
						else g2.setColor(Color.GRAY);
							g2.fill(pointer);
					} catch (Exception ae) {}
				}
			}
		}
	}

	public void drawMidiHorLines(Graphics2D g2) { // draw the notes names.
		g2.setFont(new Font("Arial", Font.BOLD, 10));
		int xhandleOn = 0;
		int wa = 0;

		for (int y=0; y <= parent.max_note; y++) { // all possible midi lines

			// Finds the selected clip's span afresh for each row; if several clips match, the last
			// one wins. If no visible clip matches, start and width stay 0 and the highlight has
			// no width.
			for (int id=0; id <= parent.max_clipid; id++) { // find clip corresponding to current track.
				clipData c = (clipData)parent.clipdata.get(id);
				if (c.isVisible) {
					if (c.clipid == parent.clipid_selected) {
						xhandleOn = c.xhandleOn;
						wa = c.xhandleOf-c.xhandleOn;
					}
				}
			}

			keyboardData k = (keyboardData)parent.keyboarddata.get(y);

			// Each row spans nn.ha * midi_scaleY px and counts down from max_note below the ruler,
			// the same mapping that drawSelectRangeMidi inverts.
			pointer = new Rectangle2D.Double(parent.pianoWidth, parent.rulerHeight
					+ ((parent.max_note - y) * parent.nn.ha * parent.midi_scaleY)
					- (parent.y_midi_offset),
					parent.midiTWidth,
					(parent.midi_scaleY) * parent.nn.ha);
			
			g2.setColor(k.lanecolor);
			g2.fill(pointer);
			
			
			// Tints the row with lanecolorSelected across the selected clip's span.
			pointer = new Rectangle2D.Double(parent.pianoWidth
					+ (parent.midi_scaleX)
					* (xhandleOn - parent.x_midi_offset), parent.rulerHeight
					+ ((parent.max_note - y) * parent.nn.ha * parent.midi_scaleY)
					- (parent.y_midi_offset),
					(parent.midi_scaleX) * wa,
					(parent.midi_scaleY) * parent.nn.ha);

			g2.setColor(k.lanecolorSelected);

			g2.fill(pointer);

			pointer = new Rectangle2D.Double(0, parent.rulerHeight
					+ ((parent.max_note - y) * parent.nn.ha * parent.midi_scaleY)
					- (parent.y_midi_offset), parent.pianoWidth, 
					(parent.midi_scaleY) * parent.nn.ha);

			g2.setColor(k.keycolor);

			// Key strip color: keypressed while the key is held, otherwise black or white from
			// blackkey. The keycolor set above is always replaced.
			if (k.isPressed) {
				g2.setColor(k.keypressed);
			} else {
				if (k.blackkey == "1") {
					g2.setColor(Color.BLACK);
				} else {
					g2.setColor(Color.WHITE);
				}
			}

			g2.fill(pointer);

			g2.setColor(Color.BLACK);
			
			g2.drawLine(parent.pianoWidth, 0, parent.pianoWidth, parent.midiTHeight);

			// The key label is drawn near the bottom of its row, and a separator line marks the
			// top of each row in the key strip.
			g2.drawString(" " + k.id, 1, (int) ((parent.rulerHeight)
					+ 1
					+ ((parent.max_note - y) * parent.nn.ha * parent.midi_scaleY)
					+ (parent.nn.ha * parent.midi_scaleY)
					- (parent.y_midi_offset) - 2));

			g2.drawLine(0, (int) ((parent.rulerHeight)
					+ ((parent.max_note - y) * parent.nn.ha * parent.midi_scaleY)
					- (parent.y_midi_offset)), parent.pianoWidth, (int) ((parent.rulerHeight)
					+ ((parent.max_note - y) * parent.nn.ha * parent.midi_scaleY)
					- (parent.y_midi_offset)));
		}
	}

	/**
	 * Draws the arrangement ruler bar, bar ticks with numbers, and the vertical grid. It steps by
	 * clock / clockresolution_clip ticks and reads its marks from rulerData 0.
	 */
	public void drawRulerClip(Graphics2D g2) {
		g2.setFont(new Font("Arial", Font.BOLD, 10));
		g2.setStroke(new BasicStroke(1));

		g2.setColor(new Color(100, 100, 100));
		pointer = new Rectangle2D.Double(0, 0,parent.clipTWidth, parent.rulerHeight);
		g2.fill(pointer);

		int i = -1;
		
		// The last tick on screen is the width in ticks plus the scroll offset. The loop starts at
		// tick 0, not at the offset, so ticks left of the view are visited too.
		int endTick = (int) (parent.clipTWidth/(parent.clip_scaleX))+parent.x_clip_offset;
		
		rulerData r = (rulerData)parent.rulerdata.get(0);
		for (int x = 0; x < endTick; x += (parent.clock / parent.clockresolution_clip)) {
			int ci = (int) (parent.clip_scaleX * (x - parent.x_clip_offset));

			// Reads as (x before the panel and panel shown) or panel hidden, so with the panel
			// shown nothing is drawn under it.
			if ((x) < ((parent.clipTWidth - parent.panelWidth)/(parent.clip_scaleX)+parent.x_clip_offset) && parent.buttonson ||
					!parent.buttonson ) {

				g2.setColor(new Color(200, 200, 200));
				g2.setStroke(new BasicStroke(1));

				try {
					if (r.x_pos[x] == 1) {
						g2.drawLine(ci, parent.rulerHeight -9, ci,parent.rulerHeight);
					}

					g2.setStroke(new BasicStroke(1));

					// setfront adds short marks and grid lines at x_pos_1 points. i starts at -1,
					// so the first such line keeps the (150,150,150) gray just set; later lines
					// alternate between 100 and 150.
					if (parent.setfront) {
						if (r.x_pos_1[x] == 1) {
							g2.drawLine(ci, parent.rulerHeight -3, ci,parent.rulerHeight);
						}
					}

					// grid line//
					g2.setColor(new Color(150, 150, 150));
					g2.setStroke(new BasicStroke(1));
					if (r.x_pos[x] == 1) {
						g2.drawLine(ci, parent.rulerHeight, ci,(parent.clipTHeight-2));
					}

					g2.setStroke(new BasicStroke(1));
					
					if (parent.setfront) {
						if (r.x_pos_1[x] == 1) {
							if (i==0) g2.setColor(new Color(100, 100, 100));
							if (i==1) g2.setColor(new Color(150, 150, 150));
							g2.drawLine(ci, parent.rulerHeight, ci,(parent.clipTHeight-2));

								i++;
							if (i == 2) i=0;
						}
					}
					
					g2.setColor(new Color(200, 200, 200));
					if (r.x_pos[x] == 1) {
						g2.drawString(r.x_pos_str[x], ci + 2,parent.rulerHeight -9);
					}
				} catch (Throwable t) {
				}
			}
		}
	}

	/**
	 * Rebuilds rulerData 0's marks for the arrangement ruler over clip_size ticks, stepping by
	 * clock / clockresolution_clip, which must be positive for the loop to advance. x_pos marks
	 * bars, with the bar number in x_pos_str, and x_pos_1 and x_pos_2 mark step points.
	 * setRulerMidi writes the same arrays, so whichever of the two ran last sets the marks for
	 * both rulers and for the clip-selection snap.
	 */
	public void setRulerClip() {
		int barTick = 0;
		int beatTick = 0;
		int spareTick = 0;
		int halfTick = 0;

		rulerData r = (rulerData)parent.rulerdata.get(0);

		for (int x = 0; x < parent.clip_size; x += (parent.clock / parent.clockresolution_clip)) {
			r.x_pos[x] = 0;
			r.x_pos_1[x] = 0;
			r.x_pos_2[x] = 0;
			r.x_pos_str[x] = " ";

			// The counters start at 0 and grow after these tests, so the first bar lands one bar
			// in. With clock 96 and a 24-tick step, barTick reaches 96 > 86 at x = 96, which is
			// marked with the label "1"; tick 0 gets no bar mark.
			if (barTick > (parent.clock - 10)) {
				r.x_pos_str[x] = String.valueOf(x / parent.clock);
				spareTick = 0;
			}

			if (barTick > (parent.clock - 10)) {
				r.x_pos[x] = 1;
				barTick = 0;
			}

			// beatTick equals the step at x = step. It is then reset to 0 and raised by one step
			// on each pass, so it equals the step on every later pass too. As a result x_pos_1 and
			// x_pos_2 end up set at every step except tick 0.
			if (beatTick == (parent.clock / parent.clockresolution_clip)) {
				r.x_pos_1[x] = 1;
				beatTick = 0;
			}

			if (halfTick == (parent.clock / parent.clockresolution_clip)) {
				r.x_pos_2[x] = 1;
				halfTick = 0;
			}

			barTick += parent.clock / parent.clockresolution_clip;
			beatTick += parent.clock / parent.clockresolution_clip;
			halfTick+=parent.clock/parent.clockresolution_clip;
			spareTick+=parent.clock/parent.clockresolution_clip;
		}
	}

	/**
	 * Draws the piano-roll ruler and grid from rulerData 0, offset by the key strip and stepping
	 * by clock / clockresolution_midi.
	 */
	public void drawRulerMidi(Graphics2D g2) {

		g2.setFont(new Font("Arial", Font.BOLD, 10));
		g2.setStroke(new BasicStroke(1));

		g2.setColor(new Color(100, 100, 100));
		pointer = new Rectangle2D.Double(0, 0,parent.midiTWidth, parent.rulerHeight);
		g2.fill(pointer);

		int endTick = (int) (parent.midiTWidth/(parent.midi_scaleX))+parent.x_midi_offset;
		rulerData r = (rulerData)parent.rulerdata.get(0);
		for (int x = 0; x < endTick; x += parent.clock / parent.clockresolution_midi) {
			int ci = parent.pianoWidth
					+ (int) (parent.midi_scaleX * (x - parent.x_midi_offset));

			// Ticks left of the key strip are skipped.
			if (x < ((parent.midiTWidth / parent.midi_scaleX)+parent.x_midi_offset) && ci>=parent.pianoWidth) {
				g2.setColor(new Color(200, 200, 200));
				try {
					if (r.x_pos[x] == 1) {
						g2.drawLine(ci, parent.rulerHeight -11, ci,parent.rulerHeight);
					}

					if (r.x_pos_1[x] == 1) {
						g2.drawLine(ci, parent.rulerHeight -3, ci,parent.rulerHeight);
					}

					// Step lines in (150,150,150) are drawn first and bar lines in (120,120,120)
					// after, so bar lines win where both are marked.
					g2.setColor(new Color(150, 150, 150));

					if (r.x_pos_1[x] == 1) {
						g2.drawLine(ci, parent.rulerHeight, ci,parent.midiTHeight-3);
					}

					g2.setColor(new Color(120, 120, 120));
					if (r.x_pos[x] == 1) {
						g2.drawLine(ci, parent.rulerHeight, ci,parent.midiTHeight-3);
					}

					g2.setColor(new Color(200, 200, 200));
					if (r.x_pos[x] == 1) {
						g2.drawString(r.x_pos_str[x], ci + 3,parent.rulerHeight -7);
					}
					
				} catch (Throwable t) {
				}
			}
		}
	}

	/**
	 * Same marking as setRulerClip, but over midi_size ticks with the clockresolution_midi step;
	 * it overwrites the arrangement marks in the shared rulerData 0.
	 */
	public void setRulerMidi() {
		int barTick = 0;
		int beatTick = 0;
		int spareTick = 0;
		int halfTick = 0;

		rulerData r = (rulerData)parent.rulerdata.get(0);

		for (int x = 0; x < parent.midi_size; x += (parent.clock / parent.clockresolution_midi)) {
			r.x_pos[x] = 0;
			r.x_pos_1[x] = 0;
			r.x_pos_2[x] = 0;
			r.x_pos_str[x] = " ";

			if (barTick > (parent.clock - 10)) {
				r.x_pos_str[x] = String.valueOf(x / parent.clock);
				spareTick = 0;
			}

			if (barTick > (parent.clock - 10)) {
				r.x_pos[x] = 1;
				barTick = 0;
			}

			if (beatTick == (parent.clock / parent.clockresolution_midi)) {
				r.x_pos_1[x] = 1;
				beatTick = 0;
			}

			if (halfTick == (parent.clock / parent.clockresolution_midi)) {
				r.x_pos_2[x] = 1;
				halfTick = 0;
			}

			barTick += parent.clock / parent.clockresolution_midi;
			beatTick += parent.clock / parent.clockresolution_midi;
			halfTick += parent.clock / parent.clockresolution_midi;
			spareTick += parent.clock / parent.clockresolution_midi;
		}
	}

	/**
	 * Draws rulerData 0's start and end handles as cyan triangles on the ruler, the start pointing
	 * right and the end pointing left.
	 */
	public void drawMarkersClip(Graphics2D g2) {
		rulerData r = (rulerData)parent.rulerdata.get(0);

		int ci = (int) (parent.clip_scaleX * (r.xhandle_clip_1 - parent.x_clip_offset));

		// With the panel shown, a start handle under the panel returns before the end handle is
		// drawn too.
		if (parent.buttonson) {
			if (ci > parent.clipTWidth - parent.panelWidth)
				return;
		}

		g2.setColor(Color.CYAN);

		Point p1 = new Point(ci, 0);
		Point p2 = new Point(ci + 10, 0);
		Point p3 = new Point(ci, 10);

		int[] xs1 = { p1.x, p2.x, p3.x };
		int[] ys1 = { p1.y, p2.y, p3.y };
		// Create a triangle.
		Polygon triangle = new Polygon(xs1, ys1, xs1.length);
		// Draw the triangle.
		g2.fillPolygon(triangle);

		ci = (int) (parent.clip_scaleX * (r.xhandle_clip_2 - parent.x_clip_offset));

		if (parent.buttonson) {
			if (ci > parent.clipTWidth - parent.panelWidth)
				return;
		}

		Point p4 = new Point(ci, 0);
		Point p5 = new Point(ci - 10, 0);
		Point p6 = new Point(ci, 10);

		int[] xs2 = { p4.x, p5.x, p6.x };
		int[] ys2 = { p4.y, p5.y, p6.y };
		// Create a triangle.
		triangle = new Polygon(xs2, ys2, xs2.length);
		// Draw the triangle.
		g2.fillPolygon(triangle);

	}

	/**
	 * Same drawing in red for rulerData 1's two handles, with the same early return under the
	 * panel.
	 */
	public void drawMarkersClip2(Graphics2D g2) {
		rulerData r = (rulerData)parent.rulerdata.get(1);

		int ci = (int) (parent.clip_scaleX * (r.xhandle_clip_1 - parent.x_clip_offset));

		if (parent.buttonson) {
			if (ci > parent.clipTWidth - parent.panelWidth)
				return;
		}

		g2.setColor(Color.RED);

		Point p1 = new Point(ci, 0);
		Point p2 = new Point(ci + 10, 0);
		Point p3 = new Point(ci, 10);

		int[] xs1 = { p1.x, p2.x, p3.x };
		int[] ys1 = { p1.y, p2.y, p3.y };
		// Create a triangle.
		Polygon triangle = new Polygon(xs1, ys1, xs1.length);
		// Draw the triangle.
		g2.fillPolygon(triangle);

		ci = (int) (parent.clip_scaleX * (r.xhandle_clip_2 - parent.x_clip_offset));

		if (parent.buttonson) {
			if (ci > parent.clipTWidth - parent.panelWidth)
				return;
		}

		Point p4 = new Point(ci, 0);
		Point p5 = new Point(ci - 10, 0);
		Point p6 = new Point(ci, 10);

		int[] xs2 = { p4.x, p5.x, p6.x };
		int[] ys2 = { p4.y, p5.y, p6.y };
		// Create a triangle.
		triangle = new Polygon(xs2, ys2, xs2.length);
		// Draw the triangle.
		g2.fillPolygon(triangle);
	}

	/**
	 * Draws the piano-roll handles from rulerData 0 in cyan. Both are drawn only when the start
	 * handle is right of the key strip; the end handle is not checked on its own.
	 */
	public void drawMarkersMidi(Graphics2D g2) {
		Point p1;
		Point p2;
		Point p3;
		Point p4;
		Point p5;
		Point p6;
		Polygon triangle;

		rulerData r = (rulerData)parent.rulerdata.get(0);

		int ci = (int) (parent.pianoWidth + parent.midi_scaleX
				* (r.xhandle_midi_1 - parent.x_midi_offset));

		if (ci >= parent.pianoWidth) {
			g2.setColor(Color.CYAN);
			p1 = new Point(ci, 0);
			p2 = new Point(ci + 10, 0);
			p3 = new Point(ci, 10);

			int[] xs1 = { p1.x, p2.x, p3.x };
			int[] ys1 = { p1.y, p2.y, p3.y };
			// Create a triangle.
			triangle = new Polygon(xs1, ys1, xs1.length);
			// Draw the triangle.
			g2.fillPolygon(triangle);

			ci = (int) (parent.pianoWidth + parent.midi_scaleX
					* (r.xhandle_midi_2 - parent.x_midi_offset));

			p4 = new Point(ci, 0);
			p5 = new Point(ci - 10, 0);
			p6 = new Point(ci, 10);

			int[] xs2 = { p4.x, p5.x, p6.x };
			int[] ys2 = { p4.y, p5.y, p6.y };
			// Create a triangle.
			triangle = new Polygon(xs2, ys2, xs2.length);
			// Draw the triangle.
			g2.fillPolygon(triangle);
		}

	}

	/**
	 * Red version of the piano-roll handles for rulerData 1, with the same start-handle test.
	 */
	public void drawMarkersMidi2(Graphics2D g2) {
		Point p1;
		Point p2;
		Point p3;
		Point p4;
		Point p5;
		Point p6;
		Polygon triangle;

		rulerData r = (rulerData)parent.rulerdata.get(1);

		int ci = (int) (parent.pianoWidth + parent.midi_scaleX
				* (r.xhandle_midi_1 - parent.x_midi_offset));

		if (ci >= parent.pianoWidth) {
			g2.setColor(Color.RED);
			p1 = new Point(ci, 0);
			p2 = new Point(ci + 10, 0);
			p3 = new Point(ci, 10);

			int[] xs1 = { p1.x, p2.x, p3.x };
			int[] ys1 = { p1.y, p2.y, p3.y };
			// Create a triangle.
			triangle = new Polygon(xs1, ys1, xs1.length);
			// Draw the triangle.
			g2.fillPolygon(triangle);

			ci = (int) (parent.pianoWidth + parent.midi_scaleX
					* (r.xhandle_midi_2 - parent.x_midi_offset));

			p4 = new Point(ci, 0);
			p5 = new Point(ci - 10, 0);
			p6 = new Point(ci, 10);

			int[] xs2 = { p4.x, p5.x, p6.x };
			int[] ys2 = { p4.y, p5.y, p6.y };
			// Create a triangle.
			triangle = new Polygon(xs2, ys2, xs2.length);
			// Draw the triangle.
			g2.fillPolygon(triangle);
		}
	}

}
