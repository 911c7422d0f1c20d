// Stand-in for the ASIO host library: the callbacks a driver makes to its host.
package com.velvino.jasiohost;

import java.util.Set;

public interface AsioDriverListener {

    /** Called once per buffer; read the inputs and write the outputs of the active channels here. */
    void bufferSwitch(long systemTime, long samplePosition, Set<AsioChannel> activeChannels);

    void bufferSizeChanged(int bufferSize);

    void latenciesChanged(int inputLatency, int outputLatency);

    void resetRequest();

    void resyncRequest();

    void sampleRateDidChange(double sampleRate);
}
