/*
 * Builds the main window's top strip: transport and track-editing buttons whose listeners change
 * state held on the javaMain parent, plus readout text fields and custom-painted controls. Most
 * button handlers call parent methods and then raise parent.reset_clip and reset_midi. The copy,
 * delete and new-track handlers also call writeundo.writeAction with a name built from
 * parent.undofile, undocounter and ".txt". paintComponent copies parent values into the readouts
 * and draws labels, volume and tempo-factor arrows and two status squares at fixed pixel
 * positions. MyMouseListener tests each press against rectangles at those same positions, so the
 * painted layout and the hit boxes must change together.
 */
package com.lanrovik.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.math.BigDecimal;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

public class toolBar extends JPanel
{	
	/**
	 * Owner whose fields the listeners write and paintComponent reads; the constructor also takes
	 * the bar's colour and the button sizes tbbwidth and tbbheight from it.
	 */
	private javaMain parent = null;
	
	public JButton scaleUpButton;
	public JButton scaleDownButton;
	public JButton quantisizeButton;
	public JButton followButton;
	public JButton saveButton;
	public JButton openButton;
	public JButton deleteButton;
	public JButton newtrackButton;
	public JButton copytrackButton;
	public JButton panelsButton;
	public JButton automationButton;
	public JButton quantisizeonoffButton;
	public JButton newButton;
	public JButton metronomeButton;
	public JButton importButton;
	public JButton exportButton;
	public JButton mixerButton;
	public JButton undoButton;
	public JButton redoButton;
	public JButton copyclipButton;
	public JButton pianoButton;
	public JButton trackButton;
	
	public JButton scoreButton = null;
	public JButton playButton;
	public JButton stopButton;
	public JButton recordButton;
	public JButton FFButton;
	public JButton FBButton;
	public JButton homeButton = null;
	
	public JTextField trackerPos;
	public JTextField framePos;
	public JTextField factor;
	public JTextField tempoInBPM;
	public JTextField memory;
	public JTextField counter;
	public JTextField buffersize;
	public JTextField samplesize;
	public JTextField audiotype = null;

	/**
	 * record1 is the idle record icon; record2 is shown only when the record handler finds
	 * parent.isRecording true after starting.
	 */
	public ImageIcon record1;
  public ImageIcon record2;
  
  /**
   * Scratch rectangle that painting and the mouse listener both overwrite before each use; it
   * holds no lasting state between calls.
   */
  private Rectangle2D pointer = null;
  public  JFileChooser chooser;
  
  private RoundRectangle2D rpointer = null;
  private boolean pianobuttonpressed = false;
  private boolean trackbuttonpressed = false;
	private boolean quantisizebuttonpressed = false;
	/**
	 * The public pressed flags mirror the look of toggle buttons: pressed means setOpaque(false),
	 * released means setOpaque(true).
	 */
	public boolean followbuttonpressed = false;
	public boolean metronomebuttonpressed = false;
  public boolean automationbuttonpressed = false;
		
	public toolBar(final javaMain parent) 
	{
		this.parent=parent;
		
		setBackground(parent.bpanelcolor);
		setLayout(new FlowLayout(FlowLayout.LEFT));
  	// Maximum and preferred size both come from the javaMain toolbar constants, and paintComponent
  	// sizes its rounded frame from the same two numbers.
  	setMaximumSize(new Dimension(javaMain.toolBarTWidth,javaMain.toolBarTHeight));
  	chooser = new JFileChooser();
		
		// Needed because the volume and factor arrows and the step and cp squares are only
		// painted, not Swing components, so clicks on them reach only this listener.
		addMouseListener(new MyMouseListener());
		
		setPreferredSize(new Dimension(javaMain.toolBarTWidth,javaMain.toolBarTHeight));

		// One 1-pixel black border object is shared by every button below.
		Border thickBorder = new LineBorder(Color.BLACK, 1);  

		record1 = new ImageIcon(ClassLoader.getSystemResource("graphics/record1.png"));    
    record2 = new ImageIcon(ClassLoader.getSystemResource("graphics/record2.png"));   
  	
  	// Play handler: it toggles transport through parent.changeTransportStatus, the same call stop
  	// and forward make, and puts the record icon back to idle.
  	ActionListener act = new ActionListener() 
	  {
		 	public void actionPerformed(ActionEvent e) 
			{ 
       	parent.changeTransportStatus();
       	recordButton.setIcon(record1);
  		}
		};  
	  
  	// Readouts share one style, black with green Arial 12. paintComponent refreshes factor,
  	// framePos, memory, buffersize and audiotype on every paint; the rest are set elsewhere or not
  	// at all.
  	trackerPos = new JTextField();
  	trackerPos.setBackground(Color.BLACK);
  	trackerPos.setForeground(Color.GREEN);
  	trackerPos.setPreferredSize( new Dimension(60, 20));
  	trackerPos.setFont(new java.awt.Font("Arial", Font.PLAIN, 12));
  	 
  	framePos = new JTextField();
  	framePos.setBackground(Color.BLACK);
  	framePos.setForeground(Color.GREEN);
  	framePos.setPreferredSize( new Dimension(70, 20));
  	framePos.setFont(new java.awt.Font("Arial", Font.PLAIN, 12));
  	
  	factor = new JTextField();
  	factor.setBackground(Color.BLACK);
  	factor.setForeground(Color.GREEN);
  	factor.setPreferredSize( new Dimension(40, 20));
  	factor.setFont(new java.awt.Font("Arial", Font.PLAIN, 12));
  	
  	tempoInBPM = new JTextField();
  	tempoInBPM.setBackground(Color.BLACK);
  	tempoInBPM.setForeground(Color.GREEN);
  	tempoInBPM.setPreferredSize( new Dimension(40, 20));
  	tempoInBPM.setFont(new java.awt.Font("Arial", Font.PLAIN, 12));

  	memory = new JTextField();
  	memory.setBackground(Color.BLACK);
  	memory.setForeground(Color.GREEN);
  	memory.setPreferredSize( new Dimension(40, 20));
  	memory.setFont(new java.awt.Font("Arial", Font.PLAIN, 12));

  	counter = new JTextField();
  	counter.setBackground(Color.BLACK);
  	counter.setForeground(Color.GREEN);
  	counter.setPreferredSize( new Dimension(40, 20));
  	counter.setFont(new java.awt.Font("Arial", Font.PLAIN, 12));
  	
  	buffersize = new JTextField();
  	buffersize.setBackground(Color.BLACK);
  	buffersize.setForeground(Color.GREEN);
  	buffersize.setPreferredSize( new Dimension(40, 20));
  	buffersize.setFont(new java.awt.Font("Arial", Font.PLAIN, 12));
  	
  	samplesize = new JTextField();
  	samplesize.setBackground(Color.BLACK);
  	samplesize.setForeground(Color.GREEN);
  	samplesize.setPreferredSize( new Dimension(40, 20));
  	samplesize.setFont(new java.awt.Font("Arial", Font.PLAIN, 12));
  	
  	audiotype = new JTextField();
  	audiotype.setBackground(Color.BLACK);
  	audiotype.setForeground(Color.GREEN);
  	audiotype.setPreferredSize( new Dimension(40, 20));
  	audiotype.setFont(new java.awt.Font("Arial", Font.PLAIN, 12));
  	
		ImageIcon play = new ImageIcon(ClassLoader.getSystemResource("graphics/play.png"));
	
		playButton = new JButton(play);
  	playButton.addActionListener(act);
  	playButton.setToolTipText("play");
  	playButton.setBorder(thickBorder);  		
  	playButton.setPreferredSize( new Dimension(parent.tbbwidth,parent.tbbheight));

  	// Home handler: it moves the parent to its home position, clears the record icon and raises
  	// both reset flags.
  	ActionListener act1 = new ActionListener() 
	  {
		 	public void actionPerformed(ActionEvent e) 
			{ 
       	parent.setHome();
       	recordButton.setIcon(record1);
       	
       	parent.reset_clip=true;
			  parent.reset_midi=true;
  		}
		};  
		
		ImageIcon home = new ImageIcon(ClassLoader.getSystemResource("graphics/home.png"));

		homeButton = new JButton(home);
  	homeButton.addActionListener(act1);
  	homeButton.setToolTipText("home");
  	homeButton.setBorder(thickBorder);  		
  	homeButton.setPreferredSize( new Dimension(parent.tbbwidth,parent.tbbheight));

		ActionListener act2 = new ActionListener() 
	  {
		 	public void actionPerformed(ActionEvent e) 
			{ 
       	parent.changeTransportStatus();
       	recordButton.setIcon(record1);
       	
       	parent.reset_clip=true;
			  parent.reset_midi=true;
  		}
		};  
		
		ImageIcon stop = new ImageIcon(ClassLoader.getSystemResource("graphics/stop.png"));

		stopButton = new JButton(stop);
  	stopButton.addActionListener(act2);
  	stopButton.setToolTipText("stop");
  	stopButton.setBorder(thickBorder);  		
  	stopButton.setPreferredSize( new Dimension(parent.tbbwidth,parent.tbbheight));
  	
  	// Forward handler: it makes the same transport toggle as stop but leaves the record icon
  	// unchanged.
  	ActionListener act3 = new ActionListener() 
	  {
		 	public void actionPerformed(ActionEvent e) 
			{ 
        parent.changeTransportStatus();
        
       	parent.reset_clip=true;
			  parent.reset_midi=true;
  		}
		};  
		
		ImageIcon FF = new ImageIcon(ClassLoader.getSystemResource("graphics/FF.png"));

 	 	FFButton = new JButton(FF);
  	FFButton.addActionListener(act3);
  	FFButton.setToolTipText("forward");
  	FFButton.setBorder(thickBorder);  		
  	FFButton.setPreferredSize( new Dimension(parent.tbbwidth,parent.tbbheight));
  	
  	// Record handler does nothing unless parent.isRecordingArmed. When armed it sets playback
  	// flags, reloads MIDI and volumes, then either starts MIDI for punch-in or calls setRecord.
  	// The icon is chosen afterwards from parent.isRecording.
  	ActionListener act4 = new ActionListener() 
	  {
		 	public void actionPerformed(ActionEvent e) 
			{ 
        if (parent.isRecordingArmed)
        {
       		parent.reset_clip=true;
			    parent.reset_midi=true;
			    
			    parent.loop = false;
			    parent.start = true;
	  	  	parent.pause = false; 
	    
          // Reload and volume refresh come before starting, so playback or recording begins with
          // current data.
          parent.midiengine.loadMIDI(null,0);
          parent.midiengine.setAllVolumes();

          if (parent.punchinIsArmed)
          {
			      parent.midiengine.startMIDI();
          }
          else
          {
            parent.setRecord();	
          }
 			    
	  	    if (parent.isRecording == false)
            recordButton.setIcon(record1);
          else
            recordButton.setIcon(record2);
  		  }
  		}
		};  

  	recordButton = new JButton(record1);
  	recordButton.addActionListener(act4);
  	recordButton.setToolTipText("record");
  	recordButton.setBorder(thickBorder);  		
  	recordButton.setPreferredSize( new Dimension(parent.tbbwidth,parent.tbbheight));

		// The same limit as new track: copying is allowed only while max_channels+1 <
		// max_tracks-1. For example, with max_tracks 10 this stops once max_channels reaches 8.
		ActionListener act25 = new ActionListener() 
	  {
		 	public void actionPerformed(ActionEvent e) 
			{ 
			  //write to undo
        if ((parent.max_channels+1) >= parent.max_tracks - 1)
        {
          parent.warning(parent.frame,"Max channels ("+(parent.max_tracks-1)+") reached!");
        }
        else
        {
          // Copies the currently selected channel, then resets every clip so the copy is picked
          // up.
          parent.utilityprocs.copyTrack(parent.channel_selected,true);
          parent.utilityprocs.resetAllClips();
          
		      parent.reset_clip=true;
		      parent.reset_midi=true;
        }
        
        // This runs after either branch, so an undo entry is written even when the limit blocks
        // the copy.
        parent.writeundo.writeAction(parent.undofile+parent.undocounter+".txt");
  		}
		};  

  	ImageIcon copytrack = new ImageIcon(ClassLoader.getSystemResource("graphics/copy.gif"));
	
		copytrackButton = new JButton(copytrack);
		copytrackButton.addActionListener(act25);
		copytrackButton.setToolTipText("copy track");
		copytrackButton.setBorder(thickBorder);  		
		copytrackButton.setPreferredSize( new Dimension(parent.tbbwidth,parent.tbbheight));

		// Delete handler: it removes parent.channel_selected with no count check, raises both
		// reset flags and writes an undo entry.
		ActionListener act11 = new ActionListener() 
	  {
		 	public void actionPerformed(ActionEvent e) 
			{
			  //write to undo
        parent.utilityprocs.deleteTrack(parent.channel_selected,true);

		    parent.reset_clip=true;
			  parent.reset_midi=true;
  			  
        parent.writeundo.writeAction(parent.undofile+parent.undocounter+".txt");
			}
		};  

		ImageIcon delete = new ImageIcon(ClassLoader.getSystemResource("graphics/delete.gif"));
	
		deleteButton = new JButton(delete);
		deleteButton.addActionListener(act11);
		deleteButton.setToolTipText("delete track");
		deleteButton.setBorder(thickBorder);  		
		deleteButton.setPreferredSize( new Dimension(parent.tbbwidth,parent.tbbheight));
		
		// With max_tracks 10, max_channels can grow to at most 8, so tracktype[max_channels]
		// stays within range.
		ActionListener act24 = new ActionListener() 
	  {
		 	public void actionPerformed(ActionEvent e) 
			{
			  //write to undo
        if ((parent.max_channels+1) >= parent.max_tracks - 1)
        {
          parent.warning(parent.frame,"Max channels ("+(parent.max_tracks-1)+") reached!");
        }
        else
        {
          // The counter is raised first, so the new track's index is the new max_channels. Its
          // type is set to "MIDI" before loadChannel reads that slot.
          parent.max_channels++;
          parent.tracktype[parent.max_channels]="MIDI";
          parent.utilityprocs.loadChannel(parent.max_channels);

          parent.reset_clip=true;
		      parent.reset_midi=true;
        }
        parent.writeundo.writeAction(parent.undofile+parent.undocounter+".txt");
			}
		};  

		ImageIcon newtrack = new ImageIcon(ClassLoader.getSystemResource("graphics/new_track.gif"));
	
		newtrackButton = new JButton(newtrack);
		newtrackButton.addActionListener(act24);
		newtrackButton.setToolTipText("new track");
		newtrackButton.setBorder(thickBorder);  		
		newtrackButton.setPreferredSize( new Dimension(parent.tbbwidth,parent.tbbheight));
		
		// Each click steps currautomationtype through the cycle -1, 0, 1 and back to -1. Any other
		// value matches no branch and leaves the state and the flag unchanged.
		ActionListener act27 = new ActionListener() 
	  {
		 	public void actionPerformed(ActionEvent e) 
			{ 
		    if (parent.currautomationtype == 1)
        {
          automationbuttonpressed=false;	
          parent.automation = false;
        	parent.currautomationtype=-1;
        	// Turning automation off sets every track's svolume, all max_tracks entries, back to
        	// 100.
        	for (int y=0;y<parent.max_tracks; y++)
          {
            parent.svolume[y]=100;
          }
        }
        else if (parent.currautomationtype == -1)
        {
          automationbuttonpressed=true;	
          parent.automation = true;
          parent.currautomationtype=0;
        }
        else if (parent.currautomationtype == 0)
        {
          automationbuttonpressed=true;	
          parent.automation = true;
          parent.currautomationtype=1;
        }
		    
		    // Transparent means on; this follows the flag set just above.
		    if (automationbuttonpressed)
		      automationButton.setOpaque(false);
		    else
		      automationButton.setOpaque(true);
  	
        // Volumes are pushed again so the new automation mode takes effect at once.
        parent.midiengine.setAllVolumes();

      	parent.reset_clip=true;
				parent.reset_midi=true;
		  }
		};  

  	ImageIcon automation = new ImageIcon(ClassLoader.getSystemResource("graphics/automation.gif"));
	
		automationButton = new JButton(automation);
		automationButton.addActionListener(act27);
		automationButton.setToolTipText("automation on/off");
		automationButton.setBorder(thickBorder);  		
		automationButton.setPreferredSize( new Dimension(parent.tbbwidth,parent.tbbheight));

  	ActionListener act15 = new ActionListener() 
	  {
		 	public void actionPerformed(ActionEvent e) 
			{ 
   			// The button look follows metronomebuttonpressed, while parent.metronome is flipped
   			// separately in the same click.
   			if (metronomebuttonpressed)
   			{
   			  metronomeButton.setOpaque(true);
   				metronomebuttonpressed=false;
   			}
   			else
   			{
   			  metronomeButton.setOpaque(false);
   				metronomebuttonpressed=true;
   			}

        if (parent.metronome == false)
          parent.metronome = true;
        else
          parent.metronome = false;
  		}
		};  
		
		ImageIcon metronome = new ImageIcon(ClassLoader.getSystemResource("graphics/metronome.png"));
	
 	  metronomeButton = new JButton(metronome);
  	metronomeButton.addActionListener(act15);
  	metronomeButton.setToolTipText("metronome");
  	metronomeButton.setBorder(thickBorder);  		
  	metronomeButton.setPreferredSize( new Dimension(parent.tbbwidth,parent.tbbheight));
  	
  	ActionListener act16 = new ActionListener() 
	  {
		 	public void actionPerformed(ActionEvent e) 
			{ 
   			// Same pattern as metronome: followbuttonpressed drives the look and parent.follow is
   			// flipped on its own.
   			if (followbuttonpressed)
   			{
   			  followButton.setOpaque(true);
   				followbuttonpressed=false;
   			}
   			else
   			{
   			  followButton.setOpaque(false);
   				followbuttonpressed=true;
   			}

        if (parent.follow)
          parent.follow = false;
        else
          parent.follow = true;
  		}
		};  
		
		ImageIcon follow = new ImageIcon(ClassLoader.getSystemResource("graphics/follow.png"));
	
 	  followButton = new JButton(follow);
  	followButton.addActionListener(act16);
  	followButton.setToolTipText("follow");
  	followButton.setBorder(thickBorder);  		
  	followButton.setPreferredSize( new Dimension(parent.tbbwidth,parent.tbbheight));
  	
  	// Under the left-aligned FlowLayout, this add order is the left-to-right order on screen.
  	add(homeButton);
  	add(playButton);
  	add(stopButton);
   	add(recordButton);
   	add(FFButton);
	  
	  add(deleteButton);
	  add(newtrackButton);
	  add(copytrackButton);
	  add(automationButton);
	  add(followButton);
	  add(metronomeButton);
	    
	    // Rigid gaps place the readouts beside labels that paintComponent draws at fixed x
	    // positions, so changing any width here shifts the fields away from their labels.
	    add(Box.createRigidArea(new Dimension(50, 20)));
	    add(trackerPos);
	    add(Box.createRigidArea(new Dimension(30, 20)));
	    add(framePos);
	    add(Box.createRigidArea(new Dimension(30, 20)));
	    add(factor);
	    add(Box.createRigidArea(new Dimension(40, 20)));
	    add(memory);
	    
	    add(Box.createRigidArea(new Dimension(50, 20)));

	    add(buffersize);
	    add(Box.createRigidArea(new Dimension(20, 20)));
	    add(audiotype);
  }   

  /**
   * Paints a 5x5 square at x 1510, y 18, green while parent.buttonson is true and red otherwise,
   * with a black outline. The mouse listener toggles buttonson on this same rectangle.
   */
  public void drawControlsButton(Graphics2D g2)
  {
		pointer = new Rectangle2D.Double(755.0*2,18.0,5.0,5.0);		
		g2.setStroke(new BasicStroke(2));
		
		if (parent.buttonson)
		  g2.setColor(Color.GREEN);	
		else
		  g2.setColor(Color.RED);	
		  
		g2.fill(pointer);		  
		g2.setColor(Color.BLACK);	
		g2.draw(pointer);				
  }

  /**
   * Paints a 5x5 square at x 1480, y 18 that shows parent.step. The mouse listener's
   * second-to-last rectangle must match it.
   */
  public void drawStepButton(Graphics2D g2)
  {
		pointer = new Rectangle2D.Double(740.0*2,18.0,5.0,5.0);		
		g2.setStroke(new BasicStroke(2));
		
		if (parent.step)
		  g2.setColor(Color.GREEN);	
		else
		  g2.setColor(Color.RED);	
		  
		g2.fill(pointer);		  
		g2.setColor(Color.BLACK);	
		g2.draw(pointer);				
  }

	/**
	 * Each paint first refreshes the readouts from the parent, then draws the frame, labels,
	 * arrows and indicators.
	 */
	public void paintComponent(Graphics g) 
  {
		super.paintComponent(g);

    Graphics2D g2d = (Graphics2D) g;
    
    // The leading space pads each value away from the field's left edge.
    factor.setText(" "+String.valueOf(parent.factshow));
    framePos.setText(" "+String.valueOf(parent.frame_position));
    memory.setText(" "+String.valueOf(parent.memory));
	  buffersize.setText(" "+String.valueOf(parent.bufferSize));
	  audiotype.setText(" "+String.valueOf(parent.audiotype));
	  
    // x shifts most painted labels. The mouse hit boxes are absolute numbers that include it (334
    // = 310+24, 644 = 620+24), so changing x means changing them too.
    int x=24;
    
		RoundRectangle2D roundedRectangle = new RoundRectangle2D.Float(1, 1, 
		                                          javaMain.toolBarTWidth-2, javaMain.toolBarTHeight-2, 
		                                          5, 5);
		              
	  g2d.setColor(parent.tpanelcolor);		                                                                            
		g2d.setStroke(new BasicStroke(2));
	  g2d.fill(roundedRectangle);	  
	  g2d.setColor(new Color(40,40,40));
	  
    g2d.draw(roundedRectangle);				
    
	  g2d.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 11));	  
    g2d.setColor(Color.BLACK);	
		// "+" above "_" forms the tempo-factor up and down arrows at x 644; the pair below does
		// the same for master volume at x 334.
		g2d.drawString("+", 620+x, 17);							
		g2d.drawString("_", 620+x, 21);							

		g2d.drawString("+", 310+x, 17);							
		g2d.drawString("_", 310+x, 21);							
		BigDecimal d = new BigDecimal(parent.mvolume);
		// The volume shows with one decimal, rounded away from zero.
		g2d.drawString(String.valueOf(d.setScale(1,BigDecimal.ROUND_UP)), 320+x, 21);							
    
		g2d.drawString("Fact", 550+x, 20);										
		g2d.drawString("Pos", 345+x, 20);							
		g2d.drawString("FPos", 440+x, 20);							
		g2d.drawString("Heap", 640+x, 20);	
		g2d.drawString("MB", 710+x, 20);							
		g2d.drawString("Buffer", 735+x, 20);							
		g2d.drawString("Project : ", 900+x, 20);							
													
		g2d.setColor(Color.gray);
		
		// Gray frames drawn around the volume group, the factor group and the project name.
		pointer = new Rectangle2D.Double(280+x,5,58,25);
		g2d.draw(pointer);						
		pointer = new Rectangle2D.Double(547+x,5,85,25);
		g2d.draw(pointer);						
		pointer = new Rectangle2D.Double(895+x,5,130,25);
		g2d.draw(pointer);						

    g2d.setColor(Color.BLACK);
    
    // Text labels placed just above the two status squares, shown only while the matching flag is
    // on.
    if (parent.step)
  	  g2d.drawString("step", 1472, 13);							
    		
    if (parent.buttonson)
  	  g2d.drawString("cp", 1505, 13);							

		g2d.setFont(new java.awt.Font("Arial", java.awt.Font.BOLD, 14));					    
		g2d.drawString(parent.projectname, 945+x, 21);	    
    
    drawControlsButton(g2d);
    drawStepButton(g2d);
		
	  // Requesting another repaint from inside paint keeps the bar redrawing, which is how the
	  // readouts track parent values without separate update calls.
	  repaint();
	}
 	/**
 	 * Every press is checked against all six rectangles in turn; a press inside none of them
 	 * changes nothing.
 	 */
 	class MyMouseListener extends MouseAdapter    
  {
		public void mousePressed(MouseEvent e) 
	  {
      // Volume up adds 0.1 and clamps at 1.0; for example 0.95 would become 1.05 and is cut back
      // to 1.0. Volume down clamps the same way at 0.0.
      pointer = new Rectangle2D.Double(334,8,10,7);
      if (pointer.contains(e.getX(), e.getY()) ==  true)
      {
        parent.mvolume += 0.1f; 
        if (parent.mvolume > 1.0f)
          parent.mvolume = 1.0f;
      }
      pointer = new Rectangle2D.Double(334,21,10,7);
      if (pointer.contains(e.getX(), e.getY()) ==  true)
      {
        parent.mvolume -= 0.1f; 
        if (parent.mvolume < 0.0f)
          parent.mvolume = 0.0f;
      }  
      
      // Factor up uses a step of 0.5 at or above 1 and 0.1 below; for example 0.9 goes to about
      // 1.0, then 1.5, then 2.0.
      pointer = new Rectangle2D.Double(644,8,10,7);
      if (pointer.contains(e.getX(), e.getY()) ==  true)
      {
      	if(parent.fact >= 1)
	        parent.fact+=0.5f;
        else
	        parent.fact+=0.1f;
        
        // The display copy factshow is rounded away from zero to two decimals before the sequencer
        // tempo factor is updated.
        BigDecimal d = new BigDecimal(parent.fact);
        parent.factshow = d.setScale(2,BigDecimal.ROUND_UP);	        

        //change master tempo
        parent.seqr.setTempoFactor(parent.fact);
      }
      pointer = new Rectangle2D.Double(644,21,10,7);
      if (pointer.contains(e.getX(), e.getY()) ==  true)
      {
      	// Factor down subtracts only while above 0.1, using 0.1 at or below 1 and 0.5 above; for
      	// example 1.5 goes to 1.0 and then 0.9. At the floor, factshow and the sequencer are still
      	// rewritten with the unchanged value.
      	if (parent.fact > 0.1f)
      	{
          if (parent.fact <= 1.0f)
      		  parent.fact-=0.1f;
          else
            parent.fact-=0.5f;
	      }
        
        BigDecimal d = new BigDecimal(parent.fact);
        parent.factshow = d.setScale(2,BigDecimal.ROUND_UP);	        

        //change master tempo
        parent.seqr.setTempoFactor(parent.fact);
      }  
      // Same rectangle as drawControlsButton; a press flips parent.buttonson and raises both reset
      // flags.
      pointer = new Rectangle2D.Double(755*2,18,5,5);
      if (pointer.contains(e.getX(), e.getY()) ==  true)
      {
        if (parent.buttonson)
          parent.buttonson = false;
        else
          parent.buttonson = true;
       	parent.reset_clip=true;
        parent.reset_midi=true;
      }
      pointer = new Rectangle2D.Double(740*2,18,5,5);
      if (pointer.contains(e.getX(), e.getY()) ==  true)
      {
        if (parent.step)
          parent.step = false;
        else
          parent.step = true;
       	parent.reset_clip=true;
        parent.reset_midi=true;
      }
	  }
	  /**
	   * Only presses act; release and click are left empty.
	   */
	  public void mouseReleased(MouseEvent e)	
	  {
	  }
	  public void mouseClicked(MouseEvent e)	
	  {
	  }
	}
}
