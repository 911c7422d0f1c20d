/*
 * Lists the system's audio mixers that offer an output data line, and records each choice in the
 * main window before reloading MIDI input handling. The constructor fills the device arrays
 * through readDevices and listDevices before it builds the JList, so the list shows the grown
 * array. A later listDevices call puts its names into new arrays, because Arrays.copyOf always
 * returns a copy. The selection listener is the only path from this panel back to the shared state
 * in parent.
 */
package com.lanrovik.gui;

import com.lanrovik.midi.handleControlEvents;
import com.lanrovik.midi.midiInDevice;

import java.awt.Color;
import java.awt.FlowLayout;
import java.util.Arrays;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiSystem;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Mixer;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class audioOutDevicePanel extends JPanel {

/**
 * Main window: its panelcolor colours the panel and list, and its fields receive the selected
 * device.
 */
javaMain  parent;
private  JList devicesList;
public midiInDevice midiindevice;    
 /**
  * Room for 13 mixers, grown by listDevices when there are more. Unused entries show as blank
  * rows.
  */
 String[] devices = {"","","","","","","","","","","","",""};
 /**
  * For each filled row k this holds k, its position among the listed mixers, and blank rows keep
  * 0; it is only printed when a row is selected.
  */
 int[] devicesval = {0,0,0,0,0,0,0,0,0,0,0,0,0};

    public audioOutDevicePanel(javaMain parent) {
             this.parent = parent;
                this.setLayout(new FlowLayout());
                this.setBackground(parent.panelcolor);
                // Has to run before the JList is built, because the list is given the devices
                // array as it stands at that moment.
                readDevices();
                devicesList = new JList(devices);
                devicesList.setBackground( parent.panelcolor); 
                devicesList.setForeground(new Color(40,40,40) );
                devicesList.addListSelectionListener(new ListSelectionListener() {
                        // Also called while the selection is adjusting and when it is cleared,
                        // where getSelectedIndex returns -1 and the call does nothing. Any other
                        // call reads the MIDI input device again and constructs another
                        // handleControlEvents.
                        public void valueChanged(ListSelectionEvent e) {
                            if (devicesList.getSelectedIndex() < 0) return;
                            System.out.println(devicesval[devicesList.getSelectedIndex()] + " " + devicesList.getSelectedValue());
                            // A blank row can be selected as well, and it stores an empty name
                            // here.
                            parent.selectedAudioOutdevice = String.valueOf(devicesList.getSelectedValue());
                            parent.midiindevice.readInDevice();
                            new handleControlEvents(parent);                          
                        }
                    });
                this.add(devicesList);
    }

    public  void readDevices() {
           listDevices();
    }

    public  void listDevices() {
        int                  index = 0;
        
        // Each mixer is fetched through AudioSystem.getMixer only to ask for its line infos; it is
        // never opened here.
        Mixer.Info   aInfos[] = AudioSystem.getMixerInfo();
        // Grows both arrays to the mixer count when that count is above 13, and never shrinks
        // them. Since index counts only mixers that pass the check, the names fill from row 0 with
        // no gaps. Example: 20 mixers of which 5 have output lines give 20 rows, 5 named and 15
        // blank.
        devices = Arrays.copyOf(devices, Math.max(devices.length, aInfos.length));
        devicesval = Arrays.copyOf(devicesval, Math.max(devicesval.length, aInfos.length));
         
         for (int i = 0; i < aInfos.length; i++) {
            Mixer.Info info = aInfos[i];
            Mixer mixer = AudioSystem.getMixer(info);
            
            boolean hassrcline = false;
            javax.sound.sampled.Line.Info[] sourceLineInfo = mixer.getSourceLineInfo();
            // One DataLine.Info among the source lines is enough to list the mixer. A mixer
            // offering only Port lines keeps the flag false, since Port.Info is not a
            // DataLine.Info.
            for (int i2 = 0; i2 < sourceLineInfo.length; i2++) {
                    javax.sound.sampled.Line.Info linfo = sourceLineInfo[i2];
                    if (linfo instanceof DataLine.Info) {
                            hassrcline = true;
                    }
            }
                    
                    // A mixer without an output data line is not listed.
                    if (!hassrcline)
                    {
                            continue;
                    }
                    
                    devices[index] = info.getName(); 
                    devicesval[index] = index; 
                    index++;
            }
           return;
    }

    
  /**
   * Looks up a MIDI device by its position in MidiSystem's list. It returns null instead of
   * throwing for a negative or too large index.
   */
  public  MidiDevice.Info getMidiDeviceInfo(int nDeviceIndex) {
        MidiDevice.Info[] aInfos = MidiSystem.getMidiDeviceInfo();
        if (nDeviceIndex >= 0 && nDeviceIndex < aInfos.length) {
                return aInfos[nDeviceIndex];
        }
        return null;
    }        
  

}
