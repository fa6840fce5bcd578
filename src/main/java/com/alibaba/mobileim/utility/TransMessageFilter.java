/*
 * Detects and removes pass-through messages, those with sub-type 66 or 17 whose JSON content has a
 * header field cstmMsgTrans equal to 1. Filtering returns a new list and leaves the input
 * unchanged.
 */
package com.alibaba.mobileim.utility;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.message.MessageItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TransMessageFilter {
	
	//过滤透传消息
	public static List<MessageItem> excludeTransMessages(List<MessageItem> msglist){
    	// Matches are collected first and removed from a copy, so the input is never changed while
    	// it is being iterated.
    	List<MessageItem> templist = new ArrayList<MessageItem>();
    	for(MessageItem m : msglist){
    		if(isTransMessage(m)){
    			templist.add(m);
    		}
    	}
    	List<MessageItem> newmsglist = new ArrayList<MessageItem>();
    	newmsglist.addAll(msglist);
    	if(templist.size()>0){
    		for(MessageItem m : templist){
    			// List.remove drops one equal element per call; a message listed twice is
    			// collected twice and so removed twice.
    			newmsglist.remove(m);
    		}
    	}
    	return newmsglist;
    }
    
    //判断单条透传消息
    public static boolean isTransMessage(MessageItem m){
    	// Any other sub-type, empty content, malformed JSON or a missing header or field counts as
    	// an ordinary message.
    	if(m.getSubType()== 66||m.getSubType()== 17){
    		String content = m.getContent();
        	if(!TextUtils.isEmpty(content)){
        		try {
        			JSONObject obj = new JSONObject(content);
        			if(obj.has("header")){
        				JSONObject header = obj.getJSONObject("header");
        				if(header.has("cstmMsgTrans")){
            				String transValue = header.getString("cstmMsgTrans");
            				// A non-numeric value throws NumberFormatException, which the catch
            				// below treats as not pass-through.
            				int trans = Integer.parseInt(transValue);
            				if(trans == 1){
            					return true;
            				}
            			}
        			}
        		} catch (JSONException e) {
    			} catch (NumberFormatException e) {
    			}
        	}
    	}
        return false;
    }
}
