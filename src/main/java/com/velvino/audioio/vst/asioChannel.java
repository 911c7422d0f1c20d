/*
 * Runs the host's audio engine. The constructor opens the ASIO driver selected in the parent
 * window once, creates buffers for output channels 0 and 1 and any of the first eight inputs, and
 * starts the driver. The driver then calls bufferSwitch for every buffer. Each call fills
 * per-track buffers from echoed inputs or clip data, runs each track's plugins in place, records,
 * pans and sums the tracks into a stereo mix, and writes that mix to outputs 0 and 1. Playback and
 * recording positions live in the parent's offset1 and offset2 arrays and advance one buffer per
 * unpaused callback. The other public methods set per-track flags, gains and export state, and the
 * next callback reads them.
 */
package com.velvino.audioio.vst;

import com.lanrovik.audio.fileWriter;
import com.lanrovik.gui.javaMain;
import com.velvino.audioplugin.vst.vst2.AbstractJVstHostListener;
import com.velvino.jasiohost.AsioChannel;
import com.velvino.jasiohost.AsioDriver;
import com.velvino.jasiohost.AsioDriverListener;
import com.velvino.jasiohost.AsioDriverState;
import com.velvino.minihost.loadVST;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

/**
 * Per-track state is held in arrays of length parent.max_tracks, indexed by track number. Loops
 * run from 0 to parent.max_channels inclusive, so max_channels must stay below max_tracks.
 */
public class asioChannel extends AbstractJVstHostListener implements AsioDriverListener {

	public AsioDriver asioDriver;
	public Set<AsioChannel> activeChannels;
	public int sampleIndex;
	public int bufferSize;
	private double sampleRate;

	public javaMain parent;
	private loadVST lv;
	private loadVST lvfx1;
	private loadVST lvfx2;

	private int channel = 0;

	public boolean[] isLoadedVST;
	public boolean[] isLoadedAudio;
	public boolean[] isLoadedClip;
	/**
	 * Holds the source track whose output an audio track copies each callback, or -1 when the
	 * track has no link.
	 */
	private int[] isLoadedVSTChannel;
	private int[] isLoadedAudioChannel;

	/**
	 * Holds the stereo mix: slot 0 goes to output channel 0 and slot 1 to output channel 1.
	 */
	public float[][] fOutputs;
	/**
	 * Holds one buffer per track with 32 channel slots. The loops here clear and mix only slots 0
	 * and 1, while plugins receive the whole slot array.
	 */
	public float[][][] ffOutputs;
	private boolean metronomeIsRunning = false;

	private boolean[] mute;
	private float[] fvolume;
	private float[] fpan;
	public float[][] samplesArray;

	private int bitsPerSample = 16;

	private int channels = 2;

	private fileWriter filewriter;

	public Thread thread;

	private int[] clipid;

	/**
	 * Read position in parent.metronomeArray. setOffsets advances it on every unpaused callback,
	 * whether the metronome runs or not.
	 */
	private int metronomeoffset = 0;

	private int sign = 0;

	/**
	 * Names the track exported on its own when parent.exporttrack is set; -1 means none.
	 */
	public int exportChannel = -1;

	public asioChannel(javaMain parent, int channel) {

		this.parent = parent;
		this.channel = channel;

		isLoadedVST = new boolean[parent.max_tracks];
		isLoadedAudio = new boolean[parent.max_tracks];
		isLoadedClip = new boolean[parent.max_tracks];
		isLoadedVSTChannel = new int[parent.max_tracks];
		isLoadedAudioChannel = new int[parent.max_tracks];
		mute = new boolean[parent.max_tracks];
		fvolume = new float[parent.max_tracks];
		fpan = new float[parent.max_tracks];
		clipid = new int[parent.max_tracks];

		// reset runs before bufferSize is read from the driver, so the mix arrays it allocates
		// here have length 0. They are allocated again below once the size is known.
		reset();

		activeChannels = new HashSet<AsioChannel>();

		// The driver is opened only while parent.asioinit is unset, and the flag is set at the
		// end. Otherwise no driver is attached and bufferSize stays 0.
		if(!parent.asioinit) {
			System.out.println(parent.aep.asioDriver.getItemAt(parent.asiodriverindex).toString());
			asioDriver = AsioDriver.getDriver(parent.aep.asioDriver.getItemAt(parent.asiodriverindex).toString());
			System.out.println("**"+parent.aep.asioDriver.getItemAt(parent.asiodriverindex).toString()+"**");
			asioDriver.addAsioDriverListener(this);

			activeChannels.add(asioDriver.getChannelOutput(0));
			activeChannels.add(asioDriver.getChannelOutput(1));

			// input pairs that the driver doesn't offer are skipped
			try {
				// If only the first channel of a pair exists, that channel stays in the set.
				activeChannels.add(asioDriver.getChannelInput(0));
				activeChannels.add(asioDriver.getChannelInput(1));
			}
			catch (Throwable t) { }

			try {
				activeChannels.add(asioDriver.getChannelInput(2));
				activeChannels.add(asioDriver.getChannelInput(3));
			}
			catch (Throwable t) { }

			try {
				activeChannels.add(asioDriver.getChannelInput(4));
				activeChannels.add(asioDriver.getChannelInput(5));
			}
			catch (Throwable t) { }

			try {
				activeChannels.add(asioDriver.getChannelInput(6));
				activeChannels.add(asioDriver.getChannelInput(7));
			}
			catch (Throwable t) { }

			sampleIndex = 0;
			// The preferred size is used for every buffer and also pushed to the parent, whose
			// bufferSize the callback loops use.
			bufferSize = asioDriver.getBufferPreferredSize();
			sampleRate = asioDriver.getSampleRate();

			parent.bufferSize = bufferSize;
			parent.sampleRate = (int)sampleRate;

			// Buffers are created for the set built above; resetRequest reuses the same set.
			asioDriver.createBuffers(activeChannels);

			asioDriver.start();

			fOutputs = new float[2][bufferSize];
			ffOutputs = new float[parent.max_tracks][32][bufferSize];
			parent.asioinit = true;
			System.out.println("ASIO STARTED");
		}
		
	}

	/**
	 * Returns every track to unmuted, full volume, centred pan, no audio link and no clip, and
	 * rewinds both offsets. isLoadedVST is left as it is. The mix buffers are reallocated at the
	 * current bufferSize.
	 */
	public void reset()
	{
		for(int i=0;i<parent.max_tracks;i++)
		{
			mute[i]=false;	
			fvolume[i]=1;
			fpan[i]=0;
			isLoadedAudio[i] = false;
			isLoadedClip[i] = false;
			isLoadedVSTChannel[i] = -1;
			isLoadedAudioChannel[i] = -1;
			parent.offset1[i]=0;
			parent.offset2[i]=0;
		}

		fOutputs = new float[2][bufferSize];
		ffOutputs = new float[parent.max_tracks][32][bufferSize];
	}

	/**
	 * bufferSwitch looks this track's plugin up in parent.pluginMap under the track number on
	 * every callback.
	 */
	public void addVST(int channel)
	{
		isLoadedVST[channel] = true;
		parent.isRunning[channel]=1;
	}

	public void removeVST(int channel)
	{
		isLoadedVST[channel] = false;
		parent.isRunning[channel]=0;
	}

	public void clearOffset(int channel)
	{
		parent.offset1[channel]=0;
	}

	/**
	 * Rewinds every track's playback offset and the metronome, and stops every clip; a clip plays
	 * again only after runClip.
	 */
	public void clearOffsets()
	{
		for(int i = 0; i <= parent.max_channels; i++)
		{
			parent.offset1[i]=0;
			metronomeoffset=0;
			if(isLoadedClip[i])
			{
				isLoadedClip[i] = false;
			}
		}
	}

	public void clearOffsets2()
	{
		for(int i=0;i<=parent.max_channels;i++)
		{
			parent.offset2[i]=0;
		}
	}

	/**
	 * Advances every track's playback offset by one buffer, and the recording offset only for
	 * armed tracks while recording. frame_position follows track 0; for example, after three
	 * callbacks of 512 it is 1536.
	 */
	public void setOffsets()
	{
		for(int i = 0; i <= parent.max_channels; i++)
		{   
			parent.offset1[i]+= parent.bufferSize;
			if(parent.recordingchannels[i]&&parent.isRecording)
			{
				parent.offset2[i]+= parent.bufferSize;
			}
			if(i==0)
			{
				parent.frame_position = new BigDecimal(parent.offset1[i]).setScale(0,BigDecimal.ROUND_UP);
			}
		}
		// The metronome advances one buffer per callback. It stops once the next buffer would
		// reach 5000.
		metronomeoffset+=parent.bufferSize;
		// With 512-sample buffers the offset is 4608 after nine callbacks, and 4608 + 512 = 5120
		// reaches the limit. Reads therefore cover samples 0 to 4607 before the metronome stops
		// and rewinds.
		if(metronomeoffset+parent.bufferSize >= 5000)
		{
			metronomeIsRunning=false;
			metronomeoffset=0;
		}
	}

	/**
	 * Links audio track channelAudio to the output of track channelVST, so each callback copies
	 * that track's buffer into this one. The clip flag is cleared so the track is no longer played
	 * as a clip.
	 */
	public void addAudioChannel(int channelVST, int channelAudio)
	{
		isLoadedAudio[channelAudio] = true;
		isLoadedClip[channelAudio] = false;
		parent.isRunning[channelAudio]=1;
		isLoadedAudioChannel[channelAudio] = channelAudio;
		isLoadedVSTChannel[channelAudio] = channelVST;
	}

	/**
	 * Also clears exportChannel, which ends any single-track export.
	 */
	public void removeAudioChannel(int channelVST, int channelAudio)
	{
		isLoadedAudio[channelAudio] = false;
		parent.isRunning[channelAudio]=0;
		isLoadedAudioChannel[channelAudio] = -1;
		isLoadedVSTChannel[channelAudio] = -1; 		
		exportChannel = -1;
	}

	/**
	 * Makes the channel a clip track by clearing its audio and VST flags. The clip id is stored
	 * for that channel.
	 */
	public void runClip(int clipid, int channel, boolean to_zero)
	{   
		isLoadedClip[channel] = true;
		isLoadedAudio[channel] = false; 
		isLoadedVST[channel] = false;
		this.clipid[channel] = clipid;
		// to_zero rewinds both the playback and the recording offsets. Without it the clip resumes
		// wherever offset1 stands.
		if(to_zero)
		{
			parent.offset1[channel]=0;
		}
		if(to_zero)
		{
			parent.offset2[channel]=0;
		}
	}

	/**
	 * Rewinds only offset1; offset2 keeps its value.
	 */
	public void stopClip(int channel)
	{
		isLoadedClip[channel] = false;
		parent.offset1[channel]=0;
	}

	public void startMetronome()
	{
		metronomeIsRunning = true;
		metronomeoffset=0;
	}

	public void setVolume(int i,float value)
	{
		fvolume[i]=value;
	}

	/**
	 * bufferSwitch turns value p into a left gain of (1 - p)/2 and a right gain of (1 + p)/2. So 0
	 * gives 0.5 to each side, 1 gives full right and -1 gives full left.
	 */
	public void setBalance(int i,float value)
	{
		fpan[i]=value;
	}

	public void setMute(int i,boolean bmute)
	{  
		mute[i]=bmute;  
	}

	/**
	 * The writer is built before isExporting is set, so the callback never calls putSamples before
	 * a writer exists.
	 */
	public void startExport()
	{
		if(parent.exportwav||parent.exporttrack)
		{
			// Writes 16-bit stereo at the parent's sample rate, matching the 2-byte, 2-channel
			// conversion in bufferSwitch.
			filewriter = new fileWriter(parent, parent.outputwavfile.toString(), parent.sampleRate, bitsPerSample, channels, parent.bufferSize);	
		}
		if(parent.exportwav||parent.exporttrack) filewriter.offset=0;
		parent.isExporting=true;
	}

	public void stopExport()
	{
		// Cleared before closing so bufferSwitch stops feeding the writer. The sleep gives an
		// in-flight callback time to finish before the file is closed.
		parent.isExporting = false;
		try
		{
			Thread.sleep(100);
			if(parent.exportwav||parent.exporttrack)
			{
				filewriter.closeFileFromArray();
			}
		}
		catch(Exception ex)
		{
			System.err.println("stopRunning "+ex);
		}
	}

	/**
	 * Each callback runs in a fixed order: clear, read echoed inputs, fill clip tracks, run
	 * plugins and link copies, record and mix, advance offsets, write outputs, export. Any
	 * Throwable is caught and printed, so a failing step skips the rest of that buffer without
	 * stopping the driver.
	 */
	@Override
	public void bufferSwitch(long systemTime, long samplePosition, Set<AsioChannel> channels)
	{
		float pan = 0;
		try
		{
			// Clearing first means a track with no source this callback contributes silence.
			for(int i = 0; i <= parent.max_channels; i++)
			{
				for(int channel = 0; channel<2;channel++)
				{
					for(int sample = 0; sample<parent.bufferSize; sample++) 
					{
						ffOutputs[i][channel][sample] = 0;
						fOutputs[channel][sample] = 0;
						parent.level[channel][i]=0;
						parent.level[channel][parent.max_tracks-1]=0;   
					}
				}
			}

			// read the input channels into echoed audio tracks
			for(AsioChannel channelInfo : channels)
			{
				for(int i = 0; i <= parent.max_channels; i++)
				{
					// An input is routed only to echoed AUDIO tracks whose left or right input
					// index matches it.
					if(channelInfo.getChannelIndex() == parent.inputChannel[i][0] && channelInfo.isInput() && parent.becho[i]==1 && parent.tracktype[i].equals("AUDIO"))
						channelInfo.read(ffOutputs[i][0]); // write to track
					if(channelInfo.getChannelIndex() == parent.inputChannel[i][1] && channelInfo.isInput() && parent.becho[i]==1 && parent.tracktype[i].equals("AUDIO"))
						channelInfo.read(ffOutputs[i][1]); // write to track
				}
			}

			for(int i = 0; i <= parent.max_channels; i++)
			{
				for(int channel = 0; channel<2;channel++)
				{
					for(int sample = 0; sample<parent.bufferSize; sample++)
					{
						// Past the clip's end, or while paused, the sample keeps the zero set
						// above.
						if(isLoadedClip[i] && !isLoadedVST[i] )
						{
							// Every clip track reads its own clip, starting at its own offset1, up
							// to the end of the clip's samples.
							if(!parent.pause&&parent.offset1[i]+sample<parent.utilityprocs.getWaveLength(clipid[i],i)) ffOutputs[i][channel][sample] = parent.clipsArray[i][
                            parent.utilityprocs.getWaveId(clipid[i],i)][channel][parent.offset1[i]+sample];
						}
					}
				}
			}

			/////////////////////////////////////////////////////////////////////////////////////////////// VST's/////////////////
			for(int i = 0; i <= parent.max_channels; i++) 
			{
				// A non-zero bswitch skips the plugin; otherwise the plugin overwrites the track
				// buffer in place.
				if(isLoadedVST[i] && parent.bswitch[i]==0)
					lv = parent.pluginMap.get((String.valueOf(i)));
				if(isLoadedVST[i] && parent.bswitch[i]==0)
					lv.vst.processReplacing(ffOutputs[i],ffOutputs[i], parent.bufferSize); 				
				// Copies the linked track's output, so each track keeps a buffer of its own and
				// later in-place processing on one slot is not seen by the other.
				if(isLoadedAudio[i]) for(int channel = 0; channel<2;channel++) System.arraycopy(ffOutputs[isLoadedVSTChannel[i]][channel], 0, ffOutputs[isLoadedAudioChannel[i]][channel], 0, parent.bufferSize);
				// Effect slots are keyed as the track number followed by 0 or 1. They run in that
				// order, after the main plugin and the link copy.
				if(parent.fxpluginisloaded[i][0]&&parent.bswitchfx1[i]==0)
				{
					lvfx1=parent.pluginMap.get(String.valueOf(i)+"0");
					lvfx1.vst.processReplacing(ffOutputs[i],ffOutputs[i], parent.bufferSize);
				}
				if(parent.fxpluginisloaded[i][1]&&parent.bswitchfx2[i]==0)
				{
					lvfx2 = parent.pluginMap.get(String.valueOf(i)+"1");
					lvfx2.vst.processReplacing(ffOutputs[i],ffOutputs[i], parent.bufferSize);
				}

				//sampling
				for(int channel = 0; channel<2;channel++)
				{
					for(int sample = 0; sample<parent.bufferSize; sample++)
					{
						if(!isLoadedClip[i] && !isLoadedVST[i] && parent.recordingchannels[i] && parent.isRecording && !parent.pause) 
						{
							try
							{
								// All recording tracks write into the shared parent.sampleArray at
								// their own offset2. Any failure here, such as an index past the
								// array's end, calls parent.changeTransportStatus.
								parent.sampleArray[channel][parent.offset2[i]+sample] = parent.boost[i]*ffOutputs[i][channel][sample];
							}
							catch (Throwable t)
							{
								parent.changeTransportStatus();
							}
						}
						if(channel==1) pan = fpan[i]; else pan = -fpan[i];
						// Muting zeroes the track buffer itself, so the mix, the level and a
						// single-track export of that track are all silent.
						if(mute[i]) ffOutputs[i][channel][sample]=0;
						// The metronome is added once, with the first track, and only while playing and
						// the read index stays below 5000.
						if(i==0&&metronomeIsRunning&&!parent.pause&&((metronomeoffset+sample)<5000)) fOutputs[channel][sample]+=parent.mvolume*parent.metronomeArray[channel][metronomeoffset+sample];
						// For example, boost 1, volume 0.8 and centre pan add 0.4 times the sample
						// to each side.
						fOutputs[channel][sample]+=parent.boost[i]*((1+pan)/2)*fvolume[i]*ffOutputs[i][channel][sample];
						if(!mute[i]) parent.level[channel][i]=Math.max(parent.level[channel][i],parent.boost[i]*((1+pan)/2)*fvolume[i]*ffOutputs[i][channel][sample]);
						// Levels keep the largest signed value seen. The master level is taken
						// from the running sum, so it reflects the tracks mixed so far.
						parent.level[channel][parent.max_tracks-1] = Math.max(parent.level[channel][parent.max_tracks-1],fOutputs[channel][sample]);
					}
				}
			}
			// Offsets advance only when unpaused, so pausing holds every position.
			if(!parent.pause) setOffsets();

			for(AsioChannel channelInfo : channels) {
				if(channelInfo.getChannelIndex() == 0 && !channelInfo.isInput()) channelInfo.write(fOutputs[0]);
				if(channelInfo.getChannelIndex() == 1 && !channelInfo.isInput())channelInfo.write(fOutputs[1]);
			}

			// Whole-mix export sends the stereo mix. Track export sends exportChannel's slots 0
			// and 1 after mute and plugins but before volume and pan.
			if(parent.isExporting&&parent.exportwav) filewriter.putSamples(doubleArrayToByteArray(fOutputs,2,2));
			if(parent.isExporting&&parent.exporttrack&&exportChannel>-1) filewriter.putSamples(doubleArrayToByteArray(ffOutputs[exportChannel],2,2));
		} catch (Throwable t) {
			System.out.println("run asio "+t);
		}
	}

	/**
	 * Converts channel-major floats into interleaved big-endian PCM, taking the sample count from
	 * the first channel's array length. With 2 bytes, 0.5 becomes 16384, stored as 0x40, 0x00.
	 * Values at or beyond 32766/32768 clip to ±32766, and the int cast truncates fractions toward
	 * zero.
	 */
	private byte[] doubleArrayToByteArray(float[][] doubleArray, int bytesPerSample, int channels){
		int lengthInSamples = doubleArray[0].length;
		double maxSample = 0;

		if(bytesPerSample == 2)
			maxSample = 32768;
		else if(bytesPerSample == 1)
			maxSample = 128;
		else if(bytesPerSample == 3)
			maxSample = 8388608;
		else if(bytesPerSample == 4)
			maxSample = 1.47483648E17;

		double maxDoubleValuedSample = (maxSample - 2) / maxSample;

		byte[] byteArray = new byte[lengthInSamples * bytesPerSample * channels];
		byte[] sampleBytes = new byte[bytesPerSample];

		int value = 0;
		for(int currSamp=0; currSamp<lengthInSamples; currSamp++){
			for(int currChannel=0; currChannel<channels; currChannel++){
				if(doubleArray[currChannel][currSamp] >= maxDoubleValuedSample){ //clipping
					value = (int) maxSample - 2;
				} else if(doubleArray[currChannel][currSamp] <= -maxDoubleValuedSample){ //clipping
					value = (int) -maxSample + 2;
				} else{
					value = (int) (doubleArray[currChannel][currSamp] * maxSample);
				}
				// big-endian byte order
				for(int i=0; i<bytesPerSample; i++){
					// The cast keeps the low 8 bits and the shift is arithmetic, so negatives come
					// out in two's complement; for example, -16384 gives 0xC0, 0x00.
					sampleBytes[bytesPerSample-i-1] = (byte) value;
					value>>=8;
				}
				for(int i=0; i<bytesPerSample; i++){
					// Frames are interleaved: with 2 bytes and 2 channels, sample 3 of channel 1
					// starts at byte 3*4 + 2 = 14.
					byteArray[currSamp * bytesPerSample * channels + bytesPerSample * currChannel + i] = sampleBytes[i];
				}
			}
		}
		return byteArray;
	}

	/**
	 * Size changes are not applied, so the buffers keep the length read at start.
	 */
	@Override
	public void bufferSizeChanged(int bufferSize) { }

	@Override
	public void latenciesChanged(int inputLatency, int outputLatency) { }

	@Override
	public void resetRequest() {
		// The reset runs on its own thread so this driver callback can return before it begins.
		// The buffers of the same channels are then created again and the driver restarted.
		new Thread() {
			@Override
			public void run() {
				asioDriver.returnToState(AsioDriverState.INITIALIZED);
				asioDriver.createBuffers(activeChannels);
				asioDriver.start();
			}
		}.start();
	}

	@Override
	public void resyncRequest() { }

	@Override
	public void sampleRateDidChange(double sampleRate) { }
}
