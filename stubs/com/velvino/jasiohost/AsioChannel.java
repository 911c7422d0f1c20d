// Stand-in for the ASIO host library: one input or output channel of the stand-in driver, with a
// buffer of its own. Inputs stay silent, since the stand-in card records nothing.
package com.velvino.jasiohost;

import java.util.Arrays;

public class AsioChannel {

    private final int index;
    private final boolean input;
    private float[] buffer = new float[0];

    AsioChannel(int index, boolean input) {
        this.index = index;
        this.input = input;
    }

    public int getChannelIndex() {
        return index;
    }

    public boolean isInput() {
        return input;
    }

    /** Copies the channel's buffer into samples (silence for an input); the rest is zeroed. */
    public synchronized void read(float[] samples) {
        int n = Math.min(samples.length, buffer.length);
        System.arraycopy(buffer, 0, samples, 0, n);
        Arrays.fill(samples, n, samples.length, 0f);
    }

    /** Copies samples into the channel's buffer, as far as the buffer reaches. */
    public synchronized void write(float[] samples) {
        System.arraycopy(samples, 0, buffer, 0, Math.min(samples.length, buffer.length));
    }

    // Sized by AsioDriver.createBuffers; zero length means no buffer.
    synchronized void setBufferSize(int size) {
        buffer = new float[size];
    }

    @Override
    public String toString() {
        return (input ? "input " : "output ") + index;
    }
}
