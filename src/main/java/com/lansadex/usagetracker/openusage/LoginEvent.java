package com.lansadex.usagetracker.openusage;

/**
 * This class defines a Login event
 */
public class LoginEvent extends UTEvent 
{
	/**
	 * Constructor for a Login Event.  It sets the eventType to "AS_EVENT_LOGIN"
	 */
	public LoginEvent() 
	{
		super();
		// Fixed type string; consumers matching login events rely on this exact value.
		setEventType("AS_EVENT_LOGIN");
	}
}
