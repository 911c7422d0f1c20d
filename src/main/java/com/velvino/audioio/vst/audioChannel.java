/*
 * Runs one endless, high-priority mixing loop that makes each buffer of stereo output for every
 * track and plays it on a 16-bit, 44.1 kHz big-endian line. Each pass clears the per-track
 * buffers, fills them from clips or the Audio In window, runs each track's synth and up to two
 * effects through `parent.pluginMap`, and sums the tracks with volume, pan, boost and an optional
 * metronome into `fOutputs`. It also records tracks into `parent.sampleArray` and advances the
 * shared playback offsets. The public methods are called from other threads and only flip flags,
 * offsets and gains that the loop reads on its next pass. The mixed buffer, or one linked track,
 * can also be handed to a `fileWriter` for export.
 */
package com.velvino.audioio.vst;

import com.lanrovik.audio.audioCommon;
import com.lanrovik.audio.fileWriter;
import com.lanrovik.gui.javaMain;
import com.velvino.audioplugin.vst.vst2.AbstractJVstHostListener;
import com.velvino.minihost.loadVST;

import java.math.BigDecimal;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

public class audioChannel extends AbstractJVstHostListener implements Runnable{

    private SourceDataLine sourceDataLine;
    private loadVST vstPlugin, vstFx1, vstFx2;

    private int channel = 0;
    private boolean metronomeIsRunning = false;

    private boolean[] isLoadedVST;
    public boolean[] isLoadedAudio;
    private boolean[] isLoadedClip;
    /**
     * Per track, the source track whose synth output is copied into it, or -1 when there is no
     * link; `reset` and `removeAudioChannel` restore -1.
     */
    private int[] isLoadedVSTChannel;
    private int[] isLoadedAudioChannel;

    public float[][] fOutputs;
    public float[][][] ffOutputs;//synth actually outputs to these
    /**
     * Zeroed on each pass, so synth plugins always receive silent input buffers.
     */
    public float[][][] ffInputs;

    private boolean[] mute;
    private float[] fvolume;
    private float[] fpan;

    private javaMain parent;

    public float[][] samplesArray;

    private int bitsPerSample=16;
    private int channels=2;

    private fileWriter filewriter;

    public Thread thread;

    private int[] clipid;

    /**
     * Track written to the file while `exporttrack` is set; -1 means none. Only `addAudioChannel`
     * sets it to a track.
     */
    public int exportChannel=-1;

    /**
     * Read position in `parent.metronomeArray`. Each pass plays the samples from here to here plus
     * one buffer.
     */
    private int metronomeoffset=0;

    private static final float ShortMaxValueAsFloat = 32767f;


    /**
     * Create an instance which will process audio for the given channels, going to the given main window.
     * @param parent javaMain
     * @param channel Channel
     */
    public audioChannel(javaMain parent, int channel) {
        // Only the first instance initialises. Later instances leave their arrays null and start
        // no thread.
        if(!parent.audioinit){
            this.channel = channel;
            this.parent = parent;

            isLoadedVST = new boolean[parent.max_tracks];
            isLoadedAudio = new boolean[parent.max_tracks];
            isLoadedClip = new boolean[parent.max_tracks];
            isLoadedVSTChannel = new int[parent.max_tracks];
            isLoadedAudioChannel = new int[parent.max_tracks];
            mute = new boolean[parent.max_tracks];
            fvolume = new float[parent.max_tracks];
            fpan = new float[parent.max_tracks];
            clipid = new int[parent.max_tracks];

            reset();

            sourceDataLine = null;
		    try{
                // 2 channels of 2 bytes give a frame size of 4, so `4 * bufferSize` bytes hold
                // exactly one pass of `bufferSize` stereo frames.
                AudioFormat targetFormat = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 44100, 16, 2, 4, 44100, true);

                sourceDataLine = getSourceDataLine(parent.selectedAudioOutdevice, targetFormat, 4 * parent.bufferSize);

                sourceDataLine.open(targetFormat, 4 * parent.bufferSize);
                sourceDataLine.start();
            }
            catch (Throwable t) { parent.warning(parent.frame, "The audio output could not be opened"); }

            // The loop never returns, so this thread runs until the process ends.
            thread = new Thread(this, "Channel "+channel);
            thread.setPriority(Thread.MAX_PRIORITY);
            thread.start();

            parent.audioinit = true;

            System.out.println("JAVA STARTED");
        }

    }

    @Override
    protected void finalize () throws Throwable
    {
        try
        {
            sourceDataLine.flush();
            sourceDataLine.close();
        }
        finally
        {
            super.finalize();
        }
    }

   /**
    * Restores volume, pan, mute and offsets, and reallocates all buffers. isLoadedVST is not
    * cleared.
    */
   public void reset(){
        for (int i = 0; i < parent.max_tracks; i++) {
            mute[i]=false;
            fvolume[i]=1f;
            fpan[i]=0f;

            isLoadedAudio[i]=false;
            isLoadedClip[i]=false;
            isLoadedVSTChannel[i]=-1;
            isLoadedAudioChannel[i]=-1;

            parent.offset1[i]=0;
            parent.offset2[i]=0;
        }
       fOutputs = new float[2][parent.bufferSize];
       // Each track gets 32 output rows so that plugins with many outputs have a buffer for each
       // one; the mix reads only rows 0 and 1.
       ffOutputs = new float[parent.max_tracks][32][parent.bufferSize];
       ffInputs = new float[parent.max_tracks][2][parent.bufferSize];
   }

    /**
     * Marks the track as a synth track for `run`. The most recently touched track is remembered in
     * `this.channel`.
     */
    public void addVST(int channel){
        this.channel = channel;
        isLoadedVST[channel] = true;
        parent.isRunning[channel] = 1;
    }

    public void removeVST(int channel){
        this.channel = channel;
        isLoadedVST[channel] = false;
        parent.isRunning[channel] = 0;
    }

    public void clearOffsets(){
        // `isLoadedClip` is cleared only while paused, so a playing clip restarts from its first
        // sample instead of stopping.
        for (int i = 0; i <= parent.max_channels; i++) {
            parent.offset1[i]=0;
            metronomeoffset=0;
            if(parent.pause){
                isLoadedClip[i] = false;
            }
        }
    }

    public void clearOffset(int channel){
        parent.offset1[channel]=0;
        parent.offset2[channel]=0;
        if(parent.pause){
            isLoadedClip[channel] = false;
        }
    }

    public void clearOffsets2(){
        for (int i = 0; i <= parent.max_channels; i++) {
            parent.offset2[i]=0;
        }
    }

    public void setOffsets() {
        for (int i = 0; i <= parent.max_channels; i++) {
            parent.offset1[i] += parent.bufferSize;
            if (parent.recordingchannels[i]&&parent.isRecording) {
                parent.offset2[i] += parent.bufferSize;
            }
            if(i==0){
                // `offset1` of track 0 is published as the transport position.
                parent.frame_position = new BigDecimal(parent.offset1[i]).setScale(0, BigDecimal.ROUND_UP);
            }
        }
        // One call advances metronomeoffset by one buffer, as one pass plays one.
        metronomeoffset += parent.bufferSize;

        // The click stops once the next buffer would reach sample 5000. With `bufferSize` 512:
        // after nine calls the offset is 4608, 4608+512=5120≥5000, so it stops, having read
        // samples 0 to 4607.
        if(metronomeoffset+parent.bufferSize>=5000){
            metronomeIsRunning = false;
            metronomeoffset = 0;
        }
    }

    public void addAudioChannel(int channelVST, int channelAudio){
        isLoadedAudio[channelAudio] = true;
        isLoadedClip[channelAudio] = false;
        parent.isRunning[channelAudio]=1;
        // In run() this pairing copies ffOutputs[channelVST] into ffOutputs[channelAudio] on each
        // pass; the two tracks keep buffers of their own.
        isLoadedAudioChannel[channelAudio] = channelAudio;
        isLoadedVSTChannel[channelAudio] = channelVST;
        exportChannel = channelAudio;
    }

    public void removeAudioChannel(int channelVST, int channelAudio){
        isLoadedAudio[channelAudio] = false;
        parent.isRunning[channelAudio]=0;
        isLoadedAudioChannel[channelAudio] = -1;
        isLoadedVSTChannel[channelAudio] = -1;
        exportChannel = -1;
    }

    /**
     * clipid holds one clip per track, so each clip track reads the clip last started on it.
     */
    public void runClip(int clipid, int channel, boolean to_zero){
        isLoadedClip[channel] = true;
        isLoadedAudio[channel] = false;
        isLoadedVST[channel] = false;
        this.clipid[channel] = clipid;
        // With `to_zero` false the clip resumes at the track's current `offset1`.
        if(to_zero){
            parent.offset1[channel] = 0;
        }
        if(to_zero){
            parent.offset2[channel] = 0;
        }
    }

   public void stopClip(int channel){
        isLoadedClip[channel] = false;
        parent.offset1[channel]=0;
    }

    public void startMetronome(){
        metronomeIsRunning = true;
        metronomeoffset = 0;
    }


    public void setVolume(int i, float value){
        fvolume[i] = value;
    }

    public void setBalance(int i, float value){
        fpan[i] = value;
    }

    public void setMute(int i, boolean bmute){
        mute[i] = bmute;
    }

    public void startExport(){
        if(parent.exportwav||parent.exporttrack){
            filewriter = new fileWriter(parent, parent.outputwavfile.toString(), parent.sampleRate, bitsPerSample, channels,parent.bufferSize);
        }
        if(parent.exportwav||parent.exporttrack){
            filewriter.offset=0;
        }
        // The flag is set even when neither export mode is on; then `run` writes nothing to a
        // file.
        parent.isExporting=true;
    }

    public void stopExport(){
        // The flag is cleared before closing so run() stops calling putSamples, and the sleep
        // lets a pass that checked it before finish.
        parent.isExporting=false;
        try
        {
            Thread.sleep(100);
            if(parent.exportwav||parent.exporttrack){
                filewriter.closeFileFromArray();
            }
        }
        catch (Exception ex){
            System.err.println("stopExport "+ex);
        }
    }

    public void run(){
        float pan = 0;

        // Each pass runs in a fixed order: clear, clip and input fill, plugins, mix, offset
        // advance, then output. The blocking `SourceDataLine.write` at the end paces the loop to
        // the sound card.
        while(true) {
            //reset outputs in case they were used from a plugin
          for(int i = 0; i <= parent.max_channels; i++){
              for(int channel=0; channel<2; channel++){
                  for (int s = 0; s<parent.bufferSize; s++) {
                      ffOutputs[i][channel][s]=0f;
                      ffInputs[i][channel][s]=0f;
                      fOutputs[channel][s]=0f;
                      parent.level[channel][i]=0;
                      parent.level[channel][parent.max_tracks-1]=0;

                      //get clip/loop audio data from buffer loops
                      if(isLoadedClip[i]&&!isLoadedVST[i]&&!parent.pause&&parent.offset1[i]+s<parent.utilityprocs.getWaveLength(clipid[i],i)){
                         // Clip audio is read from offset1[i], which setOffsets advances by one
                         // buffer per pass, up to the end of the clip's samples.
                         ffOutputs[i][channel][s] = parent.clipsArray[i][parent.utilityprocs.getWaveId(clipid[i],i)][channel][parent.offset1[i]+s];
                      }
                  }
              }
          }

            // echoed audio tracks take the input of the Audio In window, as asioChannel's take the driver's
            if(parent.audioindevicepanel!=null&&parent.audioindevicepanel.data!=null){
                // This input overwrites any clip data just placed in an echoed AUDIO track.
                float[][] input = parent.audioindevicepanel.getSamples();
                for(int i = 0; i <= parent.max_channels; i++){
                    if(parent.becho[i]==1&&parent.tracktype[i].equals("AUDIO")){
                        for(int channel=0; channel<2; channel++) System.arraycopy(input[channel], 0, ffOutputs[i][channel], 0, parent.bufferSize);
                    }
                }
            }

            // Order per track: synth, then the linked track's copy, then FX1 and FX2 in place,
            // then the mix. An effect runs only while its switch value is 0.
            for(int i = 0; i <= parent.max_channels; i++){
                    // The synth writes into all 32 output rows of the track; its first two rows
                    // are what gets mixed.
                    if(isLoadedVST[i])
                        vstPlugin = parent.pluginMap.get(String.valueOf(i));
                    if(isLoadedVST[i])
                        vstPlugin.vst.processReplacing(ffInputs[i], ffOutputs[i], parent.bufferSize);
                    if(isLoadedAudio[i])
                        for(int channel=0; channel<2; channel++) System.arraycopy(ffOutputs[isLoadedVSTChannel[i]][channel], 0, ffOutputs[isLoadedAudioChannel[i]][channel], 0, parent.bufferSize);

                    if(parent.fxpluginisloaded[i][0]&& parent.bswitchfx1[i]==0){
                        vstFx1 = parent.pluginMap.get(String.valueOf(i)+"0");
                        vstFx1.vst.processReplacing(ffOutputs[i], ffOutputs[i], parent.bufferSize);
                    }
                    if(parent.fxpluginisloaded[i][1]&& parent.bswitchfx2[i]==0){
                        vstFx2 = parent.pluginMap.get(String.valueOf(i)+"1");
                        vstFx2.vst.processReplacing(ffOutputs[i], ffOutputs[i], parent.bufferSize);
                    }
                for(int channel=0; channel<2; channel++){
                    for (int s = 0; s<parent.bufferSize; s++) {

                        // Recording reads the track before muting, volume and pan, so a muted
                        // track still records, scaled only by `boost`.
                        if(!isLoadedClip[i]&&!isLoadedVST[i]&&parent.recordingchannels[i]&&parent.isRecording&&!parent.pause){
                            try{
                                parent.sampleArray[channel][parent.offset2[i]+s] = parent.boost[i]*ffOutputs[i][channel][s];
                            }
                            catch (Throwable t) {
                                // Any throwable from the write, such as running past the end of
                                // `sampleArray`, changes the transport state instead of stopping
                                // this loop.
                                parent.changeTransportStatus();
                            }
                        }

                        // Gain is (1+pan)/2: with `fpan` 0.5 the right side gets 0.75 and the left
                        // 0.25; with 0 both get 0.5.
                        if(channel==1) pan = fpan[i];
                        else pan = -fpan[i];

                        // Zeroing the track buffer also silences it in its level meter and in a
                        // track export.
                        if(mute[i]){
                            ffOutputs[i][channel][s]=0;
                        }
                        // the click is added once, with the first track
                        if(i==0&&metronomeIsRunning&&!parent.pause&&metronomeoffset+s<5000)fOutputs[channel][s] += parent.mvolume*parent.metronomeArray[channel][metronomeoffset + s];
                        // Example: boost 1, pan 0, volume 1 and sample 0.8 add 0.4 to the mix. The
                        // sum is not limited here; `doubleArrayToByteArray` clamps it.
                        fOutputs[channel][s] += parent.boost[i]*((1.0f+pan)/2.0f)*fvolume[i]*ffOutputs[i][channel][s];
                        parent.level[channel][i]=Math.max(parent.level[channel][i], parent.boost[i]*((1.0f+pan)/2.0f)*fvolume[i]*ffOutputs[i][channel][s]);
                        parent.level[channel][parent.max_tracks-1]=Math.max(parent.level[channel][parent.max_tracks-1], fOutputs[0][s]); //get peak from left channel
                    }
                }

            }
            // While paused the offsets hold still, so the same position is read again on the next
            // pass.
            if(!parent.pause){
                setOffsets();//set the offsets for current playback position if not paused
            }

            // Same conversion as used for export: 2 bytes per sample, 2 channels interleaved.
            sourceDataLine.write(doubleArrayToByteArray(fOutputs, 2, 2), 0, 4 * parent.bufferSize);
            if(parent.isExporting&&parent.exportwav){
                filewriter.putSamples(doubleArrayToByteArray(fOutputs,2,2));
            }
            // The exported track is taken after mute but before volume and pan, which apply only
            // in the mix.
            if(parent.isExporting&&parent.exporttrack&&exportChannel>-1){
                filewriter.putSamples(doubleArrayToByteArray(ffOutputs[exportChannel],2,2));
            }
        }
    }

    private byte[] doubleArrayToByteArray(float[][] doubleArray, int bytesPerSample, int channels) {
        int lengthInSamples = doubleArray[0].length;
        double maxSample;
        // Full scale for signed integers of that width: 2 bytes give 32768.
        if(bytesPerSample == 2) maxSample = 32768.0;
        else if(bytesPerSample == 1) maxSample = 128.0;
        else if(bytesPerSample == 3) maxSample = 8388608.0;
        else if(bytesPerSample == 4) maxSample = 1.47483648E17;
        else maxSample = 0.0;
        // With 2 bytes this is 32766/32768, about 0.99994. Inputs at or beyond it become ±32766,
        // so 1.0 gives 32766 and -1.0 gives -32766.
        double maxDoubleValuedSample = (maxSample - 2.0) / maxSample;

        // Interleaved frames: each sample index holds all channels in turn.
        byte[] byteArray = new byte[lengthInSamples*bytesPerSample*channels];
        byte[] sampleBytes = new byte[bytesPerSample];
        int value = 0;
        for (int currSamp=0;currSamp<lengthInSamples;currSamp++){
            for (int currChannel=0;currChannel<channels;currChannel++){
                // clamp so that -1.0 to 1.0 (almost) maps to both the maximum and the minimum integer value
                if (doubleArray[currChannel][currSamp]>=maxDoubleValuedSample)
                    value = ((int) maxSample) - 2;
                else if(doubleArray[currChannel][currSamp]<=-maxDoubleValuedSample)
                    value = ((int) -maxSample) + 2;
                else
                    value = (int) (doubleArray[currChannel][currSamp]*maxSample);
                // big-endian byte order
                for (int i = 0; i < bytesPerSample; i++) {
                    // Filling from the last byte backwards puts the high byte first. Example: 0.5
                    // gives 16384, stored as 0x40 0x00.
                    sampleBytes[bytesPerSample-i-1] = (byte) value;
                    value = value >> 8;
                }
                for (int i = 0; i < bytesPerSample; i++) {
                    // Offset is frame start plus channel slot. With 2 bytes and 2 channels, sample
                    // 1 of channel 1 lands at bytes 6 and 7.
                    byteArray[currSamp*bytesPerSample*channels+i +bytesPerSample*currChannel] = sampleBytes[i];
                }
            }
        }
        return byteArray;
    }

    private static SourceDataLine getSourceDataLine(String strMixerName, AudioFormat audioFormat, int nBufferSize) {
        SourceDataLine line = null;
        DataLine.Info info = new DataLine.Info(SourceDataLine.class, audioFormat, nBufferSize);
        try {
            // A named device is looked up through `audioCommon`; a null name takes the system
            // default line.
            if (strMixerName != null) {
                Mixer.Info mixerInfo = audioCommon.getMixerInfo(strMixerName);
                if (mixerInfo == null) {
                    System.out.println("AudioPlayer: mixer not found: " + strMixerName);
                }
                Mixer mixer = AudioSystem.getMixer(mixerInfo);
                line = (SourceDataLine) mixer.getLine(info);
            } else {
                line = (SourceDataLine) AudioSystem.getLine(info);
            }
            line.open(audioFormat,nBufferSize);
        } catch (LineUnavailableException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure is only printed and null is returned. The constructor's catch then reports
        // that the output could not be opened.
        return line;
    }

    }
