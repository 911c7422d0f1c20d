/*
 * Loads a saved project state from an XML file into the shared javaMain object. readAction parses
 * the file, walks every element tag, and collects each one's optional child tags as strings. Based
 * on the type tag, it passes numeric values to addClip, addNote or addNode, which refill the clip,
 * note or automation record already stored at the given id. The same loop copies project-wide
 * settings such as clock, resolutions and scales into javaMain for every element, so the last
 * element holding a parsable value decides each setting. The add methods also raise javaMain's
 * highest-id, channel and end-of-track counters as records arrive.
 */
package com.lanrovik.gui;

import com.lanrovik.data.automationData;
import com.lanrovik.data.clipData;
import com.lanrovik.data.noteData;

import java.awt.Color;
import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds only a back reference to javaMain; everything read from the file is written into that
 * object's collections and fields, not kept here.
 */
public class readUndo {
    
    
    /**
     * Target of every write in this class: records in clipdata, notedata and automationdata, plus
     * counters, selection and settings fields.
     */
    javaMain parent;
    
    /**
     * Path given to the most recent readAction call, stored before parsing starts, so it is set
     * even when the load then fails.
     */
    String sfile;
    boolean withvst;
    public Thread thread;
    
    
    /**
     * Does no I/O; nothing is read until readAction is called.
     */
    public readUndo(javaMain p) {
        
        parent = p;
        
    }
    
    
    /**
     * Reads the whole file in one pass on the calling thread. An exception that escapes the
     * per-tag handlers ends the load, for example from Integer.valueOf on a required value still
     * holding the one-space default. It is caught at the outer level and printed with the prefix
     * loadfile b. Elements already read stay applied and later ones are never read.
     */
    public void readAction (String file) {
        
        
        this.sfile = file;
        // Reset before the loop because addClip only ever raises endOfTrack to the largest
        // xhandleOf it sees; without this, a longer previously loaded project would keep its
        // length.
        parent.endOfTrack = 0;
        
        try {
            File fXmlFile = new	File(file);
            DocumentBuilderFactory	dbFactory = DocumentBuilderFactory.newInstance();
            // Turning off external general and parameter entities stops the parser from pulling
            // outside content named by the document into the tree it builds.
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder	dBuilder = dbFactory.newDocumentBuilder();
            Document doc	= dBuilder.parse(fXmlFile);
            // normalize merges adjacent text nodes, so the single childList.item(0) read in each
            // tag handler below gets a tag's whole text.
            doc.getDocumentElement().normalize();
            // The search covers the whole tree in document order, so nested element tags are
            // visited too and records and settings are applied in file order.
            NodeList elements	= doc.getElementsByTagName("element");
            for(int i = 0;	i < elements.getLength();	i++) {
                Node node	= elements.item(i);
                if(node.getNodeType() == Node.ELEMENT_NODE) {
                    // One space is the not-given marker: Integer.valueOf and Float.valueOf reject
                    // it, and the isize check tests for it by value. plugin and the four fx plugin
                    // slots start at 0 instead.
                    String typeS = " ";
                    String clipid = " ";
                    String noteid = " ";
                    String nodeid = " ";
                    String pitch	= " ";
                    String xhandleOn	= " ";
                    String xhandleOf	= " ";
                    String afactor = " ";
                    String velocity= " ";
                    String wa	= " ";
                    String yhandle	= " ";
                    String channel= " ";
                    String plugin = "0";
                    String bdrums = " ";
                    String isize = " ";
                    String isvisible = " ";
                    String clock = " ";
                    String R = " ";
                    String G = " ";
                    String B = " ";
                    String midiscalex	= " ";
                    String clipscalex	= " ";
                    String midiscaley	= " ";
                    String clipscaley	= " ";
                    String filename	= " ";
                    String elementtype = " ";
                    String sustain = " ";
                    String modulation = " ";
                    String volume = " ";
                    String factor = " ";
                    String opentracks = " ";
                    String trackheight0 = " ";
                    String trackheight1 = " ";
                    String tracktitle = " ";
                    String fxplugin1 = "0";
                    String fxplugin2 = "0";
                    String masterfxplugin1 = "0";
                    String masterfxplugin2 = "0";
                    String mastervolume = " ";
                    String tracktype = " ";
                    String maxchannel = " ";
                    String res_clip = " ";
                    String res_midi = " ";
                    String landf = " ";
                    String audiotype = " ";
                    String audiotypeindex = " ";
                    String asiodriverindex = " ";
                    String buffersizeindex = " ";

                    // Each lookup below searches only this element's descendants and takes the
                    // first match. A missing tag yields a null item, and an empty tag has no child
                    // text node. Either way the exception is swallowed and the variable keeps its
                    // default or catch-block value.
                    Element eElement = (Element) node;

                    // every tag is optional; a missing one keeps the default value
                    try {
                        // type picks which add method runs below (clip, note or node). Any other
                        // value adds no record, but this element's settings tags still apply.
                        NodeList tagList	= eElement.getElementsByTagName("type");
                        Element tagElement	= (Element) tagList.item(0);
                        NodeList childList	= tagElement.getChildNodes();
                        // trim removes whitespace around the text, so indentation around a value
                        // does not break the numeric conversions further down.
                        typeS	= childList.item(0).getNodeValue().trim();
                    }
                    catch (Throwable e) {}
                    try {
                        // clipid is read for both clips and notes; on a note it names the clip the
                        // note belongs to.
                        NodeList tagList	= eElement.getElementsByTagName("clipid");
                        Element tagElement	= (Element) tagList.item(0);
                        NodeList childList	= tagElement.getChildNodes();
                        clipid	= childList.item(0).getNodeValue().trim();
                    }
                    catch (Throwable e) {}
                    try {
                        NodeList tagList	= eElement.getElementsByTagName("noteid");
                        Element tagElement	= (Element) tagList.item(0);
                        NodeList childList	= tagElement.getChildNodes();
                        noteid	= childList.item(0).getNodeValue().trim();
                    }
                    catch (Throwable e) {}
                    try {
                        NodeList tagList	= eElement.getElementsByTagName("pitch");
                        Element tagElement	= (Element) tagList.item(0);
                        NodeList childList	= tagElement.getChildNodes();
                        pitch	= childList.item(0).getNodeValue().trim();
                    }
                    catch (Throwable e) {}
                    try {
                        NodeList tagList	= eElement.getElementsByTagName("xhandleon");
                        Element tagElement	= (Element) tagList.item(0);
                        NodeList childList	= tagElement.getChildNodes();
                        xhandleOn	= childList.item(0).getNodeValue().trim();
                    }
                    catch (Throwable e) {}
                    try {
                        NodeList tagList	= eElement.getElementsByTagName("xhandleof");
                        Element tagElement	= (Element) tagList.item(0);
                        NodeList childList	= tagElement.getChildNodes();
                        xhandleOf	= childList.item(0).getNodeValue().trim();
                    }
                    catch (Throwable e) {}
                    try {
                        NodeList tagList	= eElement.getElementsByTagName("velocity");
                        Element tagElement	= (Element) tagList.item(0);
                        NodeList childList	= tagElement.getChildNodes();
                        velocity	= childList.item(0).getNodeValue().trim();
                    }
                    catch (Throwable e) {}
                    try {
                        NodeList tagList	= eElement.getElementsByTagName("wa");
                        Element tagElement	= (Element) tagList.item(0);
                        NodeList childList	= tagElement.getChildNodes();
                        wa	= childList.item(0).getNodeValue().trim();
                    }
                    catch (Throwable e) {}
                    try {
                        NodeList tagList	= eElement.getElementsByTagName("yhandle");
                        Element tagElement	= (Element) tagList.item(0);
                        NodeList childList	= tagElement.getChildNodes();
                        yhandle	= childList.item(0).getNodeValue().trim();
                    }
                    catch (Throwable e) {}
                    try {
                        NodeList tagList	= eElement.getElementsByTagName("channel");
                        Element tagElement	= (Element) tagList.item(0);
                        NodeList childList	= tagElement.getChildNodes();
                        channel	= childList.item(0).getNodeValue().trim();
                    }
                    catch (Throwable e) {}
                    try {
                        NodeList tagList	= eElement.getElementsByTagName("plugin");
                        Element tagElement	= (Element) tagList.item(0);
                        NodeList childList	= tagElement.getChildNodes();
                        plugin	= childList.item(0).getNodeValue().trim();
                    }
                    catch (Throwable e) {}
                    try {
                        NodeList tagList	= eElement.getElementsByTagName("bdrums");
                        Element tagElement	= (Element) tagList.item(0);
                        NodeList childList	= tagElement.getChildNodes();
                        bdrums	= childList.item(0).getNodeValue().trim();
                    }
                    catch (Throwable e) {}
                    try {
                        NodeList tagList	= eElement.getElementsByTagName("isize");
                        Element tagElement	= (Element) tagList.item(0);
                        NodeList childList	= tagElement.getChildNodes();
                        isize	= childList.item(0).getNodeValue().trim();
                    }
                    catch (Throwable e) {}
                    try {
                        // Only the exact text true makes a record visible in the add methods; a
                        // missing tag leaves one space, which hides the record.
                        NodeList tagList	= eElement.getElementsByTagName("isvisible");
                        Element tagElement	= (Element) tagList.item(0);
                        NodeList childList	= tagElement.getChildNodes();
                        isvisible	= childList.item(0).getNodeValue().trim();
                    }
                    catch (Throwable e) {}
                    try {
                        NodeList tagList	= eElement.getElementsByTagName("clock");
                        Element tagElement	= (Element) tagList.item(0);
                        NodeList childList	= tagElement.getChildNodes();
                        clock	= childList.item(0).getNodeValue().trim();
                    }
                    catch (Throwable e) {}
                    try {
                        NodeList tagList	= eElement.getElementsByTagName("R");
                        Element tagElement	= (Element) tagList.item(0);
                        NodeList childList	= tagElement.getChildNodes();
                        R	= childList.item(0).getNodeValue().trim();
                    }
                    catch (Throwable e) {}
                    try {
                        NodeList tagList	= eElement.getElementsByTagName("G");
                        Element tagElement	= (Element) tagList.item(0);
                        NodeList childList	= tagElement.getChildNodes();
                        G	= childList.item(0).getNodeValue().trim();
                    }
                    catch (Throwable e) {}
                    try {
                        NodeList tagList	= eElement.getElementsByTagName("B");
                        Element tagElement	= (Element) tagList.item(0);
                        NodeList childList	= tagElement.getChildNodes();
                        B	= childList.item(0).getNodeValue().trim();
                    }
                    catch (Throwable e) {}
                    try {
                        // elementtype is passed as text for clips, where addClip compares it with
                        // audio, but is converted to an int for nodes.
                        NodeList tagList	= eElement.getElementsByTagName("elementtype");
                        Element tagElement	= (Element) tagList.item(0);
                        NodeList childList	= tagElement.getChildNodes();
                        elementtype	= childList.item(0).getNodeValue().trim();
                    }
                    catch (Throwable e) {}
                    try {
                        // The file tag holds the clip's file name and reaches addClip as its file
                        // argument.
                        NodeList tagList	= eElement.getElementsByTagName("file");
                        Element tagElement	= (Element) tagList.item(0);
                        NodeList childList	= tagElement.getChildNodes();
                        filename	= childList.item(0).getNodeValue().trim();
                    }
                    catch (Throwable e) {}
                    try {
                        NodeList tagList	= eElement.getElementsByTagName("midiscalex");
                        Element tagElement	= (Element) tagList.item(0);
                        NodeList childList	= tagElement.getChildNodes();
                        midiscalex	= childList.item(0).getNodeValue().trim();
                    }
                    catch (Throwable e) {}
                    try {
                        NodeList tagList	= eElement.getElementsByTagName("clipscalex");
                        Element tagElement	= (Element) tagList.item(0);
                        NodeList childList	= tagElement.getChildNodes();
                        clipscalex	= childList.item(0).getNodeValue().trim();
                    }
                    catch (Throwable e) {}
                    try {
                        NodeList tagList	= eElement.getElementsByTagName("sustain");
                        Element tagElement	= (Element) tagList.item(0);
                        NodeList childList	= tagElement.getChildNodes();
                        sustain	= childList.item(0).getNodeValue().trim();
                    }
                    catch (Throwable e) {}
                    try {
                        NodeList tagList	= eElement.getElementsByTagName("volume");
                        Element tagElement	= (Element) tagList.item(0);
                        NodeList childList	= tagElement.getChildNodes();
                        volume	= childList.item(0).getNodeValue().trim();
                    }
                    catch (Throwable e) {}
                    try {
                        NodeList tagList	= eElement.getElementsByTagName("factor");
                        Element tagElement	= (Element) tagList.item(0);
                        NodeList childList	= tagElement.getChildNodes();
                        factor	= childList.item(0).getNodeValue().trim();
                    }
                    catch (Throwable e) {}
                    try {
                        NodeList tagList	= eElement.getElementsByTagName("opentracks");
                        Element tagElement	= (Element) tagList.item(0);
                        NodeList childList	= tagElement.getChildNodes();
                        opentracks	= childList.item(0).getNodeValue().trim();
                    }
                    catch (Throwable e) {}
                    try {
                        NodeList tagList	= eElement.getElementsByTagName("midiscaley");
                        Element tagElement	= (Element) tagList.item(0);
                        NodeList childList	= tagElement.getChildNodes();
                        midiscaley	= childList.item(0).getNodeValue().trim();
                    }
                    catch (Throwable e) {
                        // midiscaley and clipscaley fall back to 1, not to the blank marker, so
                        // every element without these tags resets the scale to 1 in the settings
                        // block below; a file whose last element lacks clipscaley ends with
                        // clip_scaleY 1 even if an earlier element stored 2.
                        midiscaley	= "1";
                    }
                    try {
                        NodeList tagList	= eElement.getElementsByTagName("clipscaley");
                        Element tagElement	= (Element) tagList.item(0);
                        NodeList childList	= tagElement.getChildNodes();
                        clipscaley	= childList.item(0).getNodeValue().trim();
                    }
                    catch (Throwable e) {
                        clipscaley	= "1";
                    }
                    try {
                        NodeList tagList	= eElement.getElementsByTagName("trackheight0");
                        Element tagElement	= (Element) tagList.item(0);
                        NodeList childList	= tagElement.getChildNodes();
                        trackheight0	= childList.item(0).getNodeValue().trim();
                    }
                    catch (Throwable e) {}
                    try {
                        NodeList tagList	= eElement.getElementsByTagName("trackheight1");
                        Element tagElement	= (Element) tagList.item(0);
                        NodeList childList	= tagElement.getChildNodes();
                        trackheight1	= childList.item(0).getNodeValue().trim();
                    }
                    catch (Throwable e) {}
                    try {
                        NodeList tagList	= eElement.getElementsByTagName("tracktitle");
                        Element tagElement	= (Element) tagList.item(0);
                        NodeList childList	= tagElement.getChildNodes();
                        tracktitle	= childList.item(0).getNodeValue().trim();
                    }
                    catch (Throwable e) {
                        tracktitle="0";
                    }
                    try {
                        NodeList tagList	= eElement.getElementsByTagName("tracktype");
                        Element tagElement	= (Element) tagList.item(0);
                        NodeList childList	= tagElement.getChildNodes();
                        tracktype	= childList.item(0).getNodeValue().trim();
                    }
                    catch (Throwable e) {
                        tracktype="0";
                    }
                    try {
                        // Tags fxplugin0 and fxplugin1 land in fxplugin1 and fxplugin2, so
                        // variable numbers run one ahead of tag numbers; the master pair below is
                        // read the same way.
                        NodeList tagList	= eElement.getElementsByTagName("fxplugin0");
                        Element tagElement	= (Element) tagList.item(0);
                        NodeList childList	= tagElement.getChildNodes();
                        fxplugin1	= childList.item(0).getNodeValue().trim();
                    }
                    catch (Throwable e) {}
                    try {
                        NodeList tagList	= eElement.getElementsByTagName("fxplugin1");
                        Element tagElement	= (Element) tagList.item(0);
                        NodeList childList	= tagElement.getChildNodes();
                        fxplugin2	= childList.item(0).getNodeValue().trim();
                    }
                    catch (Throwable e) {}
                    try {
                        NodeList tagList	= eElement.getElementsByTagName("masterfxplugin0");
                        Element tagElement	= (Element) tagList.item(0);
                        NodeList childList	= tagElement.getChildNodes();
                        masterfxplugin1	= childList.item(0).getNodeValue().trim();
                    }
                    catch (Throwable e) {
                        masterfxplugin1="0";
                    }
                    try {
                        NodeList tagList	= eElement.getElementsByTagName("masterfxplugin1");
                        Element tagElement	= (Element) tagList.item(0);
                        NodeList childList	= tagElement.getChildNodes();
                        masterfxplugin2	= childList.item(0).getNodeValue().trim();
                    }
                    catch (Throwable e) {
                        masterfxplugin2="0";
                    }
                    try {
                        NodeList tagList	= eElement.getElementsByTagName("mastervolume");
                        Element tagElement	= (Element) tagList.item(0);
                        NodeList childList	= tagElement.getChildNodes();
                        mastervolume	= childList.item(0).getNodeValue().trim();
                    }
                    catch (Throwable e) {
                        mastervolume="0";
                    }
                    try {
                        NodeList tagList	= eElement.getElementsByTagName("modulation");
                        Element tagElement	= (Element) tagList.item(0);
                        NodeList childList	= tagElement.getChildNodes();
                        modulation	= childList.item(0).getNodeValue().trim();
                    }
                    catch (Throwable e) {
                        modulation="0";
                    }
                    try {
                        NodeList tagList	= eElement.getElementsByTagName("nodeid");
                        Element tagElement	= (Element) tagList.item(0);
                        NodeList childList	= tagElement.getChildNodes();
                        nodeid	= childList.item(0).getNodeValue().trim();
                    }
                    catch (Throwable e) {
                        // Without a nodeid tag a node record is written to id 0.
                        nodeid="0";
                    }
                    try {
                        NodeList tagList	= eElement.getElementsByTagName("afactor");
                        Element tagElement	= (Element) tagList.item(0);
                        NodeList childList	= tagElement.getChildNodes();
                        afactor	= childList.item(0).getNodeValue().trim();
                    }
                    catch (Throwable e) {
                        // A missing afactor gives factor 1, so Float.valueOf in the node branch
                        // still succeeds.
                        afactor="1";
                    }
                    try {
                        // The fallback stays the blank marker, so a missing maxchannel makes the
                        // conversion below throw and leaves max_channels untouched.
                        NodeList tagList	= eElement.getElementsByTagName("maxchannel");
                        Element tagElement	= (Element) tagList.item(0);
                        NodeList childList	= tagElement.getChildNodes();
                        maxchannel	= childList.item(0).getNodeValue().trim();
                    }
                    catch (Throwable e) {
                        maxchannel=" ";
                    }
                    try {
                        NodeList tagList	= eElement.getElementsByTagName("resclip");
                        Element tagElement	= (Element) tagList.item(0);
                        NodeList childList	= tagElement.getChildNodes();
                        res_clip	= childList.item(0).getNodeValue().trim();
                    }
                    catch (Throwable e) {
                        res_clip=" ";
                    }
                    try {
                        NodeList tagList	= eElement.getElementsByTagName("resmidi");
                        Element tagElement	= (Element) tagList.item(0);
                        NodeList childList	= tagElement.getChildNodes();
                        res_midi	= childList.item(0).getNodeValue().trim();
                    }
                    catch (Throwable e) {
                        // A missing resmidi gives 4, so every element lacking it sets
                        // clockresolution_midi to 4 below. resclip keeps the blank marker, so only
                        // a present tag changes clockresolution_clip.
                        res_midi="4";
                    }
                    try {
                        NodeList tagList	= eElement.getElementsByTagName("landf");
                        Element tagElement	= (Element) tagList.item(0);
                        NodeList childList	= tagElement.getChildNodes();
                        landf	= childList.item(0).getNodeValue().trim();
                    }
                    catch (Throwable e) {
                        landf=" ";
                    }
                    try {
                        NodeList tagList	= eElement.getElementsByTagName("audiotype");
                        Element tagElement	= (Element) tagList.item(0);
                        NodeList childList	= tagElement.getChildNodes();
                        audiotype	= childList.item(0).getNodeValue().trim();
                    }
                    catch (Throwable e) {
                        audiotype=" ";
                    }
                    try {
                        NodeList tagList	= eElement.getElementsByTagName("audiotypeindex");
                        Element tagElement	= (Element) tagList.item(0);
                        NodeList childList	= tagElement.getChildNodes();
                        audiotypeindex	= childList.item(0).getNodeValue().trim();
                    }
                    catch (Throwable e) {
                        audiotypeindex=" ";
                    }
                    try {
                        NodeList tagList	= eElement.getElementsByTagName("asiodriverindex");
                        Element tagElement	= (Element) tagList.item(0);
                        NodeList childList	= tagElement.getChildNodes();
                        asiodriverindex	= childList.item(0).getNodeValue().trim();
                    }
                    catch (Throwable e) {
                        asiodriverindex=" ";
                    }
                    try {
                        NodeList tagList	= eElement.getElementsByTagName("buffersizeindex");
                        Element tagElement	= (Element) tagList.item(0);
                        NodeList childList	= tagElement.getChildNodes();
                        buffersizeindex	= childList.item(0).getNodeValue().trim();
                    }
                    catch (Throwable e) {
                        buffersizeindex=" ";
                    }

                    // A stored text null is treated as 0, the same as an absent tag.
                    if (fxplugin1.equals("null")) {fxplugin1 = "0";}
                    if (fxplugin2.equals("null")) {fxplugin2 = "0";}
                    // These conversions sit outside any per-tag handler. A clip lacking, say, wa
                    // keeps one space, and the resulting NumberFormatException ends the whole load
                    // at the outer catch. R, G, B, channel, both x handles and yhandle must all be
                    // numeric.
                    if (typeS.equals("clip")) {
                        addClip(plugin, Integer.valueOf(clipid), isvisible, elementtype, filename, Integer.valueOf(R), Integer.valueOf(G), Integer.valueOf(B), Integer.valueOf(channel), Integer.valueOf(xhandleOn), Integer.valueOf(xhandleOf), Integer.valueOf(wa), Integer.valueOf(yhandle));
                    }
                    // A note needs numeric noteid, pitch, clipid, channel, both x handles, wa,
                    // velocity and sustain; modulation falls back to 0 and may be absent.
                    if (typeS.equals("note")) {
                        addNote(Integer.valueOf(noteid), Integer.valueOf(pitch), Integer.valueOf(clipid), isvisible, Integer.valueOf(channel), Integer.valueOf(xhandleOn), Integer.valueOf(xhandleOf), Integer.valueOf(wa), Integer.valueOf(velocity), Integer.valueOf(sustain), Integer.valueOf(modulation));
                    }
                    if (typeS.equals("node")) {
                        // nodeid and afactor have fallbacks, but elementtype, channel, xhandleon
                        // and yhandle must be numeric; xhandleOn becomes the node's single x
                        // position.
                        addNode(Integer.valueOf(nodeid), isvisible, Float.valueOf(afactor),  Integer.valueOf(elementtype), Integer.valueOf(channel), Integer.valueOf(xhandleOn), Integer.valueOf(yhandle));
                    }

                    try {
                        // Only the exact texts true or false change abletonlike; any other value,
                        // including the blank marker, leaves it as it was.
                        if (landf.equals("true")) {parent.abletonlike = true;}
                        if (landf.equals("false")) {parent.abletonlike = false;}
                    }
                    catch (Throwable ex) { }
                    // These settings run for every element, so the last element with a parsable
                    // value sets each one; blank values throw and are ignored one by one.
                    try {parent.clock = Integer.valueOf(clock);}catch (Throwable ex) { }
                    try {parent.clockresolution_clip = Integer.valueOf(res_clip);}catch (Throwable ex) { }
                    try {parent.clockresolution_midi = Integer.valueOf(res_midi);}catch (Throwable ex) { }
                    try {
                        // Negative values are skipped. This assignment replaces max_channels
                        // outright, so it can end below a channel that addClip recorded from an
                        // earlier element.
                        if (Integer.valueOf(maxchannel) >= 0) {
                            parent.max_channels =  Integer.valueOf(maxchannel);
                        }
                    }
                    catch (Throwable e) {}

                    try {parent.midi_scaleX = Float.valueOf(midiscalex);}catch (Throwable ex) { }
                    try {parent.clip_scaleX = Float.valueOf(clipscalex);}catch (Throwable ex) { }
                    try {parent.midi_scaleY = Float.valueOf(midiscaley);}catch (Throwable ex) { }
                    try {parent.clip_scaleY = Float.valueOf(clipscaley);}catch (Throwable ex) { }

                    // A bdrums of 1 needs a numeric channel within the bdrums array; otherwise the
                    // exception is outside any handler and ends the load.
                    if (bdrums.equals("1")) {parent.bdrums[Integer.valueOf(channel)]=1;}
                    try {
                        // isize is stored only when the tag was given; a non-numeric value or
                        // unusable channel is swallowed here and the array is left unchanged.
                        if (!isize.equals(" ")) {
                            parent.isize[Integer.valueOf(channel)] = Integer.valueOf(isize);
                        }
                    }
                    catch (Throwable e) {}
                }
            }
            try {
                // Both quantise amounts are a quarter of the final clock by integer division:
                // clock 96 gives 24, clock 30 gives 7.
                parent.quantisize_amount_clip = parent.clock/4;
                parent.quantisize_amount_midi = parent.clock/4;
            }
            catch (Throwable e) {}

            // After loading, channel 0 is selected and clipid_selected_old points at the highest
            // clip id read, while clipid_selected keeps what the last addClip left in it.
            parent.channel_selected = 0;
            parent.clipid_selected_old = parent.max_clipid;

        }
        catch (Throwable e) {
            System.out.println("loadfile b " +  e);
        }

        
   
        }
    
     /**
      * Refills the clipData already stored at clipid rather than creating one, and clears its
      * selected, recording and playing flags. It also moves the shared selection to this clip's
      * channel and raises max_clipid, max_channels and endOfTrack. After a load these counters
      * hold the largest values seen, whatever the file order.
      */
     public void addClip(String plugin, int clipid, String isvisible,String cliptype, String file, int R, int G, int B, int channel, int xhandleOn, int xhandleOf, int wa, int yhandle) {

        clipData c = (clipData) parent.clipdata.get(clipid);
        
        if (isvisible.equals("true")) {c.isVisible = true;} else {c.isVisible = false;}
        
        c.isSelected = false;
        c.isRecording = false;
        c.isPlaying = false;
        c.type = cliptype;
        // From readAction, file is never null: a missing file tag arrives as one space and becomes
        // a File and filename with that text.
        if  (file == null) { c.file = null;} else {c.file = new File(file);}
        if  (file == null) { c.filename = "";} else {c.filename = file;}
        
        c.R = R;
        c.G = G;
        c.B = B;
        c.channel = channel;
        c.clipid = clipid;
        
        c.xhandleOn = xhandleOn;
        c.xhandleOf = xhandleOf;
        c.yhandle = channel;
        
        // java.awt.Color throws IllegalArgumentException for any component outside 0 to 255, and
        // that exception ends the load in readAction.
        c.clipcolor = new Color(R,G,B);
        c.clipcolor_selected = Color.RED;
        
        c.wa = wa;
        
        if (channel >= parent.max_channels) {parent.max_channels = channel;}
        // max_clipid only grows: reading clips 7 then 3 leaves it at 7.
        if (clipid >= parent.max_clipid) {parent.max_clipid = clipid;}
        
        
        parent.cc = c;
        parent.channel_selected = channel;
        // Stores the highest clip id read so far, not this clip's id: with clips 7 then 3 both on
        // channel 2, readmchannels[2] ends as 7. channel must be a valid index into that array.
        parent.readmchannels[channel] = parent.max_clipid;
        if (channel > parent.max_channels) {parent.max_channels = channel;}
        parent.clipid_selected = parent.max_clipid;

        // endOfTrack is the largest clip end seen since readAction reset it to 0; a clip ending at
        // 960 read after one ending at 1920 leaves it at 1920.
        if (c.xhandleOf > parent.endOfTrack) {parent.endOfTrack = c.xhandleOf;}
        // Only audio clips go to loadClipsArray, which receives just the id, so it runs after all
        // of c's fields, including file, are set.
        if (cliptype.equals("audio")) {
          parent.utilityprocs.loadClipsArray(c.clipid);
        }
        // Cleared again after loadClipsArray, so the clip ends up unselected whatever that call
        // did to cc.
        parent.cc.isSelected = false;

        
    }
     
    /**
     * Refills the existing noteData at noteid. Any isvisible value but true hides it, and
     * max_noteid only grows, to one past the highest note id read, the next free slot.
     */
    public void addNote (int noteid, int pitch, int clipid, String isvisible, int channel, int xhandleOn, int xhandleOf, int wa, int velocity, int sustain, int modulation) {
        
        // The note slot must already exist in notedata; only its fields are overwritten here.
        noteData n = (noteData) parent.notedata.get(noteid);
       
        if (isvisible.equals("true")) {n.isVisible = true;} else {n.isVisible = false;}
        n.isSelected = false;
        n.isRecording = false;
        n.channel = channel;
        n.noteid = noteid;
        n.clipid = clipid;
        n.pitch = pitch;
        n.velocity = velocity;
        n.sustain = sustain;
        n.modulation = modulation;
        n.xhandleOn = xhandleOn;
        n.xhandleOf = xhandleOf;
        n.wa = wa;
        // Colours are not stored in the file: every loaded note is red, and gray when selected.
        n.color = Color.RED;
        n.color_selected = Color.GRAY;
        
        parent.utilityprocs.setMinMax(clipid, n.channel);
        if (noteid >= parent.max_noteid) {parent.max_noteid = noteid+1;}
        
    }
    
   
    
    /**
     * Refills the automationData already stored at nodeid. type comes from the element's
     * elementtype tag and xhandle from its xhandleon tag.
     */
    public void addNode (int nodeid, String isvisible, float afactor, int type, int channel, int xhandle, int yhandle) {
        
        automationData node = (automationData) parent.automationdata.get(nodeid);
        
        if (isvisible.equals("true")) {node.isVisible = true;} else {node.isVisible = false;}
        node.id = nodeid;
        node.factor = afactor;
        node.xhandle = xhandle;
        node.yhandle = yhandle;
        node.channel = channel;
        node.type = type;
        // Set without a comparison, unlike max_noteid, so it ends one past the id of the last node
        // in file order; nodes 4 then 2 leave it at 3.
        parent.max_nodeid = nodeid+1;
    }
    
    
}
