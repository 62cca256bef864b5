// Stand-in for the platform's XPStringBuilder, over java.lang.StringBuilder.
package com.lansadex.openfoundation.util;

public class XPStringBuilder
{
	private final StringBuilder sb = new StringBuilder();

	public XPStringBuilder Append(Object value)
	{
		sb.append(value);
		return this;
	}

	public String toString()
	{
		return sb.toString();
	}
}
