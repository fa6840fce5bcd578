package com.alibaba.wxlib.log.flow.processor;

/**
 * Title and detail text of the tip a diagnostic step shows for its result.
 */
public class TipInfo {

	public String infoTitle;

	public String infoDetail;
}
