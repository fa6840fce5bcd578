/*
 * Holds the numeric code and message parsed from a shop API reply.
 */
package com.alibaba.mobileim.channel.shop;

public class ApiResult {
	public int code;
	public String message;
}
