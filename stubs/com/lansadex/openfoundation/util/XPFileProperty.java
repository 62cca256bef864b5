// Stand-in for the platform's XPFileProperty: reads a properties file in the XML form of
// java.util.Properties.loadFromXML from a folder.
package com.lansadex.openfoundation.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class XPFileProperty
{
	private final Properties properties = new Properties();

	public XPFileProperty(String folder, String fileName) throws IOException
	{
		try (InputStream in = new FileInputStream(new File(folder, fileName)))
		{
			properties.loadFromXML(in);
		}
	}

	public String GetProperty(String key)
	{
		return properties.getProperty(key);
	}
}
