package com.lanrovik.audio;

import com.lanrovik.gui.javaMain;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/*******************************************
 **        fileReader class
 **   Allows one to get samples in
 **   single/double valued format
 **   from an audio file on the disk.
 *******************************************/
public class fileReader {
	/**
	 * Only used to show the warning when the format is rejected.
	 */
	private javaMain parent;

	private AudioInputStream audioInputStream;
	private int frameLength;
	private float inArray[][], outArray[][];
	private int frameSizeInBytes;
	private int sampleSizeInBits;
	private float sampleRate;
	private int channels;
	private int bytesPerSample;
	/**
	 * Reused as scratch space by byteArrayToDoubleArray, which reallocates it only when the sample
	 * width changes.
	 */
	private byte sampleBytes[] = new byte[1]; // most bytes per sample = 1/4
												 // of an integer
	private float floatArray[][] = new float[1][1];
	public boolean isSupported = true;
	private int offset = 0;

	/**
	 * Constructor method. Creates an instance of fileReader and
	 * gets the AudioInputStream.
	 * @param sourceURL - The string URL of the file to be opened for reading.
	 * @exception IOException is thrown if error occurs.
	 */
	public fileReader(javaMain parent, String sourceURL) throws IOException  {

		this.parent = parent;
		URL soundURL = new URL(sourceURL);
		openFileFromURL(soundURL);
	}

	/**
	 * Creates an AudioInputStream from the URL.
	 * @param soundURL - URL of the file to be opened.
	 * @exception IOException is thrown if error occurs.
	 */
	private void openFileFromURL(URL soundURL) throws IOException  {


		if (soundURL != null) {
			try {
				audioInputStream = AudioSystem.getAudioInputStream(soundURL);
			} catch (UnsupportedAudioFileException e) {
				throw new IOException("Unsupported AudioFile :" + e);
			}
		}

		// Also reached when soundURL is null, since audioInputStream starts out null.
		if (audioInputStream == null) {
			throw new IOException("No loaded audio to play back");
		}

		//get format of stream
		AudioFormat origFormat = audioInputStream.getFormat();

		// Check to see if the audio format is supported //
		sampleRate = origFormat.getSampleRate();
		// Number of frames in the stream. getFrameLength returns AudioSystem.NOT_SPECIFIED (-1)
		// when the length is unknown.
		frameLength = (int) audioInputStream.getFrameLength();

		sampleSizeInBits = origFormat.getSampleSizeInBits();
		// Whole bytes per sample; 16 bits gives 2.
		bytesPerSample = sampleSizeInBits / 8;
		channels = origFormat.getChannels();


		// Only 44100 Hz, 16-bit input gets a converted stream, a frame size and an output array.
		// Anything else clears isSupported and leaves outArray and frameSizeInBytes unset.
		if ( sampleRate==44100 && sampleSizeInBits==16 ) {
			// Need to convert format.

			boolean signed = true;
			boolean bigEndian = true;
			// Signed big-endian PCM, so the first byte of each sample is the most significant one,
			// which is the order byteArrayToDoubleArray assembles.
			AudioFormat _defaultFormat = new AudioFormat(sampleRate, sampleSizeInBits, channels, signed, bigEndian);


			try {
				audioInputStream = AudioSystem.getAudioInputStream(_defaultFormat, audioInputStream);
			} catch (Throwable t) {
				throw new IOException("Unsupported audio file format: " + t);
			}
			frameSizeInBytes = _defaultFormat.getFrameSize();
			// A stream of unknown length is read whole first, so that its frames can be counted.
			if (frameLength < 0) {
				byte[] all = audioInputStream.readAllBytes();
				frameLength = all.length / frameSizeInBytes;
				audioInputStream = new AudioInputStream(new ByteArrayInputStream(all), _defaultFormat, frameLength);
			}
			// Two rows, each holding one value per frame of the stream.
			outArray = new float[2][frameLength];
System.out.println("len : " + ((frameLength*frameSizeInBytes*4)/16) );
		}
		else{

			parent.warning(parent.frame, "Only 44100 kHz/16 Bits Audio is Supported !");
			isSupported = false;
		}
	}


	public float getFrameLengthInSec() throws IllegalStateException {
		AudioFormat audioFormat = audioInputStream.getFormat();
		// 441000 frames at 44100 frames per second gives 10.0.
		float seconds = (audioInputStream.getFrameLength() / audioFormat.getFrameRate());
		return seconds;
	}

	public int getSize() throws IllegalStateException {
		return (int) audioInputStream.getFrameLength();
	}

	public int getBitsPerSample() throws IllegalStateException {
		return sampleSizeInBits;
	}

	public float getSampleRate() throws IllegalStateException {
		return sampleRate;
	}

	public int getChannels() throws IllegalStateException {
		return channels;
	}

	public int getArrayLength() throws IllegalStateException {
		return outArray[0].length;
	}

	public void closeFile() throws IOException {
		audioInputStream.close();
	}


	/**
	 * Reads the whole stream block by block into the output sample array.
	 * @return the sample array, indexed by channel and sample.
	 * @exception IOException is thrown if error occurs.
	 */
	public float[][] getSamples() throws IOException, IllegalStateException  {

		int numbytes = 0;
		int framesize = frameSizeInBytes;
		// Room for 4 * bufferSize frames; with bufferSize 1024 and 4-byte stereo frames that is
		// 16384 bytes.
		byte buffer[] = new byte[4 * parent.bufferSize * framesize];
		int bytesread = 0;
		while (true) {
			// Reads after any partial frame left over from the previous pass.
			bytesread = audioInputStream.read(buffer, numbytes,
					(buffer.length - numbytes));
			if (bytesread == -1) {
				break;
			}
			numbytes += bytesread;
			// Rounded down to whole frames: 10 bytes with 4-byte frames gives 8, and the other 2
			// are moved to the front at the end of the pass.
			int bytestowrite = (numbytes / framesize) * framesize;
			// Converts the whole buffer, including bytes beyond numbytes that are left over from
			// earlier passes; only the whole frames read so far are copied.
			inArray = byteArrayToDoubleArray(buffer, bytesPerSample, channels);


			// Always two channels, matching the two rows of outArray; a mono file fills both.
			for (int channel = 0; channel < 2; channel++) {
				for (int sample = 0; sample < bytestowrite / framesize; sample++) {
					// Values that would land past the end of outArray are dropped.
					if (offset + sample < outArray[0].length) {
						outArray[channel][offset + sample] = inArray[Math.min(channel, channels - 1)][sample];
					}
				}
			}
			// Advances by the whole frames this read completed.
			if (offset < outArray[0].length)
				offset += bytestowrite / framesize;
			numbytes -= bytestowrite;
			if (numbytes > 0) {
				System.arraycopy(buffer, bytestowrite, buffer, 0, numbytes);
			}
		}
		return outArray;
	}

	/**
	 * Converts a byte array of PCM data to a 2D float array
	 * @param byteArray - The bytes of PCM data to be converted
	 * @param bytesPerSample - The number of bytes that make up each sample value
	 * @param channels - The number of channels in the audio data
	 * @return A 2D float array containing the sample data in floating point form
	 */
	private float[][] byteArrayToDoubleArray(byte[] byteArray, int bytesPerSample, int channels) {
		// Byte count divided by bytes per sample, then by channels: 16 bytes at 2 bytes and 2
		// channels gives rows of 4.
		int lengthInSamples = ((byteArray.length) / bytesPerSample) / channels;
		floatArray = new float[channels][lengthInSamples];
		float maxSampleReciprocal;
		// Scale factors map the integer range to about -1..1; for 2 bytes the factor is about
		// 1/32768. Widths other than 1 to 4 scale every value to 0.
		if (bytesPerSample == 2) maxSampleReciprocal = 3.051758e-05F;
		else if (bytesPerSample == 1) maxSampleReciprocal = 0.007813F;
		else if (bytesPerSample == 3) maxSampleReciprocal = 1.1920929E-07F;
		else if (bytesPerSample == 4) maxSampleReciprocal = 4.655661e-10F;
		else maxSampleReciprocal = 0f;

		int counter = 0;

		if (bytesPerSample != sampleBytes.length) sampleBytes = new byte[bytesPerSample];
		for (int currChannel = 0; currChannel < channels; currChannel++) {
			// For each channel
			for (int currSamp = 0; currSamp < lengthInSamples; currSamp++) {
				// For each audio sample (length in samples)
				// Collect the bytes of this sample; past the end of the data the previous bytes are kept
				for (int i = 0; i < bytesPerSample; i++) {
					// Interleaved layout of frame, then channel, then byte: with 2 bytes in
					// stereo, channel 1 of sample 3 starts at 3*4 + 2 = 14.
					counter = (currSamp * bytesPerSample * channels) + (bytesPerSample * currChannel) + i;
					if (counter < byteArray.length) {
						sampleBytes[i] = byteArray[counter];
					}
				}

				// Construct int from sampleBytes
				// Start with the sign of the first byte (0 or -1) so the result is sign extended
				int result = ((sampleBytes[0] >> 7));
				// Shift the rest of the bytes in, from left to right
				for (int i = 0; i < bytesPerSample; i++) {
					// The AND keeps the byte's bit values without its sign.
					result = (result << 8) + (sampleBytes[i] & 0xFF);
				}
				// Example: bytes 0xFF 0x00 give -256, and -256 / 32768 is about -0.0078.
				floatArray[currChannel][currSamp] = result * maxSampleReciprocal;

			}
		}
		return floatArray;
	}




}
