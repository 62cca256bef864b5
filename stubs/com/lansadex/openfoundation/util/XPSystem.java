// Stand-in for the platform's XPSystem: Out.WriteLine writes a line to standard output.
package com.lansadex.openfoundation.util;

public class XPSystem
{
	public static final Writer Out = new Writer();

	public static class Writer
	{
		public void WriteLine(String line)
		{
			System.out.println(line);
		}
	}
}
