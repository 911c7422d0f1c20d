package com.lanrovik.audio;

import com.lanrovik.gui.javaMain;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/*******************************************
 **        fileWriter class
 **   Allows one to put samples in
 **   byte[] format
 **   into an audio file on the disk.
 *******************************************/
public class fileWriter {
	private ArrayList toFileBuffer;

	private byte[] data;

	// A File to hold our output file
	private File outFile;

	// The fully pathed file name, default format
	private String fileName;

	// The fully pathed file name, OS specific format.
	private String fileNameOs;


	// The number of bits per sample -- 8, 16 etc
	private int bitsPerSample;

	private float sampleRate;
	private int channels;
	private int frameSizeInBytes;
	// The objects needed for audio output to file encapsulated into one object
	private AudioFormat playToFileFormat;

	private int bytesPerSample;
	private byte bytes[];
	private byte bytes2[];
	public int offset;
	private javaMain parent;
	/**
	 * This whole buffer is allocated in the constructor, whatever amount is written later.
	 */
	private int maxBuffer=25000000;//max 25 mb buffered; samples beyond this are dropped.


	/**************************************************************************************
	 * Constructor, initializes file writing module
	 *
	 * @param fileName The name and path of the file
	 * @param sampleRate The sample rate (e.g. 8000 Hz)
	 * @param channels The number of channels in the file (e.g., 1, 2)
	 * @param bitsPerSample The bits per sample for each channel (e.g., 8, 16)
	 * @param putSamplesArraySize The maximum size of an array that will be sent to putsamples at once
	 *************************************************************************************/
	public fileWriter(javaMain parent, String fileName, float sampleRate, int bitsPerSample, int channels, int putSamplesArraySize) {

		this.parent		=parent;
		this.fileName = fileName;
		this.bitsPerSample = bitsPerSample;
		this.sampleRate = sampleRate;
		this.channels = channels;
		toFileBuffer = new ArrayList();

		// Create our AudioFormat object from our format data

		/*
		 @param sampleSizeInBits the number of bits in each sample of a sound that has this
		 *  format
		 @param channels The number of channels (1 for mono, 2 for stereo, and so on).
		 @param signed Indicates whether the data is signed or unsigned.
		 @param bigEndian Indicates whether the data for a single sample
		 *  is stored in big-endian byte order (<code>false</code>
		 *  means little-endian).
		*/

		boolean signed=true;
		boolean bigEndian=true;

		// Signed big-endian PCM, so putSamples data must put the most significant byte of each
		// sample first.
		playToFileFormat = new AudioFormat(sampleRate, bitsPerSample, channels, signed, bigEndian);

		// Bytes per sample times channels: 16-bit stereo gives 4.
		frameSizeInBytes = playToFileFormat.getFrameSize();
		bytesPerSample = bitsPerSample/8;
		bytes = new byte [maxBuffer];


	}


	/**
	 * Closes the file buffer and writes the file to disk.
	 */
	public void closeFileFromArray(){
		// putSamples keeps counting past maxBuffer, so offset is clamped to the bytes actually
		// stored before they are copied.
		if(offset>maxBuffer) offset=maxBuffer;
		// A failure while saving is shown as a warning.
		try {
			closeFile();
		} catch (Throwable t) { parent.warning(parent.frame, "Could not save " + fileName); }
	}

public void closeFile() throws IOException {

	// Only the filled part of the buffer goes to the file.
	bytes2 = new byte [offset];
	for(int i=0;i<offset;i++) bytes2[i] = bytes[i];
	// load bytes into the audio input stream for writing...
	ByteArrayInputStream byteInputArrayStream = new ByteArrayInputStream(bytes2);
	// Frame count is rounded down: 10 bytes with 4-byte frames gives 2 frames.
	AudioInputStream audioInputStream = new AudioInputStream(
			byteInputArrayStream, playToFileFormat,
			(bytes2.length / frameSizeInBytes));

	outFile = new File(fileName);


		try {



			// The name and its extension are split at the last dot, so dots in folder names
			// don't matter.
			int dot = fileName.lastIndexOf(".");
			if (dot < 0) {
				  throw new IOException("Error: Incorrect file name format. Format: filename.extension");
			}

			String fileExtension = fileName.substring(dot + 1);

			if (fileExtension.equalsIgnoreCase("au")) {
				AudioSystem.write(audioInputStream, AudioFileFormat.Type.AU, outFile);
			} else if (fileExtension.equalsIgnoreCase("aiff")) {
				AudioSystem.write(audioInputStream, AudioFileFormat.Type.AIFF, outFile);
			} else if (fileExtension.equalsIgnoreCase("wave")) {
				AudioSystem.write(audioInputStream, AudioFileFormat.Type.WAVE, outFile);
			} else if (fileExtension.equalsIgnoreCase("wav")) {
				AudioSystem.write(audioInputStream, AudioFileFormat.Type.WAVE, outFile);
			} else if (fileExtension.equalsIgnoreCase("aifc")) {
				AudioSystem.write(audioInputStream, AudioFileFormat.Type.AIFC, outFile);
			} else {
				throw new IOException("Error saving file: Unknown file format: " + fileExtension);
			}
		}

		catch (IOException e) { throw new IOException("SoundWriter: error saving file: " + e); }
	}

	/* Put samples in a byte array

	*/
	public void putSamples(byte[] data) throws IllegalStateException {


			try{

				int i=offset;

				for (int k = 0; k < data.length; k++) {
					// Bytes past maxBuffer are dropped, but offset still grows by the full length.
					if(i<maxBuffer) bytes[i]=data[k];

					i++;

				}
				offset=offset+data.length;
				if(parent.exporttrack){
					// When exporting, the byte count written so far is reported as the frame
					// position.
					parent.frame_position=new BigDecimal(offset).setScale(0,BigDecimal.ROUND_UP);
				}

			}
			catch (Throwable t) { System.out.println("putSamples "+t); }
	}





}
