/*
 * Turns mouse presses and drags on the per-track control panel, at the right edge of the clip
 * view, into changes to the per-channel arrays and flags held by the javaMain parent. Each
 * control's hit rectangle is rebuilt on every event from a fixed x offset inside the panel, plus a
 * row offset, the track's top (trackprops[y][0] scaled by clip_scaleY), rulerHeight, minus
 * y_clip_offset. mousePressed first chooses the selected track from the click's y and then tests
 * every control in a fixed order. Most controls act only on the selected track: a hit on another
 * track's control returns at once and skips every later test. Mute, solo, balance and routing
 * changes go to the audio engine stored under key "0" in audioMap or asioMap, picked by audiotype,
 * and mouseDragged sets faders from the pointer's x.
 */
package com.lanrovik.gui;

import com.lanrovik.data.clipData;
import com.velvino.audioio.vst.asioChannel;
import com.velvino.audioio.vst.audioChannel;
import com.velvino.minihost.loadVST;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

public class controlActions {
    private javaMain parent;
    /**
     * Scratch hit box, replaced for each control and each track; it carries nothing from one event
     * to the next.
     */
    private Rectangle2D pointer = null;
    private String text;
    /**
     * Base row offset inside a track; the constructor derives the other rows from it.
     */
    private int Yrow1 =5;
    private int Yrow2 =0;
    private int Yrow3 =0;
    private int Yrow4 =0;
    private int Yrow5 =0;
    private int Yrow6 =0;
    private int Yrow7 =0;
    private int Yrow8 =0;
    /**
     * Height of most hit boxes; the small toggle and editor boxes use buttonHeight-5, which is 7
     * pixels.
     */
    private int buttonHeight = 12;
    /**
     * Left edge of the control panel, computed once in the constructor; the fader formulas in
     * mouseDragged read clipTWidth and panelWidth from the parent directly.
     */
    private int panelxpos = 0;
    /**
     * Track index of the control last hit, shared by every block in both handlers.
     */
    private int channel = 0;
    private int yhandle=0;
	private boolean byhandle = false;
    /**
     * Created by the constructor and used by the pattern-on control to load the chosen pattern.
     */
    private patternActions patternactions;
    /**
     * Shared by all instances; mouseMoved puts the clip panel back to this cursor.
     */
    private static final Cursor defaultCursor = Cursor.getDefaultCursor();
    
    /**
     * The parent's clipTWidth and panelWidth must be set before construction, since panelxpos is
     * fixed here. With Yrow1 at 5 the rows come out as Yrow2=5, Yrow3=25, Yrow4=45, Yrow5=63,
     * Yrow6=81, Yrow7=105 and Yrow8=125.
     */
    public controlActions(javaMain parent) {
        this.parent = parent;
        panelxpos =  (parent.clipTWidth) - parent.panelWidth;
        patternactions = new patternActions(parent);
        Yrow2 = Yrow1;
        Yrow3 = Yrow1+20;
        Yrow4 = Yrow1+40;
        Yrow5 = Yrow1+58;
        Yrow6 = Yrow1+76;
        Yrow7 = Yrow1+100;
        Yrow8 = Yrow1+120;
    }

    public void mousePressed(final MouseEvent e) {
		// Presses left of the panel are ignored, so the clip area's own handlers are not disturbed
		// by this class.
		if(e.getX() < (parent.clipTWidth)-parent.panelWidth) return;
		// select the track under the cursor
		for(int i=0;i<parent.max_tracks;i++) {
			// The click's y is scaled back to track units by dividing by clip_scaleY and
			// subtracting the scaled ruler. Each track whose top lies above that point overwrites
			// the selection, so the last such track wins. Example: rulerHeight 20, scale 1, y=120
			// gives 100; with tops 0, 80 and 160 this selects track 1.
			if((e.getY()/parent.clip_scaleY - parent.rulerHeight/parent.clip_scaleY) > parent.trackprops[i][0]) {
				this.yhandle = i;
				parent.b_channel_selected = this.yhandle;
			} else {
				byhandle = false;
			} 
		}
		// Both selection fields end up equal after the loop; if no track top lies above the click,
		// the earlier b_channel_selected is kept.
		parent.channel_selected = parent.b_channel_selected;
		// isize cycle: 1 -> 2 -> 0 -> 1
		for(int y=0;y<=parent.max_channels;y++) {
			// An 8 by 7 pixel box at x+20 on row Yrow3. A hit on any track other than the selected
			// one returns from mousePressed right away.
			pointer = new Rectangle2D.Double((panelxpos+20),(Yrow3+parent.rulerHeight+parent.trackprops[y][0]*parent.clip_scaleY.floatValue())-parent.y_clip_offset,8,buttonHeight-5);
			if(pointer.contains(e.getX(), e.getY())) {
				channel = y;
				if(channel!=parent.b_channel_selected) return;
				// A value outside 0, 1 and 2 matches no branch and is left unchanged.
				if(parent.isize[channel]==1) {
					parent.isize[channel]=2;
				} else if(parent.isize[channel]==2) {
					parent.isize[channel]=0;
				} else if(parent.isize[channel]==0) {
					parent.isize[channel]=1;
				}
			}
		}	
		// record 2x, 4x switch 
		for(int y=0;y<=parent.max_channels;y++) {
			pointer = new Rectangle2D.Double((panelxpos+60),(Yrow4+parent.rulerHeight+parent.trackprops[y][0]*parent.clip_scaleY.floatValue())-parent.y_clip_offset,8,buttonHeight-5);
			if(pointer.contains(e.getX(), e.getY())) {
				channel = y;
				if(channel!=parent.b_channel_selected) return;
				// Cycles 1 to 2 to 4 and back to 1; any other stored value is left as it is.
				if(parent.boost[channel]==1) {
					parent.boost[channel]=2;
				} else if(parent.boost[channel]==2) {
					parent.boost[channel]=4;
				} else if(parent.boost[channel]==4) {
					parent.boost[channel]=1;
				}
			}
		}
		// solo switch
		for(int y=0;y<=parent.max_channels;y++) {
			// The solo, record, mute, drums and echo toggles share row Yrow2 as 20 by 12 pixel
			// boxes at x+40, +65, +90, +115 and +140.
			pointer = new Rectangle2D.Double((panelxpos+40),(Yrow2+parent.rulerHeight+parent.trackprops[y][0]*parent.clip_scaleY.floatValue())-parent.y_clip_offset,20,buttonHeight);
			if(pointer.contains(e.getX(), e.getY())) {
				channel = y;
				if(channel!=parent.b_channel_selected) return;
				// Any value other than 1 counts as off, so the toggle always lands on 0 or 1.
				if(parent.bsolo[y]==1) parent.bsolo[channel]=0;
				else parent.bsolo[channel]=1;
				audioChannel ac;
				asioChannel as;
				boolean solo = false;
				// First pass: set every unsoloed channel as its mute switch says and note whether
				// any channel is soloed. With no solo, the mute switches alone decide.
				for(int i=0;i<=parent.max_channels;i++) {
					if(parent.audiotype.equals("java")) {
						// All shown engine lookups use key "0"; the track index is passed to
						// setMute as the channel.
						ac = parent.audioMap.get(String.valueOf(0));
						if(parent.bsolo[i]==0) ac.setMute(i,parent.bswitch[i]==1);
					}
					if(parent.audiotype.equals("asio")) {
						as = parent.asioMap.get(String.valueOf(0));
						if(parent.bsolo[i]==0) as.setMute(i,parent.bswitch[i]==1);
					}	
					if(parent.bsolo[i]==1) solo=true;
				}
				// When any track is soloed, this second pass overrides the mute switches: soloed
				// tracks are unmuted and every other track is muted. Example: with solo only on
				// track 1, tracks 0 and 2 are muted even if their mute switches are off.
				if(solo) {
					for(int i=0;i<=parent.max_channels;i++) {
						if(parent.audiotype.equals("java")) {
							ac = parent.audioMap.get(String.valueOf(0));
							if(parent.bsolo[i]==1) ac.setMute(i,false);
							if(parent.bsolo[i]==0) ac.setMute(i,true);
						}
						if(parent.audiotype.equals("asio")) {
							as = parent.asioMap.get(String.valueOf(0));
							if(parent.bsolo[i]==1) as.setMute(i,false);
							if(parent.bsolo[i]==0) as.setMute(i,true);
						}
					}
				}
			}
		}
		// record switch
		for(int y=0;y<=parent.max_channels;y++) {
			pointer = new Rectangle2D.Double((panelxpos+65),(Yrow2+parent.rulerHeight+parent.trackprops[y][0]*parent.clip_scaleY.floatValue())-parent.y_clip_offset,20,buttonHeight);
			if(pointer.contains(e.getX(), e.getY())) {
				channel = y;
				if(channel!=parent.b_channel_selected) return;
				// Toggling on arms recording for this track; toggling off clears this track's
				// flags and the global armed flag.
				if(parent.brecord[y]==1) {
						parent.brecord[channel]=0;
						parent.isRecordingArmed=false;
						parent.recordingchannels[channel]=false;
				} else {
					parent.brecord[channel]=1;
					parent.isRecordingArmed=true;
					parent.recordingchannels[channel]=true;
				}
				// Rebuilds the global flag after a disarm: if any other track still has brecord at
				// 1, isRecordingArmed becomes true again.
				for(int i=0;i<=parent.max_channels;i++) {
					if(parent.brecord[i]==1) parent.isRecordingArmed=true;
				}
			}
		}
		// play/mute switch
		for(int y=0;y<=parent.max_channels;y++) {
			pointer = new Rectangle2D.Double((panelxpos+90),(Yrow2+parent.rulerHeight+parent.trackprops[y][0]*parent.clip_scaleY.floatValue())-parent.y_clip_offset,20,buttonHeight);
			if(pointer.contains(e.getX(), e.getY())) {
				channel = y;
				if(channel!=parent.b_channel_selected) return;
				// bswitch at 1 means muted. Muting also clears the track's solo flag, but the solo
				// pass is not rerun here, so other tracks keep their current mute state.
				if(parent.bswitch[y]==1) parent.bswitch[channel]=0;
				else parent.bswitch[channel]=1;
				audioChannel ac;
				asioChannel as;
				if(parent.audiotype.equals("java")) {
                    ac = parent.audioMap.get(String.valueOf(0));
					if(parent.bswitch[channel]==0) ac.setMute(channel,false);
					else {
						ac.setMute(channel,true);
						parent.bsolo[channel]=0;
					}
				}
				if(parent.audiotype.equals("asio")) {
                    as = parent.asioMap.get(String.valueOf(0));
					if(parent.bswitch[channel]==0) as.setMute(channel,false);
					else { 
						as.setMute(channel,true);
						parent.bsolo[channel]=0;
					}
				}
			}
		}	
		// drums switch
		for(int y=0;y<=parent.max_channels;y++) {
			pointer = new Rectangle2D.Double((panelxpos+115),(Yrow2+parent.rulerHeight+parent.trackprops[y][0]*parent.clip_scaleY.floatValue())-parent.y_clip_offset,20,buttonHeight);
			if(pointer.contains(e.getX(), e.getY())) {
				channel = y;
				if(channel!=parent.b_channel_selected) return;
				// setOffsets is called after either change, so offsets are recomputed whichever
				// way drums is switched.
				if(parent.bdrums[y]==0) { 
					parent.bdrums[channel]=1;
					parent.utilityprocs.setOffsets();
				}
				else {
					parent.bdrums[channel]=0;
					parent.utilityprocs.setOffsets();
				}
			}
		}
		// echo switch
		for(int y=0;y<=parent.max_channels;y++) {
			pointer = new Rectangle2D.Double((panelxpos+140),(Yrow2+parent.rulerHeight+parent.trackprops[y][0]*parent.clip_scaleY.floatValue())-parent.y_clip_offset,20,buttonHeight);
			if(pointer.contains(e.getX(), e.getY())) {
				channel = y;
				if(channel!=parent.b_channel_selected) return;
				if(parent.becho[channel]==1) parent.becho[channel]=0;
				else parent.becho[channel]=1;
			}
		}
        // instrument plugin editor
		for(int y=0;y<=parent.max_channels;y++) {
			// The instrument editor button is a 23 by 7 box at x+165, two pixels below row Yrow2.
			// Nothing opens if no plugin is loaded on the track. The plugin is looked up by the
			// bare track number.
			pointer = new Rectangle2D.Double((panelxpos+165),(2+Yrow2+parent.rulerHeight+parent.trackprops[y][0]*parent.clip_scaleY.floatValue())-parent.y_clip_offset,23,buttonHeight-5);
			if(pointer.contains(e.getX(), e.getY())) {
				loadVST lv;
				channel = y;
				if(channel!=parent.b_channel_selected) return;
				if(parent.pluginisloaded[channel]==false) return;
                lv = parent.pluginMap.get(String.valueOf(channel));
				lv.vst.openEditor(channel+" :: "+parent.plugin[channel]);
				lv.vst.topEditor(); 
			}
		}
        // fx plugin 1 editor
		for(int y=0;y<=parent.max_channels;y++) {
			int yrow = Yrow5;
			if(parent.tracktype[y].equals("AUDIO")) yrow = Yrow5;
			// FX slot 1 uses the same box on row Yrow5; either branch of the track-type test
			// leaves yrow at Yrow5.
			pointer = new Rectangle2D.Double((panelxpos+165),(2+yrow+parent.rulerHeight+parent.trackprops[y][0]*parent.clip_scaleY.floatValue())-parent.y_clip_offset,23,buttonHeight-5);
			if(pointer.contains(e.getX(), e.getY())) {
				loadVST lv;
				channel = y;
				if(channel!=parent.b_channel_selected) return;
				if(parent.fxpluginisloaded[channel][0]==false) return;
                // FX plugin keys append the slot digit to the track number, so track 3 slot 0 is
                // "30" and slot 1 is "31".
                lv = parent.pluginMap.get(String.valueOf(channel)+"0");
				lv.vst.openEditor(channel+" :: "+parent.fxplugin[channel][0]);
				lv.vst.topEditor(); 
			}
		}
        // fx plugin 2 editor
		for(int y=0;y<=parent.max_channels;y++) {
			int yrow = Yrow6;
			if(parent.tracktype[y].equals("AUDIO")) yrow = Yrow6;
			pointer = new Rectangle2D.Double((panelxpos+165),(2+yrow+parent.rulerHeight+parent.trackprops[y][0]*parent.clip_scaleY.floatValue())-parent.y_clip_offset,23,buttonHeight-5);
			if(pointer.contains(e.getX(), e.getY())) {
				loadVST lv;
				channel = y;
				if(channel!=parent.b_channel_selected) return;
				if(parent.fxpluginisloaded[channel][1]==false) return;
                lv = parent.pluginMap.get(String.valueOf(channel)+"1");
				lv.vst.openEditor(channel+" :: "+parent.fxplugin[channel][1]);
				lv.vst.topEditor(); 
			}
		}
		// bypass 1
		for(int y=0;y<=parent.max_channels;y++) {
			int yrow = Yrow5;
			if(parent.tracktype[y].equals("AUDIO")) yrow = Yrow5;
			// A 5 pixel wide strip at x+195 toggles bswitchfx1 between 0 and 1; values other than
			// 1 become 1.
			pointer = new Rectangle2D.Double((panelxpos+195),(yrow+parent.rulerHeight+parent.trackprops[y][0]*parent.clip_scaleY.floatValue())-parent.y_clip_offset,5,buttonHeight);
			if(pointer.contains(e.getX(), e.getY())) {
				channel = y;
				if(channel!=parent.b_channel_selected) return;
				if(parent.bswitchfx1[y]==1) parent.bswitchfx1[channel]=0;
				else parent.bswitchfx1[channel]=1;
			}
		}
		// bypass 2
		for(int y=0;y<=parent.max_channels;y++) {
			int yrow = Yrow6;
			if(parent.tracktype[y].equals("AUDIO")) yrow = Yrow6;
			pointer = new Rectangle2D.Double((panelxpos+195),(yrow+parent.rulerHeight+parent.trackprops[y][0]*parent.clip_scaleY.floatValue())-parent.y_clip_offset,5,buttonHeight);
			if(pointer.contains(e.getX(), e.getY())) {
				channel = y;
				if(channel!=parent.b_channel_selected) return;
				if(parent.bswitchfx2[y]==1) parent.bswitchfx2[channel]=0;
				else parent.bswitchfx2[channel]=1;
			}
		}
		// output 
		for(int y=0;y<=parent.max_channels;y++) {
			pointer = new Rectangle2D.Double((panelxpos+165),(Yrow4+parent.rulerHeight+parent.trackprops[y][0]*parent.clip_scaleY.floatValue())-parent.y_clip_offset,20,buttonHeight);
			// The output box is shown on MIDI tracks, the input slots on AUDIO tracks, at the
			// same place.
			if(pointer.contains(e.getX(), e.getY()) && parent.tracktype[y].equals("MIDI")) {
				channel = y;
				if(channel!=parent.b_channel_selected) return;
				// Left click raises the output channel and right click lowers it. Both ends are
				// clamped to 0..max_channels, so repeated clicks stop at the limits.
				if(e.getClickCount()==1&&e.getButton()==MouseEvent.BUTTON1) {
					parent.outputChannelM[channel]++;
					if(parent.outputChannelM[channel]>=parent.max_channels) parent.outputChannelM[channel]=parent.max_channels;
				}
				if(e.getClickCount()==1&&e.getButton()==MouseEvent.BUTTON3) {
					parent.outputChannelM[channel]--;
					if(parent.outputChannelM[channel]<0) parent.outputChannelM[channel]=0;
				}
				if(parent.outputChannelM[channel]<0) parent.outputChannelM[channel] = 0;
				if(parent.outputChannelM[channel]>parent.max_channels) parent.outputChannelM[channel] = parent.max_channels;
			}
		}
		// reset midi  
		for(int y=0;y<=parent.max_channels;y++) {
			// The MIDI reset box at x+15 on row Yrow5 toggles bctrack and clears the track's data,
			// the shared arrays and its offset in the active engine.
			pointer = new Rectangle2D.Double((panelxpos+15),(Yrow5+parent.rulerHeight+parent.trackprops[y][0]*parent.clip_scaleY.floatValue())-parent.y_clip_offset,20,buttonHeight);
			if(pointer.contains(e.getX(), e.getY())) {
				channel = y;
				if(channel!=parent.b_channel_selected) return;
				if(parent.bctrack[channel]==1) parent.bctrack[channel]=0;
				else parent.bctrack[channel]=1;
				parent.utilityprocs.clearChannel(channel);
				parent.utilityprocs.clearArrays();
				audioChannel ac;
				asioChannel as;
				if(parent.audiotype.equals("java")) {
					ac = parent.audioMap.get(String.valueOf(0));
					ac.clearOffset(channel);
				}
				if(parent.audiotype.equals("asio")) {
					as = parent.asioMap.get(String.valueOf(0));
					as.clearOffset(channel);
				}					
				for(int id=0;id<=parent.max_channels;id++) {
					// The clip is found through readmchannels for the clicked track and its
					// recording flags are cleared.
					clipData c = (clipData) parent.clipdata.get(parent.readmchannels[y]); 
					c.isRecording = false;
					c.hasRecorded = false;
				}
				// The counter is zeroed and reset_clip and reset_midi are raised for code outside
				// this class to act on.
				parent.pcount=0;
				parent.reset_clip=true;
				parent.reset_midi=true;
			}
		}
		// reset audio
		for(int y=0;y<=parent.max_channels;y++) {
			// The audio reset box at x+15 on row Yrow6. Because of the return above,
			// b_channel_selected equals the clicked track when deleteNodes runs.
			pointer = new Rectangle2D.Double((panelxpos+15),(Yrow6+parent.rulerHeight+parent.trackprops[y][0]*parent.clip_scaleY.floatValue())-parent.y_clip_offset,20,buttonHeight);
			if(pointer.contains(e.getX(), e.getY())) {
				channel = y;
				if(channel!=parent.b_channel_selected) return;
				if(parent.batrack[channel]==1) parent.batrack[channel]=0;
				else parent.batrack[channel]=1;
				parent.utilityprocs.deleteNodes(parent.b_channel_selected);
				parent.reset_clip=true;
				parent.reset_midi=true;
			}
		}
		// input channel slot 0 increment/decrement
		for(int y=0;y<=parent.max_channels;y++) {
			// A 20 by 20 box at x+120 on row Yrow4 steps input slot 0 through 0..7: left click up,
			// right click down.
			pointer = new Rectangle2D.Double((panelxpos+120),(Yrow4+parent.rulerHeight+parent.trackprops[y][0]*parent.clip_scaleY.floatValue())-parent.y_clip_offset,20,20);
			if(pointer.contains(e.getX(), e.getY())) {
				channel = y;
				if(channel!=parent.b_channel_selected) return;
				if(e.getClickCount()==1&&e.getButton()==MouseEvent.BUTTON1) {
					parent.inputChannel[channel][0]++;
					if(parent.inputChannel[channel][0]>7) parent.inputChannel[channel][0]=7;
				}
				if(e.getClickCount()==1&&e.getButton()==MouseEvent.BUTTON3) {
					parent.inputChannel[channel][0]--;
					if(parent.inputChannel[channel][0]<0) parent.inputChannel[channel][0]=0;
				}
			}
		}
		// input channel slot 1 increment/decrement
		for(int y=0;y<=parent.max_channels;y++) {
			// Slot 1 at x+170 reacts only on AUDIO tracks and uses the same 0..7 range.
			pointer = new Rectangle2D.Double((panelxpos+170),(Yrow4+parent.rulerHeight+parent.trackprops[y][0]*parent.clip_scaleY.floatValue())-parent.y_clip_offset,20,20);
			if(pointer.contains(e.getX(), e.getY()) && parent.tracktype[y].equals("AUDIO")) {
				channel = y;
				if(channel!=parent.b_channel_selected) return;
				if(e.getClickCount()==1&&e.getButton()==MouseEvent.BUTTON1) {
					parent.inputChannel[channel][1]++;
					if(parent.inputChannel[channel][1]>7) parent.inputChannel[channel][1]=7;
				}
				if(e.getClickCount()==1&&e.getButton()==MouseEvent.BUTTON3) {
					parent.inputChannel[channel][1]--;
					if(parent.inputChannel[channel][1]<0) parent.inputChannel[channel][1]=0;
				}
			}
		}
		// channel a output increment/decrement
		for(int y=0;y<=parent.max_channels;y++) {
			// Output A is a 20 by 20 box at x+205 on row Yrow4. A left click raises the target
			// index, clamped to max_channels. If the target track is AUDIO, the route from this
			// track to it is added in the engine.
			pointer = new Rectangle2D.Double((panelxpos+205),(Yrow4+parent.rulerHeight+parent.trackprops[y][0]*parent.clip_scaleY.floatValue())-parent.y_clip_offset,20,20);
			if(pointer.contains(e.getX(), e.getY())) {
				channel = y;
				if(channel!=parent.b_channel_selected) return;
				if(e.getClickCount()==1&&e.getButton()==MouseEvent.BUTTON1) {
					parent.outputChannelA[channel]++;
					if(parent.outputChannelA[channel]>=parent.max_channels) parent.outputChannelA[channel]=parent.max_channels;
					if(parent.tracktype[parent.outputChannelA[channel]].equals("AUDIO")) {
						if(parent.audiotype.equals("java")) {
                            audioChannel ac = parent.audioMap.get(String.valueOf(0));
							ac.addAudioChannel(channel,parent.outputChannelA[channel]);
						}
						if(parent.audiotype.equals("asio")) {
                            asioChannel as = parent.asioMap.get(String.valueOf(0));
                            as.addAudioChannel(channel,parent.outputChannelA[channel]);
						}
					}
				}
				if(e.getClickCount()==1&&e.getButton()==MouseEvent.BUTTON3) {
					// Clamped before use so that tracktype can be indexed. A right click removes
					// the route to the current target first and then lowers the index. Example: a
					// target of 3 calls removeAudioChannel(channel, 3), and the target becomes 2.
					if(parent.outputChannelA[channel]<0) parent.outputChannelA[channel]=0;
					if(parent.tracktype[parent.outputChannelA[channel]].equals("AUDIO")) {
						if(parent.audiotype.equals("java")) {
                            audioChannel ac = parent.audioMap.get(String.valueOf(0));
							ac.removeAudioChannel(channel,parent.outputChannelA[channel]);
						}
						if(parent.audiotype.equals("asio")) {
                            asioChannel as = parent.asioMap.get(String.valueOf(0));
                            as.removeAudioChannel(channel,parent.outputChannelA[channel]);
						}
					}
					parent.outputChannelA[channel]--;
				}
				if(parent.outputChannelA[channel]<0) parent.outputChannelA[channel] = 0;
				if(parent.outputChannelA[channel]>parent.max_channels) parent.outputChannelA[channel] = parent.max_channels;
			}
		}
		// remove plugins on double click
		if(e.getClickCount()==2&&e.getButton()==MouseEvent.BUTTON1) {
			for(int y=0;y<=parent.max_channels;y++) {
			    if(parent.tracktype[y].equals("MIDI")) {
                    pointer = new Rectangle2D.Double((panelxpos+40),(Yrow4+parent.rulerHeight+parent.trackprops[y][0]*parent.clip_scaleY.floatValue())-parent.y_clip_offset,120,buttonHeight);
                    if (pointer.contains(e.getX(), e.getY())) {
                        channel = y;
                        parent.utilityprocs.removeFX1Plugin(channel);
                        parent.utilityprocs.removeFX2Plugin(channel);
                        parent.utilityprocs.removeVSTPlugin(channel);
                    }
                }
			}
			for(int y=0;y<=parent.max_channels;y++) {
				int yrow = Yrow5;
				if(parent.tracktype[y].equals("AUDIO")) yrow = Yrow5;
				pointer = new Rectangle2D.Double((panelxpos+40),(yrow+parent.rulerHeight+parent.trackprops[y][0]*parent.clip_scaleY.floatValue())-parent.y_clip_offset,120,buttonHeight);
				if(pointer.contains(e.getX(), e.getY())) {
					channel = y;
					parent.utilityprocs.removeFX1Plugin(channel);
				}
			}
			for(int y=0;y<=parent.max_channels;y++) {
				int yrow = Yrow6;
				if(parent.tracktype[y].equals("AUDIO")) yrow = Yrow6;
				pointer = new Rectangle2D.Double((panelxpos+40),(yrow+parent.rulerHeight+parent.trackprops[y][0]*parent.clip_scaleY.floatValue())-parent.y_clip_offset,120,buttonHeight);
				if(pointer.contains(e.getX(), e.getY())) {
					channel = y;
					parent.utilityprocs.removeFX2Plugin(channel);
				}
			}
		}
		// pattern on
		for(int y=0;y<=parent.max_channels;y++) {
			// Pattern on has no selection check. It copies the track's instrument and pattern
			// numbers into the global indexes, loads the pattern, then toggles binsert.
			pointer = new Rectangle2D.Double((panelxpos+15),(Yrow7+parent.rulerHeight+parent.trackprops[y][0]*parent.clip_scaleY.floatValue())-parent.y_clip_offset,20,buttonHeight);
			if(pointer.contains(e.getX(), e.getY())) {
				channel = y;
                parent.instrindex = parent.binstrument[channel];
                parent.patternindex = parent.bindex[channel];
                patternactions.setPattern(channel);
				if(parent.binsert[channel]==1) parent.binsert[channel]=0;
				else parent.binsert[channel]=1;
			}
            // Set on every pass of this loop, hit or not, so any press that gets this far raises
            // reset_clip.
            parent.reset_clip=true;
		}
		// pattern root
		for(int y=0;y<=parent.max_channels;y++) {
			// The root box is clamped to 0..12 and maps to a MIDI note from 60, so broot 3 gives
			// rootindex 63. The final update runs for any left or right press, whatever the click
			// count.
			pointer = new Rectangle2D.Double((panelxpos+110),(Yrow7+parent.rulerHeight+parent.trackprops[y][0]*parent.clip_scaleY.floatValue())-parent.y_clip_offset,50,buttonHeight);
			if(pointer.contains(e.getX(), e.getY())) {
				channel = y;
				if(e.getClickCount()==1&&e.getButton()==MouseEvent.BUTTON1) parent.broot[channel]++;
				if(e.getClickCount()==1&&e.getButton()==MouseEvent.BUTTON3) parent.broot[channel]--;
				if(parent.broot[channel]<0) parent.broot[channel] = 0;
				if(parent.broot[channel]>12) parent.broot[channel] = 12;
				if(e.getButton()==MouseEvent.BUTTON1||e.getButton()==MouseEvent.BUTTON3)
					parent.rootindex = (parent.broot[channel])+60;
			}
		}
		// pattern instrument
		for(int y=0;y<=parent.max_channels;y++) {
			// Instrument numbers run 0..4. Any press inside the box also resets the track's
			// pattern number and the global patternindex to 0.
			pointer = new Rectangle2D.Double((panelxpos+40),(Yrow7+parent.rulerHeight+parent.trackprops[y][0]*parent.clip_scaleY.floatValue())-parent.y_clip_offset,50,buttonHeight);
			if(pointer.contains(e.getX(), e.getY())) {
				channel = y;
				if(e.getClickCount()==1&&e.getButton()==MouseEvent.BUTTON1) parent.binstrument[channel]++;
				if(e.getClickCount()==1&&e.getButton()==MouseEvent.BUTTON3) parent.binstrument[channel]--;
				if(parent.binstrument[channel]<0) parent.binstrument[channel] = 0;
				if(parent.binstrument[channel]>4) parent.binstrument[channel] = 4;
                parent.bindex[channel] = 0;
                parent.patternindex = 0;
				if(e.getButton()==MouseEvent.BUTTON1||e.getButton()==MouseEvent.BUTTON3)
					parent.instrindex = parent.binstrument[channel];
			}
		}
        // pattern number
		for(int y=0;y<=parent.max_channels;y++) {
			// Pattern numbers run 0..6 and are copied into the global patternindex.
			pointer = new Rectangle2D.Double((panelxpos+40),(Yrow8+parent.rulerHeight+parent.trackprops[y][0]*parent.clip_scaleY.floatValue())-parent.y_clip_offset,50,buttonHeight);
			if(pointer.contains(e.getX(), e.getY())) {
				channel = y;
				if(e.getClickCount()==1&&e.getButton()==MouseEvent.BUTTON1) parent.bindex[channel]++;
				if(e.getClickCount()==1&&e.getButton()==MouseEvent.BUTTON3) parent.bindex[channel]--;
				if(parent.bindex[channel]<0) parent.bindex[channel] = 0;
				if(parent.bindex[channel]>6) parent.bindex[channel] = 6;
				if(e.getButton()==MouseEvent.BUTTON1||e.getButton()==MouseEvent.BUTTON3)
					parent.patternindex = parent.bindex[channel];
			}
		}
		// quantisize on record on/off
		for(int y=0;y<=parent.max_channels;y++) {
			// The per-track toggle also sets the single global quantise flag; only switching it on
			// raises reset_midi.
			pointer = new Rectangle2D.Double((panelxpos+15),(Yrow8+parent.rulerHeight+parent.trackprops[y][0]*parent.clip_scaleY.floatValue())-parent.y_clip_offset,20,buttonHeight);
			if(pointer.contains(e.getX(), e.getY())) {
				channel = y;
				if(parent.qonrecord[channel]==1) {
					parent.qonrecord[channel] = 0;
					parent.quantisize_on_record = false;
				}
				else {
					parent.qonrecord[channel] = 1;
					parent.quantisize_on_record = true;
					parent.reset_midi=true;
				}
			}
		}
    }

    public void mouseReleased(final MouseEvent e) {
    }

    /**
     * Faders map the pointer's x to 0..127. mousePressed must already have selected the track, or
     * the per-track faders return without change.
     */
    public void mouseDragged(final MouseEvent e) {
        // volume fader
        for(int y=0;y<=parent.max_channels;y++) {
			pointer = new Rectangle2D.Double((panelxpos+40),(Yrow3+parent.rulerHeight+parent.trackprops[y][0]*parent.clip_scaleY.floatValue())-parent.y_clip_offset,63,20);
			if(pointer.contains(e.getX(), e.getY())) {
				channel = y;
				if(channel!=parent.b_channel_selected) return;
				// The value is twice the pixel distance from the fader's left edge at
				// clipTWidth-panelWidth+40. Example: 30 pixels in gives 60; 70 pixels in gives
				// 140, which is clamped to 127.
				parent.svolume[channel]=2*(-(parent.clipTWidth-parent.panelWidth+40)+Math.abs(e.getX()));
				if(parent.svolume[channel]>127) parent.svolume[channel] = 127;
				if(parent.svolume[channel]<0) parent.svolume[channel] = 0;
				parent.midiengine.setAllVolumes();
			}
		}
		// master vol fader
		pointer = new Rectangle2D.Double((panelxpos+40),(parent.clipTHeight-80),63,20);
		if(pointer.contains(e.getX(), e.getY())) {
			parent.svolume[parent.max_tracks-1]=2*(-(parent.clipTWidth-parent.panelWidth+40)+Math.abs(e.getX()));
			if(parent.svolume[parent.max_tracks-1]>127) parent.svolume[parent.max_tracks-1] = 127;
			if(parent.svolume[parent.max_tracks-1]<0) parent.svolume[parent.max_tracks-1] = 0;
			parent.midiengine.setAllVolumes();
		}
		// pan fader
		int xpos = 120;
		int yrow = 0;
		// xpos and yrow are reset on each pass, so every track's pan box sits at x+120 on row
		// Yrow3, clear of the volume box that spans x+40 to x+103.
		for(int y=0;y<=parent.max_channels;y++) {
			xpos = 120;
			yrow = Yrow3;
			pointer = new Rectangle2D.Double((panelxpos+xpos),(yrow+parent.rulerHeight+parent.trackprops[y][0]*parent.clip_scaleY.floatValue())-parent.y_clip_offset,63,20);
			if(pointer.contains(e.getX(), e.getY())) {
				channel = y;
				if(channel!=parent.b_channel_selected) return;
				parent.span[channel]=2*(-(parent.clipTWidth-parent.panelWidth+120)+Math.abs(e.getX()));
				if(parent.span[channel]>127) parent.span[channel] = 127;
				if(parent.span[channel]<0) parent.span[channel] = 0;
				audioChannel ac;
				asioChannel as;
				if(parent.audiotype.equals("java")) {
                    ac = parent.audioMap.get(String.valueOf(0));
					// Pan 0..127 maps linearly onto balance -1..1: 0 gives -1, 127 gives 1 and 64
					// gives about 0.008. Any Throwable from the engine is swallowed, so the drag
					// continues and setAllVolumes still runs.
					try { ac.setBalance(channel,-1 + (2*(float)parent.span[channel])/127); } catch(Throwable t) { }
				}
				if(parent.audiotype.equals("asio")) {
                    as = parent.asioMap.get(String.valueOf(0));
					try { as.setBalance(channel,-1 + (2*(float)parent.span[channel])/127); } catch(Throwable t) { } 
				}
				parent.midiengine.setAllVolumes();
			}
		}
		// pattern root drag
		for(int y=0;y<=parent.max_channels;y++) {
			// The root drag box is 30 by 17 pixels, 13 pixels below row Yrow7. It sets the root to
			// half the pixel offset from x+110, clamped to 0..15, a wider range than the 0..12
			// allowed by clicks. Example: 20 pixels in gives broot 10 and rootindex 70.
			pointer = new Rectangle2D.Double((panelxpos+110),(Yrow7+parent.rulerHeight+parent.trackprops[y][0]*parent.clip_scaleY.floatValue())-parent.y_clip_offset+13,30,buttonHeight+5);
			if(pointer.contains(e.getX(), e.getY())) {
				channel = y;
				parent.broot[channel]=(-(parent.clipTWidth-parent.panelWidth+110)+Math.abs(e.getX()))/2;
				if(parent.broot[channel]<0) parent.broot[channel]=0;
				if(parent.broot[channel]>=15) parent.broot[channel]=15;
				parent.rootindex = (parent.broot[channel])+60;
			}
		}
    }

    public void mouseMoved(final MouseEvent e) {
        // Every mouse move sets the clip panel's cursor back to the default.
        parent.clippanel.setCursor(defaultCursor);
    }
}
