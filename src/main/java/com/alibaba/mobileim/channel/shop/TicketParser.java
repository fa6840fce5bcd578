/*
 * Parses a coupon reply into a TicketList, which getTicketList returns after unpackData. Tickets
 * from the buyer_applied array are added first, then those from seller_offered, all into one list.
 * unpackData returns 0 on success and -1 for empty input or any JSON error.
 */
package com.alibaba.mobileim.channel.shop;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.itf.MessageParser;
import com.alibaba.mobileim.channel.util.DiagnosticLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TicketParser implements MessageParser {
	private static final String TAG = "v";
	private TicketList ticketList;
	
	public TicketList getTicketList() {
		return ticketList;
	}
	
	@Override
	public int unpackData(String apiData) {
		if (TextUtils.isEmpty(apiData)) {
			return -1;
		}
		if (ChannelConfig.debug) {
			DiagnosticLog.info(TAG, "ticket api result:"+apiData);			
		}
		// A fresh list is created on each call; after a -1 result it may hold the tickets read
		// before the failure.
		ticketList = new TicketList();
		JSONObject obj;
		try {
			obj = new JSONObject(apiData);
			// Unlike ContactInfoParser, no code field is checked; only the data object is
			// required.
			obj = obj.getJSONObject("data");
			if (obj.has("buyer_applied")) {
				JSONArray jsonArr = obj.getJSONArray("buyer_applied");
				if (jsonArr != null && jsonArr.length() > 0) {
					// Counts are the array lengths. For example, 2 applied and 3 offered items
					// give counts 2 and 3 and five tickets, with the applied ones first.
					ticketList.buyerAppliedCount = jsonArr.length();
					for(int i = 0; i < jsonArr.length(); i++){
						JSONObject item = jsonArr.getJSONObject(i);
						if (item == null) {
							continue;
						}
						Ticket ticket = new Ticket();
						// seller_nick, id, discount, condition, start and end are required in
						// every item; a missing one ends the whole parse with -1.
						ticket.sellerNick = item.getString("seller_nick");
						if (item.has("buyer_nick")) {
							ticket.buyerNick = item.getString("buyer_nick");
						}
						ticket.id = item.getLong("id");
						ticket.discount = item.getLong("discount");		
						ticket.condition = item.getLong("condition");
						ticket.startTime = item.getLong("start");
						ticket.endTime   = item.getLong("end");
						ticketList.addTicket(ticket);
					}
				}
			}
		
			if (obj.has("seller_offered")) {
				JSONArray jsonArr = obj.getJSONArray("seller_offered");
				if (jsonArr != null && jsonArr.length() > 0) {
					ticketList.sellerOfferedCount = jsonArr.length();
					for(int i = 0; i < jsonArr.length(); i++){
						JSONObject item = jsonArr.getJSONObject(i);
						if (item == null) {
							continue;
						}
						Ticket ticket = new Ticket();
						ticket.sellerNick = item.getString("seller_nick");
						ticket.id = item.getLong("id");
						ticket.discount = item.getLong("discount");
						ticket.startTime = item.getLong("start");
						ticket.condition = item.getLong("condition");
						ticket.endTime = item.getLong("end");
						// limit and activity_id are optional and read only for offered tickets;
						// without activity_id, Ticket.hasNoActivity returns true.
						if (item.has("limit")) {
							ticket.limit = item.getInt("limit");
						}
						if (item.has("activity_id")) {
							ticket.activityId = item.getLong("activity_id");
						}
						ticketList.addTicket(ticket);
					}
				}
			}
			return 0;
		} catch (JSONException e) {
			DiagnosticLog.warnThrowable(TAG, e);
			return -1;
		}
	}

	@Override
	public String packData() {
		return null;
	}

}
