package com.lanrovik.utility;

import com.lanrovik.data.clipData;
import com.lanrovik.data.noteData;
import com.lanrovik.gui.javaMain;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class writePatternFile {

	/*this class writes the notes of the selected clip to a pattern text file*/
	
	javaMain parent;

	/**
	 * The constructor does the whole write; a failure is shown in the warning window, and the
	 * file may be left partial.
	 */
	public writePatternFile(javaMain p, String sfile)	{
		//get main class
		parent = p;
		String newline = System.getProperty("line.separator");
		
		//specify the file to write and create; it is closed on any exit
		try (BufferedWriter out = new BufferedWriter(new FileWriter(sfile))) {

			//get MIDI clip
			clipData c = (clipData) parent.clipdata.get(parent.clipid_selected);

			//write note values
			for(int id=0; id<=parent.max_noteid; id++) {
				noteData n = (noteData) parent.notedata.get(id);
				if(n.isVisible&&n.clipid ==parent.clipid_selected) {
					// The offset from the clip start, e.g. a note at 1440 in a clip at 960 gives
					// 480.
					int step = n.xhandleOn - c.xhandleOn;

					// Each line is "{ 0, 1, clock, step, pitch, wa, velocity, sustain, modulation
					// }," with the clock left unpadded.
					out.write("{ 0, 1, ");
					out.write(String.valueOf(parent.clock)+", ");

					// Padding by digit count keeps the columns aligned; a minus sign counts as a
					// digit, and a value longer than the widths handled gets the narrowest padding.
					if(String.valueOf(step).length()>=4){
						out.write(String.valueOf(step)+", ");
					}	
					if(String.valueOf(step).length()==3){
						out.write(String.valueOf(step)+",  ");
					}
					if(String.valueOf(step).length()==2){
						out.write(String.valueOf(step)+",   ");
					}
					if(String.valueOf(step).length()==1){
						out.write(String.valueOf(step)+",    ");
					}
					
					// Pitch is written relative to 60, e.g. 48 becomes "-12, " and 72 becomes "12,
					// ".
					if(String.valueOf(n.pitch-60).length()==3) {
						out.write(String.valueOf(n.pitch - 60)+", ");
					}
					if(String.valueOf(n.pitch-60).length()==2) {
						out.write(String.valueOf(n.pitch - 60)+",  ");
					}
					if(String.valueOf(n.pitch-60).length()==1) {
						out.write(String.valueOf(n.pitch - 60)+",   ");
					}
					
					if(String.valueOf(n.wa).length()>=4){
						out.write(String.valueOf(n.wa)+", ");
					}
					if(String.valueOf(n.wa).length()==3){
						out.write(String.valueOf(n.wa)+",  ");
					}
					if(String.valueOf(n.wa).length()==2){
						out.write(String.valueOf(n.wa)+",   ");
					}
					if(String.valueOf(n.wa).length()==1){
						out.write(String.valueOf(n.wa)+",    ");
					}
					
					if(String.valueOf(n.velocity).length()==3){
						out.write(String.valueOf(n.velocity)+", ");
					}	 
					if(String.valueOf(n.velocity).length()==2){
						out.write(String.valueOf(n.velocity)+",  ");
					}
					if(String.valueOf(n.velocity).length()==1){
						out.write(String.valueOf(n.velocity)+",   ");
					}
					
					if(String.valueOf(n.sustain).length()==3){
						out.write(String.valueOf(n.sustain)+", ");
					}	     
					if(String.valueOf(n.sustain).length()==2){
						out.write(String.valueOf(n.sustain)+",  ");
					}
					if(String.valueOf(n.sustain).length()==1){
						out.write(String.valueOf(n.sustain)+",   ");
					}
					
					if(String.valueOf(n.modulation).length()==3){
						out.write(String.valueOf(n.modulation)+" },");
					}	      
					if(String.valueOf(n.modulation).length()==2){
						out.write(String.valueOf(n.modulation)+"  },");
					}
					if(String.valueOf(n.modulation).length()==1){
						out.write(String.valueOf(n.modulation)+"   },");
					}

					// Uses the platform line separator.
					out.write(newline);
				}
			}

		} catch (Throwable t) {
			parent.warning(parent.frame, "Pattern not written : " + sfile);
		}
	}

}
