/*
 * Draws and edits the clip view held in the shared javaMain state: clips on track rows, the ruler,
 * the per-track controls and the automation nodes. paintComponent rebuilds the off-screen image bi
 * through update() only when parent.reset_clip or parent.follow is set. It then copies that image
 * to the screen, paints live overlays on top and calls repaint() again, so the panel keeps
 * redrawing itself. mouseMoved hit-tests the cursor and picks a drag mode (longer, shorter, moving
 * or movingnode) together with parent.cc; mousePressed records the start point and the selection;
 * mouseDragged acts on whichever mode is set; mouseReleased clears the drag state. Dropped .mid
 * and .wav files are imported at a grid-snapped position on the track under the drop point, and
 * the press, drag and release handlers usually end by setting reset_clip and reset_midi so the
 * next paint rebuilds the image.
 */
package com.lanrovik.gui;

import com.lanrovik.audio.importAudio;
import com.lanrovik.data.automationData;
import com.lanrovik.data.clipData;
import com.lanrovik.data.colorData;
import com.lanrovik.data.noteData;
import com.lanrovik.data.rulerData;
import com.lanrovik.midi.importMidi;
import com.lanrovik.utility.setAutomationModulation;
import com.lanrovik.utility.setAutomationVolume;
import com.velvino.minihost.loadVST;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.RepaintManager;

/**
 * Registered as its own drop target in the constructor; drop() is the only DropTargetListener
 * callback with a body.
 */
public class clipPanel extends JPanel implements DropTargetListener {

    /**
     * Shared application state; nearly every value this panel reads or changes lives on this
     * object rather than in the panel.
     */
    private javaMain parent;
    private drawGraphics draw;
    private drawControls drawc;
    private controlActions actions;

    /**
     * Off-screen image, allocated once at clipTWidth by clipTHeight; update() clears and redraws
     * it in place rather than reallocating it.
     */
    private BufferedImage bi;
    /**
     * Graphics for bi, created fresh at the start of each update() and disposed at its end.
     */
    private Graphics2D big;

    /**
     * Reused hit-test rectangle for clips and automation nodes, rebuilt before each contains()
     * check.
     */
    private Rectangle2D temppointer = null;

    /**
     * Drag modes chosen by mouseMoved and read by mouseDragged; mouseMoved clears these three on
     * every move and then sets at most one of them.
     */
    private boolean longer = false;
    private boolean shorter = false;
    private boolean moving = false;
    /**
     * Set by mouseMoved when the cursor is over an automation node; only mouseReleased clears it.
     */
    private boolean movingnode = false;


    /**
     * Drop position in timeline units (Xdrop, Ydrop) and the index of the track under the drop
     * (Ydrop2); yhandle also takes the selected channel during a vertical drag.
     */
    private int Xdrop, Ydrop, Ydrop2, yhandle;

    /**
     * Pixel positions of the press and of the latest drag event; mouseReleased sets all of them
     * back to 0.
     */
    public int Xstart, Xend, Ystart, Yend;
    /**
     * Reference points for the current one-way run of drag movement; see the tracking at the top
     * of mouseDragged.
     */
    public int Ystart2, Xstart2;
    /**
     * Largest distance from Ystart2 or Xstart2 seen during the current run; it resets to 0
     * whenever the mouse stops moving away.
     */
    public int maxDiff, maxDiffX;

    private int maxDiffY;
    private boolean byhandle = false;

    private DropTarget dt;
    private String dropfile = "";

    private importMidi importmidi;
    private importAudio importaudio;
    private drawAutomation drawautomation;
    private setAutomationVolume setautomationvolume;
    private setAutomationModulation setautomationmodulation;

    /**
     * While true, selected clips are not shifted; it is set once a clip start reaches 0 and
     * cleared by a rightward step or a change of channel.
     */
    private boolean block = false;

    // Cursors
    private static final Cursor moveCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
    private static final Cursor EresizeCursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
    private static final Cursor NresizeCursor = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
    private static final Cursor defaultCursor = Cursor.getDefaultCursor();
    private static Cursor myCursor;


    /**
     * The helpers built here share the same parent, so their drawing and actions all read the same
     * state this panel changes.
     */
    public clipPanel(javaMain parent) {

        this.parent = parent;
        this.draw = new drawGraphics(parent);
        this.drawc = new drawControls(parent);
        this.actions = new controlActions(parent);

        setLayout(new BorderLayout());

        setBackground(parent.panelcolor);

        addMouseListener(new MyMouseListener());
        addMouseMotionListener(new MyMouseMotionListener());

        RepaintManager.currentManager(this).setDoubleBufferingEnabled(true);

        // Sized once from the parent's width and height.
        bi = new BufferedImage(parent.clipTWidth, parent.clipTHeight, BufferedImage.TYPE_INT_ARGB);

        dt = new DropTarget(this, this);
        this.drawautomation = new drawAutomation(parent);
        this.setautomationvolume = new setAutomationVolume(parent);
        this.setautomationmodulation = new setAutomationModulation(parent);
    }


    public void dragEnter(DropTargetDragEvent dtde) {
    }

    public void dragExit(DropTargetEvent dte) {
    }

    public void dragOver(DropTargetDragEvent dtde) {
    }

    public void dropActionChanged(DropTargetDragEvent dtde) {
    }

    /**
     * Converts the drop point to timeline units, picks the track under it, snaps the x position to
     * the grid and imports each dropped file there.
     */
    @SuppressWarnings("unchecked")
    public void drop(DropTargetDropEvent dtde) {
        try {

            // Pixel to timeline: divide by the zoom and add the scroll offset, e.g. x 300 at scale
            // 1.5 with offset 100 gives 300.
            Xdrop = (int) (dtde.getLocation().getX() / parent.clip_scaleX.doubleValue()) + parent.x_clip_offset;
            Ydrop = (int) (dtde.getLocation().getY() / parent.clip_scaleY.doubleValue()) + parent.y_clip_offset;

            Ydrop2 = 0;

            // trackprops[i][0] holds the track tops in ascending order (see calcYpos), so the last
            // top above the point, measured below the ruler, is the track containing it; a point
            // above the first track leaves 0.
            for (int i = 0; i < parent.max_tracks; i++)
                if ((dtde.getLocation().getY() / parent.clip_scaleY.doubleValue())
                        - parent.rulerHeight / parent.clip_scaleY + parent.y_clip_offset > parent.trackprops[i][0])
                    Ydrop2 = i;

            if (yhandle >= 11)
                yhandle = 11;

            // Floors Xdrop to a multiple of the grid step: with a step of 96, Xdrop 250 finds 288
            // at i = 3 and becomes 192, and 192 itself also stays 192; a value past the last step
            // checked stays unchanged.
            for (int i = 0; i < parent.clip_size; i++) {
                if (i * parent.quantisize_amount_clip > Xdrop) {
                    Xdrop = (i * parent.quantisize_amount_clip) - parent.quantisize_amount_clip;
                    break;
                }

            }

            // Only a Java file list is accepted; any other flavor set falls through to rejectDrop.
            Transferable tr = dtde.getTransferable();
            DataFlavor[] flavors = tr.getTransferDataFlavors();
            for (int i = 0; i < flavors.length; i++) {
                if (flavors[i].isFlavorJavaFileListType()) {
                    dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
                    List list = (List) tr.getTransferData(flavors[i]);
                    for (int j = 0; j < list.size(); j++) {

                        // The extension test is case-sensitive on the whole suffix, so only
                        // .mid/.MID and .wav/.WAV are recognised and a mixed-case name such as
                        // .Mid gets the warning.
                        parent.dropfile = "" + list.get(j);

                        if (parent.dropfile.endsWith(".mid") || parent.dropfile.endsWith(".MID")) {
                            // A MIDI file on an AUDIO track ends the file loop here, and later
                            // files in the list are not imported.
                            if (parent.tracktype[Ydrop2].equals("AUDIO")) {
                                parent.warning(parent.frame, "This is a AUDIO track !");
                                break;
                            }
                            // A track still typed INIT takes its type from the first file dropped
                            // on it, so the track rejects files of the other kind afterwards.
                            if (parent.tracktype[Ydrop2].equals("INIT")) {
                                parent.tracktype[Ydrop2] = "MIDI";
                            }

                            // The MIDI import runs on its own maximum-priority thread and drop()
                            // does not wait for it, so the quantising and flags below can run
                            // before the import ends.
                            importmidi = new importMidi(parent, new File(parent.dropfile), true, Xdrop, Ydrop2);
                            Thread thread = new Thread(importmidi);
                            thread.setPriority(Thread.MAX_PRIORITY);
                            thread.start();

                        } else if (parent.dropfile.endsWith(".wav") || parent.dropfile.endsWith(".WAV")) {
                            // Same rule for WAV files on a MIDI track: the warning ends the file
                            // loop and later files are skipped, yet the drop is still completed as
                            // successful.
                            if (parent.tracktype[Ydrop2].equals("MIDI")) {
                                parent.warning(parent.frame, "This is a MIDI track !");
                                break;
                            }
                            if (parent.tracktype[Ydrop2].equals("INIT")) {
                                parent.tracktype[Ydrop2] = "AUDIO";
                            }
                            // Unlike the MIDI branch, no thread is started for the audio import
                            // here.
                            importaudio = new importAudio(parent, new File(parent.dropfile), Xdrop, Ydrop2);
                        } else
                            parent.warning(parent.frame, "This is not a valid MIDI or WAV File !!");
                    }

                    // Runs once after the whole list, re-snaps all clips and flags both views for
                    // a rebuild; the return keeps the rejectDrop below from running after a
                    // completed drop.
                    parent.utilityprocs.quantisizeClips(false);
                    dtde.dropComplete(true);

                    parent.reset_clip = true;
                    parent.reset_midi = true;

                    return;
                }
            }
            dtde.rejectDrop();

        } catch (Exception exception) {
            exception.printStackTrace();
            dtde.rejectDrop();
        }
    }

    /**
     * Lays out the track rows: column 2 gets each track's height, column 0 its top and column 1
     * its bottom, as running sums of the heights.
     */
    public void calcYpos() {

        int ypos1 = 0, ypos2 = 0;

        for (int i = 0; i < parent.max_tracks; i++) {

            // Size 1 and 2 take the track's stored heights; any other size uses a fixed 41. With
            // heights 80, 41 and 150, the tops are 0, 80 and 121 and the bottoms 80, 121 and 271.
            if (parent.isize[i] == 1) {
                parent.trackprops[i][2] = parent.trackheight[i][0];
            } else if (parent.isize[i] == 2) {
                parent.trackprops[i][2] = parent.trackheight[i][1];
            } else
                parent.trackprops[i][2] = 41;

            parent.trackprops[i][0] = ypos1;

            ypos1 += parent.trackprops[i][2];

            ypos2 += parent.trackprops[i][2];

            parent.trackprops[i][1] = ypos2;

            // panelHeight ends as the bottom of track max_channels (or of the last track if there
            // are fewer), so tracks after it, such as max_tracks-1, do not add to it.
            if (i <= parent.max_channels)
                parent.panelHeight = ypos2;

        }
    }

    /**
     * Layout is recomputed before the ruler and drawing whenever reset_clip is set, so all drawing
     * and hit tests use current track positions.
     */
    public void paintComponent(Graphics g) {

        super.paintComponent(g);

        Graphics2D g2d = (Graphics2D) g;

        if (parent.reset_clip)
            calcYpos();
        if (parent.reset_clip)
            draw.setRulerClip();

        // This copies the image as it stood before the update() further down, so a rebuild shows
        // up on the next paint; repaint() below makes that next paint follow right away.
        g.drawImage(bi, 0, 0, this);

        // Everything from here to the selection range is drawn straight onto the screen each
        // frame, on top of the cached image, so moving parts do not force a rebuild.
        draw.drawClipTracker(g2d);

        if (parent.buttonson)
            drawc.drawLevelIndicator(g2d);
        drawc.drawMasterLevelIndicator(g2d);

        if (parent.buttonson)
            drawc.drawVolumeButton(g2d);
        drawc.drawMasterVolumeButton(g2d);

        if (parent.isRecording)
            draw.drawClip(g2d);

        if (parent.isRecording)
            draw.drawRecordNote(g2d);

        // These volume and modulation setters run on every paint while an automation type is
        // chosen, and the range selection is drawn only when none is.
        if (parent.currautomationtype != -1)
            setautomationvolume.setVolume();
        if (parent.currautomationtype != -1)
            setautomationmodulation.setModulation();

        if (parent.currautomationtype == -1)
            draw.drawSelectRangeClip(g2d);

        // Rebuild bi only when something changed or follow is on; the Graphics passed in is not
        // drawn on by update().
        if (parent.reset_clip || parent.follow)
            update(g);

        // Schedules another paint, so the panel redraws continuously and the live overlays keep
        // updating.
        repaint();

        // Cleared last, after calcYpos, setRulerClip and update() have all seen it.
        parent.reset_clip = false;
    }

    /**
     * Rebuilds the off-screen image from scratch; the result reaches the screen only through the
     * drawImage in paintComponent.
     */
    public void update(Graphics g) {

        big = bi.createGraphics();
        big.setBackground(parent.panelcolor);
        big.clearRect(0, 0, parent.clipTWidth, parent.clipTHeight);

        // Draw order is layer order: grid lines, ruler, both clip passes and markers first, then
        // the control panels and their buttons, the master panel, the edges and the automation
        // nodes last so they sit on top.
        draw.drawClipHorLines(big);
        draw.drawRulerClip(big);
        draw.drawClip(big, false);
        draw.drawClip(big, true);
        draw.drawMarkersClip2(big);
        draw.drawMarkersClip(big);
        // Each per-track control is drawn only while buttonson is set; the master panel below is
        // drawn either way.
        if (parent.buttonson)
            drawc.drawPanels(big);
        draw.drawEndLines(big);
        if (parent.buttonson)
            drawc.drawSoloButton(big);
        if (parent.buttonson)
            drawc.drawDrumButton(big);
        if (parent.buttonson)
            drawc.drawRecordButton(big);
        if (parent.buttonson)
            drawc.drawSizeButton(big);
        if (parent.buttonson)
            drawc.drawSwitchButton(big);
        if (parent.buttonson)
            drawc.drawEchoButton(big);
        if (parent.buttonson)
            drawc.drawVSTButton(big);
        if (parent.buttonson)
            drawc.drawPanButton(big);
        if (parent.buttonson)
            drawc.drawFX1VSTButton(big);
        if (parent.buttonson)
            drawc.drawFX2VSTButton(big);
        if (parent.buttonson)
            drawc.drawInstrSelector(big);
        if (parent.buttonson)
            drawc.drawClearTrackButton(big);
        if (parent.buttonson)
            drawc.drawClearNodesButton(big);
        if (parent.buttonson)
            drawc.drawisRunningIndicator(big);
        if (parent.buttonson)
            drawc.drawBoostButton(big);
        if (parent.buttonson)
            drawc.drawOutputChannelAButton(big);
        if (parent.buttonson)
            drawc.drawOutputChannelMButton(big);
        if (parent.buttonson)
            drawc.drawInputChannel1Button(big);
        if (parent.buttonson)
            drawc.drawInputChannel2Button(big);

        if (parent.buttonson)
            drawc.drawFX1InstrSelector(big);
        if (parent.buttonson)
            drawc.drawFX2InstrSelector(big);
        if (parent.buttonson)
            drawc.drawFX1SwitchButton(big);
        if (parent.buttonson)
            drawc.drawFX2SwitchButton(big);
        if (parent.buttonson)
            drawc.drawTitle(big);
        if (parent.buttonson)
            drawc.drawTrackIcon(big);
        if (parent.buttonson)
            drawc.drawInsertButton(big);

        if (parent.buttonson)
            drawc.drawInstrumentButton(big);
        if (parent.buttonson)
            drawc.drawIndexButton(big);
        if (parent.buttonson)
            drawc.drawRootButton(big);
        if (parent.buttonson)
            drawc.drawQonRecordButton(big);

        drawc.drawMasterPanel(big);

        draw.drawEdgesClip(big);

        // Nodes are drawn only while automation display is on, after everything else.
        if (parent.automation)
            drawautomation.drawNode(big);

        big.dispose();
    }


    class MyMouseMotionListener extends MouseMotionAdapter {
        @SuppressWarnings("unchecked")
        public void mouseDragged(MouseEvent e) {

            // The shared controlActions helper sees the event first, before this panel changes any
            // state.
            actions.mouseDragged(e);

            Xend = e.getX();
            Yend = e.getY();

            // Ystart2 and Xstart2 stay put while each event moves further away and jump to the
            // cursor as soon as it does not. Pressing at y 100 and dragging to 105, 110 then 108
            // keeps Ystart2 at 100 until 108, where 8 is not more than 10 and Ystart2 becomes 108.
            if ((Math.abs(Ystart2 - e.getY())) > maxDiff) {
                maxDiff = Math.abs(Ystart2 - e.getY());
            } else {
                Ystart2 = e.getY();
                maxDiff = 0;
            }

            if ((Math.abs(Xstart2 - e.getX())) > maxDiffX) {
                maxDiffX = Math.abs(Xstart2 - e.getX());
            } else {
                Xstart2 = e.getX();
                maxDiffX = 0;
            }

            if ((Math.abs(Ystart2 - e.getY())) > maxDiffY) {
                maxDiffY = Math.abs(Ystart2 - e.getY());
            } else {
                Ystart2 = e.getY();
                maxDiffY = 0;
            }


            // Dragging a selected clip into the control panel, or into the last 50 px when
            // controls are hidden, scrolls right by 400 timeline units on each drag event.
            if (parent.buttonson && e.getX() > parent.clipTWidth - parent.panelWidth && parent.cc.isSelected) {
                parent.x_clip_offset = parent.x_clip_offset + 400;
            } else if (!parent.buttonson && e.getX() > parent.clipTWidth - 50 && parent.cc.isSelected) {
                parent.x_clip_offset = parent.x_clip_offset + 400;
            }

            // Near the left edge the view scrolls back by 400 per event, stopping at 0; this does
            // not need a selected clip.
            if (e.getX() < 20) {
                parent.x_clip_offset = parent.x_clip_offset - 400;
                if (parent.x_clip_offset < 0)
                    parent.x_clip_offset = 0;
            }

            // Track row under the cursor, limited to rows 0 to max_channels.
            int chan = 0;

            for (int i = 0; i <= parent.max_channels; i++)
                if ((e.getY() / parent.clip_scaleY) - parent.rulerHeight / parent.clip_scaleY + parent.y_clip_offset > parent.trackprops[i][0])
                    chan = i;

            // Track height drag: once the current run passes 10 px inside the 10 px strip at the
            // panel edge, the height for the track's current size grows by a quarter of the run on
            // each event, upward being positive. From Ystart2 200 to y 180 that is +5 per event.
            if (Math.abs(Yend - Ystart2) > 10) {
                yhandle = parent.b_channel_selected;

                try {
                    if (e.getX() < parent.clipTWidth - parent.panelWidth + 10 && e.getX() > parent.clipTWidth - parent.panelWidth) {

                        parent.trackheight[yhandle][parent.isize[yhandle] - 1] =
                                parent.trackheight[yhandle][parent.isize[yhandle] - 1] + ((Ystart2 - e.getY()) / 4);

                        // Heights stop at 80 for size 1 and 150 for size 2; an exception here,
                        // such as a size of 0 giving index -1, is ignored and leaves the height as
                        // it was.
                        if (parent.isize[yhandle] == 1 && parent.trackheight[yhandle][parent.isize[yhandle] - 1] < 80)
                            parent.trackheight[yhandle][parent.isize[yhandle] - 1] = 80;

                        if (parent.isize[yhandle] == 2 && parent.trackheight[yhandle][parent.isize[yhandle] - 1] < 150)
                            parent.trackheight[yhandle][parent.isize[yhandle] - 1] = 150;

                        parent.reset_clip = true;
                    }
                } catch (Throwable e2) {
                }
            }


            // Set Clock
            if (e.getY() < 18 && Xend > Xstart2 && parent.altpressed) {
                parent.clock = parent.clock + 4;
                parent.quantisize_amount_clip = parent.clock / 4;
                parent.quantisize_amount_midi = parent.clock / 4;
                parent.clockresolution_clip = 4;
                parent.clockresolution_midi = 4;
                setCursor(moveCursor);
            }
            // The clock stops at 4, where the grid step clock / 4 is 1, since the grid loops
            // step by it.
            if (e.getY() < 18 && Xend < Xstart2 && parent.altpressed && parent.clock >= 8) {
                parent.clock = parent.clock - 4;
                parent.quantisize_amount_clip = parent.clock / 4;
                parent.quantisize_amount_midi = parent.clock / 4;
                parent.clockresolution_clip = 4;
                parent.clockresolution_midi = 4;
                setCursor(moveCursor);
            }

            // Resize or move clip
            int w = 50;

            if (parent.buttonson)
                w = parent.panelWidth;

            if (parent.cc.isVisible && e.getX() < parent.clipTWidth - w) {

                // Right-edge resize, only while the cursor is right of the clip start; events in
                // the top 20 px are ignored.
                if (longer && e.getX() > parent.clip_scaleX * (parent.cc.xhandleOn - parent.x_clip_offset)) {

                    if (e.getY() < 20) return;

                    int xhandle;

                    Float cf = (1.0f * e.getX() / parent.clip_scaleX) - parent.cc_xhandle_old; // magnet

                    int ci = cf.intValue();

                    // With snapping on, the width moves by one grid step each time the cursor has
                    // moved a full step since quantisize_pos. With step 96, quantisize_pos 0 and
                    // ci 100, the width grows by 96 and quantisize_pos becomes 100.
                    if (parent.quantisize_on_clip) {
                        if (Math.abs(parent.quantisize_pos - ci) >= parent.quantisize_amount_clip) {
                            if (parent.quantisize_pos - ci < 0) {
                                parent.quantisize = parent.quantisize_amount_clip;
                            } else {
                                parent.quantisize = -parent.quantisize_amount_clip;
                            }
                            parent.quantisize_pos = ci;
                            parent.cc.wa = parent.cc.wa + parent.quantisize;
                            parent.cc.xhandleOf = parent.cc.xhandleOn + parent.cc.wa;
                        }
                    } else {
                        // Without snapping, the clip end follows the cursor's timeline position
                        // and the width is recomputed from the fixed start.
                        xhandle = (int) ((e.getX() / parent.clip_scaleX)) + parent.x_clip_offset;
                        parent.cc.xhandleOf = xhandle;
                        parent.cc.wa = parent.cc.xhandleOf - parent.cc.xhandleOn;
                    }

                    // Alt while resizing sets the clock from the clip width and re-snaps all
                    // clips, e.g. width 384 gives clock 96 and a grid step of 24.
                    if (parent.altpressed) {
                        parent.clock = parent.cc.wa / 4;
                        parent.quantisize_amount_clip = parent.clock / 4;
                        parent.quantisize_amount_midi = parent.clock / 4;
                        parent.clockresolution_clip = 4;
                        parent.clockresolution_midi = 4;
                        parent.utilityprocs.quantisizeClips(true);
                    }

                } else if (shorter && e.getX() <
                        parent.clip_scaleX * (parent.cc.xhandleOn + parent.cc.wa - parent.x_clip_offset)) {

                    if (e.getY() < 20) return;

                    int xhandle;

                    Float cf = parent.cc_xhandle_wa - (1.0f * e.getX() / parent.clip_scaleX); // magnet
                    int ci = cf.intValue();

                    if (parent.quantisize_on_clip) {

                        // A leftward step makes quantisize negative, so the width grows by one
                        // step and the start moves left by the same amount.
                        if (Math.abs(parent.quantisize_pos_wa - ci) >= parent.quantisize_amount_clip) {

                            // Once the clip start is within 8 px of the left edge of the view,
                            // further leftward steps are ignored.
                            if (parent.clip_scaleX * (parent.cc.xhandleOn - parent.x_clip_offset) < 8.0f) {
                                if (parent.quantisize_pos_wa - ci < 0) return;
                            }

                            if (parent.quantisize_pos_wa - ci < 0) {
                                parent.quantisize = -parent.quantisize_amount_clip;
                            } else {
                                parent.quantisize = parent.quantisize_amount_clip;
                            }


                            parent.cc.wa = parent.cc.wa - parent.quantisize;
                            parent.quantisize_pos_wa = ci;

                            cf = (1.0f * e.getX() / parent.clip_scaleX) - parent.cc_xhandle_old; // magnet
                            ci = cf.intValue();
                            parent.cc.xhandleOn = parent.cc.xhandleOn + parent.quantisize;

                        }
                    } else {
                        // Without snapping, the start follows the cursor and the width is taken
                        // from the unchanged end.
                        xhandle = (int) ((e.getX() / parent.clip_scaleX)) + parent.x_clip_offset;
                        parent.cc.xhandleOn = xhandle;
                        parent.cc.wa = parent.cc.xhandleOf - parent.cc.xhandleOn;
                    }
                } else if (moving) {

                    if (e.getY() < 20)
                        return;

                    // Changing rows lifts a left-edge block, so a clip stuck at position 0 can
                    // still move to another track.
                    if (parent.channel_selected_old != parent.channel_selected) block = false;

                    parent.channel_selected_old = parent.channel_selected;
                    parent.clipid_selected_old = parent.clipid_selected;


                    // Ctrl with a fresh press copies the clip once, on the first drag event;
                    // clearing mousepressed stops further copies in the same drag.
                    if (parent.cntrlpressed && parent.mousepressed) {
                        parent.utilityprocs.copyClip(parent.node_channel_selected, false);
                        parent.mousepressed = false;
                    }

                    int xhandle_diff = 0;
                    int xhandle_old = parent.cc.xhandleOn;

                    if (parent.multiselect)
                        xhandle_old = parent.utilityprocs.getXhandleOn(parent.node_channel_selected);

                    int xhandle = (int) ((e.getX() / parent.clip_scaleX)) + parent.x_clip_offset;
                    // Offset that keeps the grab point under the cursor: clip start 200, grabbed
                    // 50 in (cc_handle), cursor now at 270 gives 270 - 50 - 200 = 20.
                    xhandle_diff = (xhandle - parent.cc_handle) - xhandle_old;

                    // If any selected clip would go past the first or the last channel, the rest
                    // of this event is skipped before any clip moves.
                    for (int id = 0; id <= parent.max_clipid; id++) {
                        clipData c = (clipData) parent.clipdata.get(id);
                        if (c.isSelected && (c.yhandle - (parent.channel_selected - chan) > parent.max_channels
                                || c.yhandle - (parent.channel_selected - chan) < 0))
                            return;
                    }

                    // Move clip(s) one by one
                    for (int id = 0; id <= parent.max_clipid; id++) {

                        clipData c = (clipData) parent.clipdata.get(id);

                        if (c.isSelected) {

                            // block is shared across this loop, so once one clip at or before 0
                            // sets it, the selected clips after it in this event are not moved
                            // either, unless the step is rightward.
                            if (c.xhandleOn <= 0)
                                block = true;

                            if (xhandle_diff > 0)
                                block = false;

                            // Clips starting within 100 units move left by at most 10 per event,
                            // so a step of -40 becomes -10.
                            if (c.xhandleOn <= 100 && xhandle_diff < -10) xhandle_diff = -10;

                            if (!block) {
                                c.xhandleOn += xhandle_diff;
                                c.xhandleOf = c.xhandleOn + c.wa;

                                colorData cd = new colorData();

                                // The row shift is the difference between the previous and current
                                // row, and the clip colour is taken from the colour table for its
                                // new channel.
                                c.yhandle -= (parent.channel_selected - chan);
                                c.channel = c.yhandle;
                                c.R = cd.R[c.yhandle];
                                c.G = cd.G[c.yhandle];
                                c.B = cd.B[c.yhandle];

                                // After the loop, parent.cc points at the last selected clip that
                                // was moved.
                                parent.cc = c;

                                if (parent.cc.type.equals("audio") && parent.channel_selected != chan) {
                                    // Audio clips are reloaded when they change track.
                                    parent.utilityprocs.loadClipsArray(parent.cc.clipid);
                                }

                                // move the clip's notes along with it
                                for (int id2 = 0; id2 <= parent.max_noteid; id2++) {
                                    noteData n = (noteData) parent.notedata.get(id2);

                                    if (n.isVisible && n.clipid == c.clipid) {
                                        n.xhandleOn += xhandle_diff;
                                        n.xhandleOf += xhandle_diff;
                                        n.channel = c.channel;
                                    }
                                }

                                // Updates the clip's stored min and max for its new channel after
                                // its notes have moved.
                                parent.utilityprocs.setMinMax(c.clipid, c.channel);

                            }
                        }
                    }
                    // Stored so the next event shifts rows only by the change since this one.
                    parent.channel_selected = chan;
                }
            }

            // Drag of the node chosen by mouseMoved, bounded to its track; for the master track
            // (max_tracks-1) the cursor must stay between y 740 and 780.
            if (movingnode && parent.aa.isVisible && parent.currautomationtype != -1) {

                if (e.getY() < 20) return;
                int x = e.getX();
                if (x > (parent.clipTWidth - parent.panelWidth) - 10) return;

                int xhandle = (int) ((e.getX() / parent.clip_scaleX)) + parent.x_clip_offset;
                int yhandle = (int) ((e.getY() / parent.clip_scaleY)) + parent.y_clip_offset;

                int y = e.getY();
                if (y < 740 && parent.node_channel_selected == parent.max_tracks-1) return;
                if (y > 780 && parent.node_channel_selected == parent.max_tracks-1) return;

                if ((yhandle - parent.rulerHeight) > parent.trackprops[parent.node_channel_selected][1] && parent.node_channel_selected != parent.max_tracks-1)
                    return;
                if ((yhandle - parent.rulerHeight) < (parent.trackprops[parent.node_channel_selected][1] - parent.trackprops[parent.node_channel_selected][2]) && parent.node_channel_selected != parent.max_tracks-1)
                    return;

                if (e.getX() < 0) return;
                int x1 = e.getX();
                if (x1 > (parent.clipTWidth - 10)) return;

                // Nodes of one channel and type stay in id order along x: a node cannot be dragged
                // left of a lower id or right of a higher id, so neighbours are never passed.
                for (int id = 0; id < parent.max_nodeid; id++) {

                    automationData a = (automationData) parent.automationdata.get(id);

                    if (a.isVisible && (a.channel == parent.node_channel_selected) && (a.type == parent.currautomationtype)) {
                        if (xhandle < a.xhandle && parent.aa.id != a.id && parent.aa.id > a.id)
                            return;
                        else if (xhandle > a.xhandle && parent.aa.id != a.id && parent.aa.id < a.id)
                            return;
                    }
                }

                int y1 = (int) ((parent.trackprops[parent.aa.channel][0] * parent.clip_scaleY) - parent.y_clip_offset);
                int y2 = (int) (parent.clip_scaleY * (parent.trackprops[parent.aa.channel][2]));

                int y3 = (int) (e.getY() / parent.clip_scaleY) + parent.y_clip_offset - parent.rulerHeight;

                // Stored yhandle is scaled back to the track's initial height; for the master
                // track the fixed band 740 to 780 is used instead.
                float scaley = (parent.clip_scaleY * parent.trackprops[parent.node_channel_selected][2]) / parent.initheight;

                if (parent.node_channel_selected == parent.max_tracks-1) {
                    scaley = 1.0f;
                    y3 = e.getY();
                    y2 = 40;
                    y1 = 740;
                }

                parent.aa.xhandle = xhandle;
                parent.aa.yhandle = (int) ((y3 - y1) / scaley);
                // factor runs from 1 at the top of the band to 0 at its bottom: on the master
                // band, y 760 gives yhandle 20 and factor (780 - 760) / 40 = 0.5.
                parent.aa.factor = (1.0f * (y1 + y2 - y3) / y2);
            }

            parent.reset_clip = true;
            parent.reset_midi = true;
        }

        /**
         * Chooses the drag mode and the clip or node under the cursor; nothing here changes clip
         * data.
         */
        public void mouseMoved(MouseEvent e) {

            actions.mouseMoved(e);

            setCursor(defaultCursor);

            // Clears the clip modes on every move so a stale mode never survives; movingnode is
            // left alone.
            moving = false;
            longer = false;
            shorter = false;

            parent.midi_has_focus = false;
            parent.clip_has_focus = true;


            // Bring VST editor window to front
            if (parent.pluginisloaded[parent.b_channel_selected]) {
                loadVST lv = parent.pluginMap.get(String.valueOf(parent.b_channel_selected));
                lv.vst.topEditor();
            }


            // node_channel_selected follows the row under the cursor, and anything below y 700
            // selects the master track.
            for (int i = 0; i <= parent.max_channels; i++) {
                if ((e.getY() / parent.clip_scaleY) - parent.rulerHeight / parent.clip_scaleY
                        + parent.y_clip_offset > parent.trackprops[i][0])
                    parent.node_channel_selected = i;
            }

            if (e.getY() > 700)
                parent.node_channel_selected = parent.max_tracks-1;//master

            // Find automation node under the cursor
            int y3, y2, x1;

            float scaley = (parent.clip_scaleY * parent.trackprops[parent.node_channel_selected][2]) / parent.initheight;

            // Node hit test: a 16 by 16 square centred on each node of the current type; the last
            // node hit in id order becomes parent.aa.
            for (int id = 0; id < parent.max_nodeid; id++) {

                automationData a = (automationData) parent.automationdata.get(id);

                if (parent.currautomationtype == a.type) {

                    int y1 = parent.rulerHeight + (int) ((parent.trackprops[a.channel][0] * parent.clip_scaleY) - parent.y_clip_offset);

                    if (parent.node_channel_selected == parent.max_tracks-1)
                        y1 = parent.clipTHeight - 70;

                    y2 = (int) (parent.clip_scaleY * (parent.trackprops[a.channel][2]));
                    y3 = (int) (parent.clip_scaleY * (y1 + (scaley * a.yhandle) - parent.y_clip_offset));
                    x1 = (int) (parent.clip_scaleX * (a.xhandle - parent.x_clip_offset));

                    // On the master track the vertical test uses the cursor's own y, so only a
                    // horizontal distance under 8 px decides the hit.
                    if (parent.node_channel_selected == parent.max_tracks-1) {
                        scaley = 1.0f;
                        y3 = e.getY();
                    }

                    temppointer = new Rectangle2D.Double(-8 + x1, -8 + y3, 16, 16);

                    if (temppointer.contains(e.getX(), e.getY())) {
                        movingnode = true;
                        parent.aa = a;
                    }
                }
            }

            // Change panel size
            if (e.getX() < parent.clipTWidth - parent.panelWidth + 10 && e.getX() > parent.clipTWidth - parent.panelWidth) {
                setCursor(NresizeCursor);
            }


            // Clips are scanned from the highest id down and the first hit returns, so a later
            // clip wins where clips overlap.
            for (int id = parent.max_clipid; id >= 0; id--) {

                clipData c = (clipData) parent.clipdata.get(id);

                temppointer = new Rectangle2D.Double(parent.clip_scaleX.floatValue() * (c.xhandleOn - parent.x_clip_offset),
                        parent.rulerHeight + (parent.trackprops[c.channel][0] * parent.clip_scaleY.floatValue()) - parent.y_clip_offset,
                        parent.clip_scaleX.floatValue() * c.wa,
                        parent.clip_scaleY.floatValue() * parent.trackprops[c.channel][3]);

                // don't move clips when automation window is open
                if (parent.currautomationtype != -1) return;

                // Any clip under the cursor becomes parent.cc. The right-edge band is checked
                // first, then the left edge, then the body: for a clip at 100 px that is 50 px
                // wide, 148 to 150 resizes the end, 100 moves the start and 101 to 147 moves the
                // clip.
                if (temppointer.contains(e.getX(), e.getY()) && c.isVisible) {
                    parent.cc = c;
                    if (e.getX() < (parent.clip_scaleX * (c.xhandleOn - parent.x_clip_offset)) + (parent.clip_scaleX * c.wa) + 1 &&
                            e.getX() > (parent.clip_scaleX * (c.xhandleOn - parent.x_clip_offset)) + (parent.clip_scaleX * c.wa) - 3 && c.isVisible) {
                        longer = true;
                        shorter = false;
                        moving = false;
                        setCursor(EresizeCursor);
                        return;
                    } else if (e.getX() < (parent.clip_scaleX * (c.xhandleOn - parent.x_clip_offset)) + 1 &&
                            e.getX() > (parent.clip_scaleX * (c.xhandleOn - parent.x_clip_offset)) - 3 && c.isVisible) {
                        shorter = true;
                        longer = false;
                        moving = false;
                        setCursor(EresizeCursor);
                        return;
                    }
                    if (e.getX() < (parent.clip_scaleX * (c.xhandleOn - parent.x_clip_offset)) + 1.0 * parent.clip_scaleX * c.wa &&
                            e.getX() > (parent.clip_scaleX * (c.xhandleOn - parent.x_clip_offset)) + 0.0 * parent.clip_scaleX * c.wa && c.isVisible) {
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

    class MyMouseListener extends MouseAdapter {

        @SuppressWarnings("unchecked")
        public void mousePressed(MouseEvent e) {

            actions.mousePressed(e);

            Xstart = e.getX();
            Ystart = e.getY();
            Xend = e.getX();
            Yend = e.getY();
            Xstart2 = e.getX();
            Ystart2 = e.getY();

            byhandle = true;

            parent.selectOf = 0;
            parent.selectOn = 0;

            // A plain left click clears the clip selection unless multiselect is on, and clears
            // the MIDI selection unless Ctrl is held.
            if (!parent.cntrlpressed && !parent.multiselect && e.getButton() == MouseEvent.BUTTON1) {
                parent.utilityprocs.resetAllClips();
            }

            if (!parent.cntrlpressed && e.getButton() == MouseEvent.BUTTON1) {
                parent.utilityprocs.resetAllMidi();
            }

            // clicked over a clip ?
            if (parent.currautomationtype == -1 && e.getClickCount() == 1 && e.getButton() == MouseEvent.BUTTON1) {
                temppointer = new Rectangle2D.Double(parent.clip_scaleX.floatValue() * (parent.cc.xhandleOn - parent.x_clip_offset),
                        parent.rulerHeight + (parent.trackprops[parent.cc.channel][0] * parent.clip_scaleY.floatValue()) - parent.y_clip_offset,
                        parent.clip_scaleX.floatValue() * parent.cc.wa,
                        parent.clip_scaleY.floatValue() * parent.trackprops[parent.cc.channel][3]);

                if (temppointer.contains(e.getX(), e.getY())) {

                    parent.channel_selected_old = parent.channel_selected;
                    parent.clipid_selected_old = parent.clipid_selected;
                    parent.clipid_selected = parent.cc.clipid;
                    parent.channel_selected = parent.cc.channel;
                    parent.cc.isSelected = true;
                    parent.isSelected = true;
                    parent.utilityprocs.setOffsets();
                    // Stores the clip end relative to the scroll offset and its start; the left-
                    // and right-edge resize in mouseDragged measure the cursor against these.
                    parent.cc_xhandle_wa = parent.cc.xhandleOn + parent.cc.wa - parent.x_clip_offset;
                    parent.cc_xhandle_old = parent.cc.xhandleOn;

                    // multiselect
                    if (parent.multiselect) {
                        parent.cc_xhandle_old = parent.utilityprocs.getXhandleOn(parent.node_channel_selected);
                    }

                    int getX = (int) ((e.getX() / parent.clip_scaleX)) + parent.x_clip_offset;
                    // Grab offset from the clip start: start 200 and a click at timeline 250 give
                    // 50, which keeps the clip under the same point while moving.
                    parent.cc_handle = getX - parent.cc_xhandle_old;
                    // Scrolls the MIDI view to one clock before the clip start, never below 0,
                    // e.g. start 200 with clock 96 gives 104.
                    parent.x_midi_offset = 0 - parent.clock + parent.cc.xhandleOn;
                    if (parent.x_midi_offset < 0) parent.x_midi_offset = 0;

                    parent.mousepressed = true;

                    parent.utilityprocs.setMinMax(parent.clipid_selected, parent.channel_selected);

                    // Loop selecetd clip
                    if (parent.altpressed) {
                        parent.utilityprocs.setLoopRange();
                    }

                    // Ctrl turns multiselect on; a click that misses parent.cc turns it off below.
                    if (parent.cntrlpressed)
                        parent.multiselect = true;

                    for (int i = 0; i < keyBoard.keys.size(); i++) {
                        keyBoard.Key key = (keyBoard.Key) keyBoard.keys.get(i);
                        key.setNoteState(0);
                    }
                } else
                    parent.multiselect = false;
            }

            // Double left click adds a clip one clock long at the grid-snapped position on the row
            // under the cursor, skipping the ruler, the right 300 px, audio tracks and rows past
            // max_channels.
            if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1 && parent.currautomationtype == -1) {

                if (e.getY() < 20) return;
                int x = e.getX();
                if (x > parent.clipTWidth - 300) return;

                if (parent.tracktype[parent.node_channel_selected].equals("AUDIO")) return;

                int xhandle = (int) ((e.getX() / parent.clip_scaleX)) + parent.x_clip_offset;
                int yhandle = (int) ((e.getY() / parent.clip_scaleY)) + parent.y_clip_offset;

                //Setting correct row to insert clip
                for (int i = 0; i < parent.max_tracks; i++)
                    if ((e.getY() / parent.clip_scaleY) - parent.rulerHeight / parent.clip_scaleY + parent.y_clip_offset > parent.trackprops[i][0])
                        yhandle = i;

                if (yhandle > parent.max_channels)
                    return;

                // Same floor-to-grid as in drop(): with step 96, position 250 becomes 192.
                for (int i = 0; i < parent.clip_size; i++) {
                    if (i * parent.quantisize_amount_clip > xhandle) {
                        xhandle = (i * parent.quantisize_amount_clip) - parent.quantisize_amount_clip;
                        break;
                    }
                }

                String str = "";

                // Track type picks the clip kind; ASIO tracks get MIDI clips and any other type
                // leaves the string empty.
                if (parent.tracktype[yhandle].equals("AUDIO")) str = "audio";
                if (parent.tracktype[yhandle].equals("MIDI")) str = "midi";
                if (parent.tracktype[yhandle].equals("ASIO")) str = "midi";

                parent.utilityprocs.setClipData(false,
                        yhandle,
                        xhandle,
                        parent.clock,
                        str,
                        null);
                parent.utilityprocs.quantisizeClips(false);

                // write actions to disk
                parent.writeundo.writeAction(parent.undofile + parent.undocounter + ".txt");
            }

            // Double right click outside the right 300 px clears the current clip and reloads the
            // data.
            if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON3) {
                int x = e.getX();
                if (x > (parent.clipTWidth - 300)) return;
                parent.utilityprocs.clearClip(parent.cc.clipid);
                parent.utilityprocs.reloadData();
            }


            if (e.getClickCount() == 1 && e.getButton() == MouseEvent.BUTTON1) {

                int xhandle;

                int xhandle2 = (int) ((e.getX() / parent.clip_scaleX)) + parent.x_clip_offset;

                int yhandle = e.getY();

                // A plain click in the ruler strip moves the play position to a grid point and
                // collapses the loop range onto it.
                if (yhandle < 18 && !parent.cntrlpressed && !parent.altpressed) {

                    parent.channel_selected_old = parent.channel_selected;
                    parent.clipid_selected_old = parent.clipid_selected;

                    xhandle = xhandle2;

                    rulerData r = (rulerData) parent.rulerdata.get(0);

                    // Walks the grid in steps of clock / clockresolution_clip, stops at the first
                    // position past the click that the ruler marks with 1, and steps back one grid
                    // step.
                    for (int x = 0; x < parent.clip_size; x += (parent.clock / parent.clockresolution_clip)) {
                        if (r.x_pos_1[x] == 1 && x > xhandle) {
                            xhandle = x - (parent.clock / parent.clockresolution_clip);
                            break;
                        }
                    }

                    parent.utilityprocs.setLoopRange(xhandle, xhandle, false);

                    parent.pcount = xhandle;
                    parent.loop = false;
                    parent.pause = true;
                    parent.start = true;

                    parent.utilityprocs.setArrayPos();

                }
            }
            // set automation node
            if (parent.currautomationtype != -1 && e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1) {

                int x = e.getX();
                if (x < parent.clipTWidth - parent.panelWidth) {

                    int y2;

                    int channel = 0;

                    // The master track's size is forced to 1 whenever a node is added.
                    parent.isize[parent.max_tracks-1] = 1;

                    int xhandle = (int) ((e.getX() / parent.clip_scaleX)) + parent.x_clip_offset;
                    int yhandle = (int) ((e.getY() / parent.clip_scaleY)) + parent.y_clip_offset;

                    int y = e.getY();
                    if (y < 740 && parent.node_channel_selected == parent.max_tracks-1) return;
                    if (y > 780 && parent.node_channel_selected == parent.max_tracks-1) return;

                    if ((yhandle - parent.rulerHeight) > parent.trackprops[parent.node_channel_selected][1] && parent.node_channel_selected != parent.max_tracks-1)
                        return;
                    if ((yhandle - parent.rulerHeight) < (parent.trackprops[parent.node_channel_selected][1] - parent.trackprops[parent.node_channel_selected][2]) && parent.node_channel_selected != parent.max_tracks-1)
                        return;

                    for (int i = 0; i < parent.max_tracks; i++)
                        if ((e.getY() / parent.clip_scaleY) - parent.rulerHeight / parent.clip_scaleY + parent.y_clip_offset > parent.trackprops[i][0])
                            channel = i;

                    if (y > 740) {
                        channel = parent.max_tracks-1;
                        parent.node_channel_selected = parent.max_tracks-1;
                    }


                    int x1 = e.getX();
                    if (x1 > (parent.clipTWidth - 20)) return;

                    float scaley = (parent.clip_scaleY * parent.trackprops[channel][2]) / parent.initheight;

                    // A new node is refused if a visible node of the same channel and type lies to
                    // its right, so nodes are only appended in x order, keeping the id order that
                    // node dragging enforces.
                    for (int id = 0; id < parent.max_nodeid; id++) {
                        automationData a = (automationData) parent.automationdata.get(id);
                        if (a.isVisible && a.channel == parent.node_channel_selected && a.type == parent.currautomationtype) {
                            if (xhandle < a.xhandle) return;
                        }
                    }

                    int y1 = (int) ((parent.trackprops[channel][0] * parent.clip_scaleY) - parent.y_clip_offset);
                    y2 = (int) (parent.clip_scaleY * (parent.trackprops[channel][2]));
                    int y3 = (int) (e.getY() / parent.clip_scaleY) + parent.y_clip_offset - parent.rulerHeight;

                    if (parent.node_channel_selected == parent.max_tracks-1) {
                        scaley = 1.0f;
                        y3 = e.getY();
                        y2 = 40;
                        y1 = 740;
                    }

                    automationData a = (automationData) parent.automationdata.get(parent.max_nodeid);
                    parent.aa = a;

                    a.xhandle = xhandle;
                    a.yhandle = (int) ((y3 - y1) / scaley);
                    a.channel = parent.node_channel_selected;

                    a.isVisible = true;

                    // The node type is copied only for types 0 and 1; other types leave whatever
                    // the slot held.
                    if (parent.currautomationtype == 0) {
                        a.type = 0;
                    } else if (parent.currautomationtype == 1) {
                        a.type = 1;
                    }

                    parent.aa.factor = (1.0f * (y1 + y2 - y3) / y2);

                    // The slot counter only grows; deleted nodes keep their slots.
                    parent.max_nodeid++;

                    // write actions to disk
                    parent.writeundo.writeAction(parent.undofile + parent.undocounter + ".txt");
                }
            }

            // delete automation node
            if (parent.cntrlpressed && e.getClickCount() == 1 && e.getButton() == MouseEvent.BUTTON1 && parent.currautomationtype != -1) {
                parent.aa.isVisible = false;
                parent.aa.xhandle = 0;
                parent.aa.yhandle = 0;
                parent.aa.id = 0;
                parent.aa.factor = 0.0f;
                parent.aa.type = 99;

                // write actions to disk
                parent.writeundo.writeAction(parent.undofile + parent.undocounter + ".txt");
            }

            parent.reset_clip = true;
            parent.reset_midi = true;
        }


        @SuppressWarnings("unchecked")
        public void mouseReleased(MouseEvent e) {

            int x = e.getX();
            if (x > parent.clipTWidth - parent.panelWidth)
                return;


            actions.mouseReleased(e);

            Xstart = 0;
            Xstart2 = 0;
            Xend = 0;
            Ystart = 0;
            Ystart2 = 0;
            Yend = 0;

            parent.isSelected = false;
            movingnode = false;
            parent.mousepressed = false;


            // Re-snaps all clips on release when snapping is on, unless the current clip has
            // recorded data.
            if (parent.quantisize_on_clip && !parent.cc.hasRecorded) {
                parent.utilityprocs.quantisizeClips(false);
            }

            parent.reset_clip = true;
            parent.reset_midi = true;
        }

    }
}
