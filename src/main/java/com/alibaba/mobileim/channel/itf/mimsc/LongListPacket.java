/*
 * Encodes and decodes a single-field record holding a vector of 64-bit values, with the packet
 * acting as its own PackBuffer. The vector is written as a tag byte, an element tag, a 4-byte
 * count, and then the values in list order.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.PackBuffer;
import com.alibaba.mobileim.channel.itf.PackException;
import com.alibaba.mobileim.channel.itf.Packable;

import java.util.ArrayList;
import java.util.List;

public class LongListPacket extends PackBuffer implements Packable {

	public static final int TYPE_CODE = 0x0200000D;

	private List<Long> values;

	public List<Long> getValues() {
		return values;
	}

	public void setValues(List<Long> values) {
		this.values = values;
	}

	public int packedSize() {
		// 7 covers the count byte, the two tag bytes and the 4-byte element count. With three
		// values, 7 + 24 = 31, which rounds up to 32.
		int size = 7;
		if (values != null) {
			size += values.size() * 8;
		}
		int mo = size % 8;
		if (mo != 0) {
			size += 8 - mo;
		}
		return size;
	}

	private void writeBody() {
		setPosition(0);
		writeByte((byte) 1);
		writeByte((byte) 80);
		writeByte((byte) 7);
		// A null list is packed exactly like an empty one.
		if (values == null) {
			// Count is zero
			writeInt(0);
		} else {
			// Count
			writeInt(values.size());
			for (int i = 0; i < values.size(); i++) {
				writeLong(values.get(i).longValue());
			}
		}
	}

	@Override
	public byte[] packData() {
		byte[] header = new byte[packedSize()];
		this.setWriteBuffer(header);
		writeBody();
		return header;
	}

	private int parseBody(byte[] data) {
		try {
			setReadBuffer(data);
			byte count = readByte();
			if (count < 1)
				return 3;
			if (readHeader().type != 80)
				return 5;
			int len = readInt();
			// Counts above 10485760 are rejected with code 3 before any list is allocated. A
			// negative count makes the ArrayList constructor throw, which ends as code 7.
			if (len > 10485760)
				throw new PackException(3,
						"PACK_LENGTH_ERROR");
			values = new ArrayList<Long>(len);
			for (int i = 0; i < len; i++) {
				values.add(Long.valueOf(readLong()));
			}
		} catch (PackException e) {
			e.printStackTrace();
			return e.getErrcode();
		} catch (Exception e) {
			e.printStackTrace();
			return 7;
		}
		return 0;
	}

	@Override
	public int unpackData(byte[] data) {
		return parseBody(data);
	}

}
