// Stand-in for the platform's XPEncoding: strings to and from bytes in a named charset.
package com.lansadex.openfoundation.util;

import java.nio.charset.Charset;

public class XPEncoding
{
	public static byte[] GetBytes(String value, String charsetName)
	{
		return value.getBytes(Charset.forName(charsetName));
	}

	public static String GetString(byte[] bytes, String charsetName)
	{
		return new String(bytes, Charset.forName(charsetName));
	}
}
