/*
 * Turns a semicolon-separated online-status reply into a map from uid to a StateHolder, looking up
 * each uid by the index carried in its entry. The uid list must come through the package-private
 * constructor, since unpackData indexes into it. parseEntry extracts the index and the status
 * value, and entries it cannot parse are skipped.
 */
package com.alibaba.mobileim.channel.shop;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.mobileim.channel.itf.MessageParser;
import com.alibaba.mobileim.channel.util.DiagnosticLog;

public class OnlineStatusPacker implements MessageParser {
	
	private Map<String, Stateful>  statusMap = new HashMap<String, Stateful>();
	private List<String> uids;
	private static final String TAG = "h";

	public OnlineStatusPacker(){
		
	}
	
	OnlineStatusPacker(List<String> list) {
		this.uids = list;
	}


	public Map<String, Stateful> getStatusMap(){
		return statusMap;
	}
	
	@Override
	public int unpackData(String msg){
		
		if(msg==null) {
			return -1;
		}
		
		// Empty pieces, such as the one before a leading semicolon, fail parseEntry and are
		// skipped.
		String[] s = msg.split(";");

		int listSize = uids.size();
		for(int i=0;i<s.length;i++) {
			int[] ret = parseEntry(s[i]);
			if(ret!=null && ret.length==2) {
				// An index past the end of the uid list fails the whole call with -1, though
				// entries already stored stay in statusMap.
				if(ret[0]>=listSize) {
					return -1;
				}
				
				StateHolder status = new StateHolder();
				String uid = uids.get(ret[0]);
				
				// The status value is inverted: 1 becomes state 0 and any other number becomes
				// state 1.
				if(ret[1]==1) {
					status.setState(0);
				}else{
					status.setState(1);
				}
				
				statusMap.put(uid, status);
			}
		}

		return 0;
	}
	
	
	//解析单条记录，返回{序号, 状态}
	private int[] parseEntry(String entry) {
		int result[] = null;
		if(entry==null) {
			return result;
		}
		
		entry = entry.trim();
		result = new int[2];
		
		// The index is the text from position 7 up to the first ']', and the status is everything
		// after the first '='. For an entry whose characters from position 7 to ']' read 3 and
		// whose text after '=' reads 1, the result is {3, 1}. An entry shorter than 8 characters,
		// or one missing either mark, gives null.
		int bracketIndex = entry.indexOf(']');
		int equalIndex = entry.indexOf('=');
		if(bracketIndex==-1 || equalIndex==-1 || bracketIndex<7 || entry.length()<=7) {
			return null;
		}
		String seqNum = entry.substring(7, bracketIndex);
		try {
			result[0]=Integer.parseInt(seqNum);
		} catch (NumberFormatException e) {
			DiagnosticLog.warnThrowable(TAG, e);
			return null;
		}
		
		String status = entry.substring(equalIndex+1);
		try {
			result[1]=Integer.parseInt(status);
		} catch (NumberFormatException e) {
			DiagnosticLog.warnThrowable(TAG, e);
			return null;
		}
		
		return result;
	}

	@Override
	public String packData() {
		return null;
	}
}
