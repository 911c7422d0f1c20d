/*
 * Saves the current project as one text file of tagged element blocks inside a project root. The
 * values come straight from the fields of the main window and from its clip, note and automation
 * lists. The constructor does the whole save. It first writes one track block per channel, then
 * one block per visible clip, per visible note with a pitch of 0 or more, and per visible
 * automation node. Each group is walked from id 0 to its maximum id inclusive, and every tag sits
 * on its own line.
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

public class createProjectFile{

/**
 * Main window that supplies every value written here; this class only reads from it.
 */
javaMain  parent;
File     file;
FileOutputStream  fos;
DataOutputStream  dos;

/**
 * The file at sfile is overwritten. Any Throwable, including a null entry or a short array, is
 * caught, printed and shown in a warning, so the user can tell whether saving worked. On that
 * path the writer is still closed, so the text so far reaches the file.
 */
public createProjectFile(javaMain parent,String sfile) {
        this.parent = parent;
        // Platform line separator, so the file's line endings depend on the system that saved it.
        String newline = System.getProperty("line.separator");
                     // BufferedWriter for performance
                     try (BufferedWriter  out = new BufferedWriter(new FileWriter(sfile))) {
                            out.write("<project>"); 
                            out.write(newline);
                          
                          // TRACK
                          String landf = "";
                          // landf holds the text true or false, and the same value goes into every
                          // track block.
                          if( parent.abletonlike == true)
                          {
                              landf = "true";
                          }
                          else
                          {
                              landf = "false";
                          }
                          // The bound is inclusive: the loop writes max_channels + 1 track blocks,
                          // for channels 0 through max_channels, so max_channels 15 gives 16
                          // blocks. The per-channel arrays read below (svolume, trackheight,
                          // tracktitle, tracktype, plugin, fxplugin, bdrums, isize) each need at
                          // least that many entries.
                          for(int id=0; id<=parent.max_channels;id++)
                          {
                              out.write("<element>");
                              out.write(newline); 

                              out.write("<type>track</type>");
                              out.write(newline);

                              // Besides its per-channel values, every track block repeats the same
                              // project-wide settings: audio type, open panels, buffer size,
                              // clock, resolutions and master chain. Any single block therefore
                              // carries them, and audiotype appears twice in each block.
                              out.write("<audiotype>" + parent.audiotype + "</audiotype>");
                              out.write(newline);
                              out.write("<channel>" + String.valueOf( id) + "</channel>");
                              out.write(newline);
                              out.write("<opentracks>" + parent.panels + "</opentracks>");
                              out.write(newline);
                              out.write("<volume>" + parent.svolume[id] + "</volume>");
                              out.write(newline);
                              out.write("<audiotype>" + parent.audiotype + "</audiotype>");
                              out.write(newline);
                              out.write("<audiotypeindex>" + parent.audiotypeindex+ "</audiotypeindex>");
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
                              // trackheight is indexed by channel first, then by 0 or 1, and each
                              // of the two values gets its own tag.
                              out.write("<trackheight0>" + parent.trackheight[id][0]+ "</trackheight0>");
                              out.write(newline);
                              out.write("<trackheight1>" + parent.trackheight[id][1]+ "</trackheight1>");
                              out.write(newline);
                              out.write("<tracktitle>" + parent.tracktitle[id]+ "</tracktitle>");
                              out.write(newline);
                              out.write("<tracktype>" + parent.tracktype[id] + "</tracktype>");
                              out.write(newline);
                              // trim drops surrounding spaces from the plugin text, so a padded
                              // name is saved without them.
                              out.write("<plugin>" +  String.valueOf(parent.plugin[id]).trim() + "</plugin>");
                              out.write(newline);
                              out.write("<fxplugin0>" +  String.valueOf(parent.fxplugin[id][0]).trim() + "</fxplugin0>");
                              out.write(newline);
                              out.write("<fxplugin1>" +  String.valueOf(parent.fxplugin[id][1]).trim() + "</fxplugin1>");
                              out.write(newline);
                              // The master chain lives in the last slot, max_tracks - 1, and a
                              // null master plugin is saved as null like the track plugins.
                              out.write("<masterfxplugin0>" +  String.valueOf(parent.fxplugin[parent.max_tracks-1][0]).trim() + "</masterfxplugin0>");
                              out.write(newline);
                              out.write("<masterfxplugin1>" +    String.valueOf(parent.fxplugin[parent.max_tracks-1][1]).trim()+ "</masterfxplugin1>");
                              out.write(newline);
                              // The master volume comes from the last svolume slot, so svolume
                              // needs max_tracks entries and not only max_channels + 1.
                              out.write("<mastervolume>" + String.valueOf(parent.svolume[parent.max_tracks-1]) + "</mastervolume>");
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
                              // Records the loop bound itself, so the number of track blocks in
                              // the file is this value plus one.
                              out.write("<maxchannel>" + String.valueOf(parent.max_channels) + "</maxchannel>");
                              out.write(newline);
                              out.write("</element>");
                              out.write(newline);
                          }
                          // NOW the clips are stored
                            for(int id=0; id<=parent.max_clipid;id++)
                            {
                                // Ids are positions in clipdata, so it needs max_clipid + 1
                                // entries. A hidden clip is skipped but keeps its id, which can
                                // leave gaps in the saved clipid values.
                                clipData  c = (clipData)parent.clipdata.get(id);
                                if(c.isVisible == true)
                                {
                                    out.write("<element>");
                                    out.write(newline);
                                    out.write("<type>clip</type>");
                                    out.write(newline);
                                    // The type text also picks the file tag below, and the equals
                                    // call there needs a non-null type.
                                    out.write("<elementtype>" + c.type + "</elementtype>");
                                    out.write(newline);
                                    // Only audio clips carry a file, and only its name without a
                                    // directory is saved. A missing file and a non-audio clip are
                                    // both saved as 0.
                                    if(c.type.equals("audio"))
                                    {
                                        if(c.file != null)
                                           out.write("<file>" + c.file.getName() + "</file>");
                                        else 
                                            out.write("<file>" + 0 + "</file>");
                                    }    
                                    else
                                    {
                                        out.write("<file>" + 0 + "</file>");
                                    }    
                                    out.write(newline);
                                    out.write("<channel>" + String.valueOf( c.channel) + "</channel>");
                                    out.write(newline);
                                    // These four scale values belong to the whole project, yet
                                    // they are repeated in every clip block.
                                    out.write("<midiscalex>" + parent.midi_scaleX + "</midiscalex>");
                                    out.write(newline);
                                    out.write("<clipscalex>" + parent.clip_scaleX + "</clipscalex>");
                                    out.write(newline);
                                    out.write("<midiscaley>" + parent.midi_scaleY + "</midiscaley>");
                                    out.write(newline);
                                    out.write("<clipscaley>" + parent.clip_scaleY + "</clipscaley>");
                                    out.write(newline);
                                    out.write("<clipid>" + String.valueOf( c.clipid) + "</clipid>");
                                    out.write(newline);
                                    out.write("<isvisible>" + String.valueOf( c.isVisible) + "</isvisible>");
                                    out.write(newline);
                                    out.write("<R>" + String.valueOf( c.R) + "</R>");
                                    out.write(newline);
                                    out.write("<G>" + String.valueOf( c.G) + "</G>");
                                    out.write(newline);
                                    out.write("<B>" + String.valueOf( c.B) + "</B>");
                                    out.write(newline);
                                    // xhandleOn and xhandleOf are saved under the lower-case tags
                                    // xhandleon and xhandleof, and the note and node blocks reuse
                                    // these tag names.
                                    out.write("<xhandleon>" + String.valueOf(c.xhandleOn) + "</xhandleon>");
                                    out.write(newline);
                                    out.write("<xhandleof>" + String.valueOf(c.xhandleOf) + "</xhandleof>");
                                    out.write(newline);
                                    out.write("<wa>" + String.valueOf(c.wa) + "</wa>");
                                    out.write(newline);
                                    out.write("<yhandle>" + String.valueOf(c.yhandle) + "</yhandle>");
                                    out.write(newline);
                                    out.write("</element>");
                                    out.write(newline);
                                }
                            }
                        // NOW the notes are stored
                            for(int id=0; id<=parent.max_noteid;id++)
                            {
                                // A note is skipped when it is hidden or its pitch is negative. A
                                // negative pitch drops the note even when isVisible is true, so
                                // pitch -1 with isVisible true is not saved.
                                noteData  n = (noteData)parent.notedata.get(id);
                                if(n.pitch >=  0 && n.isVisible == true)
                                {
                                    out.write("<element>");
                                    out.write(newline);
                                    out.write("<type>note</type>");
                                    out.write(newline);
                                    out.write("<clipid>" + String.valueOf( n.clipid) + "</clipid>");
                                    out.write(newline);
                                    out.write("<isvisible>" + String.valueOf( n.isVisible) + "</isvisible>");
                                    out.write(newline);
                                    out.write("<sustain>" + n.sustain + "</sustain>");
                                    out.write(newline);
                                    out.write("<modulation>" + n.modulation + "</modulation>");
                                    out.write(newline);
                                    out.write("<noteid>" + String.valueOf( n.noteid) + "</noteid>");
                                    out.write(newline);
                                    out.write("<pitch>" + String.valueOf( n.pitch) + "</pitch>");
                                    out.write(newline);
                                    out.write("<xhandleon>" + String.valueOf(n.xhandleOn) + "</xhandleon>");
                                    out.write(newline);
                                    out.write("<xhandleof>" + String.valueOf(n.xhandleOf) + "</xhandleof>");
                                    out.write(newline);
                                    out.write("<velocity>" + String.valueOf( n.velocity) + "</velocity>");
                                    out.write(newline);
                                    out.write("<wa>" + String.valueOf(n.wa) + "</wa>");
                                    out.write(newline);
                                    // A note's yhandle is always written as the constant 0 rather
                                    // than read from the note.
                                    out.write("<yhandle>" + 0 + "</yhandle>");
                                    out.write(newline);
                                    out.write("<channel>" + String.valueOf( n.channel) + "</channel>");
                                    out.write(newline);
                                    out.write("</element>");
                                    out.write(newline);
                                }
                            }
                          // NOW the automation nodes are stored
                            for(int id=0; id<=parent.max_nodeid;id++)
                            {
                                // Automation nodes are walked like clips, from 0 to max_nodeid
                                // inclusive, so automationdata needs that many entries, and only
                                // visible nodes are written.
                                automationData  a = (automationData)parent.automationdata.get(id);
                                if(a.isVisible == true) 
                                {
                                    out.write("<element>");
                                    out.write(newline);
                                    out.write("<type>node</type>");
                                    out.write(newline);
                                    out.write("<elementtype>" + a.type + "</elementtype>");
                                    out.write(newline);
                                    out.write("<isvisible>" + String.valueOf( a.isVisible) + "</isvisible>");
                                    out.write(newline);
                                    // The node's id field goes under nodeid, and its xhandle under
                                    // xhandleon, the same tag name clips and notes use for
                                    // xhandleOn.
                                    out.write("<nodeid>" + String.valueOf(a.id) + "</nodeid>");
                                    out.write(newline);
                                    // Under the name afactor, the node's factor stays apart from
                                    // the factor tag in the track blocks.
                                    out.write("<afactor>" +a.factor + "</afactor>");
                                    out.write(newline);
                                    out.write("<xhandleon>" + String.valueOf(a.xhandle) + "</xhandleon>");
                                    out.write(newline);
                                    out.write("<yhandle>" + String.valueOf(a.yhandle) + "</yhandle>");
                                    out.write(newline);
                                    out.write("<channel>" + String.valueOf(a.channel) + "</channel>");
                                    out.write(newline);
                                    out.write("</element>");
                                    out.write(newline);
                                }
                            }
                            // The closing root tag is written only after all three loops finish,
                            // so a save that throws earlier leaves the file without it.
                            out.write("</project>"); 
                            out.write(newline);
                            // Close the stream
                        
                            out.close();
                        // Even when returning from inside the try, the writer is closed again by
                        // try-with-resources; a BufferedWriter that is already closed ignores this
                        // second close.
                        return;
                    }
                    catch (Throwable t) 
                    {
                          // The error goes to standard output and to a warning dialog on the main
                          // frame. The constructor then ends normally, so the caller sees no
                          // exception.
                          System.out.println("Save File " +t); 
                          parent.warning(parent.frame, "Project not saved : " + t);
                    }
        }
}
