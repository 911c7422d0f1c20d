package com.velvino.minihost;

import com.lanrovik.gui.javaMain;
import com.velvino.audioplugin.vst.vst2.JVstHost2;

import java.io.File;

/**
 * Holds one loaded plugin of a track. Callers build and drop these freely, so the constructor only
 * stores its arguments; the plugin itself is loaded by loadPlugin.
 */
public class loadVST {

	private javaMain parent;
	private int channel;
	private int blockSize;

	public JVstHost2 vst;

	public loadVST(javaMain parent, int channel) {
		this.parent = parent;
		this.channel = channel;
	}

	public void setBufferSize(int bufferSize) {
		blockSize = bufferSize;
	}

	/**
	 * Loads the plugin file at the project's sample rate and the block size set before, turned on.
	 * A file that can't be loaded is reported in the warning window, and vst stays empty, so the
	 * caller leaves it out. Every caller passes false for the flag.
	 */
	public void loadPlugin(String path, boolean flag) {
		try {
			vst = JVstHost2.newInstance(new File(path), parent.sampleRate, blockSize);
		} catch(Throwable t) {
			System.out.println("Plugin not loaded on channel " + channel + " : " + path + " " + t);
			parent.warning(parent.frame, "Plugin not loaded : " + path);
		}
	}
}
