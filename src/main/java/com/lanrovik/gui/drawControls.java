/*
 * Paints the per-track control strip of a track view into a Graphics2D. For each track index from
 * 0 through parent.max_channels, it works out the track's on-screen top from parent.rulerHeight,
 * the stored offset trackprops[y][0] scaled by clip_scaleY, and the scroll offset y_clip_offset.
 * It then draws buttons, sliders, labels and level meters at fixed pixel offsets from that top.
 * Every value shown is read from the javaMain given to the constructor; this class keeps only
 * layout constants, the panel's x position and one loaded indicator image. Each draw method
 * changes colour, stroke and sometimes font on the shared Graphics2D and leaves them changed.
 * drawPanels fills each track's background, so controls drawn before it for the same track get
 * painted over.
 */
package com.lanrovik.gui;

import com.lanrovik.data.colorData;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

public class drawControls
{
    /**
     * Source of every value drawn; set once in the constructor and read again on each paint call.
     */
    private javaMain parent = null;
    /**
     * Scratch shape shared by all methods: each rectangle is built, filled or outlined, then
     * replaced by the next, so its value between calls means nothing.
     */
    private Rectangle2D pointer = null;
    private String str;
    /**
     * Row offsets in pixels below a track's top edge; with Yrow1 at 5 the constructor sets Yrow2
     * to 5, Yrow3 to 24, Yrow4 to 45, Yrow5 to 63, Yrow6 to 81, Yrow7 to 105 and Yrow8 to 125.
     */
    private int Yrow1 = 5;
    private int Yrow2 = 0;
    private int Yrow3 = 0;//set in constructor
    private int Yrow4 = 0;
    private int Yrow5 = 0;
    private int Yrow6 = 0;
    private int Yrow7 = 0;
    private int Yrow8 = 0;
    /**
     * Default toggle box size; the small status markers use 5 by buttonHeight-5, that is 5 by 8
     * pixels.
     */
    private int buttonHeight = 13;
    private int buttonWidth = 20;
    /**
     * Left edge of the control panel, fixed at construction, so a later change to the parent's
     * widths is not picked up here.
     */
    private int panelxpos = 0;
    /**
     * Outline stroke width; a 2-pixel stroke is centred on the shape edge, so each outline spreads
     * one pixel inside and one outside its box.
     */
    float	border = 2.0f;
    /**
     * Indicator image drawn under the sliders and the root selector; stays null if loading fails.
     */
    private BufferedImage bi1 = null;

    /**
     * Reads the parent's clipTWidth and panelWidth once, so both must be set on the parent before
     * this object is built.
     */
    public drawControls(javaMain parent)
    {
        this.parent = parent;

        // For example a clipTWidth of 1000 and a panelWidth of 240 put the panel's left edge at x
        // 760.
        panelxpos = parent.clipTWidth - parent.panelWidth;//place the panel on the right side

        // Yrow2 equals Yrow1, so the row of toggle boxes sits 5 pixels below the track top.
        Yrow2 = Yrow1;

        Yrow3 = Yrow1 + 19;

        Yrow4 = Yrow1 + 40;

        Yrow5 = Yrow1 + 58;

        Yrow6 = Yrow1 + 76;

        Yrow7 = Yrow1 + 100;

        Yrow8 = Yrow1 + 120;


		// Load the image
		String icon1 = "graphics/indicator.gif";
		// getSystemResource returns null when the resource is not on the class path and
		// ImageIO.read then throws; catching Throwable lets construction finish with bi1 left
		// null.
		try {
			bi1 = ImageIO.read(ClassLoader.getSystemResource(icon1));
		} catch (Throwable t) {

			System.out.println(t);

		}

    }

    /**
     * Draws one small marker per track whose fill shows parent.isize: 0 yellow, 1 red, 2 green;
     * any other value keeps the black set just before the checks. Also leaves the font at 10-point
     * bold for later text.
     */
    public void drawSizeButton(Graphics2D g2)
    {
        g2.setFont(new Font("Arial", Font.BOLD,10));

        for (int y = 0; y <= parent.max_channels; y++)
        {
            // Track top is rulerHeight + trackprops[y][0]*clip_scaleY - y_clip_offset; with
            // rulerHeight 20, trackprops[y][0] 100, scale 1.0 and offset 30 the track starts at y
            // 90, so this marker sits at y 114, 24 lower.
            pointer = new Rectangle2D.Double(panelxpos+20, Yrow3 + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset,5,buttonHeight-5);

            g2.setColor(Color.BLACK);
            g2.setStroke(new BasicStroke(1.0f));

			if (parent.isize[y] == 1)
			{
				g2.setColor(Color.RED );
			}
			else
			if (parent.isize[y] == 2)
			{
				g2.setColor(Color.GREEN);
			}
			else
			if (parent.isize[y] == 0)
			{
				g2.setColor(Color.YELLOW);
			}

            // Fill first, then outline with the thicker border stroke, so the black edge stays
            // visible over the fill.
            g2.fill(pointer);
            g2.setColor(Color.BLACK);
            g2.setStroke(new BasicStroke(border));
            g2.draw(pointer);
        }
    }

    /**
     * The solo, record, switch, drum and echo boxes share the row at Yrow2 and step 25 pixels
     * apart, at 40, 65, 90, 115 and 140 from the panel edge, each 20 by 13.
     */
    public void drawSoloButton(Graphics2D g2)
    {
        for (int y = 0; y <= parent.max_channels; y++)
        {
            pointer = new Rectangle2D.Double(panelxpos+40, Yrow2 + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset,buttonWidth,buttonHeight);

            g2.setColor(Color.BLACK);
            g2.setStroke(new BasicStroke(1.0f));

			// Only the value 1 counts as on; any other value paints the panel colour.
			if (parent.bsolo[y] == 1)
			{
				g2.setColor(Color.RED);
			}
			else
			{
				g2.setColor(parent.panelcolor);
			}

            g2.fill(pointer);
            g2.setColor(Color.BLACK);
            g2.setStroke(new BasicStroke(border));
            g2.draw(pointer);

			String str = "S";
			g2.setColor(Color.BLACK);
			// Baseline 10 below the box top keeps the 10-point letter inside the 13-pixel box; x
			// is the box's left edge plus 6.
			g2.drawString(str, panelxpos+46, (Yrow2+ 10 + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset));
        }
    }

    /**
     * Same layout as the solo box, reading parent.brecord, 25 pixels further right.
     */
    public void drawRecordButton(Graphics2D g2)
    {
        for (int y = 0; y <= parent.max_channels; y++)
        {
            pointer = new Rectangle2D.Double(panelxpos+65, Yrow2 + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset,buttonWidth,buttonHeight);

            g2.setColor(Color.BLACK);
            g2.setStroke(new BasicStroke(1.0f));

			if (parent.brecord[y] == 1)
			{
				g2.setColor(Color.RED);
			}
			else
			{
				g2.setColor(parent.panelcolor);
			}

            g2.fill(pointer);
            g2.setColor(Color.BLACK);
            g2.setStroke(new BasicStroke(border));
            g2.draw(pointer);

			String str = "R";
			g2.setColor(Color.BLACK);
			g2.drawString(str, panelxpos+71, (Yrow2+ 10 + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset));
        }
    }

    public void drawSwitchButton(Graphics2D g2)
    {
		// Sets the 10-point bold font itself, so its label does not rely on an earlier method
		// having done so.
		g2.setFont(new Font("Arial",Font.BOLD,10));

        for (int y = 0; y <= parent.max_channels; y++)
        {
            pointer = new Rectangle2D.Double(panelxpos+90, Yrow2 + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset,buttonWidth,buttonHeight);

            g2.setColor(Color.BLACK);
            g2.setStroke(new BasicStroke(1.0f));

			if (parent.bswitch[y] == 1)
			{
				g2.setColor(Color.RED);
			}
			else
			{
				g2.setColor(parent.panelcolor);
			}

            g2.fill(pointer);
            g2.setColor(Color.BLACK);
            g2.setStroke(new BasicStroke(border));
            g2.draw(pointer);

			String str = "O";
			g2.setColor(Color.BLACK);
			g2.drawString(str, panelxpos+96, (Yrow2+ 10 + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset));
        }
    }

    /**
     * Reads parent.bdrums, the same array that picks the drum icon in drawTrackIcon.
     */
    public void drawDrumButton(Graphics2D g2)
    {
        for (int y = 0; y <= parent.max_channels; y++)
        {
            pointer = new Rectangle2D.Double(panelxpos+115, Yrow2 + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset,buttonWidth,buttonHeight);

            g2.setColor(Color.BLACK);
            g2.setStroke(new BasicStroke(1.0f));

			if (parent.bdrums[y] == 1)
			{
				g2.setColor(Color.RED);
			}
			else
			{
				g2.setColor(parent.panelcolor);
			}

            g2.fill(pointer);
            g2.setColor(Color.BLACK);
            g2.setStroke(new BasicStroke(border));
            g2.draw(pointer);


			String str = "D";
			g2.setColor(Color.BLACK);
			g2.drawString(str, panelxpos+121, (Yrow2+ 10 + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset));
        }
    }

    public void drawEchoButton(Graphics2D g2)
    {
        for (int y = 0; y <= parent.max_channels; y++)
        {
			// Stroke is set before the box is built, so fill and outline both use the border
			// width; an active echo fills yellow where the other toggles use red.
			g2.setStroke(new BasicStroke(border));

            pointer = new Rectangle2D.Double(panelxpos+140, Yrow2 + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset,buttonWidth,buttonHeight);

			if (parent.becho[y] == 1)
			{
				g2.setColor(Color.YELLOW);
			}
			else
			{
				g2.setColor(parent.panelcolor);
			}

            g2.fill(pointer);
            g2.setColor(Color.BLACK);

            g2.draw(pointer);

			if (parent.becho[y] == 1)
			{
				g2.setColor(Color.BLACK);
			}
			else
			{
				g2.setColor(Color.BLACK);
			}

			String str = "E";
			g2.drawString(str, panelxpos+146, (Yrow2+ 10 + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset));
        }
    }


    public void drawVSTButton(Graphics2D g2)
    {
        for (int y = 0; y <= parent.max_channels; y++)
        {
			// Draws the VST box only for tracks whose type string equals MIDI exactly; the test is
			// case-sensitive, and a null entry in tracktype would throw NullPointerException.
			if (parent.tracktype[y].equals("MIDI"))
			{
				// Width of buttonWidth+5, 25 pixels, leaves room for the three-letter label that
				// starts 2 pixels in.
				pointer = new Rectangle2D.Double(panelxpos+165, Yrow2 + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset,buttonWidth+5,buttonHeight);

				g2.setColor(Color.BLACK);
				g2.setStroke(new BasicStroke(1.0f));
				g2.setColor(parent.panelcolor);
				g2.fill(pointer);
				g2.setColor(Color.BLACK);
				g2.setStroke(new BasicStroke(border));
				g2.draw(pointer);

				String str = "VST";
				g2.setColor(Color.BLACK);
				g2.drawString(str, panelxpos+167, (Yrow2+ 10 + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset));
			}

        }
	}


    /**
     * First effect-slot button on row Yrow5, drawn for any track whose isize is above 0, whatever
     * its type.
     */
    public void drawFX1VSTButton(Graphics2D g2)
	{
        for (int y = 0; y <= parent.max_channels; y++)
        {
        	if (parent.isize[y] > 0)
        	{
        		int yrow = Yrow5;
        		if (parent.tracktype[y].equals("AUDIO"))
        			yrow = Yrow5;

	            // Fixed width of 23 instead of buttonWidth fits the FX1 label.
	            pointer = new Rectangle2D.Double(panelxpos+165, yrow + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset,23,buttonHeight);

	            g2.setColor(Color.BLACK);
	            g2.setStroke(new BasicStroke(1.0f));
	            g2.setColor(parent.panelcolor);
	            g2.fill(pointer);
	            g2.setColor(Color.BLACK);
	            g2.setStroke(new BasicStroke(border));
	            g2.draw(pointer);

				String str = "FX1";
				g2.setColor(Color.BLACK);
				g2.drawString(str, panelxpos+167, (yrow+ 10 + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset));
	        }
        }
	}

    public void drawFX2VSTButton(Graphics2D g2)
	{
        for (int y = 0; y <= parent.max_channels; y++)
        {
        	// Same as the FX1 button one row lower at Yrow6; the condition reduces to isize[y] >
        	// 0, since its second part also requires that.
        	if ((parent.isize[y] > 0) || (parent.tracktype[y].equals("AUDIO") && (parent.isize[y] > 0)))
        	{
	    		int yrow = Yrow6;
        		if (parent.tracktype[y].equals("AUDIO"))
        			yrow = Yrow6;

	            pointer = new Rectangle2D.Double(panelxpos+165, yrow + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset,23,buttonHeight);

	            g2.setColor(Color.BLACK);
	            g2.setStroke(new BasicStroke(1.0f));
	            g2.setColor(parent.panelcolor);
	            g2.fill(pointer);
	            g2.setColor(Color.BLACK);
	            g2.setStroke(new BasicStroke(border));
	            g2.draw(pointer);

				String str = "FX2";
				g2.setColor(Color.BLACK);
				g2.drawString(str, panelxpos+167, (yrow+ 10 + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset));
	        }
        }
	}

    /**
     * Small 7 by 7 square just right of the FX1 button, 2 pixels below the row top, red while
     * bswitchfx1 is 1.
     */
    public void drawFX1SwitchButton(Graphics2D g2)
	{
        for (int y = 0; y <= parent.max_channels; y++)
        {
        	if (parent.isize[y] > 0)
        	{
        		int yrow = Yrow5;
        		if (parent.tracktype[y].equals("AUDIO"))
        			yrow = Yrow5;

	            pointer = new Rectangle2D.Double(panelxpos+195, yrow + 2 + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset,7,7);

	            g2.setColor(Color.BLACK);
	            g2.setStroke(new BasicStroke(1.0f));

				if (parent.bswitchfx1[y] == 1)
				{
					g2.setColor(Color.RED);
				}
				else
				{
					g2.setColor(parent.panelcolor);
				}

	            g2.fill(pointer);
	            g2.setColor(Color.BLACK);
	            g2.setStroke(new BasicStroke(border));
	            g2.draw(pointer);

				g2.setColor(Color.BLACK);
	        }
        }
	}

    /**
     * Second-slot counterpart reading bswitchfx2 on row Yrow6.
     */
    public void drawFX2SwitchButton(Graphics2D g2)
	{
        for (int y = 0; y <= parent.max_channels; y++)
        {
        	if ((parent.isize[y] > 0) || (parent.tracktype[y].equals("AUDIO") && (parent.isize[y] > 0)))
        	{
	    		int yrow = Yrow6;
        		if (parent.tracktype[y].equals("AUDIO"))
        			yrow = Yrow6;

	            pointer = new Rectangle2D.Double(panelxpos+195, yrow + 2 + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset,7,7);

	            g2.setColor(Color.BLACK);
	            g2.setStroke(new BasicStroke(1.0f));

				if (parent.bswitchfx2[y] == 1)
				{
					g2.setColor(Color.RED);
				}
				else
				{
					g2.setColor(parent.panelcolor);
				}

	            g2.fill(pointer);
	            g2.setColor(Color.BLACK);
	            g2.setStroke(new BasicStroke(border));
	            g2.draw(pointer);

				g2.setColor(Color.BLACK);
	        }
        }
	}

    /**
     * Volume slider on row Yrow3: a cyan bar half as wide as svolume, a 2-pixel red marker at its
     * end, the indicator image near that marker, a 63-wide outline and the numeric value.
     */
    public void drawVolumeButton(Graphics2D g2)
    {
        for (int y = 0; y <= parent.max_channels; y++)
        {
            g2.setColor(Color.BLACK);
            g2.setStroke(new BasicStroke(1.0f));
            g2.setColor(Color.CYAN);

            // For svolume 100 the bar is 50 wide and the red marker sits at panelxpos+90; the
            // 63-pixel outline corresponds to an svolume of 126.
            pointer = new Rectangle2D.Double(panelxpos+40, Yrow3 + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset,parent.svolume[y]/2,buttonHeight);
            g2.fill(pointer);
            g2.setColor(Color.RED);
            pointer = new Rectangle2D.Double(panelxpos+40 + parent.svolume[y]/2, Yrow3 + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset,2,buttonHeight);
            g2.fill(pointer);

			// The -6 shifts the image left to sit about the marker and +10 drops it below the bar;
			// drawImage takes integer coordinates, hence the cast.
			g2.drawImage(bi1,panelxpos+40 + parent.svolume[y]/2-6, (int)(Yrow3 + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset)+10,null);

			g2.setColor(Color.BLACK);
            g2.setStroke(new BasicStroke(border));
            pointer = new Rectangle2D.Double(panelxpos+40, Yrow3 + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset,63,buttonHeight);
            g2.draw(pointer);

			g2.setFont(new Font("Arial",Font.BOLD,10));
			// Value is printed 14 pixels in from the slider's left, over the bar.
			g2.drawString(String.valueOf(parent.svolume[y]), panelxpos+40 + 14, (Yrow3+ 10 + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset));

        }
    }

    /**
     * Shows the name from parent.plugin for MIDI tracks with isize above 0, in a 120-wide box on
     * row Yrow4.
     */
    public void drawInstrSelector(Graphics2D g2)
    {
        for (int y = 0; y <= parent.max_channels; y++)
        {
			if (parent.tracktype[y].equals("MIDI") && parent.isize[y] > 0)
			{

				pointer = new Rectangle2D.Double(panelxpos+40, Yrow4 + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset,120,buttonHeight);

				g2.setColor(Color.BLACK);
				g2.setStroke(new BasicStroke(1.0f));
				g2.setColor(parent.panelcolor);
				g2.fill(pointer);

				g2.setColor(Color.BLACK);
				g2.setStroke(new BasicStroke(border));
				pointer = new Rectangle2D.Double(panelxpos+40, Yrow4 + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset,120,buttonHeight);
				// outline only when the track is scaled up or tall enough
				if (parent.clip_scaleY > border || parent.trackprops[y][2] > Yrow3)
	            	g2.draw(pointer);

				g2.setColor(Color.BLACK);

				// drawString throws on a null string, so plugin[y] must be set for every track
				// that reaches this line.
				g2.drawString(parent.plugin[y], panelxpos+41, (Yrow4+ 10 + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY- parent.y_clip_offset));

			}
		}
    }

    /**
     * Pan slider laid out like the volume slider but 80 pixels further right at panelxpos+120 and
     * sized from parent.span; its bar is red only when svolume[y] is exactly 1, cyan otherwise.
     */
    public void drawPanButton(Graphics2D g2)
    {
        int xpos = 120;

        for (int y = 0; y <= parent.max_channels; y++)
        {

            g2.setColor(Color.BLACK);
            g2.setStroke(new BasicStroke(1.0f));
            if (parent.svolume[y] == 1)
            {
				g2.setColor(Color.RED);
            }
            else
            {
				g2.setColor(Color.CYAN);
			}


            // For span 64 the bar is 32 wide and the red marker sits at panelxpos+152.
            pointer = new Rectangle2D.Double(panelxpos+xpos , Yrow3 + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset,parent.span[y]/2,buttonHeight);
            g2.fill(pointer);
            g2.setColor(Color.RED);
            pointer = new Rectangle2D.Double(panelxpos+xpos + parent.span[y]/2, Yrow3 + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset,2,buttonHeight);
            g2.fill(pointer);

			g2.drawImage(bi1,panelxpos+xpos + parent.span[y]/2-6, (int)(Yrow3 + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset+10),null);

			g2.setColor(Color.BLACK);
            g2.setStroke(new BasicStroke(border));

            pointer = new Rectangle2D.Double(panelxpos+xpos, Yrow3 + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset,63,buttonHeight);
            g2.draw(pointer);

			g2.setColor(Color.BLACK);
            g2.drawString(String.valueOf(parent.span[y]), panelxpos+xpos + 14, (Yrow3+ 10 + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset));
        }
    }


    /**
     * Stereo meter at the far right of the whole area: two 7-pixel columns at clipTWidth-20 and
     * clipTWidth-13, the left reading level[0][y] and the right level[1][y].
     */
    public void drawLevelIndicator(Graphics2D g2)
    {
        for (int y = 0; y <= parent.max_channels; y++)
        {
            g2.setColor(Color.BLACK);
            g2.setStroke(new BasicStroke(1.0f));
            g2.setColor(Color.CYAN);

            // y0 is the track's top and h its scaled height; the bars are anchored at y0+h so they
            // rise from the bottom edge.
            int y0 = (int)(parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset);
            int h = (int)(parent.trackprops[y][2] *  parent.clip_scaleY);
            // Scale rises with isize: 1 for size 0 or any unlisted value, 2 for size 1, 3 for size
            // 2.
            int fact = 1;
            if (parent.isize[y] == 1)
            	fact = 2;
            if (parent.isize[y] == 2)
            	fact = 3;

            // Bar height is fact*level*120; with fact 2 and a level of 1 the bar is 240 tall with
            // its top at y0+h-240, and nothing here limits it to the track height h.
            pointer = new Rectangle2D.Double(javaMain.clipTWidth-20, y0+h-fact*parent.level[0][y]*120,7,fact*parent.level[0][y]*120);
            g2.fill(pointer);
            pointer = new Rectangle2D.Double(javaMain.clipTWidth-20+7, (y0+h-fact*parent.level[1][y]*120),7,fact*parent.level[1][y]*120);
            g2.fill(pointer);

            g2.setColor(Color.RED);
            // Two-pixel red peak line drawn 4 pixels above each bar's top, at
            // y0+h-4-fact*level*120.
            pointer = new Rectangle2D.Double(javaMain.clipTWidth-20, (y0+h-4-fact*parent.level[0][y]*120),7,2);
            g2.fill(pointer);
            pointer = new Rectangle2D.Double(javaMain.clipTWidth-20+7, (y0+h-4-fact*parent.level[1][y]*120),7,2);
            g2.fill(pointer);

            g2.setColor(Color.BLACK);
            // Frames start at y0 and are h-2 tall, so they stop 2 pixels short of the track
            // bottom.
            pointer = new Rectangle2D.Double(javaMain.clipTWidth-20, y0,7,h-2);
            g2.draw(pointer);
            pointer = new Rectangle2D.Double(javaMain.clipTWidth-20+7, y0,7,h-2);
            g2.draw(pointer);
        }
    }


    /**
     * Box on row Yrow5 beside the FX1 button showing fxplugin[y][0], the first effect-slot name.
     */
    public void drawFX1InstrSelector(Graphics2D g2)
    {
        for (int y = 0; y <= parent.max_channels; y++)
        {
			if (parent.isize[y] > 0)
			{

	    		int yrow = Yrow5;
        		if (parent.tracktype[y].equals("AUDIO"))
        			yrow = Yrow5;

	            pointer = new Rectangle2D.Double(panelxpos+40, yrow + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset,120,buttonHeight);

				g2.setColor(Color.BLACK);
				g2.setStroke(new BasicStroke(1.0f));
				g2.setColor(parent.panelcolor);
				g2.fill(pointer);
				g2.setColor(Color.BLACK);
				g2.setStroke(new BasicStroke(border));

				pointer = new Rectangle2D.Double(panelxpos+40, yrow + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY- parent.y_clip_offset,120,buttonHeight);
				g2.draw(pointer);

				g2.setColor(Color.BLACK);
				g2.drawString(parent.fxplugin[y][0], panelxpos+42, (yrow+ 10 + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY- parent.y_clip_offset));

			}
		}

	}

    /**
     * Same as the first-slot selector on row Yrow6, showing fxplugin[y][1].
     */
    public void drawFX2InstrSelector(Graphics2D g2)
    {
        for (int y = 0; y <= parent.max_channels; y++)
        {
			if ((parent.isize[y] > 0) || (parent.tracktype[y].equals("AUDIO") && (parent.isize[y] > 0)))
			{

	    		int yrow = Yrow6;
        		if (parent.tracktype[y].equals("AUDIO"))
        			yrow = Yrow6;

	            pointer = new Rectangle2D.Double(panelxpos+40, yrow + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset,120,buttonHeight);

				g2.setColor(Color.BLACK);
				g2.setStroke(new BasicStroke(1.0f));
				g2.setColor(parent.panelcolor);
				g2.fill(pointer);
				g2.setColor(Color.BLACK);
				g2.setStroke(new BasicStroke(border));

				pointer = new Rectangle2D.Double(panelxpos+40, yrow + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset,120,buttonHeight);
				g2.draw(pointer);

				g2.setColor(Color.BLACK);
				g2.drawString(parent.fxplugin[y][1], panelxpos+42, (yrow+ 10 + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY- parent.y_clip_offset));
			}
		}
	}

    /**
     * Rounded outline around the panel column from (1,10), panelWidth-4 wide and clipTHeight-3
     * tall with 7-pixel corner arcs; it uses x 1 rather than panelxpos.
     */
    public void drawEdges(Graphics2D g2)
    {
    	float width = parent.panelWidth-4;
        RoundRectangle2D roundedRectangle = new RoundRectangle2D.Float(1, 10, width, parent.clipTHeight-3, 7, 7);
        g2.setStroke(new BasicStroke(2f));
        g2.setColor(Color.BLUE);
		g2.draw(roundedRectangle);
    }

    /**
     * Prints each track's type in upper case, then " Track : " and its title, in 12-point gray
     * text at x 10 and 8 pixels above the track's bottom edge.
     */
    public void drawTitle(Graphics2D g2)
    {
    	g2.setFont(new Font("Arial", Font.BOLD,12));

        for (int y = 0; y <= parent.max_channels; y++)
        {

        		g2.setColor(Color.GRAY);

	            int y0 = (int)(parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset);
	            int h = (int)(parent.trackprops[y][2] *  parent.clip_scaleY);

	            // Concatenation turns a null title into the text null, but a null tracktype throws
	            // on toUpperCase.
	            g2.drawString(parent.tracktype[y].toUpperCase()+" Track : "+parent.tracktitle[y], 10, y0 + h - 8);


        }
        // Restores 10-point bold, so methods that draw text after this one without setting a font
        // get the smaller size.
        g2.setFont(new Font("Arial", Font.BOLD,10));
    }


    /**
     * Picks an icon per track and draws it near the panel's top-left; the drum check runs after
     * the audio check, so bdrums 1 gives the drum icon whatever the type.
     */
    public void drawTrackIcon(Graphics2D g2)
    {
        for (int y = 0; y <= parent.max_channels; y++)
        {
			BufferedImage bi2 = null;
	    	String icon = "graphics/new_track_midi.gif";

        	if (parent.tracktype[y].equals("AUDIO"))
        	{
	    		icon = "graphics/new_track_audio.gif";
        	}
        	if (parent.bdrums[y] == 1)
        	{
	    		icon = "graphics/new_track_midi_drum.gif";
        	}

			// Load the image
			try {
				// Image is read from the class path again on every call for every track; any
				// failure is swallowed and leaves bi2 null.
				bi2 = ImageIO.read(ClassLoader.getSystemResource(icon));
			} catch (Throwable t) {
			}

			// Drawn at Yrow1-2, 3 pixels below the track top, and at panelxpos+17.
			g2.drawImage(bi2,panelxpos+17, (int)(Yrow1-2 + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset),null);
		}
    }

    /**
     * Clear-track button CT on row Yrow5 in the left column at panelxpos+15, for tracks with isize
     * above 0; orange while bctrack is 1.
     */
    public void drawClearTrackButton(Graphics2D g2)
    {
        for (int y = 0; y <= parent.max_channels; y++)
        {
            if (parent.isize[y] > 0)
			{
		        g2.setStroke(new BasicStroke(border));
		        g2.setColor(parent.panelcolor);

            	pointer = new Rectangle2D.Double(panelxpos+15, Yrow5 + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset,buttonWidth,buttonHeight);

				if (parent.bctrack[y] == 1)
				{
					g2.setColor(Color.ORANGE);
				}
				else
				{
					g2.setColor(parent.panelcolor);
				}

	            g2.fill(pointer);
	            g2.setColor(Color.BLACK);

	            g2.draw(pointer);

				g2.drawString("CT", panelxpos+18, (Yrow5+ 10 + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset));
            }
        }
    }

    /**
     * Clear counterpart on row Yrow6 reading batrack, labelled CA.
     */
    public void drawClearNodesButton(Graphics2D g2)
    {
        for (int y = 0; y <= parent.max_channels; y++)
        {
			if (parent.isize[y] > 0)
			{
		        g2.setStroke(new BasicStroke(border));
		        g2.setColor(parent.panelcolor);

            	pointer = new Rectangle2D.Double(panelxpos+15, Yrow6 + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset,buttonWidth,buttonHeight);

				if (parent.batrack[y] == 1)
				{
					g2.setColor(Color.ORANGE);
				}
				else
				{
					g2.setColor(parent.panelcolor);
				}

	            g2.fill(pointer);
	            g2.setColor(Color.BLACK);

	            g2.draw(pointer);

				g2.drawString("CA", panelxpos+18, (Yrow6+ 10 + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY- parent.y_clip_offset));
            }
        }
    }

    /**
     * 5 by 8 status marker on row Yrow4 at the same x as the size marker one row above; green when
     * isRunning is 1, red for any other value.
     */
    public void drawisRunningIndicator(Graphics2D g2)
    {
        for (int y = 0; y <= parent.max_channels; y++)
        {
            if (parent.isize[y] > 0)
			{
		        g2.setStroke(new BasicStroke(border));
		        g2.setColor(parent.panelcolor);

            	pointer = new Rectangle2D.Double(panelxpos+20, Yrow4 + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset,5,buttonHeight-5);

				if (parent.isRunning[y] == 1)
				{
					g2.setColor(Color.GREEN);
				}
				else
				{
					g2.setColor(Color.RED);
				}

	            g2.fill(pointer);
	            g2.setColor(Color.BLACK);
	            g2.draw(pointer);
            }
        }
    }

    /**
     * Boost marker for audio tracks with isize above 0: boost 1 draws red with x1, 2 green with
     * x2, 4 blue with x4.
     */
    public void drawBoostButton(Graphics2D g2)
    {
        for (int y = 0; y <= parent.max_channels; y++)
        {
            if (parent.isize[y] > 0 && parent.tracktype[y].equals("AUDIO"))
			{
		        g2.setStroke(new BasicStroke(border));
		        g2.setColor(parent.panelcolor);

            	pointer = new Rectangle2D.Double(panelxpos+60, Yrow4 + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset,5,buttonHeight-5);

    			// For any other boost value str stays empty and the fill keeps the panel colour
    			// set above, so the marker shows with no label.
    			String str = "";
				if (parent.boost[y] == 1)
				{
					g2.setColor(Color.RED);
	    			str = "x1";
				}
				if (parent.boost[y] == 2)
				{
					g2.setColor(Color.GREEN);
	    			str = "x2";
				}

				if (parent.boost[y] == 4)
				{
					g2.setColor(Color.BLUE);
	    			str = "x4";
				}

	            g2.fill(pointer);
	            g2.setColor(Color.BLACK);

				g2.draw(pointer);

				// Label sits at panelxpos+42, left of the marker at +60, with its baseline 8 below
				// the row top.
				g2.drawString(str, panelxpos+42, (Yrow4+8+ parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY- parent.y_clip_offset));
            }
        }
    }



    /**
     * Master meter reads the last slot, max_tracks-1, of the level arrays and uses a fixed frame
     * 40 high whose top is 100 pixels above the area bottom, so scrolling does not move it.
     */
    public void drawMasterLevelIndicator(Graphics2D g2)
    {
        g2.setColor(Color.BLACK);
        g2.setStroke(new BasicStroke(1.0f));
        g2.setColor(Color.CYAN);

        int y0 = parent.clipTHeight - 100;
        int h = 40;


        // Same arithmetic as the per-track meter with the scale fixed at 1, so a level L rises
        // L*120 pixels from y0+40.
        pointer = new Rectangle2D.Double(javaMain.clipTWidth-20, y0+h-parent.level[0][parent.max_tracks-1]*120,7,parent.level[0][parent.max_tracks-1]*120);
        g2.fill(pointer);
        pointer = new Rectangle2D.Double(javaMain.clipTWidth-20+7, (y0+h-parent.level[1][parent.max_tracks-1]*120),7,parent.level[1][parent.max_tracks-1]*120);
        g2.fill(pointer);

        g2.setColor(Color.RED);
        pointer = new Rectangle2D.Double(javaMain.clipTWidth-20, (y0+h-4-parent.level[0][parent.max_tracks-1]*120),7,2);
        g2.fill(pointer);
        pointer = new Rectangle2D.Double(javaMain.clipTWidth-20+7, (y0+h-4-parent.level[1][parent.max_tracks-1]*120),7,2);
        g2.fill(pointer);

        g2.setColor(Color.BLACK);
        pointer = new Rectangle2D.Double(javaMain.clipTWidth-20, y0,7,h-2);
        g2.draw(pointer);
        pointer = new Rectangle2D.Double(javaMain.clipTWidth-20+7, y0,7,h-2);
        g2.draw(pointer);

    }

    public void drawMasterVolumeButton(Graphics2D g2)
    {

            // Master volume slider 80 pixels above the area bottom, inside the band
            // drawMasterPanel fills from clipTHeight-100; it reads svolume at max_tracks-1, is 11
            // pixels tall and has a 65-wide outline.
            pointer = new Rectangle2D.Double(panelxpos+40, parent.clipTHeight-80,parent.svolume[parent.max_tracks-1]/2,buttonHeight-2);

            g2.setColor(Color.BLACK);
            g2.setStroke(new BasicStroke(1.0f));
            g2.setColor(Color.CYAN);
            g2.fill(pointer);
            g2.setColor(Color.RED);
            pointer = new Rectangle2D.Double(panelxpos+40 + parent.svolume[parent.max_tracks-1]/2, parent.clipTHeight-80,2,buttonHeight-2);
            g2.fill(pointer);

			g2.drawImage(bi1,panelxpos+40 + parent.svolume[parent.max_tracks-1]/2-6, parent.clipTHeight-80+9,null);

            g2.setColor(Color.BLACK);
            g2.setStroke(new BasicStroke(border));

            pointer = new Rectangle2D.Double(panelxpos+40, parent.clipTHeight-80,65,buttonHeight-2);
            g2.draw(pointer);

			g2.setFont(new Font("Arial",Font.BOLD,10));

			// Value is drawn at panelxpos+66 with its baseline 9 below the bar top.
			g2.drawString(String.valueOf(parent.svolume[parent.max_tracks-1]), panelxpos+66, parent.clipTHeight-71);

    }


    /**
     * Paints each track's panel background, its framed sections and a coloured stripe on the left
     * edge; call it before the per-track controls so they land on top.
     */
    public void drawPanels(Graphics2D g2)
    {
    	RoundRectangle2D roundedRectangle = null;

    	g2.setStroke(new BasicStroke(border));

        for (int y = 0; y <= parent.max_channels; y++)
        {
            // Only the track whose index equals parent.b_channel_selected gets bpanelcolor; all
            // others are gray.
            if (y == parent.b_channel_selected)
	            g2.setColor(parent.bpanelcolor);
            else
	            g2.setColor(Color.GRAY);

            // Background spans the scaled track height trackprops[y][2]*clip_scaleY and
            // panelWidth-2 in width; corner arcs of 0 make it a plain rectangle.
            roundedRectangle = new RoundRectangle2D.Float(panelxpos, (int)(parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset), parent.panelWidth-2,parent.trackprops[y][2] * parent.clip_scaleY, 0, 0);
       		g2.fill(roundedRectangle);
            g2.setStroke(new BasicStroke(2f));
            g2.setColor(new Color(90,90,90));
            g2.draw(roundedRectangle);


            // Section frames follow isize: 0 draws a 36*scale frame, above 0 a 96*scale frame, and
            // above 1 adds a 40*scale frame starting 102 pixels below the top, an offset that is
            // not scaled.
            roundedRectangle = new RoundRectangle2D.Float(panelxpos+12, (int)(parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset)+2, parent.panelWidth-34,36 * parent.clip_scaleY, 0, 0);
            g2.setColor(Color.BLACK);

			if (parent.isize[y] == 0)
	            g2.draw(roundedRectangle);

            roundedRectangle = new RoundRectangle2D.Float(panelxpos+12, (int)(parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset)+2, parent.panelWidth-34,96 * parent.clip_scaleY, 0, 0);
            g2.setColor(Color.BLACK);
            if (parent.isize[y] > 0)
	            g2.draw(roundedRectangle);

            roundedRectangle = new RoundRectangle2D.Float(panelxpos+12, (int)(parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset)+102, parent.panelWidth-34,40 * parent.clip_scaleY, 0, 0);
            g2.setColor(Color.BLACK);
            if (parent.isize[y] > 1)
	            g2.draw(roundedRectangle);

            int y0 = (int)(parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset);
            int h = (int)(parent.trackprops[y][2] *  parent.clip_scaleY);
            g2.setColor(Color.BLACK);
            g2.setStroke(new BasicStroke(3f));
			// Three-pixel black line down the panel's left edge, from the top to 2 pixels short of
			// the bottom.
			g2.drawLine(panelxpos, y0, panelxpos, y0+h-2);

			pointer = new Rectangle2D.Double(panelxpos-1, y0,9,parent.clip_scaleY * parent.trackprops[y][2] - 2);

			// A new colorData is built for each track and its R, G and B arrays are indexed by
			// track number, so each needs at least max_channels+1 entries.
			colorData cd = new colorData();
	        g2.setStroke(new BasicStroke(1.0f));
			g2.setColor(new Color(cd.R[y],cd.G[y],cd.B[y]));
            g2.fill(pointer);
            g2.setColor(Color.BLACK);
            g2.draw(pointer);

		}
    }

    /**
     * Fills a gray band 40 pixels tall, starting 100 pixels above the area bottom across the panel
     * width, as the backdrop for the master meter and slider.
     */
    public void drawMasterPanel(Graphics2D g2)
    {
   		RoundRectangle2D roundedRectangle = null;

        int y0 = parent.clipTHeight - 100;
        int h = 40;

            g2.setColor(Color.GRAY);

            g2.setStroke(new BasicStroke(2f));

            roundedRectangle = new RoundRectangle2D.Float(panelxpos, y0, parent.panelWidth-2,h, 0, 0);
       		g2.fill(roundedRectangle);

            g2.setStroke(new BasicStroke(2f));
            g2.setColor(new Color(90,90,90));
            g2.draw(roundedRectangle);
    }

    /**
     * Output channel button for MIDI tracks with isize above 0: box at panelxpos+165 on row Yrow4,
     * channel number inside at +172 and the letter M just right of the box at +188.
     */
    public void drawOutputChannelMButton(Graphics2D g2)
    {
        for (int y = 0; y <= parent.max_channels; y++)
        {
        	if (parent.isize[y] > 0 && parent.tracktype[y].equals("MIDI"))
        	{
	            // Yellow marks a track whose output channel differs from its own index y. The number
	            // drawn comes from parent.outputChannelM.
	            if (parent.outputChannelM[y] != y)
					g2.setColor(Color.YELLOW);
				else
					g2.setColor(parent.panelcolor);


	            g2.setStroke(new BasicStroke(border));

	            pointer = new Rectangle2D.Double(panelxpos+165, Yrow4 + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset,buttonWidth,buttonHeight);
	            g2.fill(pointer);
	            g2.setColor(Color.BLACK);
	            g2.draw(pointer);

				String str = "M";
				g2.drawString(str, panelxpos+188, (Yrow4+ 10 + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset));
				g2.drawString(String.valueOf(parent.outputChannelM[y]), panelxpos+172, (Yrow4+10 + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset));
	        }
        }
    }

    /**
     * Same as the M button for outputChannelA, 38 pixels further right at +203 with the number at
     * +211 and A at +227; yellow when outputChannelA[y] differs from y.
     */
    public void drawOutputChannelAButton(Graphics2D g2)
    {
        for (int y = 0; y <= parent.max_channels; y++)
        {
        	if (parent.isize[y] > 0 && parent.tracktype[y].equals("MIDI"))
        	{
	        	if (parent.outputChannelA[y] != y)
					g2.setColor(Color.YELLOW);
				else
					g2.setColor(parent.panelcolor);


	            g2.setStroke(new BasicStroke(border));

	            pointer = new Rectangle2D.Double(panelxpos+203, Yrow4 + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset,buttonWidth,buttonHeight);
	            g2.fill(pointer);
	            g2.setColor(Color.BLACK);
	            g2.draw(pointer);

				String str = "A";
				g2.drawString(str, panelxpos+227, (Yrow4+ 10 + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset));
				g2.drawString(String.valueOf(parent.outputChannelA[y]), panelxpos+211, (Yrow4+10 + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset));
	        }
        }
    }

    /**
     * For audio tracks with isize above 0: label In 1 at +97, left of a box at +120 holding
     * inputChannel[y][0]; the yellow fill is decided by outputChannelA[y] against y, not by the
     * value shown.
     */
    public void drawInputChannel1Button(Graphics2D g2)
    {
        for (int y = 0; y <= parent.max_channels; y++)
        {
        	if (parent.isize[y] > 0 && parent.tracktype[y].equals("AUDIO"))
        	{
	        	if (parent.outputChannelA[y] != y)
					g2.setColor(Color.YELLOW);
				else
					g2.setColor(parent.panelcolor);


	            g2.setStroke(new BasicStroke(border));

	            pointer = new Rectangle2D.Double(panelxpos+120, Yrow4 + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset,buttonWidth,buttonHeight);
	            g2.fill(pointer);
	            g2.setColor(Color.BLACK);
	            g2.draw(pointer);

				String str = "In 1";
				g2.drawString(str, panelxpos+97, (Yrow4+ 10 + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset));
				g2.drawString(String.valueOf(parent.inputChannel[y][0]), panelxpos+126, (Yrow4+10 + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset));
	        }
        }
    }

    /**
     * Second input: box at +170 with label In 2 at +147, showing inputChannel[y][1] and coloured
     * by the same outputChannelA test.
     */
    public void drawInputChannel2Button(Graphics2D g2)
    {
        for (int y = 0; y <= parent.max_channels; y++)
        {
        	if (parent.isize[y] > 0 && parent.tracktype[y].equals("AUDIO"))
        	{
	        	if (parent.outputChannelA[y] != y)
					g2.setColor(Color.YELLOW);
				else
					g2.setColor(parent.panelcolor);


	            g2.setStroke(new BasicStroke(border));

	            pointer = new Rectangle2D.Double(panelxpos+170, Yrow4 + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset,buttonWidth,buttonHeight);
	            g2.fill(pointer);
	            g2.setColor(Color.BLACK);
	            g2.draw(pointer);

				String str = "In 2";
				g2.drawString(str, panelxpos+147, (Yrow4+ 10 + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset));
				g2.drawString(String.valueOf(parent.inputChannel[y][1]), panelxpos+176, (Yrow4+10 + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY- parent.y_clip_offset));
	        }
        }
    }


    /**
     * The controls from here on appear only for MIDI tracks with isize above 1, on rows Yrow7 and
     * Yrow8 inside the third section frame drawn by drawPanels.
     */
    public void drawInsertButton(Graphics2D g2)
    {
        for (int y = 0; y <= parent.max_channels; y++)
        {
			if (parent.tracktype[y].equals("MIDI") && parent.isize[y] > 1)
			{

				pointer = new Rectangle2D.Double(panelxpos+15, Yrow7 + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset,20,buttonHeight);

				g2.setColor(Color.BLACK);
				g2.setStroke(new BasicStroke(1.0f));
				// Orange while binsert is 1, panel colour otherwise; labelled P.
				if (parent.binsert[y] == 1)
				{
					g2.setColor(Color.ORANGE);
				}
				else
				{
					g2.setColor(parent.panelcolor);
				}

				g2.fill(pointer);
				g2.setColor(Color.BLACK);
				g2.setStroke(new BasicStroke(border));
				g2.draw(pointer);
				g2.drawString("P", panelxpos+22, (Yrow7+ 10 + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset));

			}

		}
    }

    /**
     * Shows instrument[binstrument[y]] in a green 60-wide box; binstrument[y] must be a valid
     * index into instrument.
     */
    public void drawInstrumentButton(Graphics2D g2)
    {
        for (int y = 0; y <= parent.max_channels; y++)
        {
			if (parent.tracktype[y].equals("MIDI") && parent.isize[y] > 1)
			{

				pointer = new Rectangle2D.Double(panelxpos+40, Yrow7 + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset,60,buttonHeight);

				g2.setColor(Color.BLACK);
				g2.setStroke(new BasicStroke(1.0f));
				g2.setColor(Color.GREEN);
				g2.fill(pointer);

				g2.setColor(Color.BLACK);
				g2.setStroke(new BasicStroke(border));
				g2.draw(pointer);

				String str = parent.instrument[parent.binstrument[y]];
				g2.drawString(str, panelxpos+44, (Yrow7+10 + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY- parent.y_clip_offset));

			}
		}
    }

    public void drawIndexButton(Graphics2D g2)
    {
        for (int y = 0; y <= parent.max_channels; y++)
        {
			if (parent.tracktype[y].equals("MIDI") && parent.isize[y] > 1)
			{

				pointer = new Rectangle2D.Double(panelxpos+40, Yrow8 + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset,60,buttonHeight);

				g2.setColor(Color.BLACK);
				g2.setStroke(new BasicStroke(1.0f));
				g2.setColor(Color.GREEN);
				g2.fill(pointer);

				g2.setColor(Color.BLACK);
				g2.setStroke(new BasicStroke(border));
				g2.draw(pointer);

				// Two-level lookup index[binstrument[y]][bindex[y]], so bindex is read within the
				// chosen instrument's list; either value out of range throws
				// ArrayIndexOutOfBoundsException.
				String str = parent.index[parent.binstrument[y]][parent.bindex[y]];
				g2.drawString(str, panelxpos+44, (Yrow8+10 + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY- parent.y_clip_offset));
			}
		}
    }



    /**
     * Root selector box at panelxpos+110, 30 wide, showing root[broot[y]].
     */
    public void drawRootButton(Graphics2D g2)
    {
        for (int y = 0; y <= parent.max_channels; y++)
        {

			if (parent.tracktype[y].equals("MIDI") && parent.isize[y] > 1)
			{

				pointer = new Rectangle2D.Double(panelxpos+110, Yrow7 + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset,30,buttonHeight);

				g2.setColor(Color.BLACK);
				g2.setStroke(new BasicStroke(1.0f));
				g2.setColor(Color.GREEN);
				g2.fill(pointer);

				g2.setColor(Color.BLACK);
				g2.setStroke(new BasicStroke(border));
				g2.draw(pointer);

				// Indicator image moves 2 pixels per root step from panelxpos+104, so broot 3 puts
				// it at +110, the box's left edge; its top lands at Yrow7+11, 2 pixels above the
				// box bottom.
				g2.drawImage(bi1,panelxpos+104+2*parent.broot[y], (int)(Yrow7-2 + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset+13),null);

				String str = parent.root[parent.broot[y]];
				g2.drawString(str, panelxpos+114, (Yrow7+10 + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY- parent.y_clip_offset));

			}
		}
    }


    /**
     * QT toggle on row Yrow8 in the left column at panelxpos+15, orange while qonrecord is 1.
     */
    public void drawQonRecordButton(Graphics2D g2)
    {
        for (int y = 0; y <= parent.max_channels; y++)
        {

    		if (parent.tracktype[y].equals("MIDI") && parent.isize[y] > 1)
            {

		        g2.setStroke(new BasicStroke(border));

            	pointer = new Rectangle2D.Double(panelxpos+15, Yrow8 + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset,20,buttonHeight);

				if (parent.qonrecord[y] == 1)
				{
					g2.setColor(Color.ORANGE);
				}
				else
				{
					g2.setColor(parent.panelcolor);
				}

	            g2.fill(pointer);
	            g2.setColor(Color.BLACK);

	            g2.draw(pointer);

				if (parent.qonrecord[y] == 1)
				{
					g2.setColor(Color.BLACK);
				}
				else
				{
					g2.setColor(Color.BLACK);
				}

				g2.drawString("QT", panelxpos+18, (Yrow8+ 10 + parent.rulerHeight + parent.trackprops[y][0] * parent.clip_scaleY - parent.y_clip_offset));
            }
        }
    }

}
