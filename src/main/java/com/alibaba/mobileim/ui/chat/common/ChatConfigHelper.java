/*
 * Forwards chat-box menu configuration (text items, hidden items, icon ids, click callbacks and
 * change listeners) to the shared ImageCache singleton, which holds all of that state. The setters
 * return early on null or empty lists and convert the rest to arrays before handing them over. The
 * getters copy the singleton's arrays into new ArrayLists, so callers can change the returned
 * lists without touching the stored arrays.
 */
package com.alibaba.mobileim.ui.chat.common;

import com.alibaba.mobileim.utility.ImageCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 	自定义聊天框菜单帮助类
 * 
 */
public class ChatConfigHelper {
	
	/**
	 * 增加配置发生改变监听
	 * @param listener 监听
	 */
	public static void addChangeListener(ChatConfigListener listener){
		ImageCache.getInstance().addChangeListener(listener);
	}
	
	
	/**
	 * 增加菜单的文字内容
	 * @param items 新增items
	 */
	public static void addStringItems(List<String> items){
		// Null or empty input returns early, so the singleton is never called with an empty array.
		if(items==null||items.isEmpty()) {
			return;
		}
		ImageCache.getInstance().addStringItems(items.toArray(new String[items.size()]));
	}

	/**
	 * 获取配置文字内容
	 * @return 文字项目
	 */
	public static List<String> getStringItems(){
		List<String> items =new ArrayList<String>();
		// Arrays.asList alone would give a fixed-size view that writes through to the cached
		// array; copying into a fresh ArrayList gives a resizable, detached list.
		items.addAll(Arrays.asList(ImageCache.getInstance().getStringItems()));
		return items;
	}
	/**
	 * 获取隐藏的控件
	 * @return 隐藏控件
	 */
	public static List<String> getHiddenItems(){
		List<String> items =new ArrayList<String>();
		items.addAll(Arrays.asList(ImageCache.getInstance().getHiddenItems()));
		return items;
	}

	/**
	 * 隐藏控件
	 * @param items 隐藏项目
	 */
	public static void addHiddenItems(List<String> items){
		if(items==null||items.isEmpty()) {
			return;
		}
		ImageCache.getInstance().addHiddenItems(items.toArray(new String[items.size()]));
	}

	/**
	 * 设置图标项目
	 * @param items  图标项目
	 */
	public static void setIntItems(List<Integer> items){
		if(items==null||items.isEmpty()) {
			return;
		}
		// Each Integer is unboxed into a primitive array, so a null element throws
		// NullPointerException here.
		int[] array=new int[items.size()];
		for(int i=0;i<items.size();i++){
			array[i]=items.get(i);
		}
		ImageCache.getInstance().setIntItems(array);
		
	}

	/**
	 * 获取图标项目
	 * @return 图标项目
	 */
	public static List<Integer> getIntItems() {
		// Reads the public intItems field directly and boxes each entry into a list presized to
		// its length.
		List<Integer> items=new ArrayList<Integer>(ImageCache.getInstance().intItems.length);
		for(int i=0;i<ImageCache.getInstance().intItems.length;i++){
			items.add(ImageCache.getInstance().intItems[i]);
		}
		return items;
	}

	/**
	 * 自定义点击行为
	 * @param callback 回调类
	 */
	public static void addCallback(com.alibaba.mobileim.fundamental.callback.ClickCallback callback) {
		ImageCache.getInstance().addCallback(callback);
	}

	/**
	 * Implemented by callers of addChangeListener, which passes them straight to the ImageCache
	 * singleton.
	 */
	public static interface ChatConfigListener{
		public void onConfigChanged();
	}
	
}
