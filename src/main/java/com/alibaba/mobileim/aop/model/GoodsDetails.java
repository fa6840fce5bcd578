/*
 * A mutable goods record whose total is derived rather than set: total changes only through
 * setQuantity.
 */
package com.alibaba.mobileim.aop.model;

public class GoodsDetails {
	private int size;
	private String label;
	private int quantity;
	private int total;
	/**
	 * Type stays at -1 until setType is called.
	 */
	private int type = -1;

	/**
	 * 获取总价
	 */
	public int getTotal() {
		return total;
	}
	/**
	 * 获取尺码
	 */
	public int getSize() {
		return size;
	}
	/**
	 * 设置尺码
	 */
	public void setSize(int size) {
		this.size = size;
	}
	/**
	 * 获取界面上的提示文字 
	 */
	public String getLabel() {
		return label;
	}
	/**
	 * 设置界面上的提示文字
	 */
	public void setLabel(String label) {
		this.label = label;
	}
	/**
	 * 获取商品数量
	 */
	public int getQuantity() {
		return quantity;
	}
	/**
	 * 设置商品数量，这个数量会影响总价
	 */
	public void setQuantity(int quantity) {
		this.quantity = quantity;
		// Total is recomputed as 5 plus the quantity, so quantity 3 gives total 8. Before any
		// setQuantity call, total is 0.
		this.total = 5 + quantity;
	}
	/**
	 * 获取商品类型
	 */
	public int getType() {
		return type;
	}
	/**
	 * 设置商品类型
	 */
	public void setType(int type) {
		this.type = type;
	}
}
