package com.lanrovik.gui;

import com.lanrovik.audio.fileWriter;
import com.lanrovik.audio.importAudio;
import com.lanrovik.data.automationData;
import com.lanrovik.data.clipData;
import com.lanrovik.data.clipData2;
import com.lanrovik.data.colorData;
import com.lanrovik.data.keyboardData;
import com.lanrovik.data.noteData;
import com.lanrovik.data.noteData2;
import com.lanrovik.data.rulerData;
import com.lanrovik.midi.midiEngine;
import com.lanrovik.midi.midiInDevice;
import com.lanrovik.midi.midiOutDevice;
import com.lanrovik.utility.utilityProcs;
import com.velvino.audioio.vst.asioChannel;
import com.velvino.audioio.vst.audioChannel;
import com.velvino.minihost.loadVST;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import javax.sound.midi.MidiChannel;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.Synthesizer;
import javax.sound.midi.Track;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * The main class and its window. It holds the whole project state that the panels, the engines
 * and the utilities share, builds them in the order their constructors need, and runs the
 * transport and the keyboard shortcuts.
 */
public class javaMain {

	// ######################
	//  L A Y O U T
	// ######################

	public static int clipTWidth = 1600;
	public static int clipTHeight = 840;
	public static int toolBarTWidth = 1600;
	public static int toolBarTHeight = 40;
	public static int scoreTWidth = 1000;
	public static int scoreTHeight = 400;

	public int midiTWidth = 1600;
	public int midiTHeight = 840;
	public int panelWidth = 260;
	public int rulerHeight = 20;
	public int pianoWidth = 50;
	public int tbbwidth = 30;
	public int tbbheight = 28;
	public int initheight = 100;
	public int panelHeight = 0;
	// 0 shows the arranger only, 1 the arranger and the piano roll, 2 the piano roll only.
	public int panels = 1;

	public Color panelcolor = new Color(150,150,160);
	public Color bpanelcolor = new Color(110,110,120);
	public Color tpanelcolor = new Color(185,185,195);

	// ######################
	//  C A P A C I T I E S
	// ######################

	// The last track index is the master lane, and the metronome uses MIDI channel max_tracks.
	public int max_tracks = 10;
	public int max_notes = 5000;
	public int max_clips = 199;
	public int max_nodes = 1000;
	public int max_note = 107;
	public int clip_size = 24000;
	public int midi_size = 24000;
	public int max_array = 44100*120;

	// ######################
	//  P R O J E C T   S T A T E
	// ######################

	public int max_channels = -1;
	public int max_clipid = 0;
	public int max_noteid = 0;
	public int max_nodeid = 0;
	public int max_Note = 0;
	public int min_Note = 107;
	public int undocounter = 0;
	public int max_undocounter = 0;

	public clipData cc;
	public noteData nn;
	public automationData aa;
	public int R, G, B;
	public colorData colordata;

	public int channel_selected = 0;
	public int channel_selected_old = 0;
	public int b_channel_selected = 0;
	public int node_channel_selected = 0;
	public int clipid_selected = 0;
	public int clipid_selected_old = 0;
	public int cc_handle, cc_xhandle_old, cc_xhandle_wa;
	public int dd_handle, dd_xhandle_old, dd_xhandle_wa;
	public int pitch_old = 0;
	public int keypressed = 0;
	public int selectOn, selectOf, y1, y2;
	public boolean isSelected = false;
	public boolean mousepressed = false;
	public boolean multiselect = false;
	public boolean cntrlpressed = false;
	public boolean altpressed = false;
	public boolean midi_has_focus = false;
	public boolean clip_has_focus = false;
	public boolean score_has_focus = false;

	public boolean abletonlike = false;
	public boolean automation = false;
	public boolean buttonson = true;
	public boolean debug = false;
	public boolean displaywave = false;
	public boolean follow = false;
	public boolean metronome = false;
	public boolean showvelocity = false;
	public boolean step = false;
	public boolean setfront = false;
	public boolean reset_clip = true;
	public boolean reset_midi = true;
	public int currautomationtype = -1;

	public Float clip_scaleX = 0.05f;
	public Float clip_scaleY = 1.0f;
	public Float midi_scaleX = 0.1f;
	public float midi_scaleY = 0.8f;
	public float score_scaleX = 0.2f;
	public float score_scaleY = 5f;
	public int x_clip_offset = 0;
	public int y_clip_offset = 0;
	public int x_midi_offset = 0;
	public int y_midi_offset = 230;
	public int x_score_offset = 60;
	public int x_score_offset2 = 0;
	public int y_score_offset = 100;
	public int tracker_position = 0;

	public int clock = 800;
	public int clockresolution_clip = 2;
	public int clockresolution_midi = 8;
	public int quantisize_amount_clip = 400;
	public int quantisize_amount_midi = 100;
	public int quantisize, quantisize_pos, quantisize_pos_wa;
	public boolean quantisize_on_clip = false;
	public boolean quantisize_on_midi = false;
	public boolean quantisize_on_record = false;
	public int resolution = 1;
	public int endOfTrack = 0;
	public int pcount = 0;
	public int tempoInBPM = 0;
	public float fact = 1.0f;
	public BigDecimal factshow = new BigDecimal(1).setScale(2);
	public float mvolume = 0.5f;
	public long memory = 0;

	public boolean isRecording = false;
	public boolean isRecordingArmed = false;
	public boolean loop = false;
	public boolean pause = true;
	public boolean start = false;
	public boolean punchin = false;
	public boolean punchinIsArmed = false;

	// pattern generator labels
	public String[] instrument = {"Inst 0","Inst 1","Inst 2","Inst 3","Inst 4"};
	public String[][] index = new String[5][7];
	public String[] root = {"C","C#","D","D#","E","F","F#","G","G#","A","A#","B","C","C#","D","D#"};
	public int instrindex = 0;
	public int patternindex = 0;
	public int rootindex = 60;

	// ######################
	//  P E R   T R A C K
	// ######################

	public int[] batrack, bctrack, bdrums, becho, bindex, binsert, binstrument, boost, brecord, broot;
	public int[] bsolo, bswitch, bswitchfx1, bswitchfx2, isize, isRunning, offset1, offset2;
	public int[] outputChannelA, outputChannelM, qonrecord, readmchannels, recordingclipid, span, svolume;
	public int[][] inputChannel, trackheight, trackprops;
	public boolean[] audiochanisloaded, pluginisloaded, recordingchannels;
	public boolean[][] fxpluginisloaded;
	public String[] plugin, tracktitle, tracktype;
	public String[][] fxplugin;
	public String[][] plugins = new String[30][2];
	public float[][] level;

	// ######################
	//  S A M P L E S
	// ######################

	public float[][][][] clipsArray;
	public int[] clipscounter;
	public int[][][] clipswaveid;
	public String[][] clipswavename;
	public float[][] metronomeArray = new float[2][5000];
	public float[][] sampleArray;

	public Vector notedata = new Vector();
	public Vector clipdata = new Vector();
	public Vector notedata2 = new Vector();
	public Vector clipdata2 = new Vector();
	public Vector automationdata = new Vector();
	public Vector rulerdata = new Vector();
	public Vector keyboarddata = new Vector();

	// ######################
	//  M I D I   A N D   A U D I O
	// ######################

	public Sequencer seqr, seqr2;
	public Synthesizer synth;
	public Sequence seq;
	public Track[] tracks;
	public MidiChannel[] channels;
	public int selectedinputdevice = 0;
	public int selectedoutputdevice = 0;

	public String audiotype = "java";
	public int audiotypeindex = 0;
	public int asiodriverindex = 0;
	public int buffersizeindex = 2;
	public int bufferSize = 512;
	public int sampleRate = 44100;
	public boolean audioinit = false;
	public boolean asioinit = false;
	public boolean init = true;
	public boolean exportwav = false;
	public boolean exporttrack = false;
	public boolean isExporting = false;
	public File outputwavfile;
	public BigDecimal frame_position = new BigDecimal(0);
	public String selectedAudioOutdevice = null;
	public String selectedInAudiodevice = null;

	public HashMap<String, loadVST> pluginMap = new HashMap<String, loadVST>();
	public HashMap<String, audioChannel> audioMap = new HashMap<String, audioChannel>();
	public HashMap<String, asioChannel> asioMap = new HashMap<String, asioChannel>();

	// ######################
	//  P A T H S
	// ######################

	public String projectdirectory;
	public String plugindirectory;
	public String resourcedirectory;
	public String undofile;
	public String currentdirectory;
	public String currentaudiodirectory;
	public String currentsettingsdirectory;
	public String projectname = "";
	public String dropfile = "";

	// ######################
	//  P A R T S
	// ######################

	public javaMain parent = this;
	public JFrame frame;
	public utilityProcs utilityprocs;
	public writeUndo writeundo;
	public readUndo readundo;
	public midiEngine midiengine;
	public midiInDevice midiindevice;
	public midiOutDevice midioutdevice;
	public audioInDevicePanel audioindevicepanel;
	public audioEnginePanel aep;
	public toolBar toolbar;
	public clipPanel clippanel;
	public midiPanel midipanel;
	public keyBoard keyboard;
	public JSplitPane splitpane;

	public javaMain() {

		String base = System.getProperty("user.home") + File.separator + "lanrovik";
		projectdirectory = base + File.separator + "projects";
		plugindirectory = base + File.separator + "plugins" + File.separator;
		resourcedirectory = base + File.separator + "resources";
		undofile = base + File.separator + "undo" + File.separator;
		currentdirectory = projectdirectory;
		currentaudiodirectory = currentdirectory + File.separator + "audio";
		currentsettingsdirectory = currentdirectory + File.separator + "settings";
		// Undo snapshots, recordings, imported audio and plugins are looked for before any project
		// exists.
		new File(undofile).mkdirs();
		new File(currentaudiodirectory).mkdirs();
		new File(currentsettingsdirectory).mkdirs();
		new File(resourcedirectory + File.separator + "Wav").mkdirs();
		new File(plugindirectory).mkdirs();

		allocate();

		utilityprocs = new utilityProcs(this);
		writeundo = new writeUndo(this);
		readundo = new readUndo(this);
		colordata = new colorData();

		midioutdevice = new midiOutDevice(this);
		midiengine = new midiEngine(this);
		midiengine.initMIDI();
		seqr.addMetaEventListener(midiengine);
		seqr2 = seqr;
		channels = synth.getChannels();

		midiindevice = new midiInDevice(this);
		aep = new audioEnginePanel(this);

		utilityprocs.clearProject();
		utilityprocs.loadChannel(0);

		toolbar = new toolBar(this);
		clippanel = new clipPanel(this);
		midipanel = new midiPanel(this);
		keyboard = new keyBoard(this, 18, 30, 20);
		keyboard.setPreferredSize(keyboard.getMaximumSize());

		JPanel midiarea = new JPanel(new BorderLayout());
		midiarea.add(midipanel, BorderLayout.CENTER);
		midiarea.add(keyboard, BorderLayout.SOUTH);
		splitpane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, clippanel, midiarea);
		splitpane.setResizeWeight(0.5);

		frame = new JFrame("lanroVik");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setJMenuBar(new mainMenu(this).createMenuBar());
		frame.add(toolbar, BorderLayout.NORTH);
		frame.add(splitpane, BorderLayout.CENTER);
		frame.setSize(clipTWidth, 1000);
		frame.setVisible(true);
		showPanels();

		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new keyHandler());

		// The toolbar shows the heap in use, refreshed once a second.
		new Timer(1000, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Runtime rt = Runtime.getRuntime();
				memory = (rt.totalMemory() - rt.freeMemory()) / (1024*1024);
			}
		}).start();

		writeundo.writeAction(undofile + undocounter + ".txt");
	}

	/**
	 * Every array and table at the size the other classes index. The tables are filled up to
	 * their capacity, because callers refill existing entries by id.
	 */
	private void allocate() {
		int t = max_tracks;
		batrack = new int[t]; bctrack = new int[t]; bdrums = new int[t]; becho = new int[t];
		bindex = new int[t]; binsert = new int[t]; binstrument = new int[t]; boost = new int[t];
		brecord = new int[t]; broot = new int[t]; bsolo = new int[t]; bswitch = new int[t];
		bswitchfx1 = new int[t]; bswitchfx2 = new int[t]; isize = new int[t]; isRunning = new int[t];
		offset1 = new int[t]; offset2 = new int[t]; outputChannelA = new int[t]; outputChannelM = new int[t];
		qonrecord = new int[t]; readmchannels = new int[t]; recordingclipid = new int[t];
		span = new int[t]; svolume = new int[t];
		inputChannel = new int[t][2]; trackheight = new int[t][2]; trackprops = new int[t][4];
		audiochanisloaded = new boolean[t]; pluginisloaded = new boolean[t]; recordingchannels = new boolean[t];
		fxpluginisloaded = new boolean[t][2];
		plugin = new String[t]; tracktitle = new String[t]; tracktype = new String[t];
		fxplugin = new String[t][2];
		level = new float[2][t];
		tracks = new Track[t+1];
		// The names and types get their defaults from clearProject, which the constructor runs next.
		for(int i=0;i<t;i++) {
			boost[i] = 1;
		}
		for(int i=0;i<5;i++) {
			for(int j=0;j<7;j++) index[i][j] = "Pat "+j;
		}

		clipsArray = new float[t][10][][];
		clipscounter = new int[t];
		clipswaveid = new int[t][max_clips+1][2];
		clipswavename = new String[t][10];
		for(int i=0;i<t;i++) {
			for(int j=0;j<10;j++) clipswavename[i][j] = "";
		}
		sampleArray = new float[2][max_array];
		// A short decaying click, read by both engines at every bar.
		for(int s=0;s<5000;s++) {
			float click = (float)(Math.sin(2*Math.PI*1000*s/44100.0)*Math.exp(-s/400.0));
			metronomeArray[0][s] = click;
			metronomeArray[1][s] = click;
		}

		for(int id=0;id<=max_notes;id++) {
			notedata.add(new noteData(this, id));
			notedata2.add(new noteData2(this, id));
		}
		for(int id=0;id<=max_clips;id++) {
			clipdata.add(new clipData(this, id));
			clipdata2.add(new clipData2(this, id));
		}
		for(int id=0;id<=max_nodes;id++) {
			automationdata.add(new automationData(this, id));
		}
		rulerdata.add(new rulerData(this, 0));
		rulerdata.add(new rulerData(this, 1));
		for(int pitch=0;pitch<128;pitch++) {
			keyboarddata.add(new keyboardData(this, pitch));
		}
		nn = new noteData(this, 0);
		aa = (automationData) automationdata.get(0);
	}

	/**
	 * Moves the split between the arranger and the piano roll as panels says.
	 */
	public void showPanels() {
		splitpane.setDividerLocation(1.0 - panels*0.5);
		reset_clip = true;
		reset_midi = true;
	}

	/**
	 * Shows a one-line message in a small window on top and returns at once.
	 */
	public void warning(JFrame owner, String text) {
		JFrame f = new JFrame("Warning");
		f.add(new warningPanel(text));
		f.pack();
		f.setAlwaysOnTop(true);
		f.setLocationRelativeTo(owner);
		f.setVisible(true);
	}

	/**
	 * Starts the transport when it is paused and stops it otherwise. Starting rebuilds the sequence
	 * from the current clips and notes. Stopping also ends a recording and a WAV export, and
	 * silences held notes.
	 */
	public void changeTransportStatus() {
		if(pause) {
			pause = false;
			start = true;
			midiengine.loadMIDI(null,0);
			midiengine.setAllVolumes();
			utilityprocs.setArrayPos();
			midiengine.startMIDI();
		} else {
			midiengine.stopMIDI();
			pause = true;
			start = false;
			stopRecording();
			if(isExporting) {
				if(audiotype.equals("java")) audioMap.get("0").stopExport();
				if(audiotype.equals("asio")) asioMap.get("0").stopExport();
			}
			exportwav = false;
			midiengine.hce.playplugin.resetIsPlaying();
			// the clip markers toggle an audio clip, so the next play starts each one afresh
			for(int id=0;id<=max_clipid;id++) ((clipData) clipdata.get(id)).isPlaying = false;
		}
	}

	/**
	 * Opens a recording clip at the playhead on every armed track and starts the sequencer if it
	 * is not running yet.
	 */
	public void setRecord() {
		int tick = (int) seqr.getTickPosition();
		isRecording = true;
		for(int i=0;i<=max_channels;i++) {
			if(brecord[i]==1 && recordingchannels[i]) {
				// The new clip takes the id after the last one.
				clipid_selected_old = max_clipid;
				utilityprocs.setClipData(true, false, tick, i);
			}
		}
		utilityprocs.clearArrays();
		if(audiotype.equals("java")) audioMap.get("0").clearOffsets2();
		if(audiotype.equals("asio")) asioMap.get("0").clearOffsets2();
		if(!seqr.isRunning()) midiengine.startMIDI();
	}

	/**
	 * Ends a recording. The samples of a recorded audio clip are written to its file and loaded
	 * back, so the clip plays like any other audio clip.
	 */
	private void stopRecording() {
		boolean wasrecording = isRecording;
		isRecording = false;
		punchin = false;
		punchinIsArmed = false;
		if(!wasrecording) return;
		for(int id=0;id<=max_clipid;id++) {
			clipData c = (clipData) clipdata.get(id);
			if(c.isVisible && c.isRecording) {
				c.isRecording = false;
				if(c.type.equals("audio") && c.file != null) {
					int frames = offset2[c.channel];
					byte[] data = importAudio.doubleArrayToByteArray(new float[][] {
							Arrays.copyOf(sampleArray[0], frames), Arrays.copyOf(sampleArray[1], frames)}, 2, 2);
					fileWriter fw = new fileWriter(this, c.file.toString(), sampleRate, 16, 2, bufferSize);
					fw.putSamples(data);
					fw.closeFileFromArray();
					c.hasRecorded = false;
					utilityprocs.loadClipsArray(c.clipid);
				}
			}
		}
		reset_clip = true;
		reset_midi = true;
	}

	/**
	 * Returns the transport to tick 0, stopped, with the audio offsets back at 0.
	 */
	public void setHome() {
		if(!pause) changeTransportStatus();
		utilityprocs.setLoopRange(0, 0, false);
		if(audiotype.equals("java")) audioMap.get("0").clearOffsets();
		if(audiotype.equals("asio")) asioMap.get("0").clearOffsets();
	}

	/**
	 * Restores undo snapshot number n in place of the project.
	 */
	private void readSnapshot(int n) {
		utilityprocs.clearProjectUndo();
		readundo.readAction(undofile + n + ".txt");
	}

	/**
	 * The keys listed in helpPanel, for the whole main window. No panel takes the focus, so the
	 * keys are caught before any component sees them. The arrow keys and Delete act on the notes
	 * or the clips, whichever view the mouse was over last.
	 */
	class keyHandler implements KeyEventDispatcher {

		public boolean dispatchKeyEvent(KeyEvent e) {
			if(SwingUtilities.getWindowAncestor(e.getComponent()) != frame && e.getComponent() != frame) return false;
			int key = e.getKeyCode();
			if(key == KeyEvent.VK_CONTROL) cntrlpressed = (e.getID() == KeyEvent.KEY_PRESSED);
			if(key == KeyEvent.VK_ALT) altpressed = (e.getID() == KeyEvent.KEY_PRESSED);
			if(e.getID() != KeyEvent.KEY_PRESSED) return false;

			boolean ctrl = e.isControlDown();
			boolean alt = e.isAltDown();
			boolean shift = e.isShiftDown();
			boolean handled = true;

			if(key == KeyEvent.VK_F1) Help.help(javaMain.this);
			else if(key == KeyEvent.VK_F2) toolbar.followButton.doClick();
			else if(key == KeyEvent.VK_F4) {
				clip_scaleX = 1.0f;
				clip_scaleY = 1.0f;
				midi_scaleX = 1.0f;
				midi_scaleY = 1.0f;
			}
			else if(key == KeyEvent.VK_F5) {
				utilityprocs.selectAllMidi();
				utilityprocs.quantisizeNotes();
			}
			else if(key == KeyEvent.VK_F6) {
				utilityprocs.selectAllClip();
				utilityprocs.quantisizeClips(true);
			}
			else if(key == KeyEvent.VK_F8) {
				x_clip_offset = 0;
				y_clip_offset = 0;
				x_midi_offset = 0;
			}
			else if(key == KeyEvent.VK_F9) setfront = !setfront;
			else if(key == KeyEvent.VK_F10) {
				quantisize_on_clip = !quantisize_on_clip;
				quantisize_on_midi = quantisize_on_clip;
			}
			else if(key == KeyEvent.VK_F11 || key == KeyEvent.VK_F12) {
				// A finer grid halves the quantise amount, a coarser one doubles it.
				if(key == KeyEvent.VK_F11 && clock/clockresolution_midi >= 8) {
					clockresolution_clip *= 2;
					clockresolution_midi *= 2;
				}
				if(key == KeyEvent.VK_F12 && clockresolution_clip > 1) {
					clockresolution_clip /= 2;
					clockresolution_midi /= 2;
				}
				quantisize_amount_clip = clock/clockresolution_clip;
				quantisize_amount_midi = clock/clockresolution_midi;
			}
			else if(key == KeyEvent.VK_HOME) toolbar.homeButton.doClick();
			else if(key == KeyEvent.VK_SPACE) toolbar.playButton.doClick();
			else if(key == KeyEvent.VK_R && !ctrl) toolbar.recordButton.doClick();
			else if(key == KeyEvent.VK_M && !ctrl) toolbar.metronomeButton.doClick();
			else if(key == KeyEvent.VK_W && !ctrl) displaywave = !displaywave;
			else if(key == KeyEvent.VK_Z && ctrl) {
				if(undocounter >= 2) {
					undocounter--;
					readSnapshot(undocounter-1);
				}
			}
			else if(key == KeyEvent.VK_Y && ctrl) {
				if(undocounter <= max_undocounter) {
					readSnapshot(undocounter);
					undocounter++;
				}
			}
			else if(key == KeyEvent.VK_TAB) {
				panels = (panels+1) % 3;
				showPanels();
			}
			else if(key == KeyEvent.VK_PAGE_UP) utilityprocs.openTracks();
			else if(key == KeyEvent.VK_PAGE_DOWN) utilityprocs.closeTracks();
			else if(alt && (key == KeyEvent.VK_UP || key == KeyEvent.VK_DOWN)) {
				float f = (key == KeyEvent.VK_UP) ? 1.25f : 0.8f;
				if(midi_has_focus) midi_scaleY = midi_scaleY*f; else clip_scaleY = clip_scaleY*f;
			}
			else if(alt && (key == KeyEvent.VK_LEFT || key == KeyEvent.VK_RIGHT)) {
				float f = (key == KeyEvent.VK_RIGHT) ? 1.25f : 0.8f;
				if(midi_has_focus) midi_scaleX = midi_scaleX*f; else clip_scaleX = clip_scaleX*f;
			}
			else if(shift && (key == KeyEvent.VK_LEFT || key == KeyEvent.VK_RIGHT)) {
				int d = (key == KeyEvent.VK_RIGHT) ? 400 : -400;
				if(midi_has_focus) x_midi_offset = Math.max(0, x_midi_offset+d);
				else x_clip_offset = Math.max(0, x_clip_offset+d);
			}
			else if(key == KeyEvent.VK_UP) {
				if(midi_has_focus) utilityprocs.shiftNoteUp(1); else utilityprocs.shiftClipUp();
			}
			else if(key == KeyEvent.VK_DOWN) {
				if(midi_has_focus) utilityprocs.shiftNoteDown(1); else utilityprocs.shiftClipDown();
			}
			else if(key == KeyEvent.VK_LEFT) {
				if(midi_has_focus) utilityprocs.shiftNoteLeft(); else utilityprocs.shiftClipLeft();
			}
			else if(key == KeyEvent.VK_RIGHT) {
				if(midi_has_focus) utilityprocs.shiftNoteRight(); else utilityprocs.shiftClipRight();
			}
			else if(key == KeyEvent.VK_DELETE) {
				if(midi_has_focus) utilityprocs.clearSelectedNotes();
				// only deleted clips pack the tables; deleted notes leave the clip ids as they are
				if(clip_has_focus) {
					utilityprocs.clearClips();
					utilityprocs.reloadData();
				}
			}
			else handled = false;

			reset_clip = true;
			reset_midi = true;
			return handled;
		}
	}

	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new javaMain();
			}
		});
	}
}
