// Stand-in for the VST host library: a plugin host that needs no native code. Any existing file
// loads as the same small built-in plugin, a sine synth that also passes its input through, so an
// instrument slot sounds and an effect slot leaves its input as it is.
package com.velvino.audioplugin.vst.vst2;

import java.io.File;
import java.io.FileNotFoundException;

import javax.sound.midi.ShortMessage;

public class JVstHost2 {

    private static final int numChannels = 2;
    private static final float maxAmplitude = 0.2f;

    private final String name;
    private float gain = 1f;
    private boolean on;

    // One voice per MIDI note: amplitude 0 means the note is not held.
    private final float[] amplitude = new float[128];
    private final double[] phase = new double[128];
    private final double[] phaseStep = new double[128];

    private JVstHost2(String name, float sampleRate) {
        this.name = name;
        for (int note = 0; note < 128; note++) {
            // equal temperament, 440 Hz at note 69; phase is counted in cycles
            double frequency = 440.0 * Math.pow(2.0, (note - 69) / 12.0);
            phaseStep[note] = frequency / sampleRate;
        }
        on = true;
    }

    /**
     * Loads the plugin file and returns it already turned on. Any existing file will do; the
     * plugin is named after the file name without its extension.
     */
    public static JVstHost2 newInstance(File file, float sampleRate, int blockSize) throws FileNotFoundException {
        if (!file.isFile()) {
            throw new FileNotFoundException("No plugin file: " + file.getPath());
        }
        if (sampleRate <= 0 || blockSize <= 0) {
            throw new IllegalArgumentException("sampleRate and blockSize must be positive: " + sampleRate + ", " + blockSize);
        }
        String fileName = file.getName();
        int dot = fileName.lastIndexOf('.');
        if (dot > 0) {
            fileName = fileName.substring(0, dot);
        }
        return new JVstHost2(fileName, sampleRate);
    }

    public synchronized int numInputs() {
        return numChannels;
    }

    public synchronized int numOutputs() {
        return numChannels;
    }

    /**
     * Note-on starts a voice, note-off (or note-on with velocity 0) ends it. The MIDI channel is
     * not looked at. The change is heard from the next processReplacing call.
     */
    public synchronized void queueMidiMessage(ShortMessage message) {
        if (!on) {
            return;
        }
        int command = message.getCommand();
        int note = message.getData1();
        int velocity = message.getData2();
        if (command == ShortMessage.NOTE_ON && velocity > 0) {
            if (amplitude[note] == 0f) {
                phase[note] = 0.0; // a new voice starts at a zero crossing
            }
            amplitude[note] = maxAmplitude * velocity / 127f;
        } else if (command == ShortMessage.NOTE_OFF || command == ShortMessage.NOTE_ON) {
            amplitude[note] = 0f;
        }
    }

    /**
     * outputs[c][s] = gain * (inputs[c][s] + sum of the held voices), for the first numOutputs()
     * rows. inputs and outputs may be the same array.
     */
    public synchronized void processReplacing(float[][] inputs, float[][] outputs, int blockSize) {
        if (inputs.length < numChannels || outputs.length < numChannels) {
            throw new IllegalArgumentException("Need " + numChannels + " input and output rows");
        }
        for (int c = 0; c < numChannels; c++) {
            if (inputs[c].length < blockSize || outputs[c].length < blockSize) {
                throw new IllegalArgumentException("Rows are shorter than blockSize " + blockSize);
            }
        }
        for (int s = 0; s < blockSize; s++) {
            float voices = 0f;
            if (on) {
                for (int note = 0; note < 128; note++) {
                    if (amplitude[note] > 0f) {
                        voices += amplitude[note] * (float) Math.sin(2.0 * Math.PI * phase[note]);
                        phase[note] += phaseStep[note];
                        phase[note] -= Math.floor(phase[note]);
                    }
                }
            }
            // each input sample is read before the same output sample is written
            for (int c = 0; c < numChannels; c++) {
                outputs[c][s] = gain * (inputs[c][s] + voices);
            }
        }
    }

    // There is no editor window, so these do nothing.
    public synchronized void openEditor(String frameTitle) {
    }

    public synchronized void topEditor() {
    }

    /** Silences every voice and turns the plugin off; afterwards it only passes its input through. */
    public synchronized void turnOffAndUnloadPlugin() {
        on = false;
        for (int note = 0; note < 128; note++) {
            amplitude[note] = 0f;
            phase[note] = 0.0;
        }
    }

    // The plugin's state, the part a preset keeps.

    public synchronized String getName() {
        return name;
    }

    public synchronized float getGain() {
        return gain;
    }

    public synchronized void setGain(float gain) {
        this.gain = gain;
    }
}
