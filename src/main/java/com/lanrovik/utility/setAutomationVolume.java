package com.lanrovik.utility;

import com.lanrovik.data.automationData;
import com.lanrovik.gui.javaMain;

public class setAutomationVolume {
	
	/*this class sets automation node values for track volume display*/
	
	//get main class
	javaMain parent;
	public setAutomationVolume(javaMain p) {
		parent =p;
	}
	
	//set automation node values to track volume display
	public void setVolume(){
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
				if(a.isVisible && a.channel==i && a.type==0) {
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
				if(a.isVisible && a.channel==i && a.type==0) {
					if(a.xhandle>posx) {
						x2=a.xhandle;
						f2=a.factor;
						channel = a.channel;
						break;
					}
				}
			}
			
			//enter volume value calculated from automation node values
			if(posx>=x1&&posx<x2) {
				// E.g. x1=0 f1=1.0, x2=480 f2=0.5, posx=240 gives 0.75, stored as
				// (int)(0.75*127)=95.
				factor = f1 + (posx-x1)*(f2-f1)/(x2-x1);
			}
			// x2 is only set when greater than posx, which is at least 0, so a found x2 is always
			// above 0.
			if(x1==-1&&x2>0) {
				factor = f2;
			}
			if(x1>=0&&x2==-1) {
				factor = f1;
			}
			if(x1==-1&&x2==-1) {
				factor = .8f;
			}
			//set track volume
			if(channel ==i&&(x1>=0||x2>=0)) {
				parent.svolume[channel]=(int)(factor*127);
			}	
			//set new volume values
			if(channel ==i&&(x1>=0||x2>=0)) {
				// The engine is refreshed once for each channel that has volume nodes.
				parent.midiengine.setAllVolumes();
			}	
		}
			
		//set control variables
		int x1=-1;
		int x2=-1;
		float f1=0;
		float f2=0;
		float factor = 0;
		int channel= 0 ;
		//check loop for aumation node before the current position of player
		for(int id=0; id<parent.max_nodeid; id++) {
			automationData a = (automationData) parent.automationdata.get(id);
			if(a.isVisible && a.channel==parent.max_tracks-1 && a.type==0) {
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
			if(a.isVisible && a.channel==parent.max_tracks-1 && a.type==0) {
				if(a.xhandle>posx) {
					x2=a.xhandle;
					f2=a.factor;
					channel = a.channel;
					break;
				}
			}
		}

		//enter volume value calculated from automation node values
		if(posx>=x1&&posx<x2) {
			factor = f1 + (posx-x1)*(f2-f1)/(x2-x1);
		}
		if(x1==-1&&x2>0) {
			factor = f2;
		}
		if(x1>=0&&x2==-1) {
			factor = f1;
		}
		if(x1==-1&&x2==-1) {
			factor = .8f;
		}
		//set volume of the last track
		if(x1>=0||x2>=0) {
			// E.g. a factor of 0.5 stores (int)(63.5)=63.
			parent.svolume[parent.max_tracks-1]=(int)(factor*127);
		}	
		//set new volume values
		if(x1>=0||x2>=0) {
			parent.midiengine.setAllVolumes();
		}	
	}	
}
