/*
 * Stretches each note flagged as recording, for ids 0 through max_noteid, so it ends at the
 * sequencer's current tick, then passes the selected clip and channel to setMinMax.
 */
package com.lanrovik.gui;

import com.lanrovik.data.noteData;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public class recordNotes {

    public javaMain parent;

    public keyBoard keyboard = null;
    public keyBoard.Key key = null;
    private Rectangle2D pointer = null;


    public recordNotes(javaMain p) {

        parent = p;

    }


    public void recordNote (Graphics2D g2)   {


        for (int id=0;id<=parent.max_noteid;id++) {

            noteData n = (noteData)parent.notedata.get(id);
            if (n.isRecording) {
                // Example: a note starting at tick 480 with the sequencer at 1000 gets wa 520 and
                // end 1000.
                n.wa = ((int)parent.seqr.getTickPosition()-n.xhandleOn);
                n.xhandleOf = n.xhandleOn + n.wa;
            }
        }
        parent.utilityprocs.setMinMax(parent.clipid_selected,parent.channel_selected);
    }


}
