/*
 * Shows a read-only list of the keyboard shortcuts in a single "Help" tab.
 */
package com.lanrovik.gui;

import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

public class helpPanel extends JPanel{

	private static final long serialVersionUID = 1L;
	
    public helpPanel() {

        JTabbedPane tabbedPane = new JTabbedPane();
        // Leading newlines and spaces pad the text inside the tab, since the text area has no
        // margin set here.
        JTextArea helpText = new JTextArea(
        		"\n\n"+
        		"     ------------------------------------------------------------------------\n"+
        		"     lanroVik version 0.1\n\n"+
        		"     LanroVik is controlled with the F keys\n"+
        		"     and not with the usual buttons\n\n"+
        		"     F1 -> Help\n"+
        		"     F2 -> Follow Midi/Clip Tracker\n"+
        		"     F2 -> Follow Clip Tracker\n"+
        		"     F4 -> Set Scale to One\n"+
        		"     F5 -> Quantisize all Notes\n"+
        		"     F6 -> Quantisize all Clip\n"+
        		"     F8 -> Set Offsets to Zero\n"+
        		"     F9 -> Set Raster Front\n"+
        		"     F10 -> Set Quantisize On/Off\n"+
        		"     F11 -> Decrease Quantisize Amount\n"+
        		"     F12 -> Increase Quantisize Amount\n"+
        		"     Home -> Return Transport to Start Position\n"+
        		"     Space -> Start/Stop Transport\n"+
        		"     R -> Start Immediate Recording\n"+
        		"     M -> Set Metronome\n"+
        		"     W -> Set Wave visible\n"+
        		"     Cntrl Z -> Undo\n"+
        		"     Cntrl Y -> Redo\n"+
        		"     Tab -> Shift through Panels\n"+
        		"     Page Up -> Open all Tracks\n"+
        		"     Page Down -> Close AllTracks\n"+
        		"     Alt Up/Down -> Decrease/Increase Scales\n"+
        		"     Alt Left/Right -> Decrease/Increase Scales\n"+
        		"     Shift Left/Right -> Scroll through Panels\n"+
        		"     ------------------------------------------------------------------------\n\n     "
        		);
        
        // The text is fixed reference text, so editing is turned off.
        helpText.setEditable(false);  
        helpText.setFont(new Font("Arial",Font.PLAIN,12));

        // The text area is the only tab, titled "Help".
        tabbedPane.add(helpText, "Help");

        // JPanel's default FlowLayout shows the tabbed pane at its preferred size, which is set by
        // the text's extent.
        add(tabbedPane);
    }
}
