// Stand-in for the platform's XPFile: a file or folder path on this machine.
package com.lansadex.openfoundation.io;

import java.io.File;

public class XPFile
{
	private final File file;

	public XPFile(String path)
	{
		file = new File(path);
	}

	public boolean Exists()
	{
		return file.exists();
	}

	public static String GetPathSeparator()
	{
		return File.separator;
	}
}
