package com.lanrovik.audio;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Mixer;

public class audioCommon {

	/**
	 * Returns the mixer of that name, or null when there is none.
	 */
	public static Mixer.Info getMixerInfo(String strMixerName) {
		Mixer.Info[] aInfos = AudioSystem.getMixerInfo();
		for(int i=0;i<aInfos.length;i++) {
			if(aInfos[i].getName().equals(strMixerName)) {
				return aInfos[i];
			}
		}
		return null;
	}
}
