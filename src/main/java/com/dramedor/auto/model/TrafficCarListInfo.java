/*
 * Serializable record of one vehicle: owner and id, plate, frame and engine numbers, the car org
 * with its province and city, the details of the latest query, and a list of TrafficAttachInfo
 * entries. Every field is a String except the list, and each accessor reads or writes just its own
 * field with no checks or conversion.
 */
package com.dramedor.auto.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 车辆违章信息
 */
public class TrafficCarListInfo implements Serializable {

	/**
	 * No serialVersionUID is declared, so the runtime derives one from the class structure;
	 * adding, removing or retyping fields changes it and makes earlier serialized instances
	 * unreadable.
	 */
	private String userId;
	private String id;
	/**
	 * The plate is held both split into prefix and suffix and whole in plateNumber; no setter
	 * updates the others, so whoever fills this object must keep the three consistent.
	 */
	private String prefixPlateNumber;
	private String suffixPlateNumber;
	private String frameNo;
	private String engineNo;
	private String plateType;
	private String plateNumber;

	private String lastCarOrg;
	private String carorgProvince;
	private String carorgCity;

	/**
	 * The query fields are a separate group from lastCarOrg and the carorg fields above; setting
	 * one group leaves the other untouched.
	 */
	private String queryId;
	private String queryCarorg;
	private String queryTime;
	private String queryCarorgProvince;
	private String queryCarorgCity;

	/**
	 * Serializing this object writes the list too, so TrafficAttachInfo must itself be
	 * Serializable or writeObject throws NotSerializableException; a null list serializes as null.
	 */
	private ArrayList<TrafficAttachInfo> trafficViolationList;

	public ArrayList<TrafficAttachInfo> getTrafficViolationList() {
		return trafficViolationList;
	}

	public void setTrafficViolationList(
			ArrayList<TrafficAttachInfo> trafficViolationList) {
		this.trafficViolationList = trafficViolationList;
	}

	public String getQueryId() {
		return queryId;
	}

	public void setQueryId(String queryId) {
		this.queryId = queryId;
	}

	public String getQueryCarorg() {
		return queryCarorg;
	}

	public void setQueryCarorg(String queryCarorg) {
		this.queryCarorg = queryCarorg;
	}

	public String getQueryTime() {
		return queryTime;
	}

	public void setQueryTime(String queryTime) {
		this.queryTime = queryTime;
	}

	public String getQueryCarorgProvince() {
		return queryCarorgProvince;
	}

	public void setQueryCarorgProvince(String queryCarorgProvince) {
		this.queryCarorgProvince = queryCarorgProvince;
	}

	public String getQueryCarorgCity() {
		return queryCarorgCity;
	}

	public void setQueryCarorgCity(String queryCarorgCity) {
		this.queryCarorgCity = queryCarorgCity;
	}

	public String getCarorgProvince() {
		return carorgProvince;
	}

	public void setCarorgProvince(String carorgProvince) {
		this.carorgProvince = carorgProvince;
	}

	public String getCarorgCity() {
		return carorgCity;
	}

	public void setCarorgCity(String carorgCity) {
		this.carorgCity = carorgCity;
	}

	public String getLastCarOrg() {
		return lastCarOrg;
	}

	public void setLastCarOrg(String lastCarOrg) {
		this.lastCarOrg = lastCarOrg;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPrefixPlateNumber() {
		return prefixPlateNumber;
	}

	public void setPrefixPlateNumber(String prefixPlateNumber) {
		this.prefixPlateNumber = prefixPlateNumber;
	}

	public String getSuffixPlateNumber() {
		return suffixPlateNumber;
	}

	public void setSuffixPlateNumber(String suffixPlateNumber) {
		this.suffixPlateNumber = suffixPlateNumber;
	}

	public String getFrameNo() {
		return frameNo;
	}

	public void setFrameNo(String frameNo) {
		this.frameNo = frameNo;
	}

	public String getEngineNo() {
		return engineNo;
	}

	public void setEngineNo(String engineNo) {
		this.engineNo = engineNo;
	}

	public String getPlateType() {
		return plateType;
	}

	public void setPlateType(String plateType) {
		this.plateType = plateType;
	}

	public String getPlateNumber() {
		return plateNumber;
	}

	public void setPlateNumber(String plateNumber) {
		this.plateNumber = plateNumber;
	}

}
