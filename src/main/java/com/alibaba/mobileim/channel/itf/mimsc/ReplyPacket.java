package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.PackBuffer;
import com.alibaba.mobileim.channel.itf.PackException;
import com.alibaba.mobileim.channel.itf.Packable;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the reply packets here: a count byte, then the subclass's fixed fields; unpacking skips
 * fields after the known ones and returns the PackException code, or 7 for any other failure.
 */
public abstract class ReplyPacket extends PackBuffer implements Packable {

	/** Reads one list element's value. */
	protected interface ElementReader<T> {
		T read() throws PackException;
	}

	/** Writes one list element's value. */
	protected interface ElementWriter<T> {
		void write(T element);
	}

	private final int fieldCount;

	protected ReplyPacket(int fieldCount) {
		this.fieldCount = fieldCount;
	}

	/** Bytes of the fields, headers included, without the count byte. */
	protected abstract int fieldsSize();

	protected abstract void writeFields();

	protected abstract void readFields() throws PackException;

	@Override
	public byte[] packData() {
		byte[] data = new byte[padded(1 + fieldsSize())];
		initPack(data);
		writeHead(0);
		writeByte((byte) fieldCount);
		writeFields();
		return data;
	}

	@Override
	public int unpackData(byte[] data) {
		try {
			initUnpack(data);
			int count = readRecordCount(fieldCount);
			readFields();
			for (int i = fieldCount; i < count; i++) {
				skipField();
			}
		} catch (PackException e) {
			return e.getErrcode();
		} catch (Exception e) {
			return 7;
		}
		return 0;
	}

	/** Reads a record's field count; fewer than known is a length error. */
	protected int readRecordCount(int known) throws PackException {
		byte count = readByte();
		if (count < known) {
			throw new PackException(3, "PACK_LENGTH_ERROR");
		}
		return count;
	}

	/** Reads a field header and refuses any tag but the given one. */
	protected void expectField(int tag) throws PackException {
		if (readFieldType().baseType != tag) {
			throw new PackException(5, "PACK_TYPEMATCH_ERROR");
		}
	}

	protected void writeIntField(int value) {
		writeByte((byte) 6);
		writeInt(value);
	}

	protected int readIntField() throws PackException {
		expectField(6);
		return readInt();
	}

	protected void writeStringField(String value) {
		writeByte((byte) 64);
		writeString(value);
	}

	protected String readStringField() throws PackException {
		expectField(64);
		return readString();
	}

	/** Writes a list field: tag 80, the element tag, the size (0 for null), then each element. */
	protected <T> void writeListField(int elementTag, List<T> list, ElementWriter<T> writer) {
		writeByte((byte) 80);
		writeByte((byte) elementTag);
		if (list == null) {
			writeInt(0);
			return;
		}
		writeInt(list.size());
		for (T element : list) {
			writer.write(element);
		}
	}

	/** Reads a list field of at most 10485760 elements. */
	protected <T> ArrayList<T> readListField(ElementReader<T> reader) throws PackException {
		expectField(80);
		int len = readInt();
		if (len > 10485760) {
			throw new PackException(3, "PACK_LENGTH_ERROR");
		}
		ArrayList<T> list = new ArrayList<T>(len);
		for (int i = 0; i < len; i++) {
			list.add(reader.read());
		}
		return list;
	}

	/** Packed size of a list of strings' values: length and bytes per string. */
	protected static int stringListSize(List<String> list) {
		int size = 0;
		if (list != null) {
			for (String value : list) {
				size += 4 + stringSize(value);
			}
		}
		return size;
	}
}
