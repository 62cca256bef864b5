// Stand-in for the platform's XPDateTime: a point in time held as milliseconds since the epoch.
package com.lansadex.openfoundation.util;

public class XPDateTime
{
	private final long millis;

	public XPDateTime(long millis)
	{
		this.millis = millis;
	}

	public long GetTimeInMilliSeconds()
	{
		return millis;
	}
}
