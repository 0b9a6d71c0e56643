/*
 * Keeps a map from message ID to serial number for commands still awaiting a reply. Callers look
 * up entries by message ID or by serial number; nothing here adds or removes entries, which
 * callers do through the public map.
 */
package com.jaltato.unistepnet.JT808.protocol;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class ResendRegistry{
	/**
	 * Key is the message ID, value the serial number of that command.
	 */
	public Map<Integer, Integer> pending = new HashMap<Integer, Integer>();//需重发的命令的的消息流水号
	
	
    public ResendRegistry() {
        init();
    }

    private void init() {

    }

    public boolean isNeedReSend(int msgId) {
    	if (!pending.isEmpty()) {
    		Log.i("tt", "isNeedReSend,msgId=" + msgId);
    		if(pending.containsKey(msgId)){
    			Log.i("tt", "isNeedReSend---true");
    			return true;
    		}
    	}
    	return false;
    }
    public boolean isAwaitResponder(int serialNum) {
    	if (!pending.isEmpty()) {
    		if(pending.containsValue(serialNum)){
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * Scans every entry and returns the first message ID whose serial matches; HashMap order is
     * unspecified if two share a serial, and 0 is returned when none match.
     */
    public int getMsgIdBySerialNum(int serialNum) {
    	if (!pending.isEmpty()) {
    		for (Map.Entry entry : pending.entrySet()) {
			    System.out.println(entry.getKey() + "\t" + entry.getValue());
			    if (serialNum == (Integer) entry.getValue()) {
			    	return (Integer) entry.getKey();
			    }
    		}
    	}
    	return 0;
    }
}
