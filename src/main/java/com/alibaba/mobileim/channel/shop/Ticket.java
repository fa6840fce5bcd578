/*
 * Carries one coupon's fields as public members and formats them as Chinese display text.
 * Timestamps are read as epoch milliseconds and shown as yyyy.MM.dd. Amounts in fen are shown in
 * yuan with two decimals through one DecimalFormat per ticket.
 */
package com.alibaba.mobileim.channel.shop;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Ticket {
	public String sellerNick;
	public String buyerNick;
	public int quantity;
	public Long startTime;
	public Long endTime;
    public Long id; //优惠券id
    public Long discount;//优惠金额（分）
    public Long condition; //满多少金额使用（分）
    public Long activityId;
    public Integer limit;
    private DecimalFormat priceFormat = new DecimalFormat("###.00");
	public String  formatStartDate() {
		String startDate = "";
		// A null start time gives an empty string instead of a date.
		if (null == startTime) {
			return startDate;
		}
		// Formatted in the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
		Date d = new Date(startTime.longValue());
		startDate = sdf.format(d);
		return startDate;
	}
    
    public String formatEndDate() {
		String endDate = "";
		if (null == endTime) {
			return endDate;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
		Date d = new Date(endTime.longValue());
		endDate = sdf.format(d);
		return endDate;
	}
    
    public String formatCondition() {
    	StringBuilder text = new StringBuilder();
    	// A null, zero or negative threshold is shown as usable without condition.
    	if (null == condition || condition <= 0) {
    		text.append("无条件使用");
    	} else {
    		// Converts fen to yuan keeping the fen: 1999 prints as "19.99".
    		double money = condition / 100.0;
    		text.append("满");
    		text.append(priceFormat.format(money));
    		text.append("元使用");
    	}
    	return text.toString();
    }
    
    public String formatValidity() {
    	StringBuilder text = new StringBuilder();
    	// Both ends are required; if either is null the result is empty rather than a half range.
    	if (null == startTime || null == endTime) {
    		return text.toString();
    	}
    	text.append("有效期");
    	text.append(formatStartDate());
    	text.append("-");
    	text.append(formatEndDate());
    	return text.toString();
    }
    
    public String formatDiscount() {
    	// discount must be non-null, or unboxing throws; 550 prints as "5.50".
    	double money = discount / 100.0;
    	return (""+priceFormat.format(money));
    }
    
    /**
     * True only when activityId is null; any value, including 0, counts as having an activity.
     */
    public boolean hasNoActivity() {
    	return (null == activityId);
    }
}
