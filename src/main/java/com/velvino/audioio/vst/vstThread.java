/*
 * Wraps one `JVstHost2` plugin with input and output buffers sized from its own input and output
 * counts. It calls `processReplacing` on them in an endless loop. The loop never returns, so it
 * runs for as long as the thread does.
 */
package com.velvino.audioio.vst;

import com.lanrovik.gui.javaMain;
import com.velvino.audioplugin.vst.vst2.JVstHost2;

public class vstThread implements Runnable {

    private JVstHost2 vst;
    private float[][] fInputs;
    public float[][] fOutputs;

    private int numOutputs = 0;
    private int numAudioOutputs = 0;

    private javaMain parent;

    private int channel;

    public vstThread(javaMain parent, JVstHost2 vst, int channel){
        this.vst = vst;
        this.channel = channel;
        this.parent = parent;

        numOutputs = vst.numOutputs();
        // Capped at 2, the number of audio outputs taken as stereo.
        numAudioOutputs = Math.min(2, numOutputs);

        fInputs = new float[vst.numInputs()][parent.bufferSize];
        fOutputs = new float[numOutputs][parent.bufferSize];
    }

    public void run(){
        while(true){
             vst.processReplacing(fInputs, fOutputs, parent.bufferSize);
        }
    }
}
