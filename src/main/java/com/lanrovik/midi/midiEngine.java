/*
 * Sets up Java Sound playback and turns the parent window's clip and note tables into a MIDI
 * Sequence, either for the sequencer to play or to write to a file. initMIDI must run first: it
 * opens the synthesizer and sequencer and routes every controller change heard during playback to
 * handleControlEvents. loadMIDI then builds the tracks with the createEvent, createControlEvent
 * and addEvent helpers, sets the loop, and publishes the sequencer as seqr2 for startMIDI and
 * stopMIDI. meta stops and rewinds the transport at end of track, and setAllVolumes pushes the
 * stored channel volumes to the audio output.
 */
package com.lanrovik.midi;

import com.lanrovik.data.clipData;
import com.lanrovik.data.noteData;
import com.lanrovik.data.rulerData;
import com.lanrovik.gui.javaMain;
import com.velvino.audioio.vst.asioChannel;
import com.velvino.audioio.vst.audioChannel;

import java.io.File;

import javax.sound.midi.ControllerEventListener;
import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaEventListener;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

public class midiEngine implements MetaEventListener {
    
javaMain parent;
public handleControlEvents hce;

/** Creates a new instance of midiEngine */
public midiEngine(javaMain parent)
{
    this.parent = parent;
}

/**
 * Adds one short message of the given command at tick. An out-of-range channel (0–15) or data byte
 * (0–127) makes setMessage throw; the error is printed and the event is not added.
 */
public void createEvent(int type, Track track, int chan,int num, long tick, int velocity)
{
  ShortMessage message = new ShortMessage();
  try {
    message.setMessage(type, chan, num,velocity);
    MidiEvent event = new MidiEvent(message, tick);
    track.add(event);
  } catch (Exception ex) {
    ex.printStackTrace();
  }

}

public void createControlEvent( Track track,int chan, int data1,int data2, long tick)
{
    ShortMessage message = new ShortMessage();
    try {
        message.setMessage(ShortMessage.CONTROL_CHANGE, chan, data1,data2);
        MidiEvent event = new MidiEvent(message, tick);
        track.add(event);
    } catch (Exception ex) {
        ex.printStackTrace();
    }
}

/**
 * Adds a tempo meta event whose three bytes hold microseconds per quarter note, big-endian.
 * Example: 600000 becomes 0x09 0x27 0xC0, which is 100 BPM.
 */
public void addEvent(Track track, long tick, int tempo)
{
    int TEMPO = 0x51;
    int   tempoInMPQ = tempo;
    byte[] data = new byte[3];
    data[0] = (byte)((tempoInMPQ >> 16) & 0xFF);
    data[1] = (byte)((tempoInMPQ >> 8) & 0xFF);
    data[2] = (byte)(tempoInMPQ & 0xFF);
    
    MetaMessage message = new MetaMessage();
    try
    {
        message.setMessage(TEMPO, data, data.length);
        MidiEvent event = new MidiEvent(message, tick);
        track.add(event);
    } catch (InvalidMidiDataException e)
    {
        e.printStackTrace();
    }
}

public void meta(MetaMessage event)
{
    // 47 is the end-of-track meta type. Playback is stopped as the stop button does, which also
    // ends a recording or an export, and rewound to tick 0.
    if (event.getType() == 47)
    {
        System.out.println("47");
        
        if (!parent.pause) parent.changeTransportStatus();
        parent.start = false;
        parent.pause=true;
        parent.seqr.setTickPosition(0);
    }
}

public void stopMIDI()
{
    parent.seqr2.stop();
}

public void startMIDI()
{
    parent.seqr2.start();
}

public void setAllVolumes()
{
    
    // Each channel's level is its stored volume scaled by the master at index max_tracks-1, both
    // out of 127; master 127 and channel 64 give about 0.50. The output stored under key "0"
    // serves every channel, and errors from it are ignored.
    for (int channel=0;channel<=parent.max_channels;channel++)
    {
        
        if (parent.audiotype.equals("java"))
        {
            audioChannel ac = parent.audioMap.get(String.valueOf(0));
            float masterVolume = 1.0f*parent.svolume[parent.max_tracks-1]/127;
            try
            {
                ac.setVolume(channel,masterVolume*parent.svolume[channel]/127);
            }
            catch (Throwable t){}
        }
        
        if (parent.audiotype.equals("asio"))
        {
            asioChannel as = parent.asioMap.get(String.valueOf(0));
            float masterVolume = 1.0f*parent.svolume[parent.max_tracks-1]/127;
            try
            {
                as.setVolume(channel,masterVolume*parent.svolume[channel]/127);
            }
            catch (Throwable t){}
        }
        
    }
}

public void initMIDI()
{
    
    try
    {
        
        parent.synth = MidiSystem.getSynthesizer();
        parent.synth.open();
        
        // false asks for a sequencer not wired to the default device, so its only output is the
        // synthesizer receiver connected next.
        parent.seqr = MidiSystem.getSequencer(false);
        parent.seqr.getTransmitter().setReceiver(parent.synth.getReceiver());
        parent.seqr.open();
        
        // Listing all 128 controller numbers means every control change loadMIDI writes, including
        // notes in playback mode, reaches hce.setMessage.
        int[] anControllers = new int[128];
        
        for (int i = 0; i < anControllers.length; i++)
        {
            anControllers[i] = i;
        }
 // setup MIDI listeners
        hce = new handleControlEvents(parent);
        
        parent.seqr.addControllerEventListener(new ControllerEventListener() {
            public void controlChange(ShortMessage msg) {
                hce.setMessage(msg);
            }
        }, anControllers);
        
        parent.tempoInBPM = (int)parent.seqr.getTempoInBPM();
        
    }catch (Throwable t) {System.out.println(t);}
    
}

public void loadMIDI(File file,int mode)
{
    
    try
    {
        
        // The sequence uses 100 ticks per quarter note.
        int ppq = 100;
        
        int endoftrack = 0;
        
        // Playback spans the whole editor width, while export ends at the end tick that importMidi
        // last recorded.
        if (file == null)
        endoftrack = parent.midi_size;
        else
        endoftrack = parent.endOfTrack;
        
        parent.seq = new Sequence(Sequence.PPQ,ppq);
        // Creates max_tracks+1 tracks with indices 0 to max_tracks; the last one carries the ruler
        // events.
        for (int i=0;i<=parent.max_tracks;i++)
        {
            
            parent.tracks[i] = parent.seq.createTrack();
        }
        
        if (parent.max_channels==-1)
        parent.tracks[0] = parent.seq.createTrack();
        
        // The tempo event at endoftrack stretches track 0 to that tick, so the sequence is long
        // enough for the loop end set next. A sequencer rejects a loop end past the sequence
        // length.
        parent.midiengine.addEvent(parent.tracks[0],endoftrack,600000);
        parent.seqr.setSequence(parent.seq);
        parent.seqr.setLoopStartPoint(0);
        parent.seqr.setLoopEndPoint(endoftrack);
        
        rulerData r = (rulerData)parent.rulerdata.get(0);
        
        if (file == null)
        createControlEvent(parent.tracks[parent.max_tracks],parent.max_tracks,1,0,0);
        
        // Ruler marks: each grid step of clock/clockresolution_clip ticks where x_pos_1 is 1 gets
        // controller 1 with value 0 on the last track. Example: clock 200 with
        // clockresolution_clip 2 steps by 100.
        for (int x = 0;x<parent.midi_size;x+=parent.clock/parent.clockresolution_clip)
        {
            
            if (r.x_pos_1[x]==1 && file == null)
            createControlEvent(parent.tracks[parent.max_tracks],parent.max_tracks,1,0,x);
        }
        
        for (int id = 0; id <= parent.max_clipid; id++)
        {
            
            clipData c = (clipData)parent.clipdata.get(id);
            
            if (c.isVisible)
            {
                
                int c1=0;
                int c2=0;
                
                // Clip ids are packed into the two data bytes. An id up to 100 becomes the
                // controller number; above that, controller 100 carries id-100 as the value, so
                // 130 gives 100 and 30. Past 227 the value exceeds 127 and the event is dropped.
                if (c.clipid<=100)
                {
                    c1 = c.clipid;
                }
                else
                {
                    c1 = 100;
                    c2 = c.clipid-100;
                }
                
                // Audio clips not yet recorded get their id 5 ticks after their start and 5 ticks
                // before their end, on their own channel's track.
                if (file == null && c.file != null && c.type.equals("audio") && c.hasRecorded == false)
                createControlEvent(parent.tracks[c.channel],c.channel,c1,c2,c.xhandleOn+5);
                if (file == null && c.file != null && c.type.equals("audio") && c.hasRecorded == false)
                createControlEvent(parent.tracks[c.channel],c.channel,c1,c2,c.xhandleOf-5);
                
                
            }
        }
        
        for (int id = 0; id <= parent.max_noteid; id++)
        {
            
            noteData n = (noteData)parent.notedata.get(id);
            
            if (n.isVisible)
            {
                
                // On export, pitches above 2 become notes of length wa: pitch 60 at 400 with wa 50
                // is on at 400 and off at 450. Pitch 0 and 1 become sustain (64) and modulation
                // (1) on track 0, and pitch 2 is not written.
                if (file != null && n.pitch>2)
                createEvent(ShortMessage.NOTE_ON,parent.tracks[n.channel],n.channel,n.pitch, n.xhandleOn,n.velocity);
                if (file != null && n.pitch>2)
                createEvent(ShortMessage.NOTE_OFF,parent.tracks[n.channel],n.channel,n.pitch, n.xhandleOn+n.wa,0);
                
                if (file != null && n.pitch==0)
                createControlEvent(parent.tracks[0],n.channel,64,n.sustain,n.xhandleOn);
                if (file != null && n.pitch==1)
                createControlEvent(parent.tracks[0],n.channel,1,n.modulation,n.xhandleOn);
                
                // For playback, pitch 0 goes out as controller 0 with the sustain value, and pitch
                // 1 as controller 1 with the modulation value.
                if (file == null && n.pitch==0)
                createControlEvent(parent.tracks[0],n.channel,0,n.sustain,n.xhandleOn);
                if (file == null && n.pitch==1)
                createControlEvent(parent.tracks[0],n.channel,1,n.modulation,n.xhandleOn);
                
                if (file == null)
                {
                    
                    // Every visible note, pitch 0 and 1 included, is also sent as controller
                    // number equal to its pitch, with its velocity at the start and 0 at start+wa.
                    createControlEvent(parent.tracks[0],n.channel,n.pitch,n.velocity,n.xhandleOn);
                    createControlEvent(parent.tracks[0],n.channel,n.pitch,0,n.xhandleOn+n.wa);
                    
                }
            }
            
        }
        
        
        try
        {
            
            // The file is written as MIDI type 1; a write failure is shown as a warning.
            if (file != null)
            MidiSystem.write(parent.seq,1,file);
            
        }catch (Throwable t) {parent.warning(parent.frame, "The MIDI File cannot be written !");}
        
        // Playback starts at the ruler's loop start. With loop on, it repeats up to 100 times
        // between the loop points; otherwise it plays once to endoftrack.
        r = (rulerData)parent.rulerdata.get(0);
        parent.seqr.setTickPosition(r.x_loop_clip_start);
        parent.seqr.setLoopStartPoint(r.x_loop_clip_start);
        
        if (parent.loop)
        {
            parent.seqr.setLoopEndPoint(r.x_loop_clip_end);
            parent.seqr.setLoopCount(100);
        }
        else
        {
            
            parent.seqr.setLoopEndPoint(endoftrack);
            parent.seqr.setLoopCount(0);
        }
        // startMIDI and stopMIDI drive seqr2, which is set only here, after the sequence is fully
        // built.
        parent.seqr2=parent.seqr;
        
        
    }catch (Throwable t){System.out.println(t);}
    
}

}
