/*
 * Builds the application's menu bar and turns each menu choice into changes on the shared javaMain
 * parent and calls to its helpers. createMenuBar creates eight menus and registers this object as
 * the listener on every item, so every click arrives in actionPerformed. That method tests the
 * clicked item's label against fixed strings and runs the matching branch. All file dialogs share
 * one JFileChooser, whose filters resetFileFilters replaces before each dialog, and several
 * track-changing branches write an undo entry afterwards. Unless a branch returns early,
 * actionPerformed ends by setting reset_clip and reset_midi on the parent, and the private frame
 * classes each open a window holding a panel built from the parent.
 */
package com.lanrovik.gui;

import com.lanrovik.audio.importAudio;
import com.lanrovik.data.automationData;
import com.lanrovik.data.clipData;
import com.lanrovik.data.noteData;
import com.lanrovik.midi.importMidi;
import com.lanrovik.utility.FileUtils;
import com.lanrovik.utility.writePatternFile;
import com.velvino.audioio.vst.asioChannel;
import com.velvino.audioio.vst.audioChannel;
import com.velvino.audioplugin.vst.vst2.JVstPersistence;
import com.velvino.minihost.loadVST;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The Class mainMenu represents the Main Menu of the application.
 */
public class mainMenu implements ActionListener
{

	/** The parent (Mainclass). */
	private javaMain parent;

	/** The JFilechooser. */
	private JFileChooser chooser;
	
	/** The menu. */
	private JMenu menu;
	
	/** The menu 2. */
	private JMenu menu2;
	
	/** The menu 3. */
	private JMenu menu3;
	
	/** The menu 4. */
	private JMenu menu4;
	
	/** The menu 5. */
	private JMenu menu5;
	
	/** The menu 6. */
	private JMenu menu6;
	
	/** The menu 7. */
	private JMenu menu7;
	
	/** The menu 8. */
	private JMenu menu8;
	
	/** The import midi object. */
	public importMidi importmidi;
	
	/** The import audio object. */
	public importAudio importaudio;

	/** The File Filter. */
	public FileFilter	fileFilter;

	/**
	 * Instantiates a new main menu.
	 *
	 * @param parent the parent
	 */
	public mainMenu ( javaMain parent ) 
	{
		this.parent = parent;        
		// One chooser serves every file dialog, so it keeps its last directory between uses.
		// Import Audio and Export Pattern never set a directory, so they open wherever the
		// previous dialog left it.
		chooser = new JFileChooser();
	}

	/**
	 * Creates the menu bar.
	 *
	 * @return the JMenuBar object
	 */
	public JMenuBar createMenuBar () 
	{
		JMenuBar menuBar;
		JMenuItem menuItem;

		// Each label given to a JMenuItem below must match exactly the string that actionPerformed
		// tests. Renaming an item without changing its test leaves that item doing nothing but the
		// final redraw flags.
		menuBar = new JMenuBar();
		
		// FILE Menu
		
		menu = new JMenu("File");
		menuBar.add(menu);
		// The char is passed as the item's mnemonic key code. This constructor form is used for
		// every item.
		menuItem = new JMenuItem("New Project",'K');
		menuItem.addActionListener(this);
		menu.add(menuItem);
		menu.addSeparator();
		menuItem = new JMenuItem("Open Project",'K');
		menuItem.addActionListener(this);
		menu.add(menuItem);
		menuItem = new JMenuItem("Open Project (No VST)",'K');
		menuItem.addActionListener(this);
		menu.add(menuItem);
		menuItem = new JMenuItem("Save Project",'K');
		menuItem.addActionListener(this);
		menu.add(menuItem);
		menuItem = new JMenuItem("Save Project As",'K');
		menuItem.addActionListener(this);
		menu.add(menuItem);
		menu.addSeparator();
		menuItem = new JMenuItem("Import Midi",'K');
		menuItem.addActionListener(this);
		menu.add(menuItem);
		menu.addSeparator();
		menuItem = new JMenuItem("Import Audio",'K');
		menuItem.addActionListener(this);
		menu.add(menuItem);
		menu.addSeparator();
		menuItem = new JMenuItem("Export Midi",'K');
		menuItem.addActionListener(this);
		menu.add(menuItem);
		menuItem = new JMenuItem("Export Wav",'K');
		menuItem.addActionListener(this);
		menu.add(menuItem);
		menu.addSeparator();
		menuItem = new JMenuItem("Export Pattern",'K');
		menuItem.addActionListener(this);
		menu.add(menuItem);
		menu.addSeparator();
		menuItem = new JMenuItem("Clear Project",'K');
		menuItem.addActionListener(this);
		menu.add(menuItem);
		menu.addSeparator();
		menuItem = new JMenuItem("Exit",'K');
		menuItem.addActionListener(this);
		menu.add(menuItem);
		
		// Insert Menu

		menu2 = new JMenu("Insert");
		// Both Insert items append a channel in actionPerformed, subject to the same track limit.
		menuBar.add(menu2);
		menuItem = new JMenuItem("Midi Track",'K');
		menuItem.addActionListener(this);
		menu2.add(menuItem);
		menuItem = new JMenuItem("Audio Track",'A');
		menuItem.addActionListener(this);
		menu2.add(menuItem);

		// Track Menu

		menu3 = new JMenu("Track");
		menuBar.add(menu3);
		// Set Resolution ignores any user input and applies fixed values taken from the parent;
		// see its branch in actionPerformed.
		menuItem = new JMenuItem("Set Resolution",'A');
		menuItem.addActionListener(this);
		menu3.add(menuItem);
		menuItem = new JMenuItem("Set Track Title",'A');
		menuItem.addActionListener(this);
		menu3.add(menuItem);
		menu3.addSeparator();
		menuItem = new JMenuItem("Set Fading",'A');
		menuItem.addActionListener(this);
		menu3.add(menuItem);
		menu3.addSeparator();
		menuItem = new JMenuItem("Clear Track",'A');
		menuItem.addActionListener(this);
		menu3.add(menuItem);
		menuItem = new JMenuItem("Clear Nodes",'A');
		menuItem.addActionListener(this);
		menu3.add(menuItem);
		menu3.addSeparator();
		menuItem = new JMenuItem("Consolidate Clip",'A');
		menuItem.addActionListener(this);
		menu3.add(menuItem);
		menuItem = new JMenuItem("Consolidate Recorded Clip",'A');
		menuItem.addActionListener(this);
		menu3.add(menuItem);
		menu3.addSeparator();
		menuItem = new JMenuItem("Copy Track",'A');
		menuItem.addActionListener(this);
		menu3.add(menuItem);
		menuItem = new JMenuItem("Delete Track",'A');
		menuItem.addActionListener(this);
		menu3.add(menuItem);
		menuItem = new JMenuItem("Consolidate Track",'A');
		menuItem.addActionListener(this);
		menu3.add(menuItem);
		menu3.addSeparator();
		// This label is added twice to the Track menu. Both items run the same branch, which
		// toggles showvelocity.
		menuItem = new JMenuItem("Show Velocity",'K');
		menuItem.addActionListener(this);
		menu3.add(menuItem);
		menu3.addSeparator();
		menuItem = new JMenuItem("Set Debug",'K');
		menuItem.addActionListener(this);
		menu3.add(menuItem);
		menu3.addSeparator();
		// This toggles the parent's abletonlike flag.
		menuItem = new JMenuItem("Ableton L&F",'K');
		menuItem.addActionListener(this);
		menu3.add(menuItem);
		menu3.addSeparator();
		menuItem = new JMenuItem("Show Velocity",'K');
		menuItem.addActionListener(this);
		menu3.add(menuItem);
		menu3.addSeparator();
		menuItem = new JMenuItem("Show Wave",'K');
		menuItem.addActionListener(this);
		menu3.add(menuItem);
		menu3.addSeparator();
		menuItem = new JMenuItem("Remove Control CMD's",'K');
		menuItem.addActionListener(this);
		menu3.add(menuItem);

		// Audio Menu
		menu4 = new JMenu("Audio");
		menuBar.add(menu4);
		// Audio Engine opens a window that replaces parent.aep, and closing that window reloads
		// the plugins.
		menuItem = new JMenuItem("Audio Engine",'K');
		menuItem.addActionListener(this);
		menu4.add(menuItem);
		menu4.addSeparator();
		menuItem = new JMenuItem("Audio In Devices",'K');
		menuItem.addActionListener(this);
		menu4.add(menuItem);
		menu4.addSeparator();
		menuItem = new JMenuItem("Audio Out Devices",'K');
		menuItem.addActionListener(this);
		menu4.add(menuItem);
		
		// Midi Menu
		menu5 = new JMenu("Midi");
		menuBar.add(menu5);
		menuItem = new JMenuItem("Midi In Devices",'K');
		menuItem.addActionListener(this);
		menu5.add(menuItem);
		menu5.addSeparator();
		menuItem = new JMenuItem("Midi Out Devices",'K');
		menuItem.addActionListener(this);
		menu5.add(menuItem);
		
		// Instruments Menu
		menu6 = new JMenu("Instruments");
		menuBar.add(menu6);
		// The chosen file only selects a folder. The branch keeps the file's parent directory as
		// the plugin directory.
		menuItem = new JMenuItem("Set Plugin Directory",'K');
		menuItem.addActionListener(this);
		menu6.add(menuItem);
		menu6.addSeparator();
		menuItem = new JMenuItem("Set VST Plugins",'K');
		menuItem.addActionListener(this);
		menu6.add(menuItem);
		menu6.addSeparator();
		menuItem = new JMenuItem("Remove All Plugins",'K');
		menuItem.addActionListener(this);
		menu6.add(menuItem);
		menu6.addSeparator();
		menuItem = new JMenuItem("Remove All FX Plugins",'K');
		menuItem.addActionListener(this);
		menu6.add(menuItem);
		menu6.addSeparator();
		menuItem = new JMenuItem("Reload All Plugins",'K');
		menuItem.addActionListener(this);
		menu6.add(menuItem);
		
		// Window Menu
		menu7 = new JMenu("Window");
		menuBar.add(menu7);
		menuItem = new JMenuItem("Score",'K');
		menuItem.addActionListener(this);
		menu7.add(menuItem);

		// Help Menu
		menu8 = new JMenu("Help");
		menuBar.add(menu8);
		menuItem = new JMenuItem("About",'K');
		menuItem.addActionListener(this);
		menu8.add(menuItem);
		menu8.addSeparator();
		menuItem = new JMenuItem("Help",'K');
		menuItem.addActionListener(this);
		menu8.add(menuItem);
		
		// The caller must install the returned bar on a frame. The items are already wired to this
		// listener.
		return menuBar;
	}

	/**
	 * performs actions when a menu is selected.
	 *
	 * @param e the ActionEvent object
	 */
	public void actionPerformed ( ActionEvent e) 
	{
		// In createMenuBar this object is registered on JMenuItems alone, so the cast holds for
		// those events. A source of any other type would fail here. The tests that follow are
		// separate ifs rather than else-ifs, so every label test runs on each click.
		JMenuItem source = (JMenuItem) ( e.getSource() );

		// ######################
		//  M E N U   F I L E 
		// ######################
		
		// Create a new Project
		if (source.getText() == "New Project")
		{
			// The current project is cleared first. The new project is created only when the New
			// Project window is closed, with the name typed into its panel.
			parent.utilityprocs.clearProject();
			new newProjectFrame(parent);
		}

		// Open a Project (as usual)
		if (source.getText() == "Open Project" ||
			source.getText() == "Open Project (No VST)")
		{

			// The chooser offers one filter, described as "Prj Files (.prj)".
			resetFileFilters(true,  true,"prj", "Prj Files");
			chooser.setFileHidingEnabled(true);
			chooser.setCurrentDirectory(new File(parent.currentdirectory)); 
			boolean withvst = true;
			if (source.getText() == "Open Project (No VST)")
				withvst = false;
			// Show the filechooser
			int retval = chooser.showDialog(parent.frame, null);
			if (retval == JFileChooser.APPROVE_OPTION) 
			{
				// A fresh audioEnginePanel replaces parent.aep before any project data is read.
				// parent.init is false while the panel is built and true again afterwards.
				parent.init = false;

				parent.aep = new audioEnginePanel (parent);
				parent.init = true;

				readProjectFile rpf = null;


				// Set currentdirectory
				parent.currentdirectory = chooser.getSelectedFile().getParent();
				// The audio and settings folders are taken as siblings of the .prj file. For
				// example, songs/demo.prj uses songs/audio and songs/settings.
				parent.currentaudiodirectory = parent.currentdirectory + File.separator + "audio";
				parent.currentsettingsdirectory = parent.currentdirectory + File.separator + "settings";

				// Set projectname
				String fileName = chooser.getSelectedFile().getName();
				// A selected file without the .prj ending leaves projectname unchanged and reads
				// no file, because both reads below also require .prj. The directories are still
				// switched and the project still cleared.
				if (fileName.endsWith(".prj"))
				{
					// Only the .prj is cut off, so "demo.v2.prj" gives the project name
					// "demo.v2".
					parent.projectname = fileName.substring(0, fileName.lastIndexOf("."));
				}
				
				// Clear the Project
				parent.utilityprocs.clearProject();
				
				// withvst is true for "Open Project" and false for the No VST item. Each read
				// passes that flag on, so the two calls differ only in which label allows them.
				if (chooser.getSelectedFile().getName().endsWith(".prj") 
				  	&& source.getText() == "Open Project")
					rpf = new readProjectFile (parent, String.valueOf(chooser.getSelectedFile()), withvst);

				if (chooser.getSelectedFile().getName().endsWith(".prj") 
				  	&& source.getText() == "Open Project (No VST)")
					rpf = new readProjectFile (parent, String.valueOf(chooser.getSelectedFile()), withvst);
	
			}
			// This runs whether or not the dialog was approved. The undo file name joins undofile,
			// the counter and ".txt", so a base "undo" with counter 3 gives "undo3.txt".
			parent.writeundo.writeAction (parent.undofile + parent.undocounter + ".txt");
		}

		// Save a Project (as usual)
		if (source.getText() == "Save Project")
		{
			// An empty projectname means no name has been set by opening, saving as or creating a
			// project. The early return also skips the redraw flags at the end.
			if (parent.projectname.equals(""))
			{

				parent.warning (parent.frame,"No Project Selected !");
				return;
			}

			// This saves to the current directory under the project name. For example, songs
			// with "demo" gives songs/demo.prj.
			parent.utilityprocs.saveProject (parent.currentdirectory + File.separator +  parent.projectname + ".prj");
		}

		// Save a Project as ....
		if (source.getText() == "Save Project As")
		{

			resetFileFilters(true,  true,"prj", "Prj Files");
			chooser.setFileHidingEnabled(true);
			chooser.setCurrentDirectory(new File(parent.currentdirectory));
			// Show the filechooser
			int retval = chooser.showSaveDialog(parent.frame);

			if (retval == JFileChooser.APPROVE_OPTION) 
			{

				// The project moves to the chosen folder first: its audio and settings folders
				// are made there and the audio clips' files copied, so the presets and the
				// project file below are saved with them.
				String audiodirectory = parent.currentaudiodirectory;
				// From here on the parent's directories point at the new location, even if a later
				// copy or save fails.
				parent.currentdirectory = chooser.getSelectedFile().getParent();
				parent.currentaudiodirectory = parent.currentdirectory + File.separator + "audio";
				parent.currentsettingsdirectory = parent.currentdirectory + File.separator + "settings";
				// mkdirs creates any missing parent folders too. Folders that already exist are
				// left as they are.
				new File(parent.currentaudiodirectory).mkdirs();
				new File(parent.currentsettingsdirectory).mkdirs();
				// Clip ids run from 0 through max_clipid inclusive, so clipdata must hold an entry
				// at each of them. A failure on one clip is printed and the loop continues with
				// the next.
				for ( int id = 0; id <= parent.max_clipid; id++)
				{
					clipData c = (clipData) parent.clipdata.get(id);
					try
					{
						// Only visible clips of type "audio" are copied, and each keeps its file
						// name in the new audio folder. Clips of any other type are skipped.
						if (c.isVisible && c.type.equals("audio"))
							FileUtils.copyFile(new File(audiodirectory, c.filename), new File(parent.currentaudiodirectory, c.filename));
					}
					catch (Throwable t)
					{
						System.out.println("Save As " + t);
					}
				}

				// Save all plugin values
				for ( int channel = 0; channel <= parent.max_channels; channel++)
				{
					loadVST lv=parent.pluginMap.get(String.valueOf(channel));
					// A channel with no entry in pluginMap throws here, and that channel is
					// skipped silently.
					try
					{
						// The preset name joins the channel's plugin entry, a dash and the channel
						// number. A plugin entry "Synth" on channel 2 gives settings/Synth-2.fxp
						// in the new folder.
						JVstPersistence.savePreset (lv.vst, new File(parent.currentsettingsdirectory + File.separator + parent.plugin[channel] + "-"
								+ String.valueOf(channel) + ".fxp" ));
					}
					catch (Throwable t)
					{}
				}	

				String sfile ="";
				// endsWith is case-sensitive. So "song" becomes "song.prj", and "song.PRJ" becomes
				// "song.PRJ.prj".
				if (chooser.getSelectedFile().getAbsolutePath().endsWith( ".prj"))
					sfile = chooser.getSelectedFile().getAbsolutePath();
				else
					sfile = chooser.getSelectedFile().getAbsolutePath() + ".prj";

				parent.utilityprocs.saveProject(sfile);

				// The name of the saved file without its .prj. For example, "demo" and "demo.prj"
				// give "demo", and "demo.v2" gives "demo.v2".
				try
				{
					parent.projectname = new File(sfile).getName().substring ( 0, new File(sfile).getName().lastIndexOf("."));
				}
				catch ( Throwable t)
				{
					parent.projectname = chooser.getSelectedFile().getName(); 
				}
			}
		}


		// Import a Midi File
		if ( source.getText() == "Import Midi")
		{
			// The project is cleared before the MIDI file is imported into it.
			resetFileFilters(true,  true,"mid", "Midi Files");
			chooser.setFileHidingEnabled(true);
			chooser.setDialogTitle("Import Midi File");
			chooser.setCurrentDirectory(new File(parent.currentdirectory));
			int retval = chooser.showDialog(parent.frame, null);
			if (retval == JFileChooser.APPROVE_OPTION) 
			{
				parent.utilityprocs.clearProject();

				// The import runs on its own thread at maximum priority, so this handler returns
				// at once. The undo entry below is written as soon as the thread starts, without
				// waiting for the import to finish.
				importmidi = new importMidi ( parent, chooser.getSelectedFile(), false, 0 , 0);
				Thread thread = new Thread(importmidi);
				thread.setPriority(Thread.MAX_PRIORITY);
				thread.start();
			}
			parent.writeundo.writeAction (parent.undofile + parent.undocounter + ".txt");
		}

		// Export a Midi File
		if ( source.getText() == "Export Midi")
		{
			resetFileFilters(true,  true,"mid", "Midi Files");
			chooser.setFileHidingEnabled(true);
			chooser.setDialogTitle("Export Midi File");
			chooser.setCurrentDirectory(new File(parent.currentdirectory));
			int retval = chooser.showSaveDialog(parent.frame);
			if (retval == JFileChooser.APPROVE_OPTION) 
			{
				String sfile ="";
				// The .mid suffix is added when missing, with the same case-sensitive test used
				// for the other exports.
				if (chooser.getSelectedFile().getAbsolutePath().endsWith( ".mid"))
					sfile = chooser.getSelectedFile().getAbsolutePath();
				else
					sfile = chooser.getSelectedFile().getAbsolutePath() + ".mid";

				chooser.setCurrentDirectory(new File(sfile));
				// The chosen file and 0 are handed to midiengine.loadMIDI, the same method the WAV
				// export calls with null.
				parent.midiengine.loadMIDI(new File(sfile), 0);
			}
		}

		// Import Wave Audio File
		if ( source.getText() == "Import Audio")
		{
			resetFileFilters(true,  true,"wav", "Wave Files");
			chooser.setFileHidingEnabled(true);
			chooser.setDialogTitle("Import Audio File");
			int retval = chooser.showDialog(parent.frame, null);
			if (retval == JFileChooser.APPROVE_OPTION) 
			{
				// Only AUDIO and INIT tracks can take audio. Any other selected track type only
				// shows the warning.
				if ( !parent.tracktype[parent.channel_selected].equals("AUDIO") &&
					 !parent.tracktype[parent.channel_selected].equals("INIT"))
					parent.warning (parent.frame,"This is a MIDI track !");
				else
				{
					// With an INIT track selected, a new AUDIO channel is appended first and the
					// file goes there; otherwise it goes into the selected AUDIO track.
					int channel = parent.channel_selected;
					if (parent.tracktype[parent.channel_selected].equals("INIT"))
					{
						// The new channel's index is max_channels after the increment. Its type is
						// set before loadChannel runs on it.
						parent.max_channels++;
						parent.tracktype[parent.max_channels]="AUDIO";
						parent.utilityprocs.loadChannel(parent.max_channels);
						channel = parent.max_channels;
					}
					importaudio = new importAudio ( parent, chooser.getSelectedFile(), 0 , channel );
				}
				// reset_clip is set here because the return below skips the flags at the end of
				// the method. The return happens only when the dialog was approved.
				parent.reset_clip = true;
				return;
			}
		}
		// Export Wave Audio File
		if ( source.getText() == "Export Wav")
		{
			resetFileFilters(true,  true,"wav", "Wave Files");
			chooser.setFileHidingEnabled(true);
			chooser.setDialogTitle("Export Wave File");
			chooser.setCurrentDirectory(new File(parent.currentdirectory));
			int retval = chooser.showSaveDialog(parent.frame);
			if (retval == JFileChooser.APPROVE_OPTION) 
			{
				// Transport flags are set for a run from the start with pause and loop off.
				parent.start = true;
				parent.pause = false;
				parent.loop = false;
				String sfile ="";
				if (chooser.getSelectedFile().getAbsolutePath().endsWith( ".wav"))
					sfile = chooser.getSelectedFile().getAbsolutePath();
				else
					sfile = chooser.getSelectedFile().getAbsolutePath() + ".wav";
				chooser.setCurrentDirectory(new File(parent.currentdirectory));
				parent.outputwavfile = new File(sfile);

				// exportwav is set before the output channel starts exporting. The sequence is
				// built from the current clips and notes first.
				parent.exportwav=true;
				parent.midiengine.loadMIDI(null,0);
				parent.midiengine.setAllVolumes();
				// audiotype picks which map supplies channel 0 to start the export, "java" or
				// "asio". Any other value starts no export, though MIDI playback still starts
				// below.
				if (parent.audiotype.equals("java"))
				{
					audioChannel ac = parent.audioMap.get(String.valueOf(0));
					ac.startExport();
				}
				if (parent.audiotype.equals("asio"))
				{
					asioChannel as = parent.asioMap.get(String.valueOf(0));
					as.startExport();
				}
				try
				{
					// The one-second sleep comes between starting the export and starting MIDI
					// playback. It runs on the thread handling the menu event, which is blocked
					// for that second.
					Thread.sleep (1000);
				}
				catch ( Throwable t)
				{}
				parent.midiengine.startMIDI();
			}
		}

		
		// Export Pattern
		if ( source.getText() == "Export Pattern")
		{
			resetFileFilters(true,  true,"ptr", "Pattern Files");
			chooser.setFileHidingEnabled(true);
			int retval = chooser.showSaveDialog(parent.frame);
			if (retval == JFileChooser.APPROVE_OPTION) 
			{
				String sfile ="";
				if (chooser.getSelectedFile().getAbsolutePath().endsWith( ".ptr"))
					sfile = chooser.getSelectedFile().getAbsolutePath();
				else
					sfile = chooser.getSelectedFile().getAbsolutePath() + ".ptr";
				// writePatternFile receives the parent and the path with .ptr added when missing.
				new writePatternFile (parent, sfile);
			}
		}


		// ##########################
		//  M E N U   I N S E R T 
		// ##########################
		
		if (source.getText() == "Midi Track")
		{
			// The last index, max_tracks-1, is kept for the master channel. With max_tracks 10, a
			// channel is added while max_channels is 7 or less, so the highest track index
			// reaches 8.
			if ((parent.max_channels+1) >= (parent.max_tracks-1))
				parent.warning (parent.frame,"Max channels ("+(parent.max_tracks-1)+") reached!");
			else
			{
				// The count is raised before it is used as an index, so the new track takes the
				// next free slot.
				parent.max_channels++;
				parent.tracktype[parent.max_channels]="MIDI";
				parent.utilityprocs.loadChannel(parent.max_channels);
			}
			// The undo entry is written even when the limit warning was shown and nothing was
			// added.
			parent.writeundo.writeAction (parent.undofile + parent.undocounter + ".txt");
		}


		if (source.getText() == "Audio Track")
		{
			// This is the same limit test as for MIDI tracks. With max_tracks 10, channels can be
			// added until max_channels reaches 8.
			if ((parent.max_channels+1) >= (parent.max_tracks-1))
				parent.warning (parent.frame,"Max channels ("+(parent.max_tracks-1)+") reached!");
			else
			{
				parent.max_channels++;
				parent.tracktype[parent.max_channels]="AUDIO";
				parent.utilityprocs.loadChannel(parent.max_channels);
			}
			parent.writeundo.writeAction (parent.undofile + parent.undocounter + ".txt");
		}

		// Exit the Application
		if ( source.getText() == "Exit")
		{
			// The application ends immediately with status 0, without saving the project.
			System.exit (0);
		}
		
		// toggle Ableton L&F
		if ( source.getText() == "Ableton L&F")
		{
			if (parent.abletonlike)
				parent.abletonlike = false;
			else
				parent.abletonlike = true;
		}
		
		// Cakewalk L&F
		if ( source.getText() == "Cakewalk L&F")
		{
			parent.abletonlike = false;
		}


		// ##########################
		//  M E N U   T R A C K 
		// ##########################

		// set the track title
		if ( source.getText() == "Set Track Title")
		{
			new setTitleFrame ( parent);
		}
		
		// set the track resolution
		if ( source.getText() == "Set Resolution")
		{
			// The clock comes from the parent's cc.wa. Both quantise amounts become a quarter of
			// it, so a clock of 96 gives 24, and both resolutions become 4 before the clips are
			// re-quantised.
			parent.clock = parent.cc.wa;
			parent.quantisize_amount_clip = parent.clock / 4;
			parent.quantisize_amount_midi = parent.clock / 4;
			parent.clockresolution_clip = 4;
			parent.clockresolution_midi = 4;
			parent.utilityprocs.quantisizeClips( true);
			parent.reset_clip = true;
			parent.reset_midi = true;
		}

		// set debug mode
		if ( source.getText() == "Set Debug")
		{
			if (parent.debug)
				parent.debug = false;
			else
				parent.debug = true;
		}
		// show velocity mode
		if ( source.getText() == "Show Velocity")
		{
			if (parent.showvelocity)
				parent.showvelocity = false;
			else
				parent.showvelocity = true;
		}
		// Show wave
		if ( source.getText() == "Show Wave")
		{
			if (parent.displaywave)
				parent.displaywave = false;
			else
				parent.displaywave = true;
		}
		
		// clear project
		if (source.getText() == "Clear Project")
		{
			parent.utilityprocs.clearProject();
		}		
		
		// clear, copy and delete the selected track, as the strip's CT button and the toolbar's
		// copy and delete buttons do
		if (source.getText() == "Clear Track")
		{
			// clearChannel receives only the selected channel's index.
			parent.utilityprocs.clearChannel(parent.channel_selected);
		}

		if (source.getText() == "Copy Track")
		{
			// Copying appends a track, so it uses the same limit test as Insert. resetAllClips
			// follows each copy.
			if ((parent.max_channels+1) >= (parent.max_tracks-1))
				parent.warning (parent.frame,"Max channels ("+(parent.max_tracks-1)+") reached!");
			else
			{
				parent.utilityprocs.copyTrack(parent.channel_selected,true);
				parent.utilityprocs.resetAllClips();
			}
			parent.writeundo.writeAction (parent.undofile + parent.undocounter + ".txt");
		}

		if (source.getText() == "Delete Track")
		{
			// Deleting has no limit test. The selected channel and true are passed to deleteTrack.
			parent.utilityprocs.deleteTrack(parent.channel_selected,true);
			parent.writeundo.writeAction (parent.undofile + parent.undocounter + ".txt");
		}

		// delete all nodes
		if (source.getText() == "Clear Nodes")
		{
			parent.utilityprocs.deleteAllNodes();
			// After all nodes are removed, every volume from 0 to max_tracks-1 is set back to 100,
			// including the last index kept for the master channel.
			for (int i=0; i < parent.max_tracks;i++)
			{
				parent.svolume[i]=100;
			}
		}		
		
		// ########################
		//  M E N U   M I D I I N
		// ########################

		// set MidiIn Device
		if ( source.getText() == "Midi In Devices")
		{
			new midiInDeviceFrame ( parent);
		}
		
		// ########################
		//  M E N U   M I D I O U T
		// ########################

		// set MidiOut Device
		if ( source.getText() == "Midi Out Devices")
		{
			new midiOutDeviceFrame ( parent);
		}
		
		// set Audio Engine
		if ( source.getText() == "Audio Engine")
		{
			new audioEngineFrame ( parent);
		}		
		
		// ########################
		//  M E N U   A U D I O O U T
		// ########################

		// set Audio-Out device
		if ( source.getText() == "Audio Out Devices")
		{
			new audioOutDeviceFrame ( parent);
		}
		
		// ########################
		//  M E N U   A U D I O I N
		// ########################

		// set Audio-In Device
		if ( source.getText() == "Audio In Devices") 
		{
			new audioInDeviceFrame ( parent);
		}		

		// ##########################
		//  M E N U  I N S T R U M E N T E
		// ##########################

		// set Instruments Directory
		if ( source.getText() == "Set Plugin Directory") 
		{
			// The chooser is limited to "Plugin (.dll)".
			resetFileFilters(true,  true,"dll", "Plugin");
			chooser.setFileHidingEnabled(true);
			chooser.setCurrentDirectory(new File(parent.currentdirectory));
			int retval = chooser.showDialog(parent.frame, null);
			if (retval == JFileChooser.APPROVE_OPTION) 
				parent.plugindirectory = chooser.getSelectedFile().getParent()+File.separator;
		}

		// set Instruments 
		if ( source.getText() == "Set VST Plugins") 
		{
			new pluginFrame ( parent);
		}
		
		// Reload all Plugins 
		if ( source.getText() == "Reload All Plugins") 
		{
			// The range covers channels 0 through max_channels.
			parent.utilityprocs.reloadPlugins(0, parent.max_channels);
		}

		// Remove all Plugins 
		if ( source.getText() == "Remove All Plugins") 
		{
			// The two remove items pass the same range and the same second flag. They differ only
			// in the first argument, true here and false for the FX item.
			parent.utilityprocs.removePlugins(true, true, 0, parent.max_channels);
		}

		// Remove All FX Plugins 
		if ( source.getText() == "Remove All FX Plugins") 
		{
			parent.utilityprocs.removePlugins(false, true, 0, parent.max_channels);
		}

		// ##########################
		//  M E N U   S Y S T E M
		// ##########################

		if ( source.getText() == "Remove Control CMD's") 
		{
			noteData n;
			// Note ids run from 0 through max_noteid inclusive, so notedata must hold an entry at
			// each of them.
			for ( int id=0; id <= parent.max_noteid; id++)
			{
				n=(noteData)parent.notedata.get(id);
				// Every note with pitch 2 or lower, negatives included, is hidden and has its
				// pitch, velocity and modulation zeroed. A pitch of 3 is left unchanged.
				if ( n.pitch <= 2)
				{
					n.pitch = 0;
					n.isVisible = false;
					n.velocity = 0;
					n.modulation = 0;
				}
			}
		}

		// Consolidate a Track ( glue Clips together)
		if ( source.getText() == "Consolidate Track") 
		{
			parent.utilityprocs.consolidateTrack();
		}

		// Consolidate a Clip ( make a sound sample for the track )
		if ( source.getText() == "Consolidate Clip") 
		{
			parent.utilityprocs.consolidateClip();
		}

		// Consolidate recorded Clip ( make a sound sample for the track )
		if ( source.getText() == "Consolidate Recorded Clip") 
		{
			parent.utilityprocs.consolidateRecClip();
		}

		// ##########################
		//  M E N U   W I N D O W 
		// ##########################

		// Score
		if ( source.getText() == "Score") 
		{
			new scoreFrame( parent);
		}

		// create beziercurve for fading in the master channel 
		if ( source.getText() == "Set Fading") 
		{
			// Two automation nodes are written at indices max_nodeid and max_nodeid+1, on channel
			// max_tracks-1, the master. The first has handles (10, 40) and factor 0, the second
			// (800, 0) and factor 0.8. Each use adds another pair and raises max_nodeid by 2, so
			// automationdata must already hold entries at both indices.
			automationData a=(automationData) parent.automationdata.get(parent.max_nodeid);
      a.isVisible = true;
      a.id = parent.max_nodeid;
      a.xhandle = 10;
      a.yhandle = 40;
      a.factor=0f;
      a.channel = parent.max_tracks-1;
      a.type = 0;
      parent.max_nodeid++;

      a=(automationData) parent.automationdata.get(parent.max_nodeid);
      a.isVisible = true;
      a.id = parent.max_nodeid;
      a.xhandle = 800;
      a.yhandle = 0;
      a.factor=0.8f;
      a.channel = parent.max_tracks-1;
      a.type = 0;
      parent.max_nodeid++;			
		}
		
		// ##########################
		//  M E N U   H E L P 
		// ##########################

		// About
		if ( source.getText() == "About") 
		{
			About.about( parent);
		}	
		//Help
		if ( source.getText() == "Help") 
		{
			Help.help(parent);
		}
		
		// Every branch that does not return early ends here, so the parent redraws clips and MIDI
		// after any menu choice, including dialogs that were cancelled.
		parent.reset_clip  = true;
		parent.reset_midi  = true;
	}

	public void resetFileFilters ( boolean filticked, boolean allticked, String extension, String description) 
	{
	    // The list of choosable filters goes back to the chooser's initial state. Filters from the
	    // previous dialog do not pile up.
	    chooser.resetChoosableFileFilters();
	
	    if ( filticked) 
	    {
	    	// With filticked false, the chooser keeps only its initial filters. allticked only
	    	// decides whether the extension list is added to the description.
	    	fileFilter = createFileFilter( description, allticked, extension);
	    	chooser.addChoosableFileFilter(fileFilter);
	    }
	}

	/**
	 * FileNameExtensionFilter matches the extensions without regard to case. It rejects an empty
	 * or null extension list.
	 */
	private FileFilter createFileFilter ( String description, boolean appendExtensions, String... filExtensions) 
	{
	    if ( appendExtensions) 
	    {
	    	description = createFileNameFilterDescriptionFromExtensions(description, filExtensions);
	    }
	
	    return new FileNameExtensionFilter(description, filExtensions);
	}

	   /**
	    * The description is built as "description (.a, .b)". "Midi Files" with {"mid", "midi"}
	    * gives "Midi Files (.mid, .midi)", and a null description gives "(.mid)". At least one
	    * extension is required, because the first is read without a check.
	    */
	   private String createFileNameFilterDescriptionFromExtensions ( String description, String[] filExtensions ) 
	 {
		    String fullDescription = (description == null) ? "(" : description + " (";
		    // build the description from the extension list
		    fullDescription += "."+filExtensions[0];
		    
		    for (int i = 1; i < filExtensions.length; i++) 
		    {
		      fullDescription += ", .";
		      fullDescription += filExtensions[i];
		    }
		    fullDescription += ")";
		    return fullDescription;
	}
	
	
	/**
	 * The window the user sees is the inner JFrame f. This outer frame receives the title, close
	 * operation and centring calls but is not made visible here. On f, setBounds after pack fixes
	 * the window at 400,400 with size 300 by 200, and its empty closing handler does nothing
	 * extra.
	 */
	private class midiInDeviceFrame extends JFrame
	{
		javaMain parent;

		public midiInDeviceFrame( final javaMain parent) 
		{
			super("MidiIn Devices");
			setDefaultCloseOperation(EXIT_ON_CLOSE);
			this.parent = parent;
			JFrame f = new JFrame( "MidiIn Devices");
			f.addWindowListener(new WindowAdapter() 
			{
				public void windowClosing(WindowEvent e) 
				{
				}
			});
			midiInDevicePanel midiindevicepanel = new midiInDevicePanel ( parent);
			f.add( midiindevicepanel); 
			f.pack();
			f.setAlwaysOnTop (true);
			f.setBounds(400, 400, 300, 200);
			f.setVisible(true); 
			setLocationRelativeTo(null);
		}
	}	
	/**
	 * This follows the MIDI input frame exactly, with a midiOutDevicePanel in the visible window
	 * f.
	 */
	private class midiOutDeviceFrame extends JFrame
	{
		javaMain parent;

		public midiOutDeviceFrame( final javaMain parent) 
		{
			super("MidiOut Devices");
			setDefaultCloseOperation(EXIT_ON_CLOSE);
			this.parent = parent;
			JFrame f = new JFrame( "MidiOut Devices");
			f.addWindowListener(new WindowAdapter() 
			{
				public void windowClosing(WindowEvent e) 
				{
				}
			});
			midiOutDevicePanel midioutdevicepanel = new midiOutDevicePanel ( parent);
			f.add( midioutdevicepanel); 
			f.pack();
			f.setAlwaysOnTop (true);
			f.setBounds(400, 400, 300, 200);
			f.setVisible(true); 
			setLocationRelativeTo(null);
		}
	}	
	
	/**
	 * The new panel replaces parent.aep, so the parent keeps a reference to the panel now on
	 * screen. Closing the visible window reloads the plugins on channels 0 through max_channels.
	 */
	private class audioEngineFrame extends JFrame
	{
		javaMain parent;

		public audioEngineFrame( final javaMain parent) 
		{
			super("AudioOut Engine");
			setDefaultCloseOperation(EXIT_ON_CLOSE);
			this.parent = parent;
			JFrame f = new JFrame( "Audio Engine");
			f.addWindowListener(new WindowAdapter() 
			{
				public void windowClosing(WindowEvent e) 
				{
					parent.utilityprocs.reloadPlugins(0, parent.max_channels);
				}
			});
			parent.aep = new audioEnginePanel (parent);
			f.add( parent.aep); 
			f.pack();
			f.setAlwaysOnTop (true);
			f.setBounds(400, 400, 300, 200);
			f.setVisible(true); 
			setLocationRelativeTo(null);
		}
	}	
	
	/**
	 * The visible window f holds an audioOutDevicePanel built from the parent. Its closing handler
	 * does nothing.
	 */
	private class audioOutDeviceFrame extends JFrame
	{
		javaMain parent;

		public audioOutDeviceFrame( final javaMain parent) 
		{
			super("AudioOut Devices");
			setDefaultCloseOperation(EXIT_ON_CLOSE);
			this.parent = parent;
			JFrame f = new JFrame( "AudioOut Devices");
			f.addWindowListener(new WindowAdapter() 
			{
				public void windowClosing(WindowEvent e) 
				{
				}
			});
			audioOutDevicePanel audiooutdevicepanel = new audioOutDevicePanel ( parent);
			f.add( audiooutdevicepanel); 
			f.pack();
			f.setAlwaysOnTop (true);
			f.setBounds(400, 400, 300, 200);
			f.setVisible(true); 
			setLocationRelativeTo(null);
		}
	}
	
	/**
	 * The panel is also stored in parent.audioindevicepanel, so the parent can reach the panel
	 * while the window is open.
	 */
	private class audioInDeviceFrame extends JFrame
	{
		javaMain parent;

		public audioInDeviceFrame( final javaMain parent) 
		{
			super("Audio In Devices");
			setDefaultCloseOperation(EXIT_ON_CLOSE);
			this.parent = parent;
			JFrame f = new JFrame( "AudioIn Devices");
			f.addWindowListener(new WindowAdapter() 
			{
				public void windowClosing(WindowEvent e) 
				{
				}
			});
			audioInDevicePanel audioindevicepanel = new audioInDevicePanel ( parent);
			parent.audioindevicepanel = audioindevicepanel;
			f.add( audioindevicepanel); 
			f.pack();
			f.setAlwaysOnTop (true);
			f.setBounds(400, 400, 300, 200);
			f.setVisible(true); 
			setLocationRelativeTo(null);
		}
	}	


	/**
	 * The title users see is "VST Plugins", taken from f. f is sized 160 by 350 to fit the plugin
	 * panel.
	 */
	private class pluginFrame extends JFrame
	{
		javaMain parent;

		public pluginFrame( final javaMain parent) 
		{
			super("MidiOut Devices");
			setDefaultCloseOperation(EXIT_ON_CLOSE);
			this.parent = parent;
			JFrame f = new JFrame( "VST Plugins");
			f.addWindowListener(new WindowAdapter() 
			{
				public void windowClosing(WindowEvent e) 
				{
				}
			});
			pluginPanel pluginpanel = new pluginPanel ( parent);
			f.add( pluginpanel); 
			f.pack();
			f.setAlwaysOnTop (true);
			f.setBounds(400, 400, 160, 350);
			f.setVisible(true); 
			setLocationRelativeTo(null);
		}
	}	

	/**
	 * Like the other frames, only f is shown. It is placed at 200,100 with the score width and
	 * height constants from javaMain.
	 */
	private class scoreFrame extends JFrame
	{

		final javaMain parent;

		public scoreFrame(javaMain parent) 
		{
			super("Score");
			setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
			this.parent = parent;
			final JFrame f = new JFrame("Score");
			f.addWindowListener(new WindowAdapter() 
			{
				public void windowClosing(WindowEvent e) 
				{
				}
			});
			scorePanel scorepanel = new scorePanel(parent);
			f.add(scorepanel);
			f.pack();
			f.setAlwaysOnTop(true);
			f.setBounds(200, 100, javaMain.scoreTWidth, javaMain.scoreTHeight);
			f.setVisible(true);
			setLocationRelativeTo(null);
		}
	}



	
	/**
	 * The title is stored only when the window is closed. It goes to the track selected at that
	 * moment, not at opening, so changing the selection meanwhile moves where the title lands.
	 */
	private class setTitleFrame extends JFrame
	{
		
		javaMain parent;
		setTitlePanel settitlepanel;
		public setTitleFrame( final javaMain parent) 
		{
			super("set Title");
			setDefaultCloseOperation(EXIT_ON_CLOSE);
			this.parent = parent;
			JFrame f = new JFrame( "set Title");
			settitlepanel = new setTitlePanel ( parent);
			f.add( settitlepanel); 
			f.pack();
			f.setAlwaysOnTop(true);
			f.setBounds(400, 400, 300, 100);
			f.setVisible(true); 
			setLocationRelativeTo(null);
			
			f.addWindowListener(new WindowAdapter() 
			{
				public void windowClosing(WindowEvent e) 
				{
					parent.tracktitle[parent.channel_selected] = settitlepanel.tracktitle.getText();
					parent.reset_clip = true;
					parent.reset_midi = true;
				}
			});	
		}
	}
	
	/**
	 * The project is created only when this window is closed, with the name typed into the panel.
	 * The New Project branch has already cleared the old project, so until then the parent holds
	 * an empty project.
	 */
	private class newProjectFrame extends JFrame
	{
		
		javaMain parent;
		newProjectPanel newprojectpanel;
		public newProjectFrame( final javaMain parent) 
		{
			super("new Project");
			setDefaultCloseOperation(EXIT_ON_CLOSE);
			this.parent = parent;
			JFrame f = new JFrame( "New Project");
			newprojectpanel = new newProjectPanel ( parent);
			f.add(newprojectpanel); 
			f.pack();
			f.setAlwaysOnTop(true);
			f.setBounds(400, 400, 300, 100);
			f.setVisible(true); 
			setLocationRelativeTo(null);
			
			f.addWindowListener(new WindowAdapter() 
			{
				public void windowClosing(WindowEvent e) 
				{
					parent.utilityprocs.createProject(newprojectpanel.projectname.getText());
				}
			});	
		}
	}
	
}
