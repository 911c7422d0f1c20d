/*
 * Performs the editing and housekeeping work of a sequencer on state held by the javaMain owner:
 * fixed-size vectors of note slots and clip slots used up to max_noteid and max_clipid, automation
 * nodes, ruler loop markers, per-track arrays and per-channel plugin maps. Notes belong to clips
 * through clipid and to tracks through channel, so clip moves, copies and deletes walk the note
 * table to keep both links in step. Deleting hides and resets a slot in place, and reloadData
 * later packs the visible slots through the notedata2 and clipdata2 buffers and renumbers their
 * ids. Audio clips get samples through loadClipsArray and setWaveId, and plugins are kept in one
 * map keyed by channel number, with "0" and "1" appended for the two effect slots.
 */
package com.lanrovik.utility;

import com.lanrovik.audio.fileReader;
import com.lanrovik.data.automationData;
import com.lanrovik.data.clipData;
import com.lanrovik.data.clipData2;
import com.lanrovik.data.colorData;
import com.lanrovik.data.noteData;
import com.lanrovik.data.noteData2;
import com.lanrovik.data.rulerData;
import com.lanrovik.gui.createProjectFile;
import com.lanrovik.gui.javaMain;
import com.lanrovik.gui.keyBoard;
import com.velvino.audioio.vst.asioChannel;
import com.velvino.audioio.vst.audioChannel;
import com.velvino.audioplugin.vst.vst2.JVstPersistence;
import com.velvino.minihost.loadVST;

import java.awt.Color;
import java.io.File;

/**
 * Holds only the owner reference, the last file reader and the pitch and key tracked while nudging
 * notes; every method reads and writes the owner's fields directly, so changes made here are seen
 * at once by the rest of the program.
 */
public class utilityProcs {

	/**
	 * Owner of all shared state; every method dereferences it.
	 */
	private javaMain parent;
	/**
	 * Reader for the last audio file opened by loadClipsArray, replaced on each call.
	 */
	private fileReader filereader;
	/**
	 * Pitch sounded by the previous shiftNoteUp or shiftNoteDown step, so the next step can
	 * release it and clear its key; starts at 0 and is shared by both methods and by every
	 * selected note they visit.
	 */
	private int oldpitch = 0;
	/**
	 * Scratch reference to the keyboard key being compared in the shift loops.
	 */
	private keyBoard.Key key = null;
	
	public utilityProcs(javaMain parent) {
		this.parent = parent;
	}
	
	/**
	 * Shared folders are created once. The project's own folders are created under
	 * projectdirectory.
	 */
	public void createProject(String projectname) {
		boolean success = (new File(parent.projectdirectory)).mkdirs();
		// mkdirs returns false when the folder already exists, so the whole block below, including
		// the shared folders, runs only when this project folder is newly made.
		success = (new File(parent.projectdirectory+File.separator+projectname)).mkdirs();
		if(success) {
			// Each assignment overwrites success, so only the last mkdirs, for the midi folder,
			// decides whether the project file is written and the current-project fields change.
			success = (new File(parent.plugindirectory)).mkdirs();
			success = (new File(parent.resourcedirectory)).mkdirs();
			success = (new File(parent.undofile)).mkdirs();
			// mkdir does not create parents; the resourcedirectory made just above must already
			// exist for these four to succeed.
			success = (new File(parent.resourcedirectory+File.separator+"Songs")).mkdir();
			success = (new File(parent.resourcedirectory+File.separator+"Drum")).mkdir();
			success = (new File(parent.resourcedirectory+File.separator+"Base")).mkdir();			
			success = (new File(parent.resourcedirectory+File.separator+"Wav")).mkdir();
			success = (new File(parent.projectdirectory+File.separator+projectname+File.separator+"audio")).mkdirs();
			success = (new File(parent.projectdirectory+File.separator+projectname+File.separator+"settings")).mkdirs();
			success = (new File(parent.projectdirectory+File.separator+projectname+File.separator+"midi")).mkdirs();
			if(success) {
				// Writes the project file, named after the project, inside its own folder, then
				// points the current, audio and settings directories and the frame name at it.
				new createProjectFile(parent, parent.projectdirectory+File.separator+projectname+File.separator+projectname+".prj");
				parent.currentdirectory = parent.projectdirectory+File.separator+projectname;
				parent.currentaudiodirectory = parent.projectdirectory+File.separator+projectname+File.separator+"audio";
				parent.currentsettingsdirectory = parent.projectdirectory+File.separator+projectname+File.separator+"settings";
				parent.projectname = projectname;
				parent.frame.setName(projectname);
			}
			// undofile is treated as a directory path and made again after the project setup,
			// whatever the midi folder result was.
			success = (new File(parent.undofile)).mkdirs();
		}
	}
	
	/**
	 * Picks the vertical scroll of the MIDI view for the selected track: 420 when bdrums marks it
	 * 1, 200 otherwise; the vertical scale is reset to 1 in both cases.
	 */
	public void setOffsets() {
		if(parent.bdrums[parent.channel_selected] == 1) {
			parent.y_midi_offset = 420;
			parent.midi_scaleY = 1.0f;
		} else {
			parent.y_midi_offset = 200;
			parent.midi_scaleY = 1.0f;			
		}
	}
	
	/**
	 * Scans every clip slot up to max_clipid and returns the earliest start among selected clips,
	 * from any channel; with nothing selected the start value 100000 comes back unchanged.
	 */
	public int getXhandleOn(int channel) {
		int xhandleon = 100000;
		for(int id=0;id<=parent.max_clipid;id++) {
			clipData c = (clipData) parent.clipdata.get(id);
			if(c.isSelected) {
				if(c.xhandleOn < xhandleon) xhandleon = c.xhandleOn; 
			}
		}
		return xhandleon;
	}

	/**
	 * Returns the largest start value, xhandleOn, among selected clips on the given channel, or 0
	 * when none is there.
	 */
	public int getXhandleOf(int channel) {
		int xhandleof = 0;
		for(int id=0;id<=parent.max_clipid;id++) {
			clipData c = (clipData) parent.clipdata.get(id);
			if(c.isSelected) {
				if(c.xhandleOn > xhandleof && c.channel == channel) xhandleof = c.xhandleOn; 
			}
		}
		return xhandleof;
	}
	
	/**
	 * Raises each selected note of the selected track by num and auditions it through the MIDI
	 * panel's player: the previously sounded pitch is released, the new one played at velocity 60,
	 * and the on-screen keyboard keys are lit and cleared to match.
	 */
	public void shiftNoteUp(int num) {
		for(int id=0;id<=parent.max_noteid;id++) {
			noteData n = (noteData) parent.notedata.get(id);
			if(n.isSelected && n.channel == parent.channel_selected) {
				// The guard tests the pitch before the addition, so the result is at most 105 +
				// num; a note at 106 or above keeps its pitch but is still auditioned.
				if(n.pitch<106) n.pitch = n.pitch + num;
				// Releases the pitch sounded by the previous step; on the very first call oldpitch
				// is 0.
				parent.midipanel.playplugin.controlPlaying(false, parent.channel_selected, oldpitch, 0);
				parent.midipanel.playplugin.controlPlaying(true, parent.channel_selected, n.pitch, 60);				
				// Walks every key: the new pitch is shown pressed and the old one released; when
				// both are the same pitch the release, tested second, wins.
				for(int i=0;i<keyBoard.keys.size();i++) {
					key = (keyBoard.Key) keyBoard.keys.get(i);
					if(key.kNum == n.pitch) key.setNoteState(1);
					if(key.kNum == oldpitch) key.setNoteState(0);
				}
				// Remembered across notes and calls, so with several selected notes each one
				// releases the note shifted just before it.
				oldpitch = n.pitch;
			}
		}
	}
	
	/**
	 * Lowers each selected note of the selected track by num, with the same audition and keyboard
	 * updates as shiftNoteUp.
	 */
	public void shiftNoteDown(int num) {
		for(int id=0;id<=parent.max_noteid;id++) {
			noteData n = (noteData) parent.notedata.get(id);
			if(n.isSelected && n.channel == parent.channel_selected) {
				// Only a note above 5 moves, so the result is at least 6 - num.
				if(n.pitch>5) n.pitch = n.pitch - num;
				// Sends the previous pitch with velocity 0 before sounding the new pitch at 60.
				parent.midipanel.playplugin.controlPlaying(true, parent.channel_selected, oldpitch, 0);
				parent.midipanel.playplugin.controlPlaying(true, parent.channel_selected, n.pitch, 60);				
				for(int i=0;i<keyBoard.keys.size();i++) {
					key = (keyBoard.Key) keyBoard.keys.get(i);
					if(key.kNum == n.pitch) key.setNoteState(1);
					if(key.kNum == oldpitch) key.setNoteState(0);
				}			
				oldpitch = n.pitch;
			}
		}
	}
	
	/**
	 * Moves each selected note of the selected track later by quantisize_amount_midi ticks when
	 * MIDI quantising is on, otherwise by 2 ticks; start and end move together, so the width is
	 * kept.
	 */
	public void shiftNoteRight() {
		int xhandle = 0;
		for(int id=0;id<=parent.max_noteid;id++) {
			noteData n = (noteData) parent.notedata.get(id);
			if(n.isSelected && n.channel == parent.channel_selected) {
				for(int id2=0;id2<=parent.max_clipid;id2++) {
					clipData c = (clipData) parent.clipdata.get(id2);
					if(n.isSelected && c.isVisible && n.clipid == c.clipid) {
						xhandle = c.xhandleOf;
					}
				}
				if(parent.quantisize_on_midi) {
					n.xhandleOn = n.xhandleOn + parent.quantisize_amount_midi;
					n.xhandleOf = n.xhandleOf + parent.quantisize_amount_midi;
				} else {
					n.xhandleOn = n.xhandleOn + 2;
					n.xhandleOf = n.xhandleOf + 2;				
				}
			}
		}
	}
	
	public void shiftNoteLeft() {
		// The whole move is refused if any selected note, on any track, already starts at or
		// before tick 0, so the selection moves as one or not at all.
		boolean block = false;
		for(int id=0;id<=parent.max_noteid;id++) {
			noteData n = (noteData) parent.notedata.get(id);
			if(n.xhandleOn <= 0 && n.isSelected) {
				block = true;
				break;
			}
		}
		if(block == true) return;
		
		int xhandle = 0;		
		for(int id=0;id<=parent.max_noteid;id++) {
			noteData n = (noteData) parent.notedata.get(id);
			if(n.isSelected && n.channel == parent.channel_selected) {
				for(int id2=0;id2<=parent.max_clipid;id2++) {
					clipData c = (clipData) parent.clipdata.get(id2);
					if(n.isSelected && c.isVisible && n.clipid == c.clipid) {
						xhandle = c.xhandleOn;
					}
				}
				// A note moves only if its start is at least the MIDI quantise amount, even when
				// the 2-tick step is used; with amount 100 and quantising on, a note at 60 stays
				// and one at 150 goes to 50.
				if(n.xhandleOn >= parent.quantisize_amount_midi) {
					if(parent.quantisize_on_midi) {
						n.xhandleOn = n.xhandleOn - parent.quantisize_amount_midi;
						n.xhandleOf = n.xhandleOf - parent.quantisize_amount_midi;
					} else {
						n.xhandleOn = n.xhandleOn - 2;
						n.xhandleOf = n.xhandleOf - 2;				
					}
				}				
			}
		}
	}	

	/**
	 * Does nothing unless the clip view has focus; each selected clip moves later by
	 * quantisize_amount_clip, or 2 ticks with clip quantising off, and its visible notes move by
	 * the same amount so they keep their place inside the clip.
	 */
	public void shiftClipRight() {
		if(!parent.clip_has_focus) return;
		
		// Read once so every clip and note in this call shifts by the same amount.
		int quantisize_amount = parent.quantisize_amount_clip;
		for(int id=0;id<=parent.parent.max_clipid;id++) {
			clipData c = (clipData) parent.clipdata.get(id);
			if(c.isSelected) {
				if(parent.quantisize_on_clip) {
					c.xhandleOn = c.xhandleOn + quantisize_amount;
					c.xhandleOf = c.xhandleOf + quantisize_amount;
				} else {
					c.xhandleOn = c.xhandleOn + 2;
					c.xhandleOf = c.xhandleOf + 2;				
				}
				// Notes are matched to the clip by clipid; hidden notes of the clip are left where
				// they are.
				for(int id2=0;id2<=parent.max_noteid;id2++) {					
					noteData n = (noteData) parent.notedata.get(id2);
					if(n.isVisible == true && n.clipid == c.clipid) {
						if(parent.quantisize_on_clip) {
							n.xhandleOn = n.xhandleOn + quantisize_amount;
							n.xhandleOf = n.xhandleOf + quantisize_amount;
						} else {
							n.xhandleOn = n.xhandleOn + 2;
							n.xhandleOf = n.xhandleOf + 2;							
						}
					}
				}				
			}
		}
	}
	
	/**
	 * Mirror of shiftClipRight moving selected clips and their visible notes earlier, again only
	 * while the clip view has focus.
	 */
	public void shiftClipLeft() {
		if(!parent.clip_has_focus) return;
		
		// Blocks the move when any selected clip, on any channel, already starts at or before 0,
		// so the selection keeps its spacing.
		boolean block = false;
		for(int id=0;id<=parent.max_clipid;id++) {
			clipData c = (clipData) parent.clipdata.get(id);
			if(c.xhandleOn <= 0 && c.isSelected) {
				block = true;
				break;
			}
		}
		if(block == true) return;
		int quantisize_amount = parent.quantisize_amount_clip;
		for(int id=0;id<=parent.parent.max_clipid;id++) {
			clipData c = (clipData) parent.clipdata.get(id);
			if(c.isSelected) {
				if(parent.quantisize_on_clip) {
					c.xhandleOn = c.xhandleOn - quantisize_amount;
					c.xhandleOf = c.xhandleOf - quantisize_amount;
				} else {
					c.xhandleOn = c.xhandleOn - 2;
					c.xhandleOf = c.xhandleOf - 2;				
				}
				for(int id2=0;id2<=parent.max_noteid;id2++) {	
					noteData n = (noteData) parent.notedata.get(id2);
					if(n.isVisible == true && n.clipid == c.clipid) {
						if(parent.quantisize_on_clip) {
							n.xhandleOn = n.xhandleOn - quantisize_amount;
							n.xhandleOf = n.xhandleOf - quantisize_amount;
						} else {
							n.xhandleOn = n.xhandleOn - 2;
							n.xhandleOf = n.xhandleOf - 2;							
						}	
					}
				}				
			}
		}
	}
	
	/**
	 * Moves each selected clip one track up: yhandle and channel drop by 1, the clip is recoloured
	 * from the colour table for its new channel, that channel becomes the selected one and the
	 * clip's visible notes change channel with it.
	 */
	public void shiftClipUp() {
		if(!parent.clip_has_focus) return;
		
		// Finds the lowest channel among selected clips; if one is already on track 0 nothing
		// moves. With nothing selected the value stays max_tracks and the loop below finds no clip
		// to move.
		int minchannel = parent.max_tracks;
		for(int id=0;id<=parent.max_clipid;id++) {
			clipData c = (clipData) parent.clipdata.get(id);
			if(c.channel<minchannel && c.isSelected) minchannel = c.channel;
		}
		if(minchannel <= 0) return;
		
		for(int id=0;id<=parent.parent.max_clipid;id++) {
			clipData c = (clipData) parent.clipdata.get(id);
			if(c.isSelected) {
				// A selected clip with yhandle 0 ends the loop, leaving later selected clips where
				// they are.
				if(c.yhandle > 0) {
					c.yhandle--;
					c.channel = c.yhandle;
					colorData cd = new colorData();
					c.R = cd.R[c.channel];
					c.G = cd.G[c.channel];
					c.B = cd.B[c.channel];
					// When the current clip is audio and the track changes, its samples are loaded
					// again through loadClipsArray, which files them under that clip's present
					// channel.
					if(parent.cc.type.equals("audio") && parent.channel_selected != c.channel) {
						parent.utilityprocs.loadClipsArray(parent.cc.clipid);
					}					
					parent.channel_selected = c.yhandle;					
					for(int id2=0;id2<=parent.max_noteid;id2++) {	
						noteData n = (noteData) parent.notedata.get(id2);
						if(n.isVisible == true && n.clipid == c.clipid) {
							n.channel = c.yhandle;
							// The current clip becomes the moved clip only when it has at least
							// one visible note.
							parent.cc = c;
						}
					}				
				} else {
					break;
				}
			}
		}
	}

	/**
	 * Mirror of shiftClipUp moving selected clips one track down, with the same recolouring,
	 * channel selection and note updates.
	 */
	public void shiftClipDown() {
		if(!parent.clip_has_focus) return;
		
		// Nothing moves when a selected clip already sits on the last used track, max_channels;
		// with nothing selected maxchannel stays 0.
		int maxchannel = 0;
		for(int id=0;id<=parent.max_clipid;id++) {
			clipData c = (clipData) parent.clipdata.get(id);
			if(c.channel>maxchannel && c.isSelected) maxchannel = c.channel;
		}
		if(maxchannel >= parent.max_channels) return;
		
		for(int id=0;id<=parent.parent.max_clipid;id++) {
			clipData c = (clipData) parent.clipdata.get(id);
			if(c.isSelected) {
				if(c.yhandle < parent.max_tracks) {
					c.yhandle++;
					if(c.yhandle>parent.max_channels) break;
					// A yhandle that reaches max_tracks is pulled back to max_tracks - 1 so it
					// stays inside the track range.
					if(c.yhandle == parent.max_tracks) c.yhandle = parent.max_tracks-1;
					if(c.yhandle > parent.max_channels) parent.max_channels++;
					c.channel = c.yhandle;
					colorData cd = new colorData();
					c.R = cd.R[c.channel];
					c.G = cd.G[c.channel];
					c.B = cd.B[c.channel];
					if(parent.cc.type.equals("audio") && parent.channel_selected != c.channel) {
						parent.utilityprocs.loadClipsArray(parent.cc.clipid);
					}					
					parent.channel_selected = c.yhandle;
					for(int id2=0;id2<=parent.max_noteid;id2++) {	
						noteData n = (noteData) parent.notedata.get(id2);
						if(n.isVisible == true && n.clipid == c.clipid) {
							n.channel = c.yhandle;
							parent.cc = c;
						}
					}				
				} else {
					break;
				}
			}
		}
	}	
	
	/**
	 * Two passes: the pitch range of the given clip's visible notes is stored in its minNote and
	 * maxNote, then the range over every visible clip on the channel is written to each of those
	 * clips as maxNoteChannel and minNoteChannel and to the owner's max_Note and min_Note. clipid
	 * is used as a slot index for the first lookup.
	 */
	public void setMinMax(int clipid, int channel) {
		int maxNote = 0;
		// 107 and 0 are the empty starting values; since the fields are written only when a note
		// beats the running value, a clip with no visible notes keeps its old range. Notes 60, 72
		// and 48 give maxNote 72 and minNote 48.
		int minNote = 107;
		clipData c = (clipData) parent.clipdata.get(clipid);
		for(int id=0;id<=parent.max_noteid;id++) {
			noteData n = (noteData) parent.notedata.get(id);
			if(n.isVisible && n.clipid == c.clipid) {

				if(n.pitch > maxNote) {
					maxNote = n.pitch;
					c.maxNote = maxNote;
				}

				if(n.pitch<minNote) {
					minNote = n.pitch;
					c.minNote = minNote;
				}
			}
		}
		
		// Across the channel, clips with ranges 48 to 72 and 40 to 64 give 40 to 72.
		maxNote = 0;
		minNote = 107;
		for(int id=0;id<=parent.max_clipid;id++) {
			c = (clipData) parent.clipdata.get(id);
			if(c.isVisible && c.channel == channel) {
				if(c.maxNote > maxNote) maxNote = c.maxNote;
				if(c.minNote <= minNote) minNote = c.minNote;
			}
		}
		
		// The owner's values are written only if the channel has a visible clip; otherwise
		// max_Note and min_Note keep their previous values.
		for(int id=0;id<=parent.max_clipid;id++) {
			c = (clipData) parent.clipdata.get(id);
			if(c.isVisible && c.channel == channel) {
				c.maxNoteChannel = maxNote;
				c.minNoteChannel = minNote;				
				parent.max_Note = maxNote;
				parent.min_Note = minNote;
			}
		}
	}
	
	/**
	 * Cycles each track's display size 0 to 1, 1 to 2 and 2 back to 0, then resets every track's
	 * properties, heights and recording state.
	 */
	public void openTracks() {
		for(int i=0;i<parent.max_tracks;i++) {
			// The continue after each change keeps a track from being advanced twice in one call:
			// without it 0 would become 1, then 2, then 0. Other values are left as they are.
			if(parent.isize[i] == 0) {
				parent.isize[i] = 1;
				continue;
			}
			if(parent.isize[i] == 1) {
				parent.isize[i] = 2;
				continue;
			}
			if(parent.isize[i] == 2) {
				parent.isize[i] = 0;
				continue;
			}						
		}
		// Every track, not only resized ones, gets properties 40, 40, 40, heights 100 and 150,
		// recording off and recording clip id 0.
		for(int i=0;i<parent.max_tracks;i++) {
			parent.trackprops[i][0] = 40;
			parent.trackprops[i][1] = 40;
			parent.trackprops[i][2] = 40;
			parent.trackheight[i][0] = 100;
			parent.trackheight[i][1] = 150;
			parent.recordingchannels[i] = false;
			parent.recordingclipid[i] = 0;
		}
	}

	/**
	 * Collapses every track to size 0 and sets the clip view's vertical scale back to 1.
	 */
	public void closeTracks() {
		for(int i=0;i<parent.max_tracks;i++) {
			parent.isize[i] = 0;
			parent.clip_scaleY = 1.0f;
		}
	}	
	
	public void clearArrays() {
		for(int i=0;i<parent.max_array;i++) {
			// Any failure at one index is swallowed and the loop moves on, so a row shorter than
			// max_array does not stop the call.
			try {
				parent.sampleArray[0][i] = 0;
				parent.sampleArray[1][i] = 0;
			} catch(Throwable t) {}
		}
	}

	/**
	 * Packs the tables so visible entries occupy slots from 0 upward with new ids: visible notes
	 * go to notedata2, visible clips to clipdata2 with their old id in clipidold, both main tables
	 * are rebuilt with fresh objects, then clips are copied back and each clip's notes are found
	 * through clipidold and linked to the clip's new id. Audio clips load their samples again
	 * under the new id.
	 */
	public void reloadData() {
		 int id2 = 0;
		 int id4 = 0;

		 // Returns before touching anything when the note table is full.
		 if(parent.max_noteid>=parent.max_notes-1) return;
		 noteData n;
		 noteData2 n2;
		 for(int id=0;id<=parent.max_noteid;id++) {

		     n = (noteData)parent.notedata.get(id);
		     if(n.isVisible) {
		           // The buffer is written from slot 0 by index, so notedata2 and clipdata2 must
		           // already hold at least as many entries as there are visible notes and clips.
		           n2 = (noteData2)parent.notedata2.get(id2);
		           n2.isSelected = n.isSelected;
		           n2.isVisible = n.isVisible;
		           n2.xhandleOn = n.xhandleOn;
		           n2.pitch = n.pitch;   
		           n2.ha = n.ha;
		           n2.wa = n.wa;   
		           n2.xhandleOf = n.xhandleOf;
		           n2.clipid = n.clipid;
		           n2.modulation = n.modulation;
		           n2.sustain = n.sustain;
		           n2.velocity = n.velocity;
		           n2.channel = n.channel;
		           n2.noteid = id2;

		     // The bound is checked after the copy, so at most max_notes visible notes are
		     // buffered.
		     if(id2>=parent.max_notes-1) return;
		     id2++;
		     }
		}

		// max_noteid now counts visible notes; it is set again once notes are copied back.
		parent.max_noteid = id2;
		// Fresh note objects for ids 0 to max_notes, max_notes + 1 entries in all.
		parent.notedata.removeAllElements();
		
		for(int id=0;id<=parent.max_notes;id++) {
		       parent.notedata.add(new noteData(parent, id));
		}
		
		id2 = 0;
		clipData c;
		clipData2 c2;

		// Same packing for clips: the old id travels in clipidold so notes can still be matched to
		// their clip after renumbering.
		for(int id=0;id<=parent.max_clipid;id++) {

		     c = (clipData)parent.clipdata.get(id);
		     if(c.isVisible) {
		           c2 = (clipData2)parent.clipdata2.get(id2);
		           c2.isSelected = c.isSelected;
		           c2.isVisible = c.isVisible;
		           c2.channel = c.channel;   
		           c2.clipcolor = c.clipcolor;   
		           c2.file = c.file;
		           c2.filename = c.filename;
		           c2.lanecolor = c.lanecolor;
		           c2.maxNote = c.maxNote;
		           c2.minNote = c.minNote;
		           c2.name = c.name;
		           c2.type = c.type;
		           c2.xhandleOf = c.xhandleOf;   
		           c2.xhandleOn = c.xhandleOn;   
		           c2.wa = c.wa;              
		           c2.waveid = c.waveid;   
		           c2.yhandle = c.yhandle;   
		           c2.R = c.R;
		           c2.G = c.G;
		           c2.B = c.B;
		           c2.clipidold = c.clipid;
		           c2.clipid = id2;
		           c2.clipcolor_selected = c.clipcolor_selected;
		           c2.lanecolorselected = c.lanecolorselected;
		           c2.maxNoteChannel = c.maxNoteChannel;
		           c2.minNoteChannel = c.minNoteChannel;
		           if(id2>=parent.max_notes-1) return;
		           id2++;
		     }
		}

		// The clip table is rebuilt with max_clips + 1 fresh objects.
		parent.max_clipid = id2;
		parent.clipdata.removeAllElements();

		for(int id=0;id<=parent.max_clips;id++) {
		     parent.clipdata.add(new clipData(parent, id));
		}
		     
		id2 = 0;
		id4 = 0;

		// Walks the buffered clips; visible ones are copied back to consecutive slots and given id
		// id2.
		for(int id=0;id<parent.max_clipid;id++) {

		     c2 = (clipData2)parent.clipdata2.get(id);
		     if(c2.isVisible) {

		           c = (clipData)parent.clipdata.get(id2);
		           c.isSelected = c2.isSelected;
		           c.isVisible = c2.isVisible;
		           c.channel = c2.channel;
		           c.clipcolor = c2.clipcolor;
		           c.file = c2.file;
		           c.filename = c2.filename;
		           c.lanecolor = c2.lanecolor;
		           c.maxNote = c2.maxNote;
		           c.minNote = c2.minNote;
		           c.name = c2.name;
		           c.type = c2.type;
		           c.xhandleOf = c2.xhandleOf;
		           c.xhandleOn = c2.xhandleOn;
		           c.wa = c2.wa;       
		           c.waveid = c2.waveid;
		           c.yhandle = c2.yhandle;
		           c.R = c2.R;
		           c.G = c2.G;
		           c.B = c2.B;
		           c.clipcolor_selected = c2.clipcolor_selected;
		           c.lanecolorselected = c2.lanecolorselected;
		           c.maxNoteChannel = c2.maxNoteChannel;
		           c.minNoteChannel = c2.minNoteChannel;
		           c.clipid = id2;

		    // Wave tables are indexed by clip id, so an audio clip's samples are loaded again
		    // under its new id.
		    if(c.type.equals("audio")) {
		           parent.utilityprocs.loadClipsArray(c.clipid);
		     }
		    
		    if(id2>=parent.max_clips-1) return;
		           id2++;

			           // For each restored clip, buffered notes whose clip id equals the clip's
			           // old id are copied to consecutive note slots and linked to the clip's new
			           // id, which was set before id2 advanced.
			           for(int id3=0;id3<parent.max_noteid;id3++) {
			
			                n2 = (noteData2)parent.notedata2.get(id3);
			                if(n2.clipid == c2.clipidold) {
			                	
			                n = (noteData)parent.notedata.get(id4);
			                n.clipid = c.clipid;
			                n.isSelected = n2.isSelected;
			                n.isVisible = n2.isVisible;
			                n.xhandleOn = n2.xhandleOn;
			                n.pitch = n2.pitch;
			                n.ha = n2.ha;
			                n.wa = n2.wa;
			                n.xhandleOf = n2.xhandleOf;
			                n.modulation = n2.modulation;
			                n.sustain = n2.sustain;
			                n.velocity = n2.velocity;
			                n.channel = n2.channel;
			                n.noteid = id4;
			
					           if(id4>=parent.max_notes-1) return;
					           id4++;
			                }
			           }
		     }
		}

		// Final counts of copied notes and clips.
		parent.max_noteid = id4;
		parent.max_clipid = id2;
		
		// Appends max_notes + 1 and max_clips + 1 fresh entries to the buffers; the entries
		// written above are kept at the front.
		for(int id=0;id<=parent.max_notes;id++) {
		     parent.notedata2.add(new noteData2(parent, id));
		}
		for(int id=0;id<=parent.max_clips;id++) {
		     parent.clipdata2.add(new clipData2(parent, id));
		}
	}	
	
	/**
	 * Finds notes of the given pitch and channel under the sequencer's current tick, start and end
	 * inclusive, marks each match as playing and returns the stored id of the last match in slot
	 * order; 0 comes back when none matches.
	 */
	public int getNoteId(int pitch, int channel) {
		int noteid = 0;
		for(int i=0;i<=parent.max_noteid;i++) {
			noteData n = (noteData) parent.notedata.get(i);
			if(n.pitch == pitch && n.channel == channel && parent.seqr.getTickPosition()>=n.xhandleOn && parent.seqr.getTickPosition()<=n.xhandleOf) {
				n.isPlaying = true;
				noteid = n.noteid;
			}
		}
		return noteid;
	}
	
	/**
	 * Clears the recording flag on every visible note of this pitch and channel in the clip
	 * receiving input for that channel, as recorded in readmchannels.
	 */
	public void stopRecordingNote(int pitch, int channel) {
		for(int id=0;id<=parent.max_noteid;id++) {

		    noteData n = (noteData)parent.notedata.get(id);

		    if(n.pitch == pitch && n.channel == channel && n.clipid == parent.readmchannels[channel] && n.isVisible) {
			     n.isRecording = false;
		    }
		}
	}
	
	/**
	 * Fills the next free note slot, the one at index max_noteid, then advances max_noteid;
	 * returns without change once max_noteid reaches max_notes - 1.
	 */
	public void setNoteDataOn(boolean readfrommidi, boolean isrecording, int channel, int pitch, int xhandleOn, int wa, int velocity, int sustain, int modulation, int offset) {
		if(parent.max_noteid >= parent.max_notes-1) return;
		noteData n = (noteData) parent.notedata.get(parent.max_noteid);
		n.noteid = parent.max_noteid;
		n.isVisible = true;
		n.pitch = pitch;
		// Notes read from MIDI or being recorded go to the clip and channel receiving input for
		// the channel passed in; hand-drawn notes go to the selected clip and track.
		if(readfrommidi) 
			n.clipid = parent.readmchannels[channel]; else 
				if(isrecording) n.clipid = parent.readmchannels[channel]; else
					n.clipid = parent.clipid_selected;
		if(readfrommidi) 
			n.channel = channel; else
				if(isrecording) n.channel = channel; else 
					n.channel = parent.channel_selected;
		// offset shifts the start; copyNote uses it to place copies after the selection, so a note
		// at 200 with offset 400 lands at 600.
		n.xhandleOn = offset + xhandleOn;
		n.wa = wa;
		// A width of 1 is widened to 20 ticks.
		if(n.wa == 1) n.wa = 20;
		n.sustain = sustain;
		n.modulation = modulation;
		// A hand-drawn or recorded note ends at start + width; a note read from MIDI gets end 0,
		// marking it open until setNoteDataOffMidi closes it.
		if(!readfrommidi) 
			n.xhandleOf = n.xhandleOn + n.wa; else
			n.xhandleOf = 0;
		n.isSelected = false;
		n.velocity = velocity;
		// A note with pitch 0 and velocity 0 gets velocity 10.
		if(pitch == 0 && velocity == 0) n.velocity = 10;
		if(isrecording) 
			n.isRecording = true; else
			n.isRecording = false;
		parent.max_noteid++;
		// While recording, the clip and channel pitch ranges are refreshed after each note.
		if(parent.isRecording) parent.utilityprocs.setMinMax(n.clipid, n.channel);
	}
	
	/**
	 * Closes open notes, those with end 0, of this pitch in the selected clip and track whose
	 * start lies within 200 ticks before xhandleOf, inclusive, setting their end and width. With
	 * xhandleOf 1000, a note started at 850 gets width 150, one started at 700 stays open. Returns
	 * at once when the table is full.
	 */
	public void setNoteDataOff(int pitch, int xhandleOf) {
		if(parent.max_noteid >= parent.max_notes-1) return;
		for(int id=0;id<=parent.max_noteid;id++) {
			noteData n = (noteData) parent.notedata.get(id);
			// The break only ends the tick search for the current note; every matching open note
			// in the table is closed.
			for(int x=xhandleOf;x>=xhandleOf-200;x--) {
				if(x == n.xhandleOn && n.pitch == pitch && n.channel == parent.channel_selected && n.clipid == parent.clipid_selected && n.isVisible && n.xhandleOf == 0)  {
					n.xhandleOf = xhandleOf;
					n.wa = n.xhandleOf - n.xhandleOn;
					break;
				}
			}
		}
	}
	
	/**
	 * This is the same as setNoteDataOff, but for notes read from MIDI. The clip is the one
	 * receiving input for the channel, and the end is offset + xhandleOf. The open note of that
	 * pitch is closed however far back it started.
	 */
	public void setNoteDataOffMidi(int channel, int pitch, int xhandleOf, int offset) {
		if(parent.max_noteid >= parent.max_notes-1) return;
		int clipid = parent.readmchannels[channel];
		for(int id=0;id<=parent.max_noteid;id++) {
			noteData n = (noteData) parent.notedata.get(id);
			// Every matching open note closes, not only the latest: notes started at 300 and 400,
			// closed at offset 0 and tick 500, get widths 200 and 100.
			if(n.xhandleOn <= offset + xhandleOf && n.pitch == pitch && n.channel == channel && n.clipid == clipid && n.isVisible && n.xhandleOf == 0)  {
				n.xhandleOf = offset + xhandleOf;
				n.wa = n.xhandleOf - n.xhandleOn;
			}
		}
	}

	/**
	 * Duplicates every note of clip clipid_selected_old into new slots from max_noteid on, shifted
	 * by x_offset and assigned to clip max_clipid on the selected track, so it must run right
	 * after setClipData has created that clip. The loop bound is read once, so copies appended
	 * during the loop are not copied again.
	 */
	public void copyData(int x_offset) {
		int max_noteid = parent.max_noteid;
		for(int id=0;id<=max_noteid;id++) {
			noteData n1 = (noteData) parent.notedata.get(id);
			if(n1.clipid == parent.clipid_selected_old) {

				noteData n2 = (noteData) parent.notedata.get(parent.max_noteid);
				n2.isVisible = n1.isVisible;
				n2.isSelected = false;
				n2.noteid = parent.max_noteid;
				n2.pitch = n1.pitch;
				n2.clipid = parent.max_clipid;
				n2.channel = parent.channel_selected;
				n2.xhandleOn = n1.xhandleOn + x_offset;
				n2.xhandleOf = n1.xhandleOf + x_offset;
				n2.wa = n1.wa;
				n2.velocity = n1.velocity;
				n2.sustain = n1.sustain;
				n2.modulation = n1.modulation;
				// Stops when the table is full; the copy just written stays in its slot but
				// max_noteid is not advanced past it.
				if(parent.max_noteid>=parent.max_notes-1) break;
				parent.max_noteid++;
			}
		}
		// Recomputes the pitch range of the new clip and of the selected track.
		setMinMax(parent.max_clipid, parent.channel_selected);
	}
	
	/**
	 * Duplicates each selected clip right after the selection: the offset is the span max - min of
	 * selected clips on the given channel, so clips from 0 to 800 and 800 to 1600 are copied to
	 * start at 1600 and 2400. setClipData makes each new clip and copyData fills it with the
	 * source's notes.
	 */
	public void copyClip(int channel, boolean doit) {

		int max = 0;
		int min = 100000;
		// Only selected clips on channel count toward the span, while every selected clip, on any
		// channel, is copied below.
		for(int id=parent.max_clipid;id>=0;id--) {
			clipData c = (clipData) parent.clipdata.get(id);
			if(c.xhandleOf > max && c.isSelected && c.channel == channel) max = c.xhandleOf;
			if(c.xhandleOn < min && c.isSelected && c.channel == channel) min = c.xhandleOn;
		}

		// Walking ids downward means the new clips, which get higher ids, are never visited by
		// this loop.
		for(int id=parent.max_clipid;id>=0;id--) {
			clipData c = (clipData) parent.clipdata.get(id);
			if(c.isSelected) {
				
				// copyData reads the source clip from clipid_selected_old, so it is set before the
				// new clip is made.
				parent.clipid_selected_old = c.clipid;
				c.isSelected = false;
				
				parent.utilityprocs.setClipData(true, c.yhandle, c.xhandleOn + max - min, c.wa, c.type, c.file);
				// With doit the selected track follows the source clip's channel, and copyData
				// puts the copied notes on channel_selected.
				if(doit)
					parent.channel_selected = c.channel;

				parent.utilityprocs.copyData(max - min);
				c.isSelected = false;				
			}
		}
	}
	
	/**
	 * Duplicates the selected notes shifted by the selection span max - min through setNoteDataOn,
	 * into the selected clip and track; notes from 100 to 300 and 300 to 500 are copied to start
	 * at 500 and 700.
	 */
	public void copyNote(int channel, boolean doit) {
			
		int max = 0;
		int min = 100000;
		for(int id=parent.max_noteid;id>=0;id--) {
			noteData n = (noteData) parent.notedata.get(id);
			if(n.xhandleOf > max && n.isSelected) max = n.xhandleOf;
			if(n.xhandleOn < min && n.isSelected) min = n.xhandleOn;
		}

		// max_noteid is advanced before copying, leaving one slot between the originals and the
		// copies; the call stops if that reaches max_notes.
		parent.max_noteid++;
		if(parent.max_noteid >= parent.max_notes) return;
		// The start is read once and ids walk downward, so copies, which get higher ids and are
		// not selected, are not revisited; each original is deselected after its copy.
		for(int id=parent.max_noteid;id>=0;id--) {
			noteData n = (noteData) parent.notedata.get(id);
			if(n.isSelected) {
				parent.utilityprocs.setNoteDataOn(false, false, n.channel, n.pitch, n.xhandleOn, n.wa, n.velocity, 0, 0, max - min);
				n.isSelected = false;
			}
		}
	}
	
	/**
	 * Deselects every visible clip.
	 */
	public void resetAllClips() {
		for(int id=0;id<=parent.max_clipid;id++) {
			clipData c = (clipData) parent.clipdata.get(id);
			if(c.isVisible) c.isSelected = false;
		}
	}
	
	/**
	 * Deselects every visible note.
	 */
	public void resetAllMidi() {
		for(int id=0;id<=parent.max_noteid;id++) {
			noteData n = (noteData) parent.notedata.get(id);
			if(n.isVisible) n.isSelected = false;
		}
	}
	
	/**
	 * Selects every visible clip.
	 */
	public void selectAllClip() {
		for(int id=0;id<=parent.max_clipid;id++) {
			clipData c = (clipData) parent.clipdata.get(id);
			if(c.isVisible) c.isSelected = true;
		}
	}
	
	/**
	 * Selects and greys the visible notes of the selected clip, and deselects and colours red the
	 * visible notes of every other clip.
	 */
	public void selectAllMidi() {
		for(int id=0;id<=parent.max_noteid;id++) {
			noteData n = (noteData) parent.notedata.get(id);
			if(n.isVisible && n.clipid == parent.clipid_selected) {
				n.isSelected = true;
				n.color = Color.LIGHT_GRAY;
			}
			if(n.isVisible && n.clipid != parent.clipid_selected) {
				n.isSelected = false;
				n.color = Color.RED;
			}
		}
	}
	
	/**
	 * With all, resets every note slot up to max_noteid to a hidden, empty state; otherwise only
	 * the notes of clipid. The slots stay in the table and max_noteid is unchanged until
	 * reloadData packs it.
	 */
	public void clearAll(boolean all, int clipid) {
		for(int id=0;id<=parent.max_noteid;id++) {
			noteData n = (noteData) parent.notedata.get(id);
			if(all) {
				n.isSelected = false;
				n.isVisible = false;
				n.isRecording = false;
				n.clipid = 0;
				n.noteid = 0;				
				n.xhandleOn = 0;
				n.xhandleOf = 0;
				n.pitch = 0;
				n.ha = 10;
				n.wa = 0;
			} else {
				if(n.clipid == clipid) {
					n.isSelected = false;
					n.isVisible = false;
					n.isRecording = false;
					n.clipid = 0;
					n.noteid = 0;				
					n.xhandleOn = 0;
					n.xhandleOf = 0;
					n.pitch = 0;
					n.ha = 10;
					n.wa = 0;
				}
			}
		}
	}
	
	/**
	 * Resets each selected note the same way; the slots stay in place until reloadData packs the
	 * table.
	 */
	public void clearSelectedNotes() {
		for(int id=0;id<=parent.max_noteid;id++) {
			noteData n = (noteData) parent.notedata.get(id);
			if(n.isSelected) {
				n.isSelected = false;
				n.isVisible = false;
				n.isRecording = false;
				n.clipid = 0;
				n.noteid = 0;				
				n.xhandleOn = 0;
				n.xhandleOf = 0;
				n.pitch = 0;
				n.ha = 10;
				n.wa = 0;
			} 
		}
	}	
	
	/**
	 * Resets one note slot by index; unlike the other resets it leaves width 8 instead of 0.
	 */
	public void deleteNote(int noteid) {
		noteData n = (noteData) parent.notedata.get(noteid);
		n.pitch = 0;
		n.noteid = 0;
		n.clipid = 0;
		n.isSelected = false;
		n.isVisible = false;
		n.isRecording = false;
		n.xhandleOn = 0;
		n.xhandleOf = 0;
		n.ha = 10;
		n.wa = 8;
	}

	/**
	 * Hides the clip whose id is clipid, parks it at start 1000000 so it loses any earliest-start
	 * comparison, and resets every note linked to it.
	 */
	public void clearClip(int clipid) {
		for(int id=0;id<=parent.max_clipid;id++) {
			clipData c = (clipData) parent.clipdata.get(id);
			if(c.clipid == clipid) {
				c.isSelected = false;
				c.isVisible = false;
				c.xhandleOn = 1000000;
				c.xhandleOf = 0;
				c.yhandle = 0;
				c.wa = 0;
				for(int id2=0;id2<=parent.max_noteid;id2++) {
					noteData n = (noteData) parent.notedata.get(id2);
					if(n.clipid == c.clipid) {
						n.isSelected = false;
						n.isVisible = false;
						n.isRecording = false;
						n.clipid = 0;
						n.noteid = 0;						
						n.xhandleOn = 0;
						n.xhandleOf = 0;
						n.pitch = 0;
						n.ha = 10;
						n.wa = 0;
					}
				}
				// The id is zeroed only after the note loop, because that loop matches notes
				// against c.clipid.
				c.clipid = 0;
			}
		}
	}
	
	/**
	 * Same reset as clearClip for every selected clip, again zeroing each clip's id only after its
	 * notes are cleared.
	 */
	public void clearClips() {
		for(int id=0;id<=parent.max_clipid;id++) {
			clipData c = (clipData) parent.clipdata.get(id);
			if(c.isSelected) {
				c.isSelected = false;
				c.isVisible = false;
				c.xhandleOn = 1000000;
				c.xhandleOf = 0;
				c.yhandle = 0;
				c.wa = 0;
				for(int id2=0;id2<=parent.max_noteid;id2++) {
					noteData n = (noteData) parent.notedata.get(id2);
					if(n.clipid == c.clipid) {
						n.isSelected = false;
						n.isVisible = false;
						n.isRecording = false;
						n.clipid = 0;
						n.noteid = 0;						
						n.xhandleOn = 0;
						n.xhandleOf = 0;
						n.pitch = 0;
						n.ha = 10;
						n.wa = 0;
					}
				}
				c.clipid = 0;
			}
		}
	}
	
	
	/**
	 * Resets every clip slot and note slot whose channel matches, then sets reset_midi. Clips get
	 * minNote 107 and maxNote 0, the empty range used by setMinMax. Reset notes carry channel 0,
	 * so clearing channel 0 also matches slots reset earlier.
	 */
	public void clearChannel(int channel) {
		for(int id=0;id<=parent.max_clipid;id++) {
			clipData c = (clipData) parent.clipdata.get(id);
			if(c.channel == channel) {
				c.clipid = 0;
				c.isSelected = false;
				c.isVisible = false;
				c.xhandleOn = 1000000;
				c.xhandleOf = 0;
				c.yhandle = 0;
				c.wa = 0;
				c.maxNote = 0;
				c.minNote = 107;
			}
		}
		for(int id2=0;id2<=parent.max_noteid;id2++) {
			noteData n = (noteData) parent.notedata.get(id2);
			if(n.channel == channel) {
				n.isSelected = false;
				n.isVisible = false;
				n.isRecording = false;
				n.channel = 0;
				n.clipid = 0;
				n.noteid = 0;						
				n.xhandleOn = 0;
				n.xhandleOf = 0;
				n.pitch = 0;
				n.ha = 10;
				n.wa = 0;
			}
		}
		parent.reset_midi = true;
	}
	
	/**
	 * Merges all visible clips of the selected channel into the first one in slot order. Their
	 * notes are reassigned to it and the other clips are hidden. The first clip takes the earliest
	 * start and the latest end. Example: clips spanning 1600 to 2400 and 0 to 800 become one clip
	 * from 0 to 2400 with wa 2400.
	 */
	public void consolidateTrack() {
		int first_clipid = -1;
		int xhandleon = 1000000;
		int xhandleof = 0;
		for(int i=0;i<=parent.max_clipid;i++) {
			clipData c = (clipData) parent.clipdata.get(i);
			if(c.channel == parent.channel_selected && c.isVisible) {
				// The first visible clip in slot order is the target; its id is later used as a
				// slot index for the final lookup.
				if(first_clipid == -1) first_clipid = c.clipid;
				if(c.xhandleOn < xhandleon) xhandleon = c.xhandleOn;
				if(c.xhandleOf > xhandleof) xhandleof = c.xhandleOf;
				// Notes of later clips are relinked before their clip's id is zeroed, since the
				// match reads c.clipid.
				if(c.clipid != first_clipid) {
					for(int id=0;id<=parent.max_noteid;id++) {
						noteData n = (noteData) parent.notedata.get(id);
						if(n.clipid == c.clipid && n.channel == c.channel) {
							n.clipid = first_clipid;
						}
					}
					c.isSelected = false;
					c.isVisible = false;					
					c.clipid = 0;
					c.xhandleOn = 1000000;
					c.xhandleOf = 0;
					c.yhandle = 0;
					c.wa = 0;
				}
			}
		}
		if(first_clipid == -1) return;
		clipData c = (clipData) parent.clipdata.get(first_clipid);
		c.xhandleOn = xhandleon;
		c.xhandleOf = xhandleof;
		c.wa = c.xhandleOf - c.xhandleOn;
		parent.reset_clip = true;
		parent.reset_midi = true;
	}
	
	
	/**
	 * Same merge as consolidateTrack, over the selected clips of the selected track: the first
	 * selected one keeps every note and the combined span, the others are hidden and reset.
	 */
	public void consolidateClip() {
		int first_clipid = -1;
		int xhandleon = 1000000;
		int xhandleof = 0;
		for(int i=0;i<=parent.max_clipid;i++) {
			clipData c = (clipData) parent.clipdata.get(i);
			if(c.isSelected && c.channel == parent.channel_selected) {
				if(first_clipid == -1) first_clipid = c.clipid;
				if(c.xhandleOn < xhandleon) xhandleon = c.xhandleOn;
				if(c.xhandleOf > xhandleof) xhandleof = c.xhandleOf;
				if(c.clipid != first_clipid) {
					for(int id=0;id<=parent.max_noteid;id++) {
						noteData n = (noteData) parent.notedata.get(id);
						if(n.clipid == c.clipid && n.channel == c.channel) {
							n.clipid = first_clipid;
						}
					}
					c.isSelected = false;
					c.isVisible = false;					
					c.clipid = 0;
					c.xhandleOn = 1000000;
					c.xhandleOf = 0;
					c.yhandle = 0;
					c.wa = 0;
				}
			}
		}
		if(first_clipid == -1) return;
		clipData c = (clipData) parent.clipdata.get(first_clipid);
		c.xhandleOn = xhandleon;
		c.xhandleOf = xhandleof;
		c.wa = c.xhandleOf - c.xhandleOn;
		parent.reset_clip = true;
		parent.reset_midi = true;
	}

	/**
	 * Trims and refits the selected clip after recording: visible notes starting more than 2 ticks
	 * before its start or after its end are deleted, then start, end and width take the span of
	 * the remaining notes. A clip 0 to 800 holding notes 100 to 300 and 500 to 700 becomes 100 to
	 * 700, width 600.
	 */
	public void consolidateRecClip() {
		clipData c = (clipData) parent.clipdata.get(parent.clipid_selected);
		int min = 1000000;
		int max = 0;
		for(int id=0;id<=parent.max_noteid;id++) {
			noteData n = (noteData) parent.notedata.get(id);
			if(n.isVisible && c.clipid == n.clipid) {
				// deleteNote resets by the note's stored id and zeroes its start, so the second
				// test does not delete it again.
				if(n.xhandleOn < c.xhandleOn - 2) deleteNote(n.noteid);
				if(n.xhandleOn > c.xhandleOf + 2) deleteNote(n.noteid);
			}
		}
		for(int id=0;id<=parent.max_noteid;id++) {
			noteData n = (noteData) parent.notedata.get(id);
			if(n.isVisible && c.clipid == n.clipid) {
				if(n.xhandleOn < min) min = n.xhandleOn;
				if(n.xhandleOf > max) max = n.xhandleOf;
				
				// Written inside the loop so the clip keeps its old span when no visible note
				// remains.
				c.xhandleOn = min;
				c.xhandleOf = max;
				c.wa = c.xhandleOf - c.xhandleOn;
			}
		}
		parent.reset_midi = true;
		parent.reset_clip = true;
	}	
	
	/**
	 * Sets loop markers of ruler 0 around the selected visible clips, turns looping on, pauses,
	 * and moves the sequencer to the loop start. Clips from 400 to 1200 and 1600 to 2000 loop from
	 * 400 to 2002; with nothing selected the range is 1000000 to 2.
	 */
	public void setLoopRange() {
		int xhandleOn = 1000000;
		int xhandleOf = 0;
		for(int id=0;id<=parent.parent.max_clipid;id++) {
			clipData c = (clipData) parent.clipdata.get(id);
			if(c.isVisible && c.isSelected) {
				if(c.xhandleOn < xhandleOn) xhandleOn = c.xhandleOn;
				if(c.xhandleOf > xhandleOf) xhandleOf = c.xhandleOf;
			}
		}
		rulerData r = (rulerData) parent.rulerdata.get(0);
		parent.loop = true;
		parent.start = false;
		parent.pause = true;
		r.xhandle_midi_1 = xhandleOn;       
		r.x_loop_midi_start = xhandleOn;
		r.xhandle_clip_1 = xhandleOn;       
		r.x_loop_clip_start = xhandleOn;
		// The end gets 2 extra ticks.
		r.xhandle_midi_2 = xhandleOf + 2;
		r.x_loop_midi_end = xhandleOf + 2;
		r.xhandle_clip_2 = xhandleOf + 2;
		r.x_loop_clip_end = xhandleOf + 2;
		parent.seqr.setTickPosition(r.x_loop_clip_start);
	}
	
	/**
	 * Same as above with explicit bounds and loop flag and no extra ticks at the end.
	 */
	public void setLoopRange(int xhandleOn, int xhandleOf, boolean loop) {
		rulerData r = (rulerData) parent.rulerdata.get(0);
		parent.loop = loop;
		parent.start = false;
		parent.pause = true;
		r.xhandle_midi_1 = xhandleOn;       
		r.x_loop_midi_start = xhandleOn;
		r.xhandle_clip_1 = xhandleOn;       
		r.x_loop_clip_start = xhandleOn;
		r.xhandle_midi_2 = xhandleOf;
		r.x_loop_midi_end = xhandleOf;
		r.xhandle_clip_2 = xhandleOf;
		r.x_loop_clip_end = xhandleOf;
		parent.seqr.setTickPosition(r.x_loop_clip_start);
	}

	/**
	 * Writes the same markers into ruler 1 without touching the transport or the sequencer
	 * position.
	 */
	public void setLoopRange2(int xhandleOn, int xhandleOf, boolean loop) {
		rulerData r = (rulerData) parent.rulerdata.get(1);
		r.xhandle_midi_1 = xhandleOn;       
		r.x_loop_midi_start = xhandleOn;
		r.xhandle_clip_1 = xhandleOn;       
		r.x_loop_clip_start = xhandleOn;
		r.xhandle_midi_2 = xhandleOf;
		r.x_loop_midi_end = xhandleOf;
		r.xhandle_clip_2 = xhandleOf;
		r.x_loop_clip_end = xhandleOf;
	}
	
	/**
	 * Loops the current clip cc, moving the sequencer to its start and pausing.
	 */
	public void setLoop() {
		rulerData r = (rulerData) parent.rulerdata.get(0);
		// Looping is switched on only when not recording; start, pause and markers are set either
		// way.
		if(!parent.isRecording) parent.loop = true;
		parent.start = false;
		parent.pause = true;
		r.xhandle_midi_1 = parent.cc.xhandleOn;       
		r.x_loop_midi_start = parent.cc.xhandleOn;
		r.xhandle_clip_1 = parent.cc.xhandleOn;       
		r.x_loop_clip_start = parent.cc.xhandleOn;
		r.xhandle_midi_2 = parent.cc.xhandleOf;
		r.x_loop_midi_end = parent.cc.xhandleOf;
		r.xhandle_clip_2 = parent.cc.xhandleOf;
		r.x_loop_clip_end = parent.cc.xhandleOf;
		parent.seqr.setTickPosition(r.x_loop_clip_start);
	}
	
	
	/**
	 * For each visible audio clip under the playhead, ends excluded, works out the sample offset
	 * to resume from and restarts the clip on the engine. The offset scales the stored wave length
	 * by how far into the clip the tick is: length 176400, width 800 and tick 200 past the start
	 * give 44100.
	 */
	public void setArrayPos() {
		for(int id=0;id<=parent.max_clipid;id++) {
			clipData c = (clipData) parent.clipdata.get(id);
			if(parent.seqr.getTickPosition() > c.xhandleOn && parent.seqr.getTickPosition() < c.xhandleOf && c.isVisible && c.type.equals("audio")) { 
				c.isPlaying = true;
				// A width of 0 skips the offset, avoiding a division by zero; the previous offset
				// stays.
				if(c.wa>0) {
					parent.offset1[c.channel] = (int) (parent.clipswaveid[c.channel][c.clipid][1] * (1f * (parent.seqr.getTickPosition() - c.xhandleOn) / c.wa));
				}
				// The engine is looked up under key "0", the single entry loadChannel registers,
				// for both java and asio output.
				if(parent.audiotype.equals("asio")) {
					asioChannel as = parent.asioMap.get(String.valueOf(0));
					as.runClip(c.clipid, c.channel, false);					
				}
				
				if(parent.audiotype.equals("java")) {
					audioChannel ac = parent.audioMap.get(String.valueOf(0));
					ac.runClip(c.clipid, c.channel, false);
				}				
			}
		}
	}
	
	/**
	 * Creates a clip at slot clipid_selected_old + 1 only when no clip in slots 0 to max_clipid
	 * already has that id; otherwise nothing happens. The new clip starts at xhandle, is one clip
	 * step (quantisize_amount_clip) wide, becomes the current and selected clip and the input
	 * target for channel, and sets max_clipid to its id.
	 */
	public void setClipData(boolean isrecording, boolean importmidi, int xhandle, int channel) {
		if(parent.max_clipid >= parent.max_clips-1) return;
		int clipid = parent.clipid_selected_old + 1;
		boolean clip_found = false;
		for(int id=0;id<=parent.max_clipid;id++) {

		    clipData c = (clipData)parent.clipdata.get(id);
		    if(c.clipid == clipid) {
		          clip_found = true;
		          break;
		    }
		}

		if(!clip_found){
		    if(isrecording) parent.recordingclipid[channel] = clipid;
		    // The id is used as the slot index.
		    clipData c = (clipData)parent.clipdata.get(clipid);
		    c.isVisible = true;
		    c.isSelected = false;
		    c.isPlaying = false;
		    if(isrecording) 
		          c.isRecording = true; else c.isRecording = false;
		    if(isrecording) 
		          c.hasRecorded = true; else c.hasRecorded = false;
		    
		    colorData cd = new colorData();
		    c.R = cd.R[channel];
		    c.G = cd.G[channel];
		    c.B = cd.B[channel];	    
		    c.channel = channel;
		    rulerData r = (rulerData)parent.rulerdata.get(0);
		    c.xhandleOn = xhandle;
		    c.xhandleOf = xhandle + parent.quantisize_amount_clip;
		    c.yhandle = channel;
		    c.clipid = clipid;
		    c.minNote = 107;
		    c.maxNote = 0;
		    // The clip colour comes from the owner's R, G, B, last set by the other setClipData,
		    // while the clip's own R, G, B come from the channel's colour table.
		    c.clipcolor = new Color(parent.R,parent.G,parent.B);
		    c.clipcolor_selected = Color.RED;
		    c.lanecolor = new Color(200,200,200);
		    c.lanecolorselected = new Color(220,220,220);
		    c.wa = parent.quantisize_amount_clip;
		    c.file = null;
		    parent.readmchannels[channel] = clipid;
		    // max_channels only grows here; a channel equal to it changes nothing.
		    if(channel>=parent.max_channels) parent.max_channels = channel;
		    // A MIDI import marks the track MIDI, creates the audio engine if needed and opens the
		    // track at size 1.
		    if(importmidi) {
		          c.type = "midi";
		          parent.tracktype[channel] = "MIDI";
		          parent.utilityprocs.loadChannel(channel);
		          parent.isize[channel] = 1;
		     }

		    parent.channel_selected = channel;
		    parent.max_clipid = clipid;
		    parent.clipid_selected = clipid;
		    // The previous current clip, if visible, is marked selected too, before the new clip
		    // replaces it.
		    if(parent.cc.isVisible) parent.cc.isSelected = true;
		    c.isSelected = true;
		    // endOfTrack takes the width, not the end: an import compares it with its file's end tick.
		    if(c.wa > parent.endOfTrack) parent.endOfTrack = c.wa;
		    // On an AUDIO track the clip is typed audio and bound to its id plus ".wav" in the
		    // project's audio folder, so clip 7 gets 7.wav; the file is not read here.
		    if(parent.tracktype[c.channel].equals("AUDIO")) {
		          c.type = "audio";
		          c.filename = String.valueOf(c.clipid)+".wav";
		          c.file = new File(parent.currentaudiodirectory+File.separator+c.filename);
		     }
			parent.cc = c;
		}
	}
	
	/**
	 * Appends a clip at slot max_clipid + 1 with the given start, width, type and file, selects it
	 * and makes it the current clip and the input target for channel. Returns without change when
	 * the table is full.
	 */
	public void setClipData(boolean copy, int channel, int xhandleOn, int wa, String type, File file) {
		if(parent.max_clipid >= parent.max_clips-1) return;
	    parent.max_clipid++;
	    // The channel's colour is stored in the owner's R, G, B, shared with the other
	    // setClipData.
	    parent.R = parent.colordata.R[channel];
	    parent.G = parent.colordata.G[channel];
	    parent.B = parent.colordata.B[channel];	
	    if(parent.cc.isVisible) parent.cc.isSelected = true;
	    clipData c = (clipData)parent.clipdata.get(parent.max_clipid);
	    c.isVisible = true;
	    c.isRecording = false;
	    c.hasRecorded = false;
	    c.isPlaying = false;
	    c.R = parent.R;
	    c.G = parent.G;
	    c.B = parent.B;
	    c.channel = channel;
	    c.xhandleOn = xhandleOn;
	    c.xhandleOf = xhandleOn + wa;
	    c.yhandle = channel;
	    c.clipid = parent.max_clipid;
	    c.minNote = 107;
	    c.maxNote = 0;
	    // A copy takes the pitch range of cc, which at this point is still the previous current
	    // clip.
	    if(copy) {
	    	c.maxNote = parent.cc.maxNote;
	    	c.minNote = parent.cc.minNote;
	    }
	    c.clipcolor = new Color(parent.R,parent.G,parent.B);
	    c.clipcolor_selected = Color.RED;
	    c.lanecolor = new Color(200,200,200);
	    c.lanecolorselected = new Color(220,220,220);
	    c.wa = wa;
	    if(file==null) {
	    	c.file = null;
	    } else {
		    	c.file = file;	
	    }
	    if(file==null) {
	    	c.filename = "";
	    } else {
		    	c.filename = file.getName();	
	    }
	    
	    c.type = type;
	    c.isSelected = true;
	    parent.cc = c;
	    parent.readmchannels[channel] = parent.max_clipid;
	    parent.clipid_selected = parent.max_clipid;
	    if(channel>=parent.max_channels) parent.max_channels = channel;
	    // Samples are loaded only for an audio clip with a file; setWaveId then resets the clip's
	    // width and end from the sample count.
	    if(type.equals("audio") && !c.filename.equals("")) {
	           parent.utilityprocs.loadClipsArray(c.clipid);
	    }
	}

	/**
	 * Snaps selected visible clips to the clip grid marked in the ruler's x_pos_1. The step is
	 * clock/clockresolution_clip, for example 800/2 = 400 ticks. A handle moves only if it lies
	 * closer than half a step (200) to a marked tick. With all, the end is snapped before the
	 * start; without it, the end moves with the start.
	 */
	public void quantisizeClips(boolean all) {
		int min = 1000000;
		int max = 0;
		for(int id=0;id<=parent.max_clipid;id++) {
			int diffOn = 0;
			int diffOf = 0;
			clipData c = (clipData) parent.clipdata.get(id);
			if(c.isVisible && c.isSelected) {
				rulerData r = (rulerData) parent.rulerdata.get(0);
				if(all) {
					// Visits grid ticks 0, step, 2·step and so on below clip_size, testing each
					// one in x_pos_1.
					for(int x1=0;x1<parent.clip_size;x1 = x1 + parent.clock / parent.clockresolution_clip) {
						if(r.x_pos_1[x1] == 1 && Math.abs(c.xhandleOf - x1) < parent.clock / parent.clockresolution_clip /2) { 
								diffOf = x1 - c.xhandleOf;
								c.xhandleOf = x1;
								c.wa = c.xhandleOf - c.xhandleOn;
								if(x1 > max) max = x1;
						}
					}
				} 
				// Example with step 400 and no all flag: a clip from 590 to 1390 lies 190 from
				// mark 400, so it becomes 400 to 1200, keeping width 800.
				for(int x2=0;x2<parent.clip_size;x2 = x2 + parent.clock / parent.clockresolution_clip) {
					if(r.x_pos_1[x2] == 1 && Math.abs(c.xhandleOn - x2) < parent.clock / parent.clockresolution_clip /2) { 
							diffOn = x2 - c.xhandleOn;
							c.xhandleOn = x2;
							if(all) c.wa = c.xhandleOf - c.xhandleOn;
							c.xhandleOf = c.xhandleOn + c.wa;
							if(x2 < min) min = x2;
					}
				}	
				// Notes follow only the start's shift, diffOn; in the example above they move 190
				// ticks earlier, and a snap of the end alone leaves them in place.
				for(int id2=0;id2<=parent.max_noteid;id2++) {
					noteData n = (noteData) parent.notedata.get(id2);
					if(n.isVisible == true && n.clipid == c.clipid) {
							n.xhandleOn = n.xhandleOn + diffOn;
							n.xhandleOf = n.xhandleOf + diffOn;
					}
				}	
			}
		}
	}	
	
	/**
	 * Snaps selected notes of the selected clip and track, plus any note flagged as recording, to
	 * the MIDI grid marked in x_pos_2, step clock/clockresolution_midi, e.g. 800/8 = 100. Start
	 * and end each go to the nearer of the first marked tick after them and the step before it,
	 * and the width is recomputed from the new end.
	 */
	public void quantisizeNotes()
	 {
		 int endTick = parent.clip_size;
		 for(int id=0;id<=parent.max_noteid;id++) {
			 noteData n = (noteData) parent.notedata.get(id);
			 if((n.isVisible && n.isSelected && n.clipid==parent.clipid_selected && n.channel == parent.channel_selected) || n.isRecording) {
				 rulerData r = (rulerData) parent.rulerdata.get(0);
				 for(int x=0;x<endTick;x = x + parent.clock / parent.clockresolution_midi) {
					 if(r.x_pos_2[x] == 1 && x > n.xhandleOn) { 
						int wa_old = n.wa;
						int xhandleOn_old = n.xhandleOn;
						int xhandleOf_old = n.xhandleOf;
						int x2 = x - n.xhandleOn;
						int x1 = n.xhandleOn - (x - (parent.clock / parent.clockresolution_midi));
						// With step 100 and start 130, the first mark after is 200, x2 = 70 and x1
						// = 30, so the start becomes 100; on a tie the earlier tick wins.
						if(x2<x1) n.xhandleOn = x;
						if(x1<=x2) n.xhandleOn = x - (parent.clock / parent.clockresolution_midi);
						// The start pass leaves the width untouched, so this puts the note back
						// only when its width was already 0 or less.
						if(n.wa<=0) {
							n.wa = wa_old;
							n.xhandleOf = xhandleOf_old;
							n.xhandleOn = xhandleOn_old;							
						}
						break;
					}
				}	
				 for(int x=0;x<endTick;x = x + parent.clock / parent.clockresolution_midi) {
					 if(r.x_pos_2[x] == 1 && x > n.xhandleOf) { 
							int wa_old = n.wa;
							int xhandleOn_old = n.xhandleOn;
							int xhandleOf_old = n.xhandleOf;
							int x2 = x - n.xhandleOf;
							int x1 = n.xhandleOf - (x - (parent.clock / parent.clockresolution_midi));
							// For the end a tie goes to the later tick.
							if(x2<=x1) n.xhandleOf = x;
							if(x1<x2) n.xhandleOf = x - (parent.clock / parent.clockresolution_midi);
							n.wa = n.xhandleOf - n.xhandleOn;

							// If the snapped end falls on or before the start, end, start and
							// width return to their values from before this end pass, so the start
							// keeps its snap; a note snapped to start 100 with end 140 would end
							// at 100, width 0, so its end is put back.
							if(n.wa<=0) {
								n.wa = wa_old;
								n.xhandleOf = xhandleOf_old;
								n.xhandleOn = xhandleOn_old;
							}
							break;
						} 
				 	}
				}
		 	}
	}	
	
	/**
	 * Reads the clip's wav file from the current project's audio folder and registers its samples
	 * through setWaveId; any failure, including a missing file, is swallowed.
	 */
	public void loadClipsArray(int clipid) {
		clipData c = (clipData) parent.clipdata.get(clipid);
		try {
			// Clips with filename "" or "0" have no audio to load.
			if(c.filename.equals("")) return; 
			if(c.filename.equals("0")) return;

				System.out.println("file:"+parent.currentaudiodirectory+File.separator+c.filename);

				// The path is passed with a "file:" prefix.
				filereader = new fileReader(parent, "file:"+parent.currentaudiodirectory+File.separator+c.filename);
				setWaveId(clipid, c.channel, c.filename, filereader);

		} catch(Throwable t) {}
	}
	
	/**
	 * Slot of the clip's samples in the channel's wave list.
	 */
	public int getWaveId(int clipid, int channel) {
		return parent.clipswaveid[channel][clipid][0];
	}
	
	/**
	 * Stored sample-array length for the clip.
	 */
	public int getWaveLength(int clipid, int channel) {
		return parent.clipswaveid[channel][clipid][1];
	}
	
	public String getWaveName(int clipid, int channel) {
		return parent.clipswavename[channel][getWaveId(clipid, channel)];
	}
	
	/**
	 * Clears the clip's slot and length and blanks the name at that slot; other clips sharing the
	 * slot lose that name entry too.
	 */
	public void deleteWaveId(int clipid, int channel) {
		int count = parent.clipswaveid[channel][clipid][0];
		parent.clipswaveid[channel][clipid][0] = 0;
		parent.clipswaveid[channel][clipid][1] = 0;
		parent.clipswavename[channel][count] = "";
	}
	
	/**
	 * Finds or assigns a per-channel slot, searched over 0 to 9, for the file name: a slot holding
	 * the same name is reused so clips of one file share their samples; otherwise the channel's
	 * counter becomes the new slot. Then stores the length and the clip's waveid and derives its
	 * width and end from the sample count.
	 */
	public void setWaveId(int clipid, int channel, String clipname, fileReader filereader) {
		int count = 0;
		boolean found = false;
        // When no name matches, count ends as clipscounter[channel], which is set again on every
        // pass that does not match.
        for(int i=0;i<10;i++) {
        	 if(clipname.equals(parent.clipswavename[channel][i])) {
     			count = i;
     			found = true;
     			break;
        	 }
             count = parent.clipscounter[channel];
        }
		
		parent.clipswaveid[channel][clipid][0] = count;
		try {
			// Samples are read only for a new slot; a reused slot keeps the array already loaded
			// for it.
			if(!found) {
				parent.clipsArray[channel][getWaveId(clipid, channel)] = filereader.getSamples();
			}
		} catch(Throwable t) {System.out.println(t);}
		parent.clipswaveid[channel][clipid][1] = filereader.getArrayLength();
		parent.clipswavename[channel][count] = clipname;
		clipData c = (clipData) parent.clipdata.get(clipid);
		c.waveid = count;
		
		// Width in ticks is clock times the array length over 44100 × 4: with clock 800 an array
		// of 352800 entries gives 1600 ticks.
		c.wa = (int)(parent.clock*1f*filereader.getArrayLength()/(44100*4));
		c.xhandleOf = c.xhandleOn + c.wa;

		// Prints pairs of named slots and clips with a stored length for every track; the printout
		// is not used further.
		for(int i=0;i<parent.max_tracks;i++) {
			for(int j=0;j<10;j++) {
				for(int k=0;k<200;k++)
				if(!parent.clipswavename[i][j].equals("") && parent.clipswaveid[i][k][1] !=0) {
					 System.out.println("chan " + i + " " + "pos " + j + " " + "clipid " + k + " " + parent.clipswavename[i][j] + " " + parent.clipswaveid[i][k][1]);
				}
			}
		}
		
		// The counter advances only when a new slot was used, so repeated loads of one file do not
		// use up slots.
		if(count == parent.clipscounter[channel]) {
			parent.clipscounter[channel]++;
		}
	}
	
	/**
	 * Inserts a track after channel by moving tracks channel to max_channels one place down, from
	 * the last one back so no track is overwritten before it has moved. With copy, clips on
	 * channel are duplicated with their notes first, so the copies stay on channel while the
	 * originals move to channel + 1. Titles, types, volumes, sizes, plugin names and preset files
	 * move along and plugins are loaded again on the new track.
	 */
	public void copyTrack(int channel, boolean copy) {
//		Midi
		int maxid = parent.max_clipid;
		for(int chan=parent.max_channels;chan>=channel;chan--) {
			// The target channel is emptied before the clips and nodes from chan move onto it.
			parent.utilityprocs.clearChannel(chan + 1);
			parent.utilityprocs.deleteNodes(chan + 1);
			for(int clipid=0;clipid<=maxid;clipid++) {
				clipData c = (clipData) parent.clipdata.get(clipid);
				if(c.isVisible && c.channel == chan) {
					if(c.channel == channel && copy) {
						parent.clipid_selected_old = c.clipid;						
						parent.utilityprocs.setClipData(true, channel, c.xhandleOn, c.wa, c.type, c.file);
						parent.utilityprocs.copyData(0);
						parent.utilityprocs.setMinMax(parent.max_clipid, channel);
					}
						c.channel = chan + 1;
						c.yhandle = chan + 1;
					    parent.R = parent.colordata.R[c.channel];
					    parent.G = parent.colordata.G[c.channel];
					    parent.B = parent.colordata.B[c.channel];				
					    c.R = parent.R;
					    c.G = parent.G;
					    c.B = parent.B;
					    // Audio clips load their samples again so the wave arrays, which are filed
					    // by channel, hold them under the new channel.
					    if(c.type.equals("audio")) {
					           parent.utilityprocs.loadClipsArray(c.clipid);
					     }				
					    for(int id=0;id<=parent.max_noteid;id++) {
					    	noteData n = (noteData) parent.notedata.get(id);
					    	if(n.isVisible && c.clipid == n.clipid) {
						    	n.channel = c.yhandle;					    		
					    	}
					    }
				}
			}
//			Automation
			for(int id=0;id < parent.max_nodeid;id++) {
				automationData a = (automationData) parent.automationdata.get(id);
				if(a.isVisible && a.channel == chan) {
					// A matching node is copied into the slot at max_nodeid as a new node on chan
					// + 1 and the original stays on chan; copies carry chan + 1, so the growing
					// loop bound never copies them again.
					automationData a2 = (automationData) parent.automationdata.get(parent.max_nodeid);
					a2.channel = chan + 1;
				    a2.isVisible = a.isVisible;
				    a2.xhandle = a.xhandle;
				    a2.yhandle = a.yhandle;
				    a2.id = a.id;
				    a2.factor = a.factor;
				    a2.type = a.type;
				    parent.max_nodeid++;	
				}
			}			
//			Plugins
			if(parent.fxpluginisloaded[chan+1][0]) {
				// Plugins already loaded on chan + 1 are unloaded before chan's plugins are copied
				// over.
				parent.utilityprocs.removeFX1Plugin(chan + 1);
			}
			if(parent.fxpluginisloaded[chan+1][1]) {
				parent.utilityprocs.removeFX2Plugin(chan + 1);
			}			
			if(parent.pluginisloaded[chan+1])
				parent.utilityprocs.removeVSTPlugin(chan + 1);
			parent.tracktitle[chan+1] = parent.tracktitle[chan];
			parent.tracktype[chan+1] = parent.tracktype[chan];
			parent.svolume[chan+1] = parent.svolume[chan];
			parent.isize[chan+1] = parent.isize[chan];
		    // Preset files are named plugin name, dash and channel number, with 0 or 1 appended
		    // for the effect slots; copying them under the new channel number lets the load calls
		    // below restore the same settings.
		    File file1 = new File(parent.currentsettingsdirectory+File.separator+parent.plugin[chan]+"-"+String.valueOf(chan)+".fxp");
		    File file2 = new File(parent.currentsettingsdirectory+File.separator+parent.plugin[chan]+"-"+String.valueOf(chan+1)+".fxp");

			try {
				FileUtils.copyFile(file1, file2);
			} catch (Throwable t) {}
			file1 = new File(parent.currentsettingsdirectory+File.separator+parent.fxplugin[chan][0]+"-"+String.valueOf(chan)+"0"+".fxp");
			file2 = new File(parent.currentsettingsdirectory+File.separator+parent.fxplugin[chan][0]+"-"+String.valueOf(chan+1)+"0"+".fxp");
			try {
				FileUtils.copyFile(file1, file2);
			} catch (Throwable t) {}
			file1 = new File(parent.currentsettingsdirectory+File.separator+parent.fxplugin[chan][1]+"-"+String.valueOf(chan)+"1"+".fxp");
			file2 = new File(parent.currentsettingsdirectory+File.separator+parent.fxplugin[chan][1]+"-"+String.valueOf(chan+1)+"1"+".fxp");
			try {
				FileUtils.copyFile(file1, file2);
			} catch (Throwable t) {}
			parent.plugin[chan+1] = parent.plugin[chan];
			if(parent.pluginisloaded[chan]) 
				loadVSTPlugin(parent.plugin[chan+1], chan + 1, false, false);
			parent.fxplugin[chan+1][0] = parent.fxplugin[chan][0];
			parent.fxplugin[chan+1][1] = parent.fxplugin[chan][1];
			if(parent.fxpluginisloaded[chan][0]) {
				loadFX1Plugin(parent.fxplugin[chan+1][0], chan + 1, false);
			}
			if(parent.fxpluginisloaded[chan][1]) {
				loadFX2Plugin(parent.fxplugin[chan+1][1], chan + 1, false);
			}
		}
		// One more track is in use afterwards.
		parent.max_channels++;
	}
	
	/**
	 * Removes channel by moving each later track up one place, from channel to max_channels: chan
	 * is cleared, clips and notes of chan + 1 move onto it, chan's nodes are reset and those of
	 * chan + 1 relabelled, and names, settings files and plugins are pulled up. The last track is
	 * then cleared, max_channels drops by one and reloadData packs the tables.
	 */
	public void deleteTrack(int channel, boolean copy) {
//		Midi
		int maxid = parent.max_clipid;
		for(int chan=channel;chan<=parent.max_channels;chan++) {
			// Clearing first empties chan before the next track's clips arrive on it.
			parent.utilityprocs.clearChannel(chan);
			for(int clipid=0;clipid<=maxid;clipid++) {
				clipData c = (clipData) parent.clipdata.get(clipid);
				if(c.isVisible && c.channel == chan + 1) {
						c.channel = chan;
						c.yhandle = chan;
					    parent.R = parent.colordata.R[c.channel];
					    parent.G = parent.colordata.G[c.channel];
					    parent.B = parent.colordata.B[c.channel];				
					    c.R = parent.R;
					    c.G = parent.G;
					    c.B = parent.B;
					    // A clip that lands on max_channels is hidden, along with its notes just
					    // below.
					    if(c.channel == parent.max_channels) c.isVisible = false;
					    for(int id=0;id<=parent.max_noteid;id++) {
					    	noteData n = (noteData) parent.notedata.get(id);
					    	if(n.isVisible && c.clipid == n.clipid) {
						    	n.channel = c.yhandle;					    		
						    	if(n.channel == parent.max_channels) n.isVisible = false;
					    	}
					    }
				}
			}
			// Deleting the last used track itself hides its clips and notes directly.
			if(channel == parent.max_channels) {
				for(int clipid=0;clipid<=maxid;clipid++) {
					clipData c = (clipData) parent.clipdata.get(clipid);
					if(c.isVisible && c.channel == parent.max_channels) {
						c.isVisible = false;
					    for(int id=0;id<=parent.max_noteid;id++) {
					    	noteData n = (noteData) parent.notedata.get(id);
					    	if(n.isVisible && c.clipid == n.clipid) {
						    	n.channel = c.yhandle;					    		
						    	n.isVisible = false;
					    	}
					    }
					}
				}
			}
			
//			Automation
			for(int id=0;id < parent.max_nodeid;id++) {
				automationData a = (automationData) parent.automationdata.get(id);
				if(a.isVisible && a.channel == chan) {
					a.isVisible = false;
				    a.xhandle = 0;
				    a.yhandle = 0;
				    a.id = 0;
				    a.factor = 0f;
				    a.type = 99;
				    a.channel = 0;
				}
				// Nodes of the next track are relabelled in the same pass, after any node still on
				// chan has been reset.
				if(a.isVisible && a.channel == chan + 1) {
					a.channel = chan;	
				}
			}			
			
//			Plugins
			if(parent.fxpluginisloaded[chan][0]) {
				// chan's own plugins are unloaded before those of chan + 1 are loaded onto it.
				parent.utilityprocs.removeFX1Plugin(chan);
			}
			if(parent.fxpluginisloaded[chan][1]) {
				parent.utilityprocs.removeFX2Plugin(chan);
			}			
			if(parent.pluginisloaded[chan])
				parent.utilityprocs.removeVSTPlugin(chan);
			parent.tracktitle[chan] = parent.tracktitle[chan + 1];
			parent.tracktype[chan] = parent.tracktype[chan + 1];
			parent.svolume[chan] = parent.svolume[chan + 1];
			parent.isize[chan] = parent.isize[chan + 1];
		    // Preset files of chan + 1 are copied to chan's names so the loads below find them.
		    File file1 = new File(parent.currentsettingsdirectory+File.separator+parent.plugin[chan+1]+"-"+String.valueOf(chan+1)+".fxp");
		    File file2 = new File(parent.currentsettingsdirectory+File.separator+parent.plugin[chan+1]+"-"+String.valueOf(chan)+".fxp");

			try {
				FileUtils.copyFile(file1, file2);
			} catch (Throwable t) {}
			file1 = new File(parent.currentsettingsdirectory+File.separator+parent.fxplugin[chan+1][0]+"-"+String.valueOf(chan+1)+"0"+".fxp");
			file2 = new File(parent.currentsettingsdirectory+File.separator+parent.fxplugin[chan+1][0]+"-"+String.valueOf(chan)+"0"+".fxp");
			try {
				FileUtils.copyFile(file1, file2);
			} catch (Throwable t) {}
			file1 = new File(parent.currentsettingsdirectory+File.separator+parent.fxplugin[chan+1][1]+"-"+String.valueOf(chan+1)+"1"+".fxp");
			file2 = new File(parent.currentsettingsdirectory+File.separator+parent.fxplugin[chan+1][1]+"-"+String.valueOf(chan)+"1"+".fxp");
			try {
				FileUtils.copyFile(file1, file2);
			} catch (Throwable t) {}
			parent.plugin[chan] = parent.plugin[chan+1];
			if(parent.pluginisloaded[chan+1]) 
				loadVSTPlugin(parent.plugin[chan], chan, false, false);
			parent.fxplugin[chan][0] = parent.fxplugin[chan+1][0];
			parent.fxplugin[chan][1] = parent.fxplugin[chan+1][1];
			if(parent.fxpluginisloaded[chan+1][0]) {
				loadFX1Plugin(parent.fxplugin[chan][0], chan, false);
			}
			if(parent.fxpluginisloaded[chan+1][1]) {
				loadFX2Plugin(parent.fxplugin[chan][1], chan, false);
			}
		}
		// The vacated last track is marked free of plugins and cleared.
		parent.pluginisloaded[parent.max_channels] = false;
		parent.fxpluginisloaded[parent.max_channels][0] = false;
		parent.fxpluginisloaded[parent.max_channels][1] = false;
		parent.utilityprocs.clearChannel(parent.max_channels);

		parent.max_channels--;	
		
		// Packs note and clip slots left hidden by the clearing.
		parent.utilityprocs.reloadData();
		
	}

	
	/**
	 * Creates the single audio engine, java or asio, under key "0" when its init flag is off, and
	 * marks the channel's audio as loaded; for any other audio type nothing happens.
	 */
	public void loadChannel(int channel) {
		System.out.println(channel + " " + parent.selectedAudioOutdevice + " " + parent.audiotype + " " + parent.audiotypeindex);
		if(!parent.audioinit && parent.audiotype.equals("java")) {
			audioChannel ac = new audioChannel(parent, 0);
	        parent.audioMap.put(String.valueOf(0), ac); 
	        parent.audiochanisloaded[channel] = true;
		}

		if(!parent.asioinit && parent.audiotype.equals("asio")) {
			asioChannel as = new asioChannel(parent, 0);
	        parent.asioMap.put(String.valueOf(0), as); 
	        parent.audiochanisloaded[channel] = true;			
		}
	}
	
	/**
	 * Loads an instrument plugin for a MIDI track only: records the name, loads the dll, registers
	 * it under the channel number, attaches it to the audio engine, restores its preset file if
	 * one exists and can open its editor.
	 */
	public void loadVSTPlugin(String pluginVST, int channel, boolean loadeditor, boolean init) {
		// Without a plugin directory only the init load can go ahead.
		if(parent.plugindirectory.equals("") && init == false) {
			parent.warning(parent.frame, "No Plugin Directory Selected !");
			return;
		}
		if(parent.tracktype[channel].equals("MIDI")) {
		parent.plugin[channel] = pluginVST;
			loadVST lv = new loadVST(parent,channel);
			lv.setBufferSize(parent.bufferSize);
			
			System.out.println(pluginVST);
			File file = new File(pluginVST+".dll");
			// The existence check uses the bare name; it only stops an init load, and a normal
			// load is tried from plugindirectory either way.
			if(!file.exists() && init) {
				parent.warning(parent.frame, "Init.dll (Plugin) not available, midi will be used !");
			}  else {
				if(init)
					lv.loadPlugin(pluginVST+".dll", false);
				else
					lv.loadPlugin(parent.plugindirectory+pluginVST+".dll",false);
				// A failed load sets plugin[channel] to "No VST" and leaves pluginisloaded as it
				// was.
				if(lv.vst == null) {
					parent.plugin[channel] = "No VST";
					return;
				}
				parent.pluginMap.put(String.valueOf(channel), lv);
				if(parent.audiotype.equals("java")) {
					audioChannel ac = parent.audioMap.get(String.valueOf(0));
					ac.addVST(channel);
				}
				if(parent.audiotype.equals("asio")) {
					asioChannel as = parent.asioMap.get(String.valueOf(0));
					as.addVST(channel);
				}
				File f = new File(parent.currentsettingsdirectory+File.separator+pluginVST+"-"+String.valueOf(channel)+".fxp");
				if(f.exists()) {
					try {

						JVstPersistence.loadPreset(lv.vst, new File(parent.currentsettingsdirectory+File.separator+pluginVST+"-"+String.valueOf(channel)+".fxp"));

					} catch(Throwable t) {
						System.out.println(t);
					}
				} else {
					System.out.println("No File : "+parent.currentsettingsdirectory+File.separator+pluginVST+"-"+String.valueOf(channel)+".fxp");
				}
				parent.pluginisloaded[channel] = true;
				if(loadeditor)lv.vst.openEditor(channel+" : "+pluginVST);
			}
		}
	}

	/**
	 * Loads the first effect slot from the plugin directory and registers it under the channel
	 * number with "0" appended, e.g. "30" for channel 3, restoring its preset file when present;
	 * unlike the instrument it is not attached to the audio engine here.
	 */
	public void loadFX1Plugin(String fxpluginVST, int channel, boolean loadeditor) {
		if(parent.plugindirectory.equals("")) {
			parent.warning(parent.frame, "No Plugin Directory Selected !");
			return;
		}
			parent.fxplugin[channel][0] = fxpluginVST;
			loadVST lv = new loadVST(parent,channel);
			lv.setBufferSize(parent.bufferSize);
			lv.loadPlugin(parent.plugindirectory+File.separator+parent.fxplugin[channel][0]+".dll",false);
			if(lv.vst == null) {
				parent.fxplugin[channel][0] = "No VST";
				return;
			}
			// The effect is registered only after a successful load; a failed one leaves "No VST"
			// as the slot's name.
			parent.pluginMap.put(channel+"0",lv);
			File f = new File(parent.currentsettingsdirectory+File.separator+fxpluginVST+"-"+String.valueOf(channel)+"0"+".fxp");
			if(f.exists()) {
				try {
					JVstPersistence.loadPreset(lv.vst, new File(parent.currentsettingsdirectory+File.separator+fxpluginVST+"-"+String.valueOf(channel)+"0"+".fxp"));
				} catch(Throwable t) {}		
			} else {
				System.out.println("No File : "+parent.currentsettingsdirectory+File.separator+fxpluginVST+"-"+String.valueOf(channel)+"0"+".fxp");
			}
			parent.fxpluginisloaded[channel][0] = true;
			if(loadeditor)lv.vst.openEditor(channel+" : "+parent.fxplugin[channel][0]);
	}
	
	/**
	 * Same as loadFX1Plugin for the second effect slot, keyed with "1" appended.
	 */
	public void loadFX2Plugin(String fxpluginVST, int channel, boolean loadeditor) {
		if(parent.plugindirectory.equals("")) {
			parent.warning(parent.frame, "No Plugin Directory Selected !");
			return;
		}
			parent.fxplugin[channel][1] = fxpluginVST;
			loadVST lv = new loadVST(parent,channel);
			lv.setBufferSize(parent.bufferSize);
			lv.loadPlugin(parent.plugindirectory+File.separator+parent.fxplugin[channel][1]+".dll",false);
			if(lv.vst == null) {
				parent.fxplugin[channel][1] = "No VST";
				return;
			}
			parent.pluginMap.put(channel+"1",lv);
			File f = new File(parent.currentsettingsdirectory+File.separator+fxpluginVST+"-"+String.valueOf(channel)+"1"+".fxp");
			if(f.exists()) {
				try {
					JVstPersistence.loadPreset(lv.vst, new File(parent.currentsettingsdirectory+File.separator+fxpluginVST+"-"+String.valueOf(channel)+"1"+".fxp"));
				} catch(Throwable t) {}		
			} else {
				System.out.println("No File : "+parent.currentsettingsdirectory+File.separator+fxpluginVST+"-"+String.valueOf(channel)+"1"+".fxp");
			}
			parent.fxpluginisloaded[channel][1] = true;
			if(loadeditor)lv.vst.openEditor(channel+" : "+parent.fxplugin[channel][1]);
	}
	
	/**
	 * Only for MIDI tracks with a loaded instrument: clears the loaded flag, detaches it from the
	 * audio engine, unloads it while ignoring unload failures, and drops its map entry.
	 */
	public void removeVSTPlugin(int channel) {
		if(parent.tracktype[channel].equals("MIDI")) {
			if(parent.pluginisloaded[channel] == true) {
				parent.pluginisloaded[channel] = false;
				if(parent.audiotype.equals("java")) {
					audioChannel ac = parent.audioMap.get(String.valueOf(0));
					ac.removeVST(channel);
				}
				if(parent.audiotype.equals("asio")) {
					asioChannel as = parent.asioMap.get(String.valueOf(0));
					as.removeVST(channel);
				}
				// Looked up by the same channel key loadVSTPlugin used.
				loadVST lv = parent.pluginMap.get(String.valueOf(channel));
				try {
					lv.vst.turnOffAndUnloadPlugin();
				} catch(Throwable t) {}
				parent.pluginMap.remove(String.valueOf(channel));
				parent.plugin[channel] = "No VST";
			}
		}
	}
	
	/**
	 * Unloads the first effect slot if loaded, ignoring unload failures, and drops its map entry.
	 */
	public void removeFX1Plugin(int channel) {
		if(parent.fxpluginisloaded[channel][0] == true) {
			parent.fxpluginisloaded[channel][0] = false;
			parent.fxplugin[channel][0] = "No VST";

			loadVST lv = parent.pluginMap.get(String.valueOf(channel)+"0");
			try {
				lv.vst.turnOffAndUnloadPlugin();
			} catch(Throwable t) {}

			parent.pluginMap.remove(String.valueOf(channel)+"0");
		}
	}
	
	/**
	 * Same as removeFX2Plugin's counterpart above, for the second effect slot.
	 */
	public void removeFX2Plugin(int channel) {
		if(parent.fxpluginisloaded[channel][1] == true) {
			parent.fxpluginisloaded[channel][1] = false;
			parent.fxplugin[channel][1] = "No VST";
			
			loadVST lv = parent.pluginMap.get(String.valueOf(channel)+"1");
			try {
				lv.vst.turnOffAndUnloadPlugin();
			} catch(Throwable t) {}

			parent.pluginMap.remove(String.valueOf(channel)+"1");
		}
	}
	
	/**
	 * Unloads the chosen plugin kinds on each channel in the range, inclusive.
	 */
	public void removePlugins(boolean plugin, boolean fxplugin, int min_channel, int max_channel) {
		for(int channel=min_channel;channel<=max_channel;channel++) {
			if(fxplugin) 
				parent.utilityprocs.removeFX1Plugin(channel);
			if(fxplugin) 
				parent.utilityprocs.removeFX2Plugin(channel);
			if(plugin)
				parent.utilityprocs.removeVSTPlugin(channel);
			// On every pass the map keys "290" and "291" are also dropped and both effect slots of
			// the last track are marked empty.
			parent.pluginMap.remove(String.valueOf(290));
			parent.pluginMap.remove(String.valueOf(291));
			parent.fxplugin[parent.max_tracks-1][0] = "No VST";
			parent.fxpluginisloaded[parent.max_tracks-1][0] = false;
			parent.fxplugin[parent.max_tracks-1][1] = "No VST";
			parent.fxpluginisloaded[parent.max_tracks-1][1] = false;
		}
	}

	/**
	 * Rebuilds audio output and reloads plugins: an active ASIO driver is shut down, the engine
	 * created again through loadChannel, levels, pan and mute sent again, then each channel in the
	 * range has its loaded plugins unloaded and loaded again by name.
	 */
	public void reloadPlugins(int min_channel, int max_channel) {
		if(parent.asioinit) {
				asioChannel as = parent.asioMap.get(String.valueOf(0));
				as.asioDriver.shutdownAndUnloadDriver();
		}
		parent.asioinit = false;
		loadChannel(0);
		// the new engine takes each track's volume, pan, mute and solo as the strip shows them
		parent.midiengine.setAllVolumes();
		// Any soloed track mutes every track that is not soloed; with no solo, bswitch 1 mutes.
		boolean solo = false;
		for(int channel=0;channel<=parent.max_channels;channel++) if(parent.bsolo[channel]==1) solo = true;
		for(int channel=0;channel<=parent.max_channels;channel++) {
			// Pan maps 0 to 127 onto -1 to 1: 0 gives -1, 127 gives 1 and the default 60 about
			// -0.055.
			float pan = -1 + (2*(float)parent.span[channel])/127;
			boolean mute = solo ? parent.bsolo[channel]==0 : parent.bswitch[channel]==1;
			if(parent.audiotype.equals("java")) {
				audioChannel ac = parent.audioMap.get(String.valueOf(0));
				ac.setBalance(channel, pan);
				ac.setMute(channel, mute);
			}
			if(parent.audiotype.equals("asio")) {
				asioChannel as = parent.asioMap.get(String.valueOf(0));
				as.setBalance(channel, pan);
				as.setMute(channel, mute);
			}
		}
		for(int channel=min_channel;channel<=max_channel;channel++) {
			String pluginVST = parent.plugin[channel];
			String fx1pluginVST = parent.fxplugin[channel][0];
			String fx2pluginVST = parent.fxplugin[channel][1];
			
			// Loaded state and names are captured before removal, since the remove calls clear the
			// flags and names needed to load again.
			boolean bvst = false;
			boolean bfx1 = false;
			boolean bfx2 = false;
			if(parent.pluginisloaded[channel]) {
				bvst = true;
			}
			if(parent.fxpluginisloaded[channel][0]) {
				bfx1 = true;
			}
			if(parent.fxpluginisloaded[channel][1]) {
				bfx2 = true;
			}
			if(bfx1) removeFX1Plugin(channel);
			if(bfx2) removeFX2Plugin(channel);
			// The instrument is loaded again before the effects.
			if(bvst) {
				removeVSTPlugin(channel);
				loadVSTPlugin(pluginVST, channel, false, false);
			}
			
			if(bfx1) loadFX1Plugin(fx1pluginVST, channel, false);
			if(bfx2) loadFX2Plugin(fx2pluginVST, channel, false);
		}
	}
	
	/**
	 * Saves each loaded plugin's state to its preset file before writing the project file. A
	 * failing save is printed and shown in a warning, and the rest continue.
	 */
	public void saveProject(String sfile) {
		for(int channel=0;channel<=parent.max_channels;channel++) {
			if(parent.pluginisloaded[channel]) {
			    loadVST lv = parent.pluginMap.get(String.valueOf(channel));
					try {
						JVstPersistence.savePreset(lv.vst, new File(parent.currentsettingsdirectory+File.separator+parent.plugin[channel]+"-"+String.valueOf(channel)+".fxp"));
					} catch (Throwable t) {
						System.out.println("Save 1 "+t);
						parent.warning(parent.frame, "Preset not saved : " + t);
					}
			}
			if(parent.fxpluginisloaded[channel][0]) {
			    loadVST lv = parent.pluginMap.get(String.valueOf(channel)+"0");
			    try {
					JVstPersistence.savePreset(lv.vst, new File(parent.currentsettingsdirectory+File.separator+parent.fxplugin[channel][0]+"-"+String.valueOf(channel)+"0"+".fxp"));
				} catch (Throwable t) {
					System.out.println("Save 2 "+t);
					parent.warning(parent.frame, "Preset not saved : " + t);
				}
			}
			if(parent.fxpluginisloaded[channel][1]) {
			    loadVST lv = parent.pluginMap.get(String.valueOf(channel)+"1");
			    try {
					JVstPersistence.savePreset(lv.vst, new File(parent.currentsettingsdirectory+File.separator+parent.fxplugin[channel][1]+"-"+String.valueOf(channel)+"1"+".fxp"));
				} catch (Throwable t) {
					System.out.println("Save 3 "+t);
					parent.warning(parent.frame, "Preset not saved : " + t);
				}
			}
		}
		// The project file is written after the presets, whether or not they saved.
		new createProjectFile(parent, sfile);
	}
	
	/**
	 * Stops every thread in the caller's thread group whose name contains "Channel".
	 */
	public void removeAudioThread() {
		ThreadGroup tg = Thread.currentThread().getThreadGroup();
	    Thread[] t = new Thread[tg.activeCount()];
	    int active = tg.enumerate(t);
	    for(int i = 0; i < active; i++)
	      if(t[i].getName().indexOf("Channel")!=-1 ) {
	    	  System.out.println("remove Thread "+t[i].getName());
	    	  t[i].stop();
	      }
	}

	/**
	 * Stops threads in the caller's group whose name contains "Remove thread " followed by the
	 * channel number.
	 */
	public void removeThreads(int channel) {
		ThreadGroup tg = Thread.currentThread().getThreadGroup();
	    Thread[] t = new Thread[tg.activeCount()];
	    int active = tg.enumerate(t);
	    for(int i = 0; i < active; i++)
	      if(t[i].getName().indexOf("Remove thread "+channel)!=-1) {
	    	  System.out.println(t[i].getName());
	    	  t[i].stop();
	      }
	}
	
	/**
	 * Resets node slots 0 to max_nodeid - 1 to hidden with type 99; max_nodeid itself is left as
	 * it is.
	 */
	public void deleteAllNodes() {
		for(int id=0;id < parent.max_nodeid;id++) {
			automationData a = (automationData) parent.automationdata.get(id);
			a.isVisible = false;
		    a.xhandle = 0;
		    a.yhandle = 0;
		    a.id = 0;
		    a.factor = 0f;
		    a.type = 99;
		    a.channel = 0;
		}
	}	
	
	/**
	 * Same reset, only for visible nodes on the given channel.
	 */
	public void deleteNodes(int channel) {
		for(int id=0;id < parent.max_nodeid;id++) {
			automationData a = (automationData) parent.automationdata.get(id);
			if(a.isVisible && a.channel == channel) {
				a.isVisible = false;
			    a.xhandle = 0;
			    a.yhandle = 0;
			    a.id = 0;
			    a.factor = 0f;
			    a.type = 99;
			    a.channel = 0;
			}
		}
	}

	/**
	 * Returns to an empty project: MIDI stops, audio threads and an active ASIO driver are shut
	 * down, all plugins unloaded, every track cleared, and counters, selection, transport, zoom,
	 * grid and per-track settings set to their defaults.
	 */
	public void clearProject() {
		parent.midiengine.stopMIDI();
		removeAudioThread();
		if(parent.asioinit) {
			asioChannel as = parent.asioMap.get(String.valueOf(0));
			as.asioDriver.shutdownAndUnloadDriver();		
		}
		// Plugins are removed while max_channels still names the last used track; it is set to -1
		// just below.
		removePlugins(true, true, 0, parent.max_channels);
		for(int i=0;i<parent.max_tracks;i++) {
			parent.utilityprocs.clearChannel(i);
		}
		parent.resolution = 1;
		parent.max_noteid = 0;
		parent.max_clipid = 0;
		// -1 means no track in use, so loops running up to max_channels do not run at all.
		parent.max_channels = -1;
		// the current clip starts outside the table, so no hidden slot is ever selected
		parent.cc = new clipData(parent, 0);
	    parent.clipid_selected = 0;
	    parent.clipid_selected_old = 0;
	    parent.channel_selected = 0;
	    parent.channel_selected_old = 0;
	    parent.pcount = 0;
	    // The grid steps below follow from this clock: clip step 800/2 = 400 and note step 800/8 =
	    // 100.
	    parent.clock = 800;
	    parent.max_Note = 0;
	    parent.min_Note = 107;
	    parent.start = false;
	    parent.pause = true;
	    parent.loop = false;
	    parent.midi_scaleX = 0.1f;	
	    parent.midi_scaleY = 0.8f;
	    parent.clip_scaleX = 0.05f;
	    parent.clip_scaleY = 1.0f;
	    parent.x_midi_offset = 0;
	    parent.y_midi_offset = 230;
	    parent.x_clip_offset = 0;
	    parent.y_clip_offset = 0;
	    parent.quantisize_amount_clip = parent.clock/2;
	    parent.quantisize_amount_midi = parent.clock/8;
		parent.clockresolution_clip = 2;
		parent.clockresolution_midi = 8;
		for(int i=0;i<parent.max_tracks;i++) {
			parent.trackprops[i][0] = 40;
			parent.trackprops[i][1] = 40;
			parent.trackprops[i][2] = 40;
			parent.trackprops[i][3] = 12;
			parent.trackheight[i][0] = 100;
			parent.trackheight[i][1] = 150;
			parent.tracktype[i]= "INIT";
		}
		for(int y=0;y<parent.max_tracks;y++) {
			parent.bsolo[y] = 0;
			parent.brecord[y] = 0;
			parent.bswitch[y] = 0;
			parent.bswitchfx1[y] = 0;
			parent.bswitchfx2[y] = 0;
			parent.bdrums[y] = 0;		
			parent.becho[y] = 0;
			parent.isize[y] = 0;
			parent.plugin[y] = "No VST";
			parent.pluginisloaded[y] = false;
			parent.fxplugin[y][0] = "No VST";
			parent.fxpluginisloaded[y][0] = false;
			parent.fxplugin[y][1] = "No VST";
			parent.fxpluginisloaded[y][1] = false;
			parent.audiochanisloaded[y] = false;
			parent.svolume[y] = 100;
			parent.span[y] = 60;
			parent.outputChannelM[y] = y;
			parent.outputChannelA[y] = y;
			parent.tracktitle[y]="";
			if(y==0) parent.tracktitle[y]="Drums";
			if(y==1) parent.tracktitle[y]="Base";
			if(y==2) parent.tracktitle[y]="Organ";
			if(y==3) parent.tracktitle[y]="Piano";
			if(y==4) parent.tracktitle[y]="Sax";

		}
		// The last track is opened at size 1 and track 0 kept closed.
		parent.isize[parent.max_tracks-1] = 1;
		parent.isize[0] = 0;
		parent.asioinit = false;
		parent.audioinit = false;
		parent.audiotypeindex = 0;
		parent.asiodriverindex = 0;
		parent.automation = false;
		parent.currautomationtype = -1;
		deleteAllNodes();
	}
	
	/**
	 * Clears tracks, nodes, counters, selection and transport as clearProject does, but keeps
	 * plugins, the audio engine, per-track settings and max_channels, and asks both views to
	 * reset.
	 */
	public void clearProjectUndo() {
		for(int i=0;i<parent.max_tracks;i++) {
			parent.utilityprocs.clearChannel(i);
		}
		deleteAllNodes();
		parent.resolution = 1;
		parent.max_noteid = 0;
		parent.max_clipid = 0;
		parent.cc = new clipData(parent, 0);
	    parent.clipid_selected = 0;
	    parent.clipid_selected_old = 0;
	    parent.channel_selected = 0;
	    parent.channel_selected_old = 0;
	    parent.start = false;
	    parent.pause = true;
	    parent.loop = false;
	    parent.reset_clip = true;
	    parent.reset_midi = true;
	}
}
