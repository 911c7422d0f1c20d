package com.lanrovik.gui;

import java.io.File;
import java.math.BigDecimal;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Opens a project file written by createProjectFile, at once in the constructor. The track
 * elements give the audio engine, the tracks and their plugins; clips, notes, nodes and the
 * settings an undo snapshot also holds are read by readUndo, which reads the same format.
 */
public class readProjectFile {

	javaMain parent;

	public readProjectFile(javaMain parent, String file, boolean withvst) {

		this.parent = parent;
		String[] plugin = new String[parent.max_tracks];
		String[][] fxplugin = new String[parent.max_tracks][2];

		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(new File(file));
			doc.getDocumentElement().normalize();
			NodeList elements = doc.getElementsByTagName("element");
			for(int i = 0; i < elements.getLength(); i++) {
				Node node = elements.item(i);
				if(node.getNodeType() != Node.ELEMENT_NODE) continue;
				Element e = (Element) node;
				if(!tag(e, "type", "").equals("track")) continue;

				// The project-wide values are repeated in every track element.
				int channel = Integer.valueOf(tag(e, "channel", "0"));
				parent.audiotype = tag(e, "audiotype", parent.audiotype);
				try {parent.audiotypeindex = Integer.valueOf(tag(e, "audiotypeindex", ""));} catch (Throwable t) { }
				try {parent.asiodriverindex = Integer.valueOf(tag(e, "asiodriverindex", ""));} catch (Throwable t) { }
				try {parent.buffersizeindex = Integer.valueOf(tag(e, "buffersizeindex", ""));} catch (Throwable t) { }
				try {parent.bufferSize = Integer.valueOf(tag(e, "buffersize", ""));} catch (Throwable t) { }
				try {parent.fact = Float.valueOf(tag(e, "factor", ""));} catch (Throwable t) { }
				try {parent.panels = Integer.valueOf(tag(e, "opentracks", ""));} catch (Throwable t) { }
				try {parent.svolume[parent.max_tracks-1] = Integer.valueOf(tag(e, "mastervolume", ""));} catch (Throwable t) { }

				parent.tracktype[channel] = tag(e, "tracktype", "INIT");
				parent.tracktitle[channel] = tag(e, "tracktitle", "");
				try {parent.svolume[channel] = Integer.valueOf(tag(e, "volume", ""));} catch (Throwable t) { }
				try {parent.trackheight[channel][0] = Integer.valueOf(tag(e, "trackheight0", ""));} catch (Throwable t) { }
				try {parent.trackheight[channel][1] = Integer.valueOf(tag(e, "trackheight1", ""));} catch (Throwable t) { }
				plugin[channel] = tag(e, "plugin", "0");
				fxplugin[channel][0] = tag(e, "fxplugin0", "0");
				fxplugin[channel][1] = tag(e, "fxplugin1", "0");
			}
		}
		catch (Throwable t) {
			System.out.println("loadproject " + t);
		}

		// The engine is started with the settings just read, before plugins attach to it.
		parent.utilityprocs.loadChannel(0);

		parent.readundo.readAction(file);

		if(withvst) {
			for(int channel = 0; channel <= parent.max_channels; channel++) {
				if(isPlugin(plugin[channel])) parent.utilityprocs.loadVSTPlugin(plugin[channel], channel, false, false);
				if(isPlugin(fxplugin[channel][0])) parent.utilityprocs.loadFX1Plugin(fxplugin[channel][0], channel, false);
				if(isPlugin(fxplugin[channel][1])) parent.utilityprocs.loadFX2Plugin(fxplugin[channel][1], channel, false);
			}
		}

		parent.factshow = new BigDecimal((double) parent.fact).setScale(2, BigDecimal.ROUND_UP);
		parent.seqr.setTempoFactor(parent.fact);
		parent.midiengine.setAllVolumes();
		parent.showPanels();
		parent.reset_clip = true;
		parent.reset_midi = true;
	}

	/**
	 * "No VST", "null" and "0" all stand for no plugin.
	 */
	private boolean isPlugin(String name) {
		return name != null && !name.equals("") && !name.equals("No VST") && !name.equals("null") && !name.equals("0");
	}

	/**
	 * The text of the first tag of that name in the element, or def when the tag is missing or
	 * empty.
	 */
	private String tag(Element e, String name, String def) {
		try {
			return e.getElementsByTagName(name).item(0).getFirstChild().getNodeValue().trim();
		}
		catch (Throwable t) {
			return def;
		}
	}
}
