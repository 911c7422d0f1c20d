package com.lanrovik.audio;

import com.lanrovik.gui.javaMain;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/*******************************************
 **        writeBytetoFile class
 **   Allows one to put samples in
 **   byte[] format
 **   into a raw file on the disk.
 *******************************************/
public class writeBytetoFile {


	// The file name, OS specific format.
	private String fileNameOs;
	private OutputStream os;

	public int offset;
	private javaMain parent;
	private byte sampleBytes[] = new byte[1]; // most bytes per sample = 1/4
	// of an integer
	private float floatArray[][] = new float[1][1];

	/**************************************************************************************
	 * Constructor, initalizes file writing module
	 *
	 * @param parentin The main application
	 *************************************************************************************/


	public writeBytetoFile( javaMain parentin )
	{

		parent			=parentin;

	}




	/**************************************************************************************
	 * Opens the file for writing
	 *
	 * @param string filename
	 *************************************************************************************/

	public void openFile(String string){
		System.out.println(string);
		fileNameOs=string;
		try {
			// If opening fails, os stays null and later writes fail inside the catch in
			// putSamples.
			os=new FileOutputStream(new File(fileNameOs));
		} catch (Throwable t) {

		}

	}



	public void closeFile() throws IOException
	{
		// Close failures are swallowed, including when os was never opened.
		try {os.close();}
		catch (Throwable t) {  }

	}


	/* Put samples in a byte array

	 */
	public void putSamples(byte[] data){

			try{


				for (int k = 0; k < data.length; k++) {

					// Each byte is a separate write call on the stream.
					os.write(data[k]);
				}
				// If a write fails partway, offset is not advanced, although some bytes may
				// already be in the file.
				offset=offset+data.length;

			}
			catch (Throwable t) { System.out.println("putsamples "+t); }
	}

		public void readSamples(){

			try{


				// Reads the file as 4-byte stereo samples; the result is not kept.
				byteArrayToDoubleArray(getBytesFromFile(new File("c:\\x.txt")),4,2);


			}
			catch (Throwable t) {  }
	}




	/**
	 * Converts a byte array of PCM data to a 2D float array
	 * @param byteArray - The bytes of PCM data to be converted
	 * @param bytesPerSample - The number of bytes that make up each sample value
	 * @param channels - The number of channels in the audio data
	 * @return A 2D float array containing the sample data in floating point form
	 */
	private float[][] byteArrayToDoubleArray(byte byteArray[], int bytesPerSample, int channels)
	{
		int lengthInSamples = ((byteArray.length) / bytesPerSample) / channels;
		// The array is reused when its shape matches, so a later call overwrites a result returned
		// earlier.
		if(channels != floatArray.length || lengthInSamples != floatArray[0].length)
		{
			floatArray = new float[channels][lengthInSamples];
		}
		float maxSampleReciprocal;
		if(bytesPerSample == 2) maxSampleReciprocal = 3.051758e-05F;
		else if(bytesPerSample == 1) maxSampleReciprocal = 0.007813F;
		else if(bytesPerSample == 3) maxSampleReciprocal = 1.1920929E-07F;
		else if(bytesPerSample == 4) maxSampleReciprocal = 4.655661e-10F;
		else maxSampleReciprocal = 0f;

		int counter = 0;

		if(bytesPerSample != sampleBytes.length) sampleBytes = new byte[bytesPerSample];
		for(int currSamp = 0; currSamp < lengthInSamples; currSamp += 1)
		{
			for(int currChannel = 0; currChannel < channels; currChannel += 1)
			{
				for (int i = 0; i < bytesPerSample; i++)
				{
					counter = (currSamp * bytesPerSample * channels) + (bytesPerSample * currChannel) + i;
					if(counter < byteArray.length) sampleBytes[i] = byteArray[counter];
				}
				// Starts with the sign of the first byte; with 4 bytes it is shifted out
				// completely.
				int result = ((sampleBytes[0] >> 7));
				//shift bytes
				for (int i = 0; i < bytesPerSample; i++)
				{
					result = (result << 8) + (sampleBytes[i] & 0xFF);
				}
				floatArray[currChannel][currSamp] = result * maxSampleReciprocal;

			}
		}
		return floatArray;
	}

	public static byte[] getBytesFromFile(File file) throws IOException {
	        InputStream is = new FileInputStream(file);
		System.out.println(file.getName());
	        // Get the size of the file
	        long length = file.length();

	        // Create the byte array to hold the data
	        byte[] bytes = new byte[(int)length];

	        // Read in the bytes
	        int offset = 0;
	        int numRead = 0;
	        // read may return fewer bytes than asked for, so the loop runs until the array is full
	        // or the stream ends.
	        while (offset < bytes.length
	               && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
	            offset += numRead;
	        }
		System.out.println(bytes.length);

	        // Ensure all the bytes have been read in
	        if (offset < bytes.length) {
	            throw new IOException("Could not completely read file "+file.getName());
	        }

	        // Close the input stream and return bytes
	        is.close();
	        return bytes;
	    }



}
