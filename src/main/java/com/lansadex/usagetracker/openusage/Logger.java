package com.lansadex.usagetracker.openusage;

import com.lansadex.openfoundation.util.XPSystem;
import com.lansadex.openkernel.factory.OKLogFactory;
import com.lansadex.openkernel.log.IOKLogService;
import com.lansadex.openkernel.log.IOKLogger;

/**
 * This class provides a logging wrapper for the platform's logger or the console
 */
public class Logger 
{
	static private IOKLogger logger = null;
	/**
	 * Holds what load60Logger() returned when the class was first used. While this is false, log()
	 * skips the platform logger and writes only to the console, if console logging is on. It is
	 * declared after logger, whose initialiser would otherwise undo the load.
	 */
	static private boolean logging60Enabled = load60Logger();
	
	// copy log messages to the console by default
	static private boolean consoleLog = true;

	/**
	 * Loads the 6.0 platform logger.
	 * @return false if the logger could not be loaded, true otherwise
	 */
	protected static boolean load60Logger()
	{
		String module = "OpenUsage";
		
		try
		{
			IOKLogService service = OKLogFactory.getInstance(module, true);
			logger =
				service.GetLogger(
					service.GetComponent(module),
					Logger.class);
		}
		catch(Exception e)
		{
			// Any failure here is reported on the console and swallowed; callers only see false.
			XPSystem.Out.WriteLine("OPENUSAGE(1) Exiting gracefully");
			return false;
		}
		
		XPSystem.Out.WriteLine("OPENUSAGE(2) Exiting gracefully");
		return true;
	}
	
	protected static boolean load504Logger()	
	{
		return false;
	}
	
	
	/** Message: logging level DEBUG
	*/
	static public final int DEBUG = 1;
	
	/** Message: logging level INFO
	*/
	static public final int INFO = 1 << 1;

	/** Message: logging level WARNING
	*/
	static public final int WARN = 1 << 2;

	/** Message: logging level ERROR
	*/
	static public final int ERROR = 1 << 3;


	
	/**
	 * Logs a string message.
	 *  
	 * @param level - the (DEBUG, INFO, WARN, ERROR) log level to attach to the message
	 * @param logMessage - the message to be logged.
	 */

	static public void log(int level, String logMessage)
	{
		
		if (logging60Enabled)
		{
			try
			{
				// Levels are single bits, so a combined value such as DEBUG|INFO = 3 matches no
				// case and reaches only the console.
				switch(level)
				{
					case Logger.DEBUG:
						logger.Debug(logMessage);
						break;
					case Logger.INFO:
						logger.Info(logMessage);
						break;
					case Logger.WARN:
						logger.Warn(logMessage);
						break;
					case Logger.ERROR:
						logger.Error(logMessage);
						break;
				}
			} catch (Exception e)
			{
				// logging failures are ignored
			}
		}
		
		if (consoleLog)
		{
			// The numeric level is printed, so a WARN message appears as "OPENUSAGE(4): msg".
			XPSystem.Out.WriteLine("OPENUSAGE(" + level + ")" + ": " + logMessage);
		}
	}


	/**
	 * Allows the consumer to write directly to the console.
	 * 
	 * @param consoleLog - if true, all log messages will get copied to the console. 
	 */
	static public void setConsoleLogging(boolean consoleLog)
	{
		Logger.consoleLog = consoleLog;
	}
}
