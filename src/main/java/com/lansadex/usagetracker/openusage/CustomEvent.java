package com.lansadex.usagetracker.openusage;

/**
 * This class defines a Custom event
 */
public class CustomEvent extends UTEvent
{
	/**
	 * Constructor for a custom event that sets the eventType to the custom event type passed in
	 */
	public CustomEvent(String customEventType)
	{
		super();
		// The event type comes entirely from the caller, unlike the fixed-type event classes.
		setEventType(customEventType);
	}
}
