package com.lansadex.usagetracker.openusage;

import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPEncoding;

/**
 * Internal utility class that provides encoding/decoding services for usage tracker payloads.
 */
public class Util {

	/**
	 * The encoding used for strings in the payload
	 */
	public static final String ENCODING_FORMAT = "UTF-8";

	/**
	 * Writes an Integer to the specified byte array starting at the
	 * specified offset. Integer objects require 4 bytes (32 bits)
	 * each.
	 * 
	 * @param value the Integer value to write
	 * @param buffer the byte array to store the result
	 * @param start integer position within the byte array to begin
	 * writing
	 */
	static public void writeInt(Integer value, byte[] buffer, int start) {

		writeInteger(value, buffer, start);
	}

	
	/**
	 * Writes an Integer to the specified byte array starting at the
	 * specified offset. Integer objects require 4 bytes (32 bits)
	 * each.
	 * 
	 * @param value the Integer value to write
	 * @param buffer the byte array to store the result
	 * @param start integer position within the byte array to begin
	 * writing
	 * @return byte position within the byte array after writing the
	 * value
	 */
	static public int writeInteger(Integer value, byte[] buffer, int start) {

		// mask the last byte, shift the original value right by 1 byte,
		// then repeat the masking & shifting for 3 other bytes
		int maskedValue = value.intValue();
		// Big-endian: the most significant byte goes at start, so 0x01020304 is written as 01 02
		// 03 04. The buffer needs 4 bytes from start.
		int pos = start + 3;
		for(int i = 0; i < 4; i ++) {
			buffer[pos - i] = (byte)(maskedValue & 0xff);
			maskedValue >>= 8;
		}
		// pos is start+3 here, so the method returns start+4.
		return pos + 1;
	}


	/**
	 * Writes a Long to the specified byte array starting at the
	 * specified offset. Long objects require 8 bytes (64 bits)
	 * each.
	 * 
	 * @param value the Long value to write
	 * @param buffer the byte array to store the result
	 * @param start integer position within the byte array to begin
	 * writing
	 * @return byte position within the byte array after writing the
	 * value
	 */
	static public int writeLong(Long value, byte[] buffer, int start) {

		// mask the last byte, shift the original value right by 1 byte,
		// then repeat the masking & shifting for 7 other bytes
		long maskedValue = value.longValue();
		// Same big-endian layout over 8 bytes, so the buffer needs room for positions start
		// through start+7.
		int pos = start + 7;
		for(int i = 0; i < 8; i ++) {
			buffer[pos - i] = (byte)(maskedValue & 0x00ff);
			maskedValue >>= 8;
		}
		return pos + 1;
	}
	

	/**
	 * Writes a string to the specified byte array starting at the
	 * specified offset. 
	 * 
	 * @param value the target string to convert
	 * @param buffer the byte array to store the result
	 * @param start integer position within the byte array to begin
	 * writing
	 * @return byte position within the byte array after writing the
	 * value
	 */
	static public int writeString(String value, byte[] buffer, int start) {
		// Only the raw UTF-8 bytes are written, with no length prefix; the caller must record the
		// length so the string can be read back.
		byte[] stringBytes = stringToBytes(value);
		for(int i = 0; i < stringBytes.length; i ++) {
			buffer[i + start] = stringBytes[i];
		}

		return start+stringBytes.length;
	}
	

	/**
	 * Equivalent to readInteger()
	 */
	static public Integer readInt(byte[] buffer, int start) {
		return(readInteger(buffer, start));
	}

	/**
	 * Reads an Integer from the specified byte array starting at the
	 * specified offset. Integer objects require 4 bytes (32 bits)
	 * each.
	 * 
	 * @param buffer byte array containing the encoded Integer value
	 * @param start integer position within the byte array to begin
	 * reading
	 * @return the decoded Integer value
	 */
	static public Integer readInteger(byte[] buffer, int start) {

		int value = 0;
		int factor = 24;
		for(int i = 0; i < 4; i ++) {
			// Masking with 0xff stops sign extension, so byte 0xFF adds 255 rather than -1; the
			// top byte shifted by 24 restores negative values.
			value += (0xff & (int)buffer[start+i]) << factor;
			factor -= 8;
		}
		return(new Integer(value));
	}
	

	/**
	 * Reads a Long from the specified byte array starting at the
	 * specified offset. Long objects require 8 bytes (64 bits)
	 * each.
	 * 
	 * @param buffer byte array containing the encoded Long value
	 * @param start integer position within the byte array to begin
	 * reading
	 * @return the decoded Long value
	 */
	static public Long readLong(byte[] buffer, int start) {

		long value = 0;
		int factor = 56;
		for(int i = 0; i < 8; i ++) {
			// The cast to long must come before the shift, because an int shift of 32 or more
			// wraps around and corrupts the upper bytes.
			value += (((long)(0xff & (int)buffer[start+i])) << factor);
			factor -= 8;
		}
		return(new Long(value));
	}


	/**
	 * Equivalent to readString()
	 */
	static public String bytesToString(byte[] buffer, int start, int length) {
		return(readString(buffer, start, length));
	}


	/**
	 * Reads a String from the specified byte array starting at the
	 * specified offset. 
	 * 
	 * @param buffer byte array containing the encoded String value
	 * @param start integer position within the byte array to begin
	 *      reading
	 * @param length number of bytes to decode, ie. create the string
	 *      from
	 * @return the decoded String
	 */
	static public String readString(byte[] buffer, int start, int length) {

		// length counts bytes, not characters; multi-byte UTF-8 characters give a shorter string.
		byte[] dst = new byte[length];
		for(int i = 0; i < length; i ++) {
			dst[i] = buffer[i+start];
		}
		return(XPEncoding.GetString(dst, ENCODING_FORMAT));
	}

	/**
	 * Reads a value of the given type code (1 = Integer, 2 = Long, 3 = String,
	 * 4 = date/time); returns null for an unknown type.
	 */
	static public Object readObject(byte[] buffer, int position, int valueLen, int valueType) {

		Object value = null;
		// Unknown type codes return null; valueLen is used only for strings.
		switch(valueType) {
		case UTEvent.FIELD_TYPE_INTEGER:
			value = readInteger(buffer, position);
			break;
		case UTEvent.FIELD_TYPE_LONG:
			value = readLong(buffer, position);
			break;
		case UTEvent.FIELD_TYPE_STRING:
			value = readString(buffer, position, valueLen);
			break;
		case UTEvent.FIELD_TYPE_DATE:
			// A date is stored as its milliseconds Long, the same layout writeField uses for type
			// 4.
			value = new XPDateTime(readLong(buffer, position));
			break;
		}
		return(value);
	}

	/**
	 * Converts the target string to an equivalent byte array
	 * 
	 * @param src the string to convert
	 * @return the encoded byte array
	 */
	static public byte[] stringToBytes(String src) {
		return(XPEncoding.GetBytes(src, ENCODING_FORMAT));
	}


	/**
	 * Writes a named field as: name length, name, type code, value length, value.
	 * Returns the byte position after the written field.
	 */
	static public int writeField(int pos, String name, Object value, byte[] buffer) {

		// The name length is its UTF-8 byte count, not name.length(), so names with non-ASCII
		// characters keep later offsets aligned.
		Integer valNameLen = new Integer(Util.stringToBytes(name).length);
		pos = writeInteger(valNameLen, buffer, pos);
		pos = writeString(name, buffer, pos);

		// Each value is tagged with a type code and byte length that readObject must match: 1 =
		// Integer (4), 2 = Long (8), 3 = String (n), 4 = date (8).
		if (value instanceof Integer) {
			pos = writeInteger(new Integer(UTEvent.FIELD_TYPE_INTEGER), buffer, pos);
			pos = writeInteger(new Integer(4), buffer, pos);
			pos = writeInteger((Integer)value, buffer, pos);

		} else if (value instanceof Long) {
			pos = writeInteger(new Integer(UTEvent.FIELD_TYPE_LONG), buffer, pos);
			pos = writeInteger(new Integer(8), buffer, pos);
			pos = writeLong((Long)value, buffer, pos);

		} else if (value instanceof XPDateTime) {
			pos = writeInteger(new Integer(UTEvent.FIELD_TYPE_DATE), buffer, pos);
			pos = writeInteger(new Integer(8), buffer, pos);
			pos = writeLong(new Long(((XPDateTime)value).GetTimeInMilliSeconds()), buffer, pos);

		} else if (value instanceof String) {
			byte[] valueBytes = Util.stringToBytes((String)value);
			pos = writeInteger(new Integer(UTEvent.FIELD_TYPE_STRING), buffer, pos);
			pos = writeInteger(new Integer(valueBytes.length), buffer, pos);
			pos = writeString((String)value, buffer, pos);

		} else {
			// Any other value, including null, gets type 0, which readObject does not know, and
			// length 0, so readField skips it and the next field stays aligned.
			pos = writeInteger(new Integer(0), buffer, pos);
			pos = writeInteger(new Integer(0), buffer, pos);
		}
		return(pos);
	}
}
