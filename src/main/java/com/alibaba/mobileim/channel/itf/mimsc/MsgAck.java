package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.PackBuffer;
import com.alibaba.mobileim.channel.itf.PackException;
import com.alibaba.mobileim.channel.itf.Packable;

/**
 * Encodes and decodes a three-field acknowledgement record: a type byte, a byte-array payload and
 * a flag byte, each preceded by its tag. Unlike the other packets here, it uses initPack and
 * initUnpack and returns error codes without printing stack traces.
 */
public class MsgAck extends PackBuffer implements Packable {

	/**
	 * Flag values stored in the flag byte. Packed fields: type byte, payload bytes, flag byte.
	 */
	public static final byte FLAG_NO = 0x0000;
	
	public static final byte FLAG_YES = 0x0001;
	
	private byte type;
	
	private byte[] payload;
	
	private byte flag;

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public byte[] getPayload() {
		return payload;
	}

	public void setPayload(byte[] payload) {
		this.payload = payload;
	}

	@Override
	public byte[] packData() {
		// count 1, two byte fields of 2, bytes field 5 plus the payload
		byte[] data = new byte[padded(10 + (payload == null ? 0 : payload.length))];
		initPack(data);
		writeByte((byte) 3);
		writeByte((byte) 2);
		writeByte(type);
		writeByte((byte) 64);
		writeBytes(payload);
		writeByte((byte) 2);
		writeByte(flag);
		return data;
	}

	@Override
	public int unpackData(byte[] buffer) {
		try {
			initUnpack(buffer);
			byte count = readByte();
			// Fewer than three fields gives code 3 and a tag mismatch gives 5. A PackException
			// returns its own code and anything else returns 7. Fields beyond the third are not
			// read.
			if (count < 3) return 3;
			if (readHeader().type != 2) return 5;
			type = readByte();
			if (readHeader().type != 64) return 5;
			payload = readBytes();
			if (readHeader().type != 2) return 5;
			flag = readByte();
		} catch (PackException e) {
			return e.getErrcode();
		} catch (Exception e) {
			return 7;
		}
		return 0;
	}

	public byte getFlag() {
		return flag;
	}

	public void setFlag(byte flag) {
		this.flag = flag;
	}

}
