/*
 * Swaps System.out and System.err for in-memory streams to capture where Logger writes: the
 * platform logger stub prints to standard error, and console output goes to standard output. Four
 * levels are logged, then console logging is turned off for a fifth message. The finally block
 * turns console logging back on and restores the streams, so later tests are unaffected even if a
 * call throws.
 */
package com.lansadex.usagetracker.openusage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

public class LoggerTest
{
	@Test
	public void messagesReachThePlatformLoggerAndTheConsoleWhileItIsOn()
	{
		PrintStream out = System.out;
		PrintStream err = System.err;
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		ByteArrayOutputStream platform = new ByteArrayOutputStream();
		System.setOut(new PrintStream(console, true));
		System.setErr(new PrintStream(platform, true));
		try
		{
			Logger.log(Logger.DEBUG, "m1");
			Logger.log(Logger.INFO, "m2");
			Logger.log(Logger.WARN, "m3");
			Logger.log(Logger.ERROR, "m4");
			Logger.setConsoleLogging(false);
			Logger.log(Logger.INFO, "m5");
		}
		finally
		{
			Logger.setConsoleLogging(true);
			System.setOut(out);
			System.setErr(err);
		}
		// Every message, including m5 sent after console logging was off, reaches the platform
		// logger with its level and the OpenUsage component; the trailing empty string matches the
		// final line separator.
		assertEquals(String.join(System.lineSeparator(), "DEBUG [OpenUsage] m1", "INFO [OpenUsage] m2",
				"WARN [OpenUsage] m3", "ERROR [OpenUsage] m4", "INFO [OpenUsage] m5", ""), platform.toString());
		// The console check covers only the error message, in the exact form OPENUSAGE(8): m4, and
		// leaves the other levels' console lines unasserted.
		assertTrue(console.toString().contains("OPENUSAGE(8): m4"));
		assertFalse(console.toString().contains("m5"));
	}
}
