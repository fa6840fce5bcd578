/*
 * Recognises product links in chat text using match rules read once from a bundled XML resource.
 * It turns a matched link into the item ID or into a query URL for the commodity info service. The
 * find, contains and extract methods scan the rules in file order. A rule applies when its prefix
 * occurs in the lower-cased text and its regular expression matches anywhere in it. The ID is the
 * text after the rule's start marker, searched after the prefix, up to its end marker.
 */
package com.alibaba.mobileim.kit.chat.goodscard;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.Xml;
import android.widget.TextView;

import com.alibaba.mobileim.AccountManager;
import com.alibaba.mobileim.AppContext;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.mobileim.utility.ResourceUtil;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;

public class ItemMatcher {

	public static final String ITEM_URL_PREFIX = "http://detail.taobao.com/item.htm?id=";
	public static final String ORDER_DETAIL_APP_URL = "taobao://tm.m.taobao.com/order/order_detail.htm?payOrderId=";
	public static final String ORDER_DETAIL_URL = "http://tm.m.taobao.com/order/order_detail.htm?payOrderId=";
	private final static String TAG = ItemMatcher.class.getSimpleName();
	private ArrayList<ItemMatchRule> items = new ArrayList<ItemMatchRule>();
	private Context context;
	/**
	 * Set after the first attempt, including one that threw, so later calls return at once and the
	 * rule list stays as parsed.
	 */
	private volatile boolean loaded;
	/**
	 * Base of the query URL; findCommodityUrl uses it unless the system property
	 * dramedor.im.commodity.url is set.
	 */
	private String commodityInfoUrl = "http://web.wangwang.taobao.com/tbskip/commodityInfo.do?realm=mobile&unick=";

	
	/**
	 * One rule from the XML: prefix and regular decide whether text matches, start and end bracket
	 * the item ID, and idArgument names the query parameter. queryType is stored but not read in
	 * this class.
	 */
	public class ItemMatchRule {
		private String queryType;
		private String prefix;
		private String start;
		private String end;
		private String idArgument;
		private String regular;
		public String getQueryType() {
			return queryType;
		}
		public void setQueryType(String queryType) {
			this.queryType = queryType;
		}
		public String getPrefix() {
			return prefix;
		}
		public void setPrefix(String prefix) {
			this.prefix = prefix;
		}
		public String getStart() {
			return start;
		}
		public void setStart(String start) {
			this.start = start;
		}
		public String getEnd() {
			return end;
		}
		public void setEnd(String end) {
			this.end = end;
		}
		public String getIdArgument() {
			return idArgument;
		}
		public void setIdArgument(String idArgument) {
			this.idArgument = idArgument;
		}
		public String getRegular() {
			return regular;
		}
		public void setRegular(String regular) {
			this.regular = regular;
		}
	}
	public ItemMatcher(){
		context = AppContext.getContext();
	}
	
	
	public synchronized void loadConfig() {
		if(loaded)
			return;
		try {
			InputStream is = context.getResources().openRawResource(ResourceUtil.getIdentifier(context, "raw", "aliwx_itemmatch"));
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "utf-8");
			int event = parser.getEventType();
			ItemMatchRule rule = null;
	        // Each <items> element opens a new rule, its child tags fill the fields through
	        // nextText, and the closing </items> appends it. Child tags seen before the first
	        // <items> are ignored because rule is still null.
	        while (event != XmlPullParser.END_DOCUMENT) {
	        	switch (event) {
	        	case XmlPullParser.START_TAG:
	        		String tag = parser.getName();
	        		if(TextUtils.equals(tag, "items")){
	        			rule = new ItemMatchRule();
	        		}
	        		else if(TextUtils.equals(tag, "querytype")){
						if(rule!=null)
							rule .setQueryType(parser.nextText());
					}
	        		else if(TextUtils.equals(tag, "prefix")){
	        			if (rule!=null)
	        				rule.setPrefix(parser.nextText());
	        		}
	        		else if(TextUtils.equals(tag, "start")){
	        			if(rule!=null)
	        				rule.setStart(parser.nextText());
	        		}
	        		else if(TextUtils.equals(tag, "end")){
	        			if(rule!=null)
	        				rule.setEnd(parser.nextText());
	        		}
	        		else if(TextUtils.equals(tag, "idargument")){
	        			if(rule!=null)
	        				rule.setIdArgument(parser.nextText());
	        		}
					else if(TextUtils.equals(tag, "regular")){
						if(rule!=null)
							rule.setRegular(parser.nextText());
					}
	        		break;
	        	case XmlPullParser.END_TAG:
	        		String endTag = parser.getName();
	        		if(TextUtils.equals(endTag, "items")){
	        			if(rule!=null)
	        				items.add(rule);
	        		}
	        		break;
	              }
					event = parser.next();
	       		}
			} catch (Throwable e) {
				DiagnosticLog.warnThrowable(TAG, e);
				e.printStackTrace();
			}
		loaded = true;
	}
	
	public synchronized String findCommodityUrl(String itemUrl) {
		String lowCaseContent = itemUrl;
		// Returns null until loadConfig has run and produced at least one rule.
		if (TextUtils.isEmpty(lowCaseContent) || items.size()==0)
			return null;
		lowCaseContent = lowCaseContent.toLowerCase(Locale.getDefault());
		StringBuilder retval = new StringBuilder();
		int size = items.size();
		// The first rule whose prefix, pattern and start marker all match returns; a rule whose
		// start marker is absent falls through to the next rule.
		for (int i = 0; i < size; i++) {
			ItemMatchRule rule = items.get(i);
			int index = lowCaseContent.indexOf(rule.getPrefix());
			if (index != -1) {
				// The regular expression is tested against the whole lower-cased text, not only
				// from the prefix onward.
				if (Pattern.compile(rule.getRegular()).matcher(lowCaseContent).find()) {
					index = lowCaseContent.indexOf(rule.getStart(), index + rule.getPrefix().length());
					if (index != -1) {
						// Example: with a start of "id=" and an end of "&", "...?id=123&x=1" is
						// cut to "123"; if no end marker follows, everything after the start
						// marker is kept.
						lowCaseContent = lowCaseContent.substring(index + rule.getStart().length());
						index = lowCaseContent.indexOf(rule.getEnd());
						if (index != -1) {
							lowCaseContent = lowCaseContent.substring(0, index);
						}
						String nick = "";

						try {
							// The nick is URL-encoded as GBK; if that throws, an empty nick is
							// used and the URL is still built.
							nick = URLEncoder.encode(AccountManager.getInstance().getNick(), "GBK");
						} catch (Exception e) {
						}
						// Result shape: base URL, nick, "&", idArgument, "=", then the lower-cased
						// ID.
						retval.append(System.getProperty("dramedor.im.commodity.url", commodityInfoUrl)).append(nick);
						retval.append("&");
						retval.append(rule.getIdArgument()).append("=")
								.append(lowCaseContent);
						return retval.toString();
					}
				}		
			}
		}
		return null;
	}

	/**
	 * Loads the rules on demand when the list is empty, whereas findCommodityUrl and extractItemId
	 * just return null until loadConfig has run.
	 */
	public boolean containsItemLink(String content) {
        if (items.size() == 0){
            loadConfig();
        }
		if (TextUtils.isEmpty(content) || items.size()==0){
            return false;
        }
		String lowCaseContent = content;
		lowCaseContent = lowCaseContent.toLowerCase(Locale.getDefault());
        int size = items.size();
		for (int i = 0; i < size; i++) {
			ItemMatchRule rule = items.get(i);
			int index = lowCaseContent.indexOf(rule.getPrefix());
			if (index != -1) {
				if (Pattern.compile(rule.getRegular()).matcher(lowCaseContent).find()) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Same extraction as findCommodityUrl, but returns the lower-cased ID itself instead of a
	 * query URL.
	 */
	public String extractItemId(String content){
		String lowCaseContent = content;
		if (TextUtils.isEmpty(lowCaseContent) || items.size()==0)
			return null;
		lowCaseContent = lowCaseContent.toLowerCase(Locale.getDefault());
        int size = items.size();
		for (int i = 0; i < size; i++) {
			ItemMatchRule rule = items.get(i);
			int index = lowCaseContent.indexOf(rule.getPrefix());
			if (index != -1) {
				if (Pattern.compile(rule.getRegular()).matcher(lowCaseContent).find()) {
					index = lowCaseContent.indexOf(rule.getStart(), index + rule.getPrefix().length());
					if (index != -1) {
						lowCaseContent = lowCaseContent.substring(index + rule.getStart().length());
						index = lowCaseContent.indexOf(rule.getEnd());
						if (index != -1) {
							lowCaseContent = lowCaseContent.substring(0, index);
						}
                        return lowCaseContent;
					}
				}		
			}
		}
        return null;
	}
	
	public String extractItemLinks(TextView tv){
		CharSequence sequence = tv.getText();
		if(sequence instanceof Spannable){
			int end = sequence.length();
	        Spannable spanable = new SpannableStringBuilder(tv.getText());
	        URLSpan[] urls = spanable.getSpans(0, end, URLSpan.class);
	        if(urls.length==0)
	        	return null;
	        StringBuilder sb = new StringBuilder();
			for(URLSpan span:urls){
				String url = span.getURL(); 
				if(url.contains("http:")){
	        		if(containsItemLink(url)){
	        			sb.append(url);
	        			sb.append(" ");
	        		}
				}
	        }	
			return sb.toString().trim();
		}
		return null;
	}
}
