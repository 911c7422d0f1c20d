package com.lanrovik.utility;

import com.lanrovik.data.automationData;
import com.lanrovik.gui.javaMain;

public class setAutomationModulation {
	/*this class applies modulation automation node values to each track */
	
	//get main class
	javaMain parent;
	public setAutomationModulation(javaMain p) {
		parent =p;
	}
	
	//set modulation value for automation
	public void setModulation(){
		//get sequencer position
		int posx = (int)parent.seqr.getTickPosition();
		//loop through all channels
		for(int i=0; i<=parent.max_channels; i++) {
			
			//set control variables
			int x1=-1;
			int x2=-1;
			float f1=0;
			float f2=0;
			float factor = 0;
			int channel = 0;
			//check loop for aumation node before the current position of player
			for(int id=0; id<parent.max_nodeid; id++) {
				automationData a = (automationData) parent.automationdata.get(id);
				if(a.isVisible && a.channel==i && a.type==1) {
					if(a.xhandle>posx) {
						break;
					}
					x1=a.xhandle;
					f1=a.factor;
					channel = a.channel;
				}
			}
			//check loop for aumation node after the current position of player
			for(int id=0; id<parent.max_nodeid; id++) {
				automationData a = (automationData) parent.automationdata.get(id);
				if(a.isVisible && a.channel==i && a.type==1) {
					if(a.xhandle>posx) {
						x2=a.xhandle;
						f2=a.factor;
						channel = a.channel;
						break;
					}
				}
			}
			
			//enter modulation value calculated from automation node values
			if(posx>=x1&&posx<x2) {
				// Linear blend, e.g. x1=100 f1=0.2, x2=300 f2=0.6, posx=200 gives 0.4, sent as
				// (int)(0.4*127)=50.
				factor = f1 + (posx-x1)*(f2-f1)/(x2-x1);
			}
			// -1 means no node was found on that side.
			if(x1==-1) {
				factor = f2;
			}
			if(x2==-1) {
				factor = f1;
			}
			
			//send modulation value to plugin
			if(x1>=0||x2>=0)
			parent.midiengine.hce.playplugin.sendControl(channel, 1, (int)(factor*127));
		}
			
	
	}
}
