/*
 * Holds one subscription entry and its child entries, and renders the children's nicks as one
 * display line split into a subscribed group and a not-yet-subscribed group. addChildren ignores
 * new children while the item is locked, and a locked item always yields an empty line. A nested
 * comparator orders items by their order field, lowest first.
 */
package com.alibaba.mobileim.channel.json;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class SubscriptionItem {
	public String nick;//订阅号nick
	public Integer sourceId;
	public Integer sourceType;//订阅类型
	public boolean subscribed; //try回来的已经订阅的item，通过这个域判断
	public String remark;//备注
	public boolean enabled = true;
	public boolean locked;//default is false.是否能自由订阅
	public String signature;
	public boolean online;
	
	int pageStart;//try回来的子订阅的起始序号
	int pageEnd;//try回来的子订阅的末端序号
	int pageSize;//try回来的子订阅size
	int order;//定义的订阅的序号
	
	/**
	 * getChildren returns this same list instance, so changes made through it show up in
	 * buildSubscriptionText.
	 */
	private List<SubscriptionItem> children = new ArrayList<SubscriptionItem>();//子订阅项
	
	/**
	 * Null input is ignored; items are appended in the given order, duplicates included.
	 */
	public void addChildren(List<SubscriptionItem> items) {//锁定的订阅号不添加子订阅
		if (!locked) {
			if (items != null) {
				children.addAll(items);
			}
		}
	}

	public List<SubscriptionItem> getChildren() {
		return children;
	}

	/**
	 * Children keep their list order within each group. For children A (subscribed), B and C (not
	 * subscribed), the result is 已订阅A  可订阅B、C. With no subscribed child, the second group starts
	 * without the two-space gap, and with no children at all the result is empty.
	 */
	public String buildSubscriptionText() {
		StringBuilder subscribe = new StringBuilder();
		if (locked) {
			return subscribe.toString();//锁定的就没有备注
		} else if (this.children.isEmpty()) {
			return subscribe.toString();
		} else {
			List<SubscriptionItem> subscribedItems = new ArrayList<SubscriptionItem>();
			List<SubscriptionItem> recommendItems = new ArrayList<SubscriptionItem>();
			for (SubscriptionItem item : this.children) {
				if (item.subscribed) {
					subscribedItems.add(item);
				} else {
					recommendItems.add(item);
				}
			}

			if (!subscribedItems.isEmpty()) {
				subscribe.append("已订阅");
				for (int i=0;i<subscribedItems.size();i++) {
					SubscriptionItem sub = subscribedItems.get(i);
					subscribe.append(sub.nick);
					if (i != subscribedItems.size() - 1) {
						subscribe.append("、");//中文逗号
					}
				}
			}

			if (!recommendItems.isEmpty()) {
				if (subscribe.length() > 0) {
					subscribe.append("  ");
				}
				subscribe.append("可订阅");
				for (int i = 0; i < recommendItems.size(); i++) {
					SubscriptionItem sub = recommendItems.get(i);
					subscribe.append(sub.nick);
					if (i != recommendItems.size() - 1) {
						subscribe.append("、");//中文逗号
					}
				}
			}
			return subscribe.toString();
		}
	}
	
	//对脚标进行排序
	static class OrderComparator implements Comparator{

		@Override
		public int compare(Object object1, Object object2) {
			return compareOrder((SubscriptionItem)object1,(SubscriptionItem) object2);
		}

		/**
		 * Returns 1, -1 or 0 by comparing order numerically, so a sort with it puts lower order
		 * first. The raw compare casts both arguments, so any element that is not a
		 * SubscriptionItem throws ClassCastException.
		 */
		public int compareOrder(SubscriptionItem subscriptionItem1,
				SubscriptionItem subscriptionItem2) {
			if (subscriptionItem1.order > subscriptionItem2.order) {
				return 1;
			} else if (subscriptionItem1.order < subscriptionItem2.order) {
				return -1;
			} else {
				return 0;
			}
		}
		
	}
	

}
