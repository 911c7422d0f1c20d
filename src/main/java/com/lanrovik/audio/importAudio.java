package com.lanrovik.audio;

import com.lanrovik.gui.javaMain;
import com.lanrovik.utility.FileUtils;

import java.io.File;

public class importAudio {

	javaMain parent;
	/**
	 * Copies the file into the current audio directory and the Wav resource directory, then
	 * registers it as an audio clip. yhandle is passed to setClipData before xhandle.
	 */
	public importAudio(javaMain parent,File fileIn,int xhandle, int yhandle) {
		this.parent		=parent;
		try{
				// A failed copy is only printed, and the clip
				// is still registered.
				FileUtils.copyFile( fileIn,new File(parent.currentaudiodirectory + File.separator +  fileIn.getName()) );
				FileUtils.copyFile( fileIn,new File(parent.resourcedirectory + File.separator+"Wav"+File.separator +  fileIn.getName()) );

		} catch(Exception e){
			System.out.println("Error in audio format conversion");
			e.printStackTrace();
		}
		// set data

		parent.utilityprocs.setClipData(false, yhandle, xhandle, parent.clock ,"audio",fileIn);

	}




	/**
	 * Converts a 2D float array to a byte array of PCM data
	 * @param doubleArray - The 2D float array to be converted
	 * @param bytesPerSample - The number of bytes that will make up a sample value
	 * @param channels - The number of channels in the audio data
	 * @return The byte array of PCM data representing the 2D float array
	 */
	public static byte[] doubleArrayToByteArray(float doubleArray[][], int bytesPerSample, int channels) {
		int lengthInSamples = doubleArray[0].length;

		double maxSample;
		if (bytesPerSample == 2) maxSample = 32768.0;
		else if (bytesPerSample == 1) maxSample = 128.0;
		else if (bytesPerSample == 3) maxSample = 8388608.0;
		else if (bytesPerSample == 4) maxSample = 2147483648.0;
		else maxSample = 0.0;

		// Clipping threshold: for 2 bytes, (32768 - 2) / 32768 is about 0.99994. Values at or
		// beyond it become +/-32766.
		double maxDoubleValuedSample = (maxSample - 2) / maxSample;


		byte byteArray[] = new byte[lengthInSamples * bytesPerSample * channels];
		byte sampleBytes[] = new byte[bytesPerSample];

		int value = 0;



		for (int currSamp = 0; currSamp < lengthInSamples; currSamp++) {
			for (int currChannel = 0; currChannel < channels; currChannel++) {

				if (doubleArray[currChannel][currSamp] >= maxDoubleValuedSample) {
					// create maximum value
					value = ((int) maxSample - 2);
				} else if (doubleArray[currChannel][currSamp] <= -maxDoubleValuedSample) {
					// create maximum negative value
					value = ((int) -maxSample + 2);
				} else {
					// create a value somewhere between +/- maxSample
					value = (int) (doubleArray[currChannel][currSamp] * maxSample);
				}

				// The lowest byte is written last, giving big-endian order: 16384 becomes 0x40
				// 0x00.
				for (int i = 0; i < bytesPerSample; i++) {
					sampleBytes[bytesPerSample - i - 1] = (byte) value;
					value = value >> 8;

				}
				for (int k = 0; k < bytesPerSample; k++) {
					// Same interleaved layout that byteArrayToDoubleArray reads.
					byteArray[(currSamp * bytesPerSample * channels) + (bytesPerSample * currChannel) + k] = sampleBytes[k];
				}

			}
		}
		return byteArray;
	}


}
