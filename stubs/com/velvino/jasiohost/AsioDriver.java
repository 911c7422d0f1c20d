// Stand-in for the ASIO host library: one software driver, "Stand-in ASIO", with two inputs and
// two outputs. Once started, a daemon thread calls the listeners' bufferSwitch once per buffer at
// real-time pace. The outputs go nowhere and the inputs are silent.
package com.velvino.jasiohost;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;

public class AsioDriver {

    private static final String driverName = "Stand-in ASIO";
    private static final int numChannels = 2;
    private static final int bufferSize = 512;
    private static final double sampleRate = 44100.0;
    // A thread this many buffers late starts its schedule again instead of catching up.
    private static final int maxLateBuffers = 8;

    private static AsioDriver loaded; // the driver in use, null when none is

    private final AsioChannel[] inputs = new AsioChannel[numChannels];
    private final AsioChannel[] outputs = new AsioChannel[numChannels];
    private final List<AsioDriverListener> listeners = new CopyOnWriteArrayList<>();
    private Set<AsioChannel> activeChannels = Collections.emptySet();
    private AsioDriverState state = AsioDriverState.INITIALIZED;
    private volatile Thread thread; // the buffer thread; it runs while this field points to it

    private AsioDriver() {
        for (int i = 0; i < numChannels; i++) {
            inputs[i] = new AsioChannel(i, true);
            outputs[i] = new AsioChannel(i, false);
        }
    }

    public static List<String> getDriverNames() {
        return List.of(driverName);
    }

    /** Returns the loaded driver of that name, loading it (INITIALIZED) if none is loaded. */
    public static synchronized AsioDriver getDriver(String name) {
        if (!driverName.equals(name)) {
            throw new IllegalArgumentException("Unknown ASIO driver: " + name);
        }
        if (loaded == null) {
            loaded = new AsioDriver();
        }
        return loaded;
    }

    public void addAsioDriverListener(AsioDriverListener listener) {
        listeners.add(Objects.requireNonNull(listener));
    }

    public AsioChannel getChannelInput(int index) {
        return inputs[Objects.checkIndex(index, numChannels)];
    }

    public AsioChannel getChannelOutput(int index) {
        return outputs[Objects.checkIndex(index, numChannels)];
    }

    public int getBufferPreferredSize() {
        return bufferSize;
    }

    public double getSampleRate() {
        return sampleRate;
    }

    /** Gives each of the channels a buffer of bufferSize samples; they become the active channels. */
    public synchronized void createBuffers(Set<AsioChannel> channels) {
        if (state != AsioDriverState.INITIALIZED) {
            throw new IllegalStateException("createBuffers needs state INITIALIZED, not " + state);
        }
        for (AsioChannel channel : channels) {
            AsioChannel[] own = channel.isInput() ? inputs : outputs;
            if (own[channel.getChannelIndex()] != channel) {
                throw new IllegalArgumentException("Channel " + channel + " is not one of this driver's");
            }
        }
        for (AsioChannel channel : channels) {
            channel.setBufferSize(bufferSize);
        }
        activeChannels = Collections.unmodifiableSet(new HashSet<>(channels));
        state = AsioDriverState.PREPARED;
    }

    public synchronized void start() {
        if (state != AsioDriverState.PREPARED) {
            throw new IllegalStateException("start needs state PREPARED, not " + state);
        }
        Thread t = new Thread(this::runBuffers, "Stand-in ASIO");
        t.setDaemon(true);
        thread = t;
        state = AsioDriverState.RUNNING;
        t.start();
    }

    /** Steps the driver down to the given state: stops the thread, frees the buffers, unloads. */
    public void returnToState(AsioDriverState target) {
        if (target.compareTo(AsioDriverState.RUNNING) < 0) {
            stopThread();
        }
        synchronized (this) {
            if (state == AsioDriverState.PREPARED && target.compareTo(AsioDriverState.PREPARED) < 0) {
                for (AsioChannel channel : activeChannels) {
                    channel.setBufferSize(0);
                }
                activeChannels = Collections.emptySet();
                state = AsioDriverState.INITIALIZED;
            }
            if (state.compareTo(target) > 0) {
                state = target;
            }
        }
    }

    /** Stops and unloads the driver; getDriver then loads a fresh one. */
    public void shutdownAndUnloadDriver() {
        returnToState(AsioDriverState.UNLOADED);
        synchronized (AsioDriver.class) {
            if (loaded == this) {
                loaded = null;
            }
        }
    }

    private void stopThread() {
        Thread stopping;
        synchronized (this) {
            if (state != AsioDriverState.RUNNING) {
                return;
            }
            stopping = thread;
            thread = null;
            state = AsioDriverState.PREPARED;
        }
        LockSupport.unpark(stopping);
        // a listener may stop the driver from inside bufferSwitch; that thread cannot wait for itself
        if (stopping != Thread.currentThread()) {
            try {
                stopping.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    // The buffer thread: buffer n is due at startTime + n * (bufferSize / sampleRate) seconds. As
    // with a driver, the first one comes one buffer period after start.
    private void runBuffers() {
        Thread me = Thread.currentThread();
        double nanosPerBuffer = bufferSize * 1e9 / sampleRate;
        long startTime = System.nanoTime() + Math.round(nanosPerBuffer);
        long buffers = 0;
        long samplePosition = 0;
        while (thread == me) {
            long late = System.nanoTime() - (startTime + Math.round(buffers * nanosPerBuffer));
            if (late < 0) {
                LockSupport.parkNanos(-late);
                continue;
            }
            if (late > maxLateBuffers * nanosPerBuffer) {
                startTime = System.nanoTime();
                buffers = 0;
            }
            for (AsioDriverListener listener : listeners) {
                try {
                    listener.bufferSwitch(System.nanoTime(), samplePosition, activeChannels);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
            samplePosition += bufferSize;
            buffers++;
        }
    }
}
