/*
 * Builds a Swing panel that lists the plugin files found in the parent's plugin directory and
 * loads the chosen one onto the parent's selected channel. The constructor fills the list through
 * readPlugins, writes a fixed name table into the parent's plugins array, and attaches a selection
 * listener that asks whether the pick is an FX plugin. Loading, removal and channel setup are
 * passed to the parent's utilityprocs, and each handled selection sets the parent's reset_clip
 * flag.
 */
package com.lanrovik.gui;

import com.lanrovik.midi.midiInDevice;

import java.awt.Color;
import java.awt.Font;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class pluginPanel extends JPanel  {


    javaMain parent;

   
    public midiInDevice midiindevice;

    String[] plugins =
	{"","","","","","","","","","","","","",};
    int[] pluginval =
	{0,0,0,0,0,0,0,0,0,0,0,0,0};

    private MutableList pluginList;
    private JLabel ptext = null;

     private String plugin    = "";

   
    public pluginPanel (javaMain parent) {

    	    JPanel p1=new JPanel();
    	    JPanel p2=new JPanel();

           this.parent=parent;

		this.setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));

		p1.setBackground(parent.panelcolor);
		p2.setBackground(parent.panelcolor);


		// The list must exist before readPlugins runs below, since readPlugins appends straight to
		// its model and would otherwise hit a null field.
		pluginList       = new MutableList();
                pluginList.setBackground(Color.white);
		pluginList.setFixedCellHeight(15);
		pluginList.setBackground(parent.panelcolor);
		pluginList.setForeground(new Color(40,40,40));
		pluginList.setFont(new Font("Arial", Font.PLAIN, 12));

		
		readPlugins(parent.plugindirectory);

       
                // Column 0 of rows 0 to 22 gets a display name, and column 1 of rows 15 and 16 is
                // marked FX, so the parent's array needs at least 23 rows of two columns.
                parent.plugins[0][0] ="No VST";
		parent.plugins[1][0] ="Nexus";
		parent.plugins[2][0] ="AkoustikPianoVST";
		parent.plugins[3][0] ="Dimension Pro";
		parent.plugins[4][0] ="Elektrik PianoVST";
		parent.plugins[5][0] ="audioChannel";
		parent.plugins[6][0] ="Addictive Drums";
		parent.plugins[7][0] ="Chris Hein HornsVST";
		parent.plugins[8][0] ="Trilogy";
		parent.plugins[9][0] ="Nexus";
		parent.plugins[10][0] ="SampleTank2.x";
                parent.plugins[11][0] ="Philharmonik";
		parent.plugins[12][0] ="Rapture32LE";
		parent.plugins[13][0] ="StylusRMX";
		parent.plugins[14][0] ="B4 II";
		parent.plugins[15][0] ="Oxford Reverb Native";
		parent.plugins[16][0] ="Oxford Limiter Native";
                parent.plugins[17][0] ="Omnisphere";
                parent.plugins[18][0] ="Classical CollectionVST";
                parent.plugins[19][0] ="Battery 3";
                parent.plugins[20][0] ="Atmosphere";
                parent.plugins[21][0] ="Charlie";
                parent.plugins[22][0] ="Drum Core 3";
		
		parent.plugins[15][1] ="FX";
		parent.plugins[16][1] ="FX";


		pluginList.addListSelectionListener (new ListSelectionListener () {
                        public void valueChanged (ListSelectionEvent e) {
 		     
                            // Swing can report one click more than once, so a value equal to the
                            // last handled one is ignored; a cleared selection comes through
                            // String.valueOf as the text null.
                            if(plugin.equals(String.valueOf(pluginList.getSelectedValue()))) {
                                return;
                            }
                            else {
				plugin = String.valueOf(pluginList.getSelectedValue());
                            }

		       	   boolean ok	= false;
		       	   boolean fx   = false;
			   String[] choices={"Yes","No","Cancel"};
			   int optionType=JOptionPane.YES_NO_OPTION;

                           int response=JOptionPane.showOptionDialog(null,
                                "                       Is this an FX Plugin ?","",
                                optionType,JOptionPane.PLAIN_MESSAGE,null,choices,"None of your business");

			   // Only Yes (index 0) marks an FX plugin; No, Cancel and a closed dialog (-1) all
			   // take the instrument path below.
			   if(response==0) {
			    	fx=true;
			   }			   

		       	   
	// An instrument replaces everything on the channel: both FX slots and the current VST are
	// removed and the channel is reloaded before the new plugin loads.
	if(!fx) {
              parent.utilityprocs.removeFX1Plugin(parent.channel_selected);
              parent.utilityprocs.removeFX2Plugin(parent.channel_selected);
              parent.utilityprocs.removeVSTPlugin(parent.channel_selected);

              parent.utilityprocs.loadChannel(parent.channel_selected);

              parent.utilityprocs.loadVSTPlugin(String.valueOf(pluginList.getSelectedValue()),
		parent.channel_selected,true,false);
	      
	}
	else { // FX Plugin

		// The first free slot wins, FX1 before FX2; with both loaded, nr keeps its start value 0
		// and FX1 is replaced. For example, flags {true, false} give nr 1.
		String nr="0";

		if(!parent.fxpluginisloaded[parent.channel_selected][0]) {
			nr="0";
		}
		else if(!parent.fxpluginisloaded[parent.channel_selected][1]) {
			nr="1";
		}

		if(nr.equals("0")) { //FX 1

        	        parent.utilityprocs.removeFX1Plugin(parent.channel_selected);

			parent.utilityprocs.loadFX1Plugin(String.valueOf(pluginList.getSelectedValue()),
				parent.channel_selected,true);

		}
		else if(nr.equals("1")) { // FX 2

        	        parent.utilityprocs.removeFX2Plugin(parent.channel_selected);

			parent.utilityprocs.loadFX2Plugin(String.valueOf(pluginList.getSelectedValue()),
				parent.channel_selected,true);
		}


	}

              // Set after both the instrument and the FX path.
              parent.reset_clip   = true;

                        }
          });
			
		ptext            = new JLabel("VSTPlugins");
		ptext.setFont(new Font("Arial", Font.PLAIN, 12));
		ptext.setForeground(new Color(40,40,40));
                p2.add(pluginList);

		add(p1);
		add(p2);

            }


	/**
	 * Adds each matching file name in the directory to the list model; a path that is not a
	 * directory adds nothing.
	 */
	public void readPlugins(String name) {

		try {
		    File file = new File(name);
		    if ((file != null) && file.isDirectory()) {
			String[] files = file.list();
			for (int i = 0; i < files.length; ++i) {
	                    File leafFile = new File(file.getAbsolutePath(), files[i]);

			    // Any file whose name holds ".dll" past its first character is listed, shown
			    // without its last extension.
			    if(leafFile.getName().indexOf(".dll")>0) {
				// The shown name drops only the last extension, so reverb.dll becomes reverb and
				// a.dll.bak becomes a.dll; a name starting with .dll has index 0 and is skipped.
				pluginList.getContents().addElement(
				    leafFile.getName().substring (
					0,leafFile.getName().lastIndexOf(".")));
			    }

		        }
		    } else if ((file != null) && file.exists()) {
	            }
	        } catch (SecurityException ex) {
		    // No privileges to open files
	        } catch (Exception ex) {
           	    // Other exceptions are printed, and entries added before the failure stay in the
           	    // list.
           	    System.out.println(ex);
		}
		
	}

	/**
	 * A JList built on a DefaultListModel, so getContents can cast the model and callers can add
	 * entries to it.
	 */
	class MutableList extends JList {

	    MutableList () {
		super(new DefaultListModel());
	    }

	    DefaultListModel getContents () {
		return (DefaultListModel) getModel();
	    }
	}




	}
