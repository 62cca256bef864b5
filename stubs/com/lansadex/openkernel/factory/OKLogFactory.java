// Stand-in for the platform's logging service: its loggers write each message with its level
// and component to standard error.
package com.lansadex.openkernel.factory;

import com.lansadex.openkernel.log.IOKLogService;
import com.lansadex.openkernel.log.IOKLogger;

public class OKLogFactory
{
	public static IOKLogService getInstance(String module, boolean flag)
	{
		return new IOKLogService()
		{
			public String GetComponent(String name)
			{
				return name;
			}

			public IOKLogger GetLogger(final String component, Class cls)
			{
				return new IOKLogger()
				{
					public void Debug(String message)
					{
						write("DEBUG", message);
					}

					public void Info(String message)
					{
						write("INFO", message);
					}

					public void Warn(String message)
					{
						write("WARN", message);
					}

					public void Error(String message)
					{
						write("ERROR", message);
					}

					private void write(String level, String message)
					{
						System.err.println(level + " [" + component + "] " + message);
					}
				};
			}
		};
	}
}
