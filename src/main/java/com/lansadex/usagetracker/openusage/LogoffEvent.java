package com.lansadex.usagetracker.openusage;

/**
 * This class defines a Logoff event.
 */

public class LogoffEvent extends UTEvent 
{
	/**
	 * Constructor for a Logoff event that sets the eventType to "AS_EVENT_LOGOFF"
	 */
	public LogoffEvent() 
	{
		super();
		// Fixed type string; consumers matching logoff events rely on this exact value.
		setEventType("AS_EVENT_LOGOFF");
	}
}
