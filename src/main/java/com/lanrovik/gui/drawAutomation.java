/*
 * Draws the automation envelopes over the track area: drawNode visits each channel whose isize
 * entry is positive, for both automation types, then the last track, and drawNode2 draws one
 * channel and type at a time. drawNode2 scans parent.automationdata three times. The first scan
 * finds the leftmost and rightmost visible nodes so that flat lines can run out to the panel
 * edges. The second scan draws a dot and a value label for each node. The third joins each node to
 * a later one. Type 0 is blue and type 1 is red. Either is gray when it is not
 * parent.currautomationtype.
 */
package com.lanrovik.gui;

import com.lanrovik.data.automationData;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;

public class drawAutomation {
	
	public javaMain parent;
	
	public keyBoard keyboard = null;
	public keyBoard.Key key = null;
	private Rectangle2D pointer = null;
	
	protected final static Color BACKGROUND_COLOR = Color.white;
    protected final static Color REFERENCE_LINE_COLOR = Color.black;
    protected final static Color WAVEFORM_COLOR = Color.black;
    private Ellipse2D.Double circle= new Ellipse2D.Double(10, 10, 350, 350);


	public drawAutomation(javaMain parent) {
		this.parent = parent;
	}
	
	public void drawNode(Graphics2D g2) {

		// The bound is inclusive, so isize needs max_channels + 1 entries.
		for(int i=0;i <= parent.max_channels; i++) {
			for(int j=0;j <2; j++) {
				if(parent.isize[i] > 0) drawNode2(g2, i, j);
			}
		}
		// The last track is always drawn, for type 0 only, whatever its isize.
		drawNode2(g2, parent.max_tracks-1, 0);
	}

	public void drawNode2(Graphics2D g2, int i, int j) {
		
					// min_x starts at midi_size and max_x at 0, so only nodes strictly inside that
					// range replace them.
					int  x2=0, y2=0, min_x=parent.midi_size, max_x=0, min_y=0, max_y=0, id_min_x=0, id_max_x=0;
					int diff = 0;
					float scaley = parent.clip_scaleY*parent.trackprops[i][2]/parent.initheight;
					// diff starts at 0, so this product and every later "+diff" add nothing.
					diff=(int)((scaley)*diff);
					// The last track is not scaled by its track height.
					if(i==parent.max_tracks-1) scaley=1;
					g2.setStroke(new BasicStroke(1.0f));
					if(j == 0) g2.setColor(Color.BLUE);
					else if(j == 1) g2.setColor(Color.RED);
					if(parent.currautomationtype != j) g2.setColor(Color.GRAY);

					for (int id = 0;id<parent.max_nodeid;id++) {
						automationData automation = (automationData)parent.automationdata.get(id);
						if(automation.isVisible) {
							if(automation.channel == i && automation.type == j) {
								if(automation.xhandle < min_x) { 
									min_x = automation.xhandle;
									// min_y and max_y are kept in screen units but are not yet
									// scaled by the track factor; that happens when the lines are
									// drawn.
									min_y = (int)(parent.clip_scaleY*(automation.yhandle-parent.y_clip_offset));
									id_min_x = id;
								}
								if(automation.xhandle > max_x) { 
									max_x = automation.xhandle;
									max_y = (int)(parent.clip_scaleY*(automation.yhandle-parent.y_clip_offset));
									id_max_x = id;
								}
							}
						}
	 				}
					// The first and last node are found by their positions, then taken to the screen.
					min_x = (int)(parent.clip_scaleX*(min_x-parent.x_clip_offset));
					max_x = (int)(parent.clip_scaleX*(max_x-parent.x_clip_offset));
					int y=(int)((parent.rulerHeight+parent.trackprops[i][0]*parent.clip_scaleY-parent.y_clip_offset));
					// The last track has a fixed baseline instead of one from trackprops.
					if(i==parent.max_tracks-1) y=740;
					// min_y stays 0 when no visible node matched, so no edge lines are drawn; a
					// node whose scaled value is 0 or less also suppresses them.
					if(min_y >0)g2.drawLine(0,y+(int)((scaley)*((min_y+diff))),min_x,y+(int)((scaley)*((min_y+diff))));
					if(min_y >0 && !parent.buttonson) g2.drawLine(max_x,y+(int)((scaley)*((max_y+diff))),parent.clipTWidth,y+(int)((scaley)*((max_y+diff))));
					// With buttonson, the right edge line stops panelWidth short of clipTWidth.
					if(min_y >0 && parent.buttonson) g2.drawLine(max_x,y+(int)((scaley)*((max_y+diff))),parent.clipTWidth-parent.panelWidth,y+(int)((scaley)*((max_y+diff))));

 					// Draw Pointer
					for (int id = 0;id<parent.max_nodeid;id++) {
						automationData automation = (automationData)parent.automationdata.get(id);
						if(automation.channel == i && automation.isVisible && automation.type == j) {
							int x=(int)(parent.clip_scaleX*(automation.xhandle-parent.x_clip_offset));
	 						pointer = new Rectangle2D.Double(x, y+(int)((scaley)*((int)((parent.clip_scaleY.floatValue())*(automation.yhandle-parent.y_clip_offset)))),3,3);
	 						g2.setStroke(new BasicStroke(2.0f));
	 						// The 6×6 dot starts at x-1, so its centre is at x+2, the same offset
	 						// the connecting lines use.
	 						circle = new Ellipse2D.Double(-1+x, -2+y+(int)((scaley)*((int)((parent.clip_scaleY.floatValue())*(automation.yhandle-parent.y_clip_offset)))), 6, 6);
	 						if(j == 0) g2.setColor(Color.BLUE);
	 						else if(j == 1) g2.setColor(Color.RED);
	 						if(parent.currautomationtype != j) g2.setColor(Color.GRAY);
	 						g2.fill(circle);
							g2.setStroke(new BasicStroke(1.0f));
	
							// The label box is 28×12 and sits 17 px above the node's screen
							// height.
							pointer = new Rectangle2D.Double(x, -17+y+(int)((scaley)*((int)((parent.clip_scaleY.floatValue())*(automation.yhandle-parent.y_clip_offset)))),28,12);
	 						g2.setColor(new Color (220,220,220));
	 						g2.fill(pointer);
	 						g2.setColor(Color.BLACK);
	 						if(parent.currautomationtype != j) g2.setColor(Color.GRAY);
	 						g2.draw(pointer);
	 						// Building the BigDecimal from the string avoids float binary noise.
	 						// ROUND_UP rounds away from zero, so 0.123 shows as 0.13.
	 						BigDecimal d = new BigDecimal(String.valueOf(automation.factor));
	 						g2.drawString(String.valueOf(d.setScale(2,BigDecimal.ROUND_UP)), 4+x, -7+y+(int)((scaley)*((int)((parent.clip_scaleY.floatValue())*(automation.yhandle-parent.y_clip_offset)))));
						}
					}
					
					// Draw Lines
					if(j == 0) g2.setColor(Color.BLUE);
					else if(j == 1) g2.setColor(Color.RED);
					if(parent.currautomationtype != j) g2.setColor(Color.GRAY);
					
					// Each node is joined to the first node, in list order, on the same channel
					// and type with a larger xhandle. That is the nearest one only if the list is
					// sorted by xhandle.
					for (int id = 0;id<parent.max_nodeid;id++) {
	 					y2 = 0;
	 					int y1 = 0;
						x2 = 0;
						int x1 = 0;
	 					
	 					automationData node = (automationData)parent.automationdata.get(id);
	 					if(node.channel == i && node.isVisible && node.type == j) {
	 						x1 = 2+(int)(parent.clip_scaleX*(node.xhandle-parent.x_clip_offset));
	 						// y1 and y2 are unscaled offsets; scaley and the baseline y are
	 						// applied in drawLine.
	 						y1 = (int)(parent.clip_scaleY*(node.yhandle-parent.y_clip_offset)+diff);
		 					for (int id2 = 0;id2<parent.max_nodeid;id2++) {
		 						automationData nodeNext = (automationData)parent.automationdata.get(id2);
		 						if(nodeNext.channel == node.channel && nodeNext.xhandle > node.xhandle && nodeNext.type == j) {
		 							x2 = 2+(int)(parent.clip_scaleX*(nodeNext.xhandle-parent.x_clip_offset));
		 							y2 = (int)(parent.clip_scaleY*(nodeNext.yhandle-parent.y_clip_offset)+diff);
		 							g2.drawLine(x1,y+(int)((scaley)*(y1)),x2,y+(int)((scaley)*(y2)));
		 							break;
		 						}
		 					}
	 					}
					}
	}
}
