// Stand-in for the platform's ConfigPathResolver: each path comes from a Java system property
// that points at a folder on this machine.
//   xp.config.<product>.<version>   product config folder (for example xp.config.portal.5.0)
//   xp.path.<product>.<version>     product install folder
//   xp.openconfig                   open config folder
package com.lansadex.xpshared.config;

import java.io.File;

public class ConfigPathResolver
{
	public static String GetProductConfigPath(String product, String version)
	{
		return System.getProperty("xp.config." + product + "." + version);
	}

	public static String GetProductPath(String product, String version)
	{
		return System.getProperty("xp.path." + product + "." + version);
	}

	/**
	 * Returns the open config folder, ending in a separator; throws when xp.openconfig is unset.
	 */
	public static String GetOpenConfigPath()
	{
		String path = System.getProperty("xp.openconfig");
		if (path == null)
		{
			throw new IllegalStateException("xp.openconfig is not set");
		}
		return path.endsWith(File.separator) ? path : path + File.separator;
	}
}
