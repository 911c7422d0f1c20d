/*
 * Imports a standard MIDI file into the parent window's clip and note tables in two passes over
 * every track. The first pass (readChannels) registers clip data for each short message, counts
 * each track's sounding note-ons and records the largest end-of-track tick. From those, run picks
 * parent.resolution, the number of file ticks per editor unit, and sizes the newest clip. The
 * second pass (output) turns note and controller messages into note entries at ticks divided by
 * that resolution. Both passes read scratch fields that the decodeMessage overloads write, so each
 * decode must come just before those fields are read.
 */
package com.lanrovik.midi;

import com.lanrovik.data.clipData;
import com.lanrovik.gui.javaMain;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Receiver;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

/**
 * importMidi.java
 * Description: import of MIDI clips
 */
public class importMidi implements Runnable {

private Sequence sequence;
private int clip_size;
public Vector clipdata = new Vector(clip_size);
private int midi_size;
private int note_size;
public Vector notedata = new Vector(note_size);

/**
 * Per-message scratch state written by decodeMessage and read right after by readChannels or
 * output. Only xnoteOn and xnoteOf are cleared for each event, so xvelocity and xnotestatus keep
 * the last note message's values through control changes.
 */
private int xnoteOn=0;
private int xnoteOf=0;
private int xvelocity=0;
private int xnotestatus=0;
private long x1tick=0;
private long x2tick=0;
private int xchannel=0;

private int ppq=4;
private int tlength=0;
private int start_tick = 0;

/**
 * These four fields are static, so every instance shares them, and the latest constructor or run
 * overwrites them.
 */
private static int nTrack = 0;
private static int nChannel = 0;
private static javaMain parent;
private static Receiver sm_receiver;

private String strMessage = null;
private int xhandle;
private int yhandle=0;

private boolean isSingle=true;

private File fileName;
private int notecount = 0;


/** Creates a new instance of importmidi */
public importMidi(javaMain parent,File fileName,boolean isSingle,int xhandle,int yhandle)
{
    this.parent = parent;
    this.fileName=fileName;
    this.isSingle=isSingle;
    this.xhandle=xhandle;
    this.yhandle=yhandle;
}

/** void run */
public void run()
{
    
    // This is the starting value; the first pass replaces it only when a track's end tick and note
    // count fall in one of the listed ranges.
    parent.resolution = 10;
    midi_size = parent.midi_size;
    clip_size = parent.clip_size;
    note_size = parent.max_note;
    
    if (fileName == null)
    return;
				    
    // sm_output sends through this shared receiver, so it can only be used once run has reached
    // this line.
    sm_receiver = new dumpReceiver(parent, System.out, true);
    
    String inputFile = fileName.getName();
  
    try
    {
        // A file that cannot be read or parsed leaves sequence null, and the import ends with a
        // warning.
        sequence = MidiSystem.getSequence(fileName);
    }
    catch (InvalidMidiDataException ex) {parent.warning(parent.frame, "This is not a valid MIDI File !");}
    catch (IOException ex) {parent.warning(parent.frame, "The MIDI File cannot be read !");}
    
    if (sequence == null)
    return;
   
    Track[] tracks = sequence.getTracks();
    
    tlength=(int)sequence.getTickLength();
    start_tick=0;
		 
    // Reset so that the 0x2F case in decodeMessage keeps the largest end-of-track tick over all
    // tracks read so far.
    parent.endOfTrack=0;
    
    //
    // get end track to build ruler
    //
    for (nTrack = 0; nTrack < tracks.length;  nTrack++)
    {
         notecount = 0;
         Track track =  tracks[nTrack];
         
         // In multi-track mode the track index becomes the channel, but decodeMessage then
         // replaces nChannel with each message's own channel.
         if (!isSingle)
         nChannel = nTrack;
    	 
        for (int nEvent = 0;  nEvent < track.size();  nEvent++)
        {
            MidiEvent event = track.get(nEvent);
            readChannels(event);
        }
        
        parent.clipid_selected_old++;
        
        // Ticks per editor unit come from the running maximum end tick and this track's note
        // count, and the first matching range wins. Past 500000 ticks or 5000 notes, the previous
        // value stays. Example: end tick 50000 with 150 notes gives 80, and with 3000 notes gives
        // 2.
        if  (parent.endOfTrack<10000 && notecount<200)
        parent.resolution = 2;
        else if  (parent.endOfTrack<10000  && notecount<1000)
        parent.resolution = 4;
        else if  (parent.endOfTrack<100000  && notecount<200)
        parent.resolution = 80;
        else if  (parent.endOfTrack<100000  && notecount<1000)
        parent.resolution = 4;
        else if  (parent.endOfTrack<100000  && notecount<5000)
        parent.resolution = 2;
        else if  (parent.endOfTrack<500000  && notecount<1000)
        parent.resolution = 10;
        else if  (parent.endOfTrack<500000  && notecount<5000)
        parent.resolution = 10;
        
        // The newest clip gets the scaled length. Example: end tick 50000 at resolution 80 with
        // xhandleOn 100 gives xhandleOf 725 and wa 625.
        clipData c = (clipData)parent.clipdata.get(parent.max_clipid);
        c.xhandleOf = c.xhandleOn+(parent.endOfTrack/parent.resolution);
        c.wa=c.xhandleOf-c.xhandleOn;
        // For sparse tracks the clip width becomes the clock, with clip and midi quantize steps of
        // a half and a quarter of it; wa 625 gives 312 and 156.
        if (notecount<250 && c.wa>0)
        {
            parent.clock = c.wa;
            parent.quantisize_amount_clip=parent.clock/2;
            parent.quantisize_amount_midi=parent.clock/4;
            parent.clockresolution_clip=2;
            parent.clockresolution_midi=4;
        }
    }
    
    //
    // output the note data of all tracks
    //
    for (nTrack = 0; nTrack < tracks.length; nTrack++)
   {
    	// Every track in this pass uses the one resolution left by the last track of the first
    	// pass.
    	Track track =  tracks[nTrack];
        for (int nEvent = 0;  nEvent < track.size();  nEvent++)
        {
            MidiEvent event = track.get(nEvent);
            output(event);
        }
    }
    
    parent.reset_clip = true;
	parent.reset_midi = true;
		
    // After all notes are stored, each clip's range is recomputed through setMinMax for its id and
    // channel.
    for (int id = 0; id <= parent.max_clipid; id++)
    { 
         clipData c = (clipData)parent.clipdata.get(id);
         parent.utilityprocs.setMinMax(c.clipid,c.channel);
    }

}

/**
 * Forwards one event with its tick to the shared receiver created in run.
 */
public static void sm_output(MidiEvent event)
{    
    MidiMessage message = event.getMessage();
    long lTicks = event.getTick();
    sm_receiver.send(message, lTicks);
}
    	    
public void readChannels(MidiEvent event)
{    
    
    MidiMessage message = event.getMessage();
    String strMessage = "";
    // Both tick fields hold the event tick, and the 0x2F case in decodeMessage reads x1tick to
    // update the end of track.
    x1tick = event.getTick();
    x2tick = event.getTick();
    // The key is cleared so a control change after a note-on is not counted as another note.
    xnoteOn=0;

    if (message instanceof ShortMessage)
    {     
	       strMessage = decodeMessage((ShortMessage)message);
	       
	       // decodeMessage has already set nChannel from the message; in single mode it is
	       // replaced by yhandle.
	       if (isSingle)
	       nChannel = yhandle;
	       
	       // Called for every short message, notes or not, with the clip's horizontal handle and
	       // the chosen channel.
	       parent.utilityprocs.setClipData(false,true,xhandle,nChannel);
	       
	       // Only a note-on with velocity above zero counts. A velocity-0 note-on, which MIDI
	       // treats as a note-off, does not count.
	       if (xvelocity > 0 && xnoteOn > 0 && xnotestatus == 1)
  	 	notecount++;
    } 
    else if (message instanceof MetaMessage)
  	  strMessage = decodeMessage((MetaMessage)message); 
}    

public void output(MidiEvent event)
{    
    MidiMessage message =  event.getMessage();
    x1tick = event.getTick();
    x2tick = event.getTick();

    String strMessage = "";
    xnoteOn=0;
    xnoteOf=0;
    
    // Messages whose scaled tick reaches 1000000 are dropped; at resolution 2 that cuts off
    // everything from tick 2000000 on.
    if (message instanceof ShortMessage && (x1tick/parent.resolution<1000000))
    {     
        strMessage = decodeMessage((ShortMessage)message);
        
        if (isSingle)
        nChannel = yhandle;
        
        // A note is ended by its key in three cases: a velocity-0 note-on, a velocity-0 note-off,
        // or any other note-off (status 0). The xnoteOf reset above keeps a previous note-off from
        // ending a note a second time.
        if (xvelocity==0 && xnoteOn>0)
        parent.utilityprocs.setNoteDataOffMidi(nChannel,xnoteOn,(int)x1tick/parent.resolution,xhandle);
        else if (xvelocity==0 && xnoteOf>0)
        parent.utilityprocs.setNoteDataOffMidi(nChannel,xnoteOf,(int)x1tick/parent.resolution,xhandle);
        else if (xnotestatus==0 && xnoteOf>0)
        parent.utilityprocs.setNoteDataOffMidi(nChannel,xnoteOf,(int)x1tick/parent.resolution,xhandle);
        
        // Stores a note start with the message's key and velocity at the scaled tick; tick 800 at
        // resolution 4 lands at 200.
        if (xvelocity>0 && xnoteOn>0 && xnotestatus==1)
        parent.utilityprocs.setNoteDataOn(true,false,nChannel,xnoteOn,(int)x1tick/parent.resolution,1,xvelocity,0,0,xhandle);
        
        // Sustain (controller 64) and modulation (controller 1) are stored once, here, as note
        // entries with pitch 0 and 1, on the channel the notes take and at the event's scaled tick.
        ShortMessage sm = (ShortMessage)message;
        if (sm.getCommand() == ShortMessage.CONTROL_CHANGE && sm.getData1() == 64)
        parent.utilityprocs.setNoteDataOn(false,true,nChannel,0,(int)x1tick/parent.resolution,1,sm.getData2(),sm.getData2(),0,xhandle);
        if (sm.getCommand() == ShortMessage.CONTROL_CHANGE && sm.getData1() == 1)
        parent.utilityprocs.setNoteDataOn(false,true,nChannel,1,(int)x1tick/parent.resolution,1,sm.getData2(),0,sm.getData2(),xhandle);
    } 
}	
     
/**
 * Writes the note fields for note-on and note-off and leaves them alone for other commands. It
 * returns a label, which is null for commands other than note and control change.
 */
public String decodeMessage(ShortMessage message)
{
    
    String strMessage = null;
    
    if (message instanceof ShortMessage)
    {
        switch (message.getCommand())
        {
            case ShortMessage.NOTE_OFF:
                               
                strMessage = "note Off " + message.getData1()
                + " velocity: " + message.getData2();
                xnotestatus=0;
                xnoteOf=message.getData1();
                xvelocity=message.getData2();
                xchannel=message.getChannel();
                
            break;
            case ShortMessage.NOTE_ON:
                
                strMessage = "note On " + message.getData1() 
                + " velocity: " + message.getData2();
                xnotestatus=1;
                xnoteOn=message.getData1();
                xvelocity=message.getData2();
                xchannel=message.getChannel();
                
            break;
            case ShortMessage.CONTROL_CHANGE:
                                
                strMessage = "control change " + message.getData1()  + " value: " + message.getData2();
                
            break;
            default:
               
            break;
        }
        
        // For every command except 0xF0, the shared nChannel is taken from the message's channel.
        if (message.getCommand() != 0xF0)
        {
            nChannel = message.getChannel();
            
            // Channel 9, the General MIDI drum channel, is folded onto 0 and switches the drum
            // view settings on. Any other channel switches them off, so the last decoded message
            // decides.
            if (nChannel == 9)
            {
                nChannel = 0;
     	       	parent.y_midi_offset = 200;
    	       	parent.midi_scaleY = 0.80f;
                parent.bdrums[0]=1;
            }
            else
            {
                parent.y_midi_offset = 500;
                parent.midi_scaleY = 1.00f;
                parent.bdrums[0]=0;
            }
        }
    }
    return strMessage;  
}	
    
/**
 * Labels text-type meta events and records the end of track. Because strMessage here is the field,
 * unlisted types return the label left by an earlier call.
 */
public String decodeMessage(MetaMessage message)
{
        
    byte[] abData =  message.getData();
    int nLength  = message.getLength();
   
    byte[] data = message.getMessage(); 
    int length = data.length;
    
    if (message instanceof MetaMessage)
    {
        switch (message.getType())
        {
            case 0x00:
                                
                // The sequence number is two big-endian bytes. Example: 0x01 0x02 gives 258. Without
                // them, as the standard allows, it is the track's place in the file.
                int nSequenceNumber = abData.length < 2 ? nTrack : ((abData[0] & 0xFF) << 8) | (abData[1] & 0xFF);
                strMessage = "Sequence Number: " + nSequenceNumber;
                
            break;
            case 0x01:
                            
                // Text bytes are decoded with the platform default charset.
                String strText = new String(abData);
                strMessage = "Text Event: " + strText;
                
            break;
            case 0x02:
                           
                String strCopyrightText = new String(abData);
                strMessage = "Copyright Notice: " + strCopyrightText;
                
            break;
            case 0x03:
                           
                String strTrackName = new String(abData);
                strMessage = "Sequence/Track Name: " + strTrackName;
                
            break;
            case 0x04:
                                
                String strInstrumentName = new String(abData);
                strMessage = "Instrument Name: " + strInstrumentName;
                
            break;
            case 0x05:
                          
                String strLyrics = new String(abData);
                strMessage = "Lyric: " + strLyrics;
                
            break;
            case 0x06:
                          
                String strMarkerText = new String(abData);
                strMessage = "Marker: " + strMarkerText;
                
            break;
            case 0x07:
                 
                String strCuePointText = new String(abData);
                strMessage = "Cue Point: " + strCuePointText;
                
            break;
            case 0x20:
                               
                // Reads the first data byte as an unsigned value from 0 to 255.
                int nChannelPrefix = abData[0] & 0xFF;
                strMessage = "MIDI Channel Prefix: " + nChannelPrefix;
                
            break;
            case 0x2F:
                               
                // At end of track, parent.endOfTrack keeps the largest tick, as an int, over all
                // tracks.
                if ((int)x1tick>parent.endOfTrack)
                parent.endOfTrack = (int)x1tick;
                
            break;
            case 0x58:
                
                // Joins the first three data bytes big-endian into one value.
                int nTempo = ((abData[0] & 0xFF) << 16) | ((abData[1] & 0xFF) << 8) | (abData[2] & 0xFF);
                float bpm = convertTempo(nTempo);
                bpm = Math.round(bpm * 100.0f) / 100.0f;
                
            break;
            default:
               
            break;
        }
    }
    return strMessage;  
}
    
/**
 * Converts microseconds per quarter note to beats per minute, so 500000 gives 120. Values at or
 * below 0 become 0.1, so the division never hits zero.
 */
private static float convertTempo(float value)
{
    if (value <= 0)
    value = 0.1f;
    
    return 60000000.0f / value;
}
    
}
