// Stand-in for the VST host library: the base class for objects that listen to a plugin. The
// stand-in plugins never call back, so there is nothing to override.
package com.velvino.audioplugin.vst.vst2;

public abstract class AbstractJVstHostListener {

    public AbstractJVstHostListener() {
    }
}
