package com.lanrovik.gui;

import com.lanrovik.audio.audioCommon;

import java.awt.Color;
import java.awt.FlowLayout;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiSystem;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Lists mixers for audio input. Its own thread copies captured stereo audio straight to an output
 * line and keeps the last buffer for conversion to floats.
 */
public class audioInDevicePanel extends JPanel implements Runnable{

javaMain  parent;
private  JList devicesList;
private  Thread          thread;
private   AudioInputStream     audioInputStream;
private  Vector lines = new Vector();
private   TargetDataLine line;
/**
 * Room for 13 mixers, grown by listDevices when there are more. Unused entries show as blank
 * rows.
 */
private   String[] devices = {"","","","","","","","","","","","",""};
private   int[] devicesval = {0,0,0,0,0,0,0,0,0,0,0,0,0};

private double duration, seconds;

private AudioFormat format = null;
private AudioInputStream properFormatAudioInputStream;
private int   productionRate;
private float[][] audioInDoubleArray;

    public  byte[] data;    
    /** The buffers read and not yet taken by getSamples, oldest first. */
    private ArrayBlockingQueue<byte[]> buffers = new ArrayBlockingQueue<byte[]>(16);

// Puffer fuer die Bytes eines einzelnen Samples
    private byte[] sampleBytes = new byte[1];
    /**
     * Shared by every call to byteArrayToDoubleArray. It is replaced only when the channel count
     * or sample length changes.
     */
    private float[][] floatArray = new float[1][1];
    /** Konstruktor, der eine Liste der Tonausgabe-Geraete liefert.  */
     public audioInDevicePanel(javaMain parent) {
             this.parent = parent;
                this.setLayout(new FlowLayout());
                this.setBackground(parent.panelcolor);
                // Has to run before the list is built, because the list is created from devices.
                readDevices();
               devicesList = new JList(devices);
                devicesList.setBackground( parent.panelcolor); 
                devicesList.setForeground(new Color(40,40,40) );
                devicesList.addListSelectionListener(new ListSelectionListener() {
                        // Swing also calls this while the selection is still adjusting and when it
                        // is cleared. A cleared selection gives index -1; the stored device stays.
                        public void valueChanged(ListSelectionEvent e) {
                            if (devicesList.getSelectedIndex() < 0) return;
                            System.out.println(devicesval[devicesList.getSelectedIndex()] + " " + devicesList.getSelectedValue());
                            parent.selectedInAudiodevice = String.valueOf(devicesList.getSelectedValue());
                        }
                    });
                this.add(devicesList);
        
                // Erzeugen und Starten des Aufnahme-Threads
                thread = new Thread(this, "Audio In");
                // The read loop has to drain the capture line before its buffer fills, or input is
                // lost. Maximum priority favours this thread over the GUI.
                thread.setPriority(Thread.MAX_PRIORITY);
                thread.start();
    }

      public void run() {
              // Definieren des Wiedergabe- und Aufnahmeformats.
            format = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 44100.0F, 16, 2, 4, 44100.0F,true);
            DataLine.Info info = new DataLine.Info(TargetDataLine.class, format);
            Mixer.Info[] mixerInfo = AudioSystem.getMixerInfo();
            System.out.println("Available mixers:");
           for(int cnt = 0; cnt < mixerInfo.length; cnt++) 
           { 
            }
            // Takes the mixer chosen in the list, or the default mixer while none is chosen.
            Mixer mixer = AudioSystem.getMixer(audioCommon.getMixerInfo(parent.selectedInAudiodevice));
            // A mixer that can't capture in this format is reported, and the thread ends.
            try{
                    line  = (TargetDataLine)mixer.getLine(info);
                    line.open(format, line.getBufferSize());
            }  catch (Throwable t) {
                    parent.warning(parent.frame, "Audio In not opened : " + t);
                    return;
            };
           
            line.start();  

                 // The TargetDataLine records data. To play back the recorded sound, a SourceDataLine is used:
                SourceDataLine sline = null;
                try {
                        AudioFormat     targetFormat = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 44100.0F, 16, 2, 4, 44100.0F,true);
                        DataLine.Info dataLineInfo = new DataLine.Info(SourceDataLine.class, targetFormat);
                        sline = (SourceDataLine) AudioSystem.getLine(dataLineInfo);
                        sline.open(targetFormat);
                        sline.start();
                } catch (Throwable t) {};
            
            // One buffer of the audio engine, 4 bytes a frame: 2048 bytes are 512 frames, about
            // 11.6 ms at 44100 Hz. data stays null until this point, so getSamples called earlier
            // fails.
            data = new byte[4*parent.bufferSize];
            int cnt = 0; 
            // Loops while thread is non-null. line.read blocks until the buffer is full, and that
            // sets the pace of the loop.
            while (thread != null) {
                 cnt = line.read(data, 0, data.length);        
                 sline.write(data, 0, data.length);
                 buffers.offer(data.clone());
                    } // while
              line.stop();
              line.close();
              line = null;
        }// run


    // liefert die aktuellen Daten als "float [Kanal][Sample]"
    public float[][] getSamples() {
                // Takes the oldest buffer read, or silence when none is waiting, as 2-byte
                // samples in 2 channels, matching the format set in run. The returned array is
                // the shared floatArray, and the next call overwrites it.
                byte[] next = buffers.poll();
                return audioInDoubleArray = byteArrayToDoubleArray(next != null ? next : new byte[data.length], 2, 2);
    }
 
    // Konvertierung des byte-Arrays in double-Wellenform
    public float[][] byteArrayToDoubleArray(byte[] byteArray, int bytesPerSample,int channels) {
    
        // Bestimmung der Anzahl von Samples in der aktullen Wellenform
        int lengthInSamples = byteArray.length / (bytesPerSample * channels);
    
    
    //HINWEIS:
    //Das Speichermanagement wird dadurch entlastet, dass eine Zuweisung 
    //der Puffervariable nur dann erfolgt, wenn die neue Groesse von der bisherigen 
    //abweicht. Damit wird vermieden,  dass fuer jede Sample-Verarbeitung ein 
    //neues Array angelegt werden muss.

      // Umwandeln und Skalieren von Byte in Float  
      if(channels != floatArray.length ||
           lengthInSamples != floatArray[0].length){ //  Buffer-Array floatArray wird erst angepasst 
                    floatArray = new float[channels][lengthInSamples];// wenn die Dimensionen nicht mehr passen
      }// if
    
      // For 2 bytes a sample of 16384 becomes 16384 * 3.051758e-05 ≈ 0.5. Any other bytesPerSample
      // leaves scale at 0, so every output is 0.
      float scale = 0.0f;
      
      // setze den Skalierungsfaktor je nach Anzahl der Bytes (genutzte Bits) 
      if (bytesPerSample == 2) {
        scale = 3.051758e-05f;
      } else if (bytesPerSample == 1) {
        scale = 0.007813f;
      } else if (bytesPerSample == 3) {
        scale = 1.1920929e-07f;
      } else if (bytesPerSample == 4) {
        scale = 4.655661e-10f;
      }
  
      int counter = 0;
      int result = 0;
      int currChannel = 0;
    
      // falls das Sample-Array sampleBytes nicht der Anzahl von Bytes entspricht, muss dieses neu gebildet werden
      if (bytesPerSample != sampleBytes.length) {
        sampleBytes = new byte[bytesPerSample];
      }// if
        
      // Schleife ueber die gesamte Laenge der Soundbyte-Wellenform (alle Kanaele)
      for (int currSamp = 0; currSamp < lengthInSamples; currSamp++) {
        for (currChannel = 0; currChannel < channels; currChannel++) {
          for (int i = 0; i < bytesPerSample; i++) { // Bytes des aktuellen Samples kopieren
            // Interleaved layout: byte i of channel c in sample s sits at s * (bytesPerSample *
            // channels) + bytesPerSample * c + i.
            counter = currSamp * (bytesPerSample * channels) + (bytesPerSample * currChannel) + i;
            // Positions past the end of byteArray are not copied, so sampleBytes then still holds
            // bytes from the previous sample.
            if (counter < byteArray.length) {
              sampleBytes[i] = byteArray[counter];
            }
          }
          // The byte is promoted to int and shifted arithmetically, so this yields 0 for a
          // non-negative first byte and -1 for a negative one.
          result = sampleBytes[0] >> 7;// Vorzeichen aus dem ersten Byte
          for (int i = 0; i < bytesPerSample; i++) {  // Zusammensetzen als 2er-Komplement 
            // Big-endian assembly with sign extension: bytes 0xFF 0xFE give -1 after the shift,
            // then -1, then -2; bytes 0x01 0x00 give 0, then 1, then 256.
            result = (result << 8) + (sampleBytes[i] & 0xFF);
          }//for  
          floatArray[currChannel][currSamp] = result * scale;
        }//for
      }//for
      return floatArray;
    }

    public  void readDevices() {
           listDevices();
    }

   public  void listDevices() {
        int                  index = 0;
        
        Mixer.Info   aInfos[] = AudioSystem.getMixerInfo();
        devices = Arrays.copyOf(devices, Math.max(devices.length, aInfos.length));
        devicesval = Arrays.copyOf(devicesval, Math.max(devicesval.length, aInfos.length));
         
         for (int i = 0; i < aInfos.length; i++) {
            Mixer.Info info = aInfos[i];
            Mixer mixer = AudioSystem.getMixer(info);
            
            boolean hastgtline = false;
            javax.sound.sampled.Line.Info[] targetLineInfo = mixer.getTargetLineInfo();
            for (int i2 = 0; i2 < targetLineInfo.length; i2++) {
                    javax.sound.sampled.Line.Info linfo = targetLineInfo[i2];
                    if (linfo instanceof DataLine.Info) {
                            hastgtline = true;
                    }
            }
                    
                    // A mixer without an input data line is not listed.
                    if (!hastgtline)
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
   * Returns null for a negative index or one past the last MIDI device.
   */
  public  MidiDevice.Info getMidiDeviceInfo(int nDeviceIndex) {
        MidiDevice.Info[] aInfos = MidiSystem.getMidiDeviceInfo();
        if (nDeviceIndex >= 0 && nDeviceIndex < aInfos.length) {
                return aInfos[nDeviceIndex];
        }
        return null;
    }
 
 

}
