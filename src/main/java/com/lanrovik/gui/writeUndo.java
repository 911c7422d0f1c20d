/*
 * Serializes the whole arrangement held by the main window into an XML-style text file used as an
 * undo snapshot, then advances the undo counters. writeAction writes four groups in a fixed order:
 * tracks, visible clips, visible notes and visible automation nodes. Each item is an element block
 * with a type tag, and all of them sit inside one project root. Every value is read from the
 * parent window while the file is being written, and the counters move only after the root is
 * closed.
 */
package com.lanrovik.gui;

import com.lanrovik.data.automationData;
import com.lanrovik.data.clipData;
import com.lanrovik.data.noteData;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;

/**
 * Holds only the main window reference, and every value is read from it during writeAction, so a
 * snapshot reflects parent state at the moment it is written.
 */
public class writeUndo {
	File file;
	FileOutputStream fos;
	DataOutputStream dos;
	javaMain parent;

	public writeUndo(javaMain parent) {
		this.parent = parent;
	}
	
	/**
	 * Any Throwable is printed and swallowed, so a failed write can leave a partial file and the
	 * undo counters unchanged. The writer is closed either way.
	 */
	public void writeAction(String fileName) {
		// Platform line separator, so each tag sits on its own line and line endings follow the
		// system the snapshot is written on.
		String newline = System.getProperty("line.separator");
		
		// Try-with-resources closes the writer even when a write throws; FileWriter truncates an
		// existing file of that name, so a snapshot under the same name is replaced.
		try (BufferedWriter out = new BufferedWriter(new FileWriter(fileName))) {
			out.write("<project>");
			out.write(newline);
			
			// The abletonlike flag is stored as the text true or false under the landf tag.
			String landf = "";
			if(parent.abletonlike)
				landf = "true";
			else
				landf = "false";	
			
			// Bound is inclusive: with max_channels 15 this writes 16 track elements, ids 0 to 15,
			// so every per-track array indexed by id needs at least max_channels + 1 entries.
			// Global settings such as audio type, buffer size, clock and resolutions are repeated
			// inside each track element rather than written once.
			for(int id = 0; id <= parent.max_channels; id++) {
				out.write("<element>");
				out.write(newline);
				out.write("<type>track</type>");
				out.write(newline);
				out.write("<audiotype>" + parent.audiotype + "</audiotype>");
				out.write(newline);
				out.write("<channel>" + String.valueOf(id) + "</channel>");
				out.write(newline);
				out.write("<opentracks>" + parent.panels + "</opentracks>");
				out.write(newline);
				out.write("<volume>" + parent.svolume[id] + "</volume>");
				out.write(newline);
				out.write("<audiotype>" + parent.audiotype + "</audiotype>");
				out.write(newline);
				out.write("<audiotypeindex>" + parent.audiotypeindex + "</audiotypeindex>");
				out.write(newline);
				out.write("<asiodriverindex>" + parent.asiodriverindex + "</asiodriverindex>");
				out.write(newline);
				out.write("<buffersizeindex>" + parent.buffersizeindex + "</buffersizeindex>");
				out.write(newline);
				out.write("<factor>" + parent.fact + "</factor>");
				out.write(newline);	
				out.write("<landf>" + landf + "</landf>");
				out.write(newline);
				out.write("<buffersize>" + parent.bufferSize + "</buffersize>");
				out.write(newline);
				out.write("<trackheight0>" + parent.trackheight[id][0] + "</trackheight0>");
				out.write(newline);
				out.write("<trackheight1>" + parent.trackheight[id][1] + "</trackheight1>");
				out.write(newline);
				out.write("<tracktitle>" + parent.tracktitle[id] + "</tracktitle>");
				out.write(newline);
				out.write("<tracktype>" + parent.tracktype[id] + "</tracktype>");
				out.write(newline);
				out.write("<plugin>" + String.valueOf(parent.plugin[id]).trim() + "</plugin>");
				out.write(newline);
				out.write("<fxplugin0>" + String.valueOf(parent.fxplugin[id][0]).trim() + "</fxplugin0>");
				out.write(newline);
				out.write("<fxplugin1>" + String.valueOf(parent.fxplugin[id][1]).trim() + "</fxplugin1>");
				out.write(newline);
				// Master effect plugins and master volume come from the last track slot,
				// max_tracks - 1, and are copied into every track element; these entries are
				// trimmed directly, so each must be non-null for the write to finish.
				out.write("<masterfxplugin0>" + String .valueOf(parent.fxplugin[parent.max_tracks - 1][0].trim())+ "</masterfxplugin0>");
				out.write(newline);
				out.write("<masterfxplugin1>" + String.valueOf(parent.fxplugin[parent.max_tracks - 1][1].trim())+ "</masterfxplugin1>");
				out.write(newline);
				out.write("<mastervolume>" + String.valueOf(parent.svolume[parent.max_tracks - 1]) +"</mastervolume>");
				out.write(newline);
				out.write("<bdrums>" + String.valueOf(parent.bdrums[id]) + "</bdrums>");
				out.write(newline);
				out.write("<isize>" + String.valueOf(parent.isize[id]) + "</isize>");
				out.write(newline);
				out.write("<clock>" + String.valueOf(parent.clock) + "</clock>");
				out.write(newline);
				out.write("<resclip>" + String.valueOf(parent.clockresolution_clip) + "</resclip>");
				out.write(newline);
				out.write("<resmidi>" + String.valueOf(parent.clockresolution_midi) + "</resmidi>");
				out.write(newline);
				out.write("<maxchannel>" + String.valueOf(parent.max_channels) + "</maxchannel>");
				out.write(newline);
				out.write("</element>");
				out.write(newline);
			}
			// Clips are fetched by id from 0 through max_clipid inclusive, and hidden clips are
			// skipped, so the clip ids in the file can have gaps.
			for(int id = 0; id <= parent.max_clipid; id++) {
				clipData clip = (clipData) parent.clipdata.get(id);
				
				if(clip.isVisible) {
					out.write("<element>");
					out.write(newline);
					out.write("<type>clip</type>");
					out.write(newline);
					out.write("<elementtype>"+ clip.type +"</elementtype>");
					out.write(newline);
					
					// Only audio clips with a file record a name, and only the bare file name
					// without its directory; other clip types and audio clips without a file write
					// 0.
					if(clip.type.equals("audio")) {
						if(clip.file !=null)
							out.write("<file>" + clip.file.getName() + "</file>");	
						else 
							out.write("<file>0</file>");
					} else
						out.write("<file>0</file>");
					
					out.write(newline);
					out.write("<channel>" + String.valueOf(clip.channel) + "</channel>");
					out.write(newline);
					// View scale factors are global and are copied into every clip element.
					out.write("<midiscalex>" + parent.midi_scaleX + "</midiscalex>");
					out.write(newline);
					out.write("<clipscalex>" + parent.clip_scaleX + "</clipscalex>");
					out.write(newline);
					out.write("<midiscaley>" + parent.midi_scaleY + "</midiscaley>");
					out.write(newline);
					out.write("<clipscaley>" + parent.clip_scaleY + "</clipscaley>");
					out.write(newline);
					out.write("<clipid>" + String.valueOf(clip.clipid) + "</clipid>");
					out.write(newline);
					out.write("<isvisible>" + String.valueOf(clip.isVisible) +"</isvisible>");
					out.write(newline);
					out.write("<R>" + String.valueOf(clip.R) + "</R>");
					out.write(newline);
					out.write("<G>" + String.valueOf(clip.G) + "</G>");
					out.write(newline);
					out.write("<B>" + String.valueOf(clip.B) + "</B>");
					out.write(newline);
					out.write("<xhandleon>" + String.valueOf(clip.xhandleOn) +"</xhandleon>");
					out.write(newline);
					out.write("<xhandleof>" + String.valueOf(clip.xhandleOf) +"</xhandleof>");
					out.write(newline);
					out.write("<wa>" + String.valueOf(clip.wa) + "</wa>");
					out.write(newline);
					out.write("<yhandle>" + String.valueOf(clip.yhandle) +"</yhandle>");
					out.write(newline);
					out.write("</element>");
					out.write(newline);
				}		
			}
			// A note is written only when its pitch is zero or more and it is visible; for
			// example, a visible note with pitch -1 is dropped.
			for(int id = 0; id <= parent.max_noteid; id++) {
				noteData note = (noteData) parent.notedata.get(id);
				if(note.pitch>=0)
					if(note.isVisible) {
			
						out.write("<element>");
						out.write(newline);
						out.write("<type>note</type>");
						out.write(newline);
						out.write("<clipid>" + String.valueOf(note.clipid) + "</clipid>");
						out.write(newline);
						out.write("<isvisible>" + String.valueOf(note.isVisible) +"</isvisible>");
						out.write(newline);
						out.write("<sustain>" + note.sustain + "</sustain>");
						out.write(newline);
						out.write("<modulation>" + note.modulation + "</modulation>");
						out.write(newline);
						out.write("<noteid>" + String.valueOf(note.noteid) +"</noteid>");
						out.write(newline);
						out.write("<pitch>" + String.valueOf(note.pitch) +"</pitch>");
						out.write(newline);
						out.write("<xhandleon>" + String.valueOf(note.xhandleOn) +"</xhandleon>");
						out.write(newline);
						out.write("<xhandleof>" + String.valueOf(note.xhandleOf) +"</xhandleof>");
						out.write(newline);
						out.write("<velocity>" + String.valueOf(note.velocity) +"</velocity>");
						out.write(newline);
						out.write("<wa>" + String.valueOf(note.wa) + "</wa>");
						out.write(newline);
						// Notes carry no vertical handle here, so the tag is always written as 0.
						out.write("<yhandle>0</yhandle>");
						out.write(newline);
						out.write("<channel>" + String.valueOf(note.channel) +"</channel>");
						out.write(newline);
						out.write("</element>");
						out.write(newline);
					}
			}
			// Automation nodes are indexed from 0 through max_nodeid; their single xhandle goes
			// under the xhandleon tag, the same tag clips and notes use for their start handle.
			for(int id = 0; id <= parent.max_nodeid; id++) {
				automationData automation  = (automationData) parent.automationdata.get(id);
				if(automation.isVisible) {
					out.write("<element>");
					out.write(newline);
					out.write("<type>node</type>");
					out.write(newline);
					out.write("<elementtype>" + automation.type + "</elementtype>");
					out.write(newline);
					out.write("<isvisible>" + String.valueOf(automation.isVisible) +"</isvisible>");
					out.write(newline);
					out.write("<nodeid>" + String.valueOf(automation.id) +"</nodeid>");
					out.write(newline);
					out.write("<afactor>" + automation.factor +"</afactor>");
					out.write(newline);
					out.write("<xhandleon>" + String.valueOf(automation.xhandle) +"</xhandleon>");
					out.write(newline);
					out.write("<yhandle>" + String.valueOf(automation.yhandle) +"</yhandle>");
					out.write(newline);
					out.write("<channel>" + String.valueOf(automation.channel) +"</channel>");
					out.write(newline);
					out.write("</element>");
					out.write(newline);
				}
			}
			out.write("</project>");
			out.write(newline);
			// Explicit close flushes the buffer before the counters move; the resource statement
			// closes the writer again, which has no further effect on a closed BufferedWriter.
			out.close();
			// These lines run only after every element was written; for example, undocounter 3
			// gives max_undocounter 3 and undocounter 4.
			parent.max_undocounter = parent.undocounter;
			parent.undocounter++;
			
		} catch (Throwable t) {
			System.out.println("Save File " +t);
		}	
	}
}
