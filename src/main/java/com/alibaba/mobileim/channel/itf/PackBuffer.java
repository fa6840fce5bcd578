package com.alibaba.mobileim.channel.itf;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Binary codec of the channel.itf.mimsc packets: a packet extends it, nested records are handed
 * the packet's buffer. One byte array and one cursor serve both packing and unpacking.
 *
 * <p>Packet layout (numbers are big-endian):
 * <pre>
 * head      n bytes reserved by writeHead(n) for the sender's own use (every packet passes 0);
 *           unpacking starts at index 0, so a receiver gets the body without head
 * count     1 byte: number of fields that follow
 * fields    in the packet's fixed order, each a type header then a value
 * padding   zero bytes up to the size the packet allocated (a multiple of 8)
 * </pre>
 * Field type headers and values:
 * <pre>
 *  2              1 byte
 *  6              int, 4 bytes
 *  7, 8           long, 8 bytes
 *  9              nested record: its own count byte, then its fields
 * 10 kTag vTag    map: entry count (1 byte, unsigned), then key and value of each entry
 * 64              string or bytes: length (int) then the bytes, strings in UTF-8, null as length 0;
 *                 a fixed string is instead exactly its width in bytes, cut or padded with a fill
 *                 byte, and only a reader that expects it can read it (skipField cannot)
 * 80 eTag         list: element count (int), then each element's value without header
 * </pre>
 * A reader checks the tag of each field it knows and skips fields added after them. Reading past
 * the end throws PackException 3 (PACK_LENGTH_ERROR); an unknown tag while skipping throws 5
 * (PACK_TYPEMATCH_ERROR).
 */
public class PackBuffer {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private static final int TAG_BYTE = 2;
	private static final int TAG_INT = 6;
	private static final int TAG_LONG = 7;
	private static final int TAG_LONG2 = 8;
	private static final int TAG_RECORD = 9;
	private static final int TAG_MAP = 10;
	private static final int TAG_STRING = 64;
	private static final int TAG_LIST = 80;

	private static final int[] NO_SUBTYPES = new int[0];

	private byte[] buffer;

	private int position;

	/**
	 * Type header of one field: the tag, and the element tag of a list or the key and value tags
	 * of a map.
	 */
	public static final class FieldType {

		public final int baseType;

		/** The same tag as baseType, under the name some packets read. */
		public final int type;

		public final int[] subTypes;

		FieldType(int tag, int[] subTypes) {
			this.baseType = tag;
			this.type = tag;
			this.subTypes = subTypes;
		}
	}

	/** Starts packing into data, a zeroed array of the packet's full size. */
	protected void initPack(byte[] data) {
		buffer = data;
		position = 0;
	}

	/** Starts unpacking data from its first byte. */
	protected void initUnpack(byte[] data) {
		buffer = data;
		position = 0;
	}

	protected void setWriteBuffer(byte[] data) {
		initPack(data);
	}

	protected void setOutputBuffer(byte[] data) {
		initPack(data);
	}

	protected void setReadBuffer(byte[] data) {
		initUnpack(data);
	}

	protected void setInputBuffer(byte[] data) {
		initUnpack(data);
	}

	protected void setPosition(int position) {
		this.position = position;
	}

	/** Reserves headLength head bytes at the start of the buffer; the body is written after them. */
	protected void writeHead(int headLength) {
		position = headLength;
	}

	public void writeByte(byte value) {
		buffer[position++] = value;
	}

	public void writeInt(int value) {
		for (int shift = 24; shift >= 0; shift -= 8) {
			buffer[position++] = (byte) (value >>> shift);
		}
	}

	public void writeLong(long value) {
		for (int shift = 56; shift >= 0; shift -= 8) {
			buffer[position++] = (byte) (value >>> shift);
		}
	}

	public void writeString(String value) {
		writeBytes(value == null ? null : value.getBytes(UTF8));
	}

	public void writeBytes(byte[] value) {
		int length = value == null ? 0 : value.length;
		writeInt(length);
		if (length > 0) {
			System.arraycopy(value, 0, buffer, position, length);
			position += length;
		}
	}

	/** Writes exactly width bytes: the string's UTF-8 bytes cut to width, then fill bytes. */
	public void writeFixedString(String value, int width, int fill) {
		byte[] bytes = value == null ? new byte[0] : value.getBytes(UTF8);
		int length = Math.min(bytes.length, width);
		System.arraycopy(bytes, 0, buffer, position, length);
		Arrays.fill(buffer, position + length, position + width, (byte) fill);
		position += width;
	}

	public byte readByte() throws PackException {
		require(1);
		return buffer[position++];
	}

	public int readInt() throws PackException {
		require(4);
		int value = 0;
		for (int i = 0; i < 4; i++) {
			value = (value << 8) | (buffer[position++] & 0xFF);
		}
		return value;
	}

	public long readLong() throws PackException {
		require(8);
		long value = 0;
		for (int i = 0; i < 8; i++) {
			value = (value << 8) | (buffer[position++] & 0xFF);
		}
		return value;
	}

	public byte[] readBytes() throws PackException {
		int length = readInt();
		if (length < 0) {
			throw new PackException(3, "PACK_LENGTH_ERROR");
		}
		require(length);
		byte[] value = Arrays.copyOfRange(buffer, position, position + length);
		position += length;
		return value;
	}

	public String readString() throws PackException {
		return new String(readBytes(), UTF8);
	}

	/** Reads width bytes written by writeFixedString and drops the trailing fill bytes. */
	public String readFixedString(int width, int fill) throws PackException {
		require(width);
		int end = position + width;
		int stop = end;
		while (stop > position && buffer[stop - 1] == (byte) fill) {
			stop--;
		}
		String value = new String(buffer, position, stop - position, UTF8);
		position = end;
		return value;
	}

	public FieldType readFieldType() throws PackException {
		int tag = readByte();
		if (tag == TAG_LIST) {
			return new FieldType(tag, new int[] { readByte() });
		}
		if (tag == TAG_MAP) {
			int keyTag = readByte();
			return new FieldType(tag, new int[] { keyTag, readByte() });
		}
		return new FieldType(tag, NO_SUBTYPES);
	}

	/** Same as readFieldType. */
	public FieldType readHeader() throws PackException {
		return readFieldType();
	}

	/** Reads one field, header and value, and drops it. */
	public void skipField() throws PackException {
		FieldType field = readFieldType();
		if (field.baseType == TAG_LIST) {
			int count = readCount(readInt());
			for (int i = 0; i < count; i++) {
				skipValue(field.subTypes[0]);
			}
		} else if (field.baseType == TAG_MAP) {
			int count = toUnsigned(readByte());
			for (int i = 0; i < count; i++) {
				skipValue(field.subTypes[0]);
				skipValue(field.subTypes[1]);
			}
		} else {
			skipValue(field.baseType);
		}
	}

	private void skipValue(int tag) throws PackException {
		switch (tag) {
		case TAG_BYTE:
			skip(1);
			break;
		case TAG_INT:
			skip(4);
			break;
		case TAG_LONG:
		case TAG_LONG2:
			skip(8);
			break;
		case TAG_STRING:
			skip(readCount(readInt()));
			break;
		case TAG_RECORD: {
			int count = readCount(readByte());
			for (int i = 0; i < count; i++) {
				skipField();
			}
			break;
		}
		default:
			throw new PackException(5, "PACK_TYPEMATCH_ERROR");
		}
	}

	private int readCount(int count) throws PackException {
		if (count < 0) {
			throw new PackException(3, "PACK_LENGTH_ERROR");
		}
		return count;
	}

	private void skip(int count) throws PackException {
		require(count);
		position += count;
	}

	private void require(int count) throws PackException {
		if (count > buffer.length - position) {
			throw new PackException(3, "PACK_LENGTH_ERROR");
		}
	}

	/** Rounds a packet size up to a multiple of 8, as the packets allocate their buffers. */
	protected static int padded(int size) {
		int remain = size % 8;
		return remain == 0 ? size : size + 8 - remain;
	}

	protected static short toUnsigned(byte value) {
		return (short) (value & 0xFF);
	}

	/** Bytes of the string in UTF-8, without the length prefix; 0 for null. */
	public static int stringSize(String value) {
		return value == null ? 0 : value.getBytes(UTF8).length;
	}

	/** Same as stringSize. */
	public static int stringLength(String value) {
		return stringSize(value);
	}
}
