package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.PackException;

/**
 * Reply to a tribe request: result code, the reply body as JSON text (read by the
 * channel.itf.json tribe packets) and an error message. Fields: int, string, string.
 */
public class ImRspTribe extends ReplyPacket {

	private int retcode;

	private String rspData;

	private String errorMessage;

	public ImRspTribe() {
		super(3);
	}

	@Override
	protected int fieldsSize() {
		// int field 5, two string fields of 5 plus their bytes
		return 15 + stringSize(rspData) + stringSize(errorMessage);
	}

	@Override
	protected void writeFields() {
		writeIntField(retcode);
		writeStringField(rspData);
		writeStringField(errorMessage);
	}

	@Override
	protected void readFields() throws PackException {
		retcode = readIntField();
		rspData = readStringField();
		errorMessage = readStringField();
	}

	public int getRetcode() {
		return retcode;
	}

	public void setRetcode(int retcode) {
		this.retcode = retcode;
	}

	public String getRspData() {
		return rspData;
	}

	public void setRspData(String rspData) {
		this.rspData = rspData;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
