/*
 * Keeps per-command tallies in two static maps guarded by the class lock. recordCommand adds one
 * per command, recordResponse adds the given count, and the getters return copies so callers can
 * read them without holding the lock.
 */
package com.alibaba.mobileim.channel.util;

import java.util.HashMap;
import java.util.Map;

public class CmdStatistics {
	public static Map<Integer,Integer> commandCounts =  new HashMap<Integer, Integer>();
	public static Map<Integer,Integer> responseCounts =  new HashMap<Integer, Integer>();
	
	public static synchronized void recordCommand(int cmdId){
		Object obj = commandCounts.get(Integer.valueOf(cmdId));
		if (obj == null) {
			commandCounts.put(Integer.valueOf(cmdId), 1);
		} else if (obj instanceof Integer) {
			Integer oldCount = (Integer) obj;
			commandCounts.put(Integer.valueOf(cmdId), oldCount.intValue()+1);
		}
		DiagnosticLog.debug("test", "cmdId:"+cmdId);
	}
	
	/**
	 * Clears both maps together, so both kinds of count restart from zero.
	 */
	public static synchronized void reset(){
		commandCounts.clear();
		responseCounts.clear();
	}

	public static synchronized Map<Integer, Integer> getCommandCounts() {
		return new HashMap<Integer, Integer>(commandCounts);
	}
	
	public static synchronized Map<Integer, Integer> getResponseCounts() {
		return new HashMap<Integer, Integer>(responseCounts);
	}
	
	/**
	 * Counts accumulate: recordResponse(5, 3) then recordResponse(5, 2) leaves 5 under command 5
	 * until reset.
	 */
	public static synchronized void recordResponse(int cmdId, int responseCount){
		Object obj = responseCounts.get(Integer.valueOf(cmdId));
		if (obj == null) {
			responseCounts.put(Integer.valueOf(cmdId), responseCount);
		} else if (obj instanceof Integer) {
			Integer oldCount = (Integer) obj;
			responseCounts.put(Integer.valueOf(cmdId), oldCount.intValue()+responseCount);
		}
		DiagnosticLog.debug("test", "cmdId response:"+cmdId);
	}
}
