package com.lansadex.usagetracker.openusage;

/**
 * An Open Usage event class that uses the actual name of the eventType. Use this if you wish to define your own
 * eventType.
 */

public class GenericEvent extends UTEvent
{
	/**
	 * Constructor for a GenericEvent
	 */
	public GenericEvent(String eventType)
	{
		super();
		// As with CustomEvent, the event type is whatever string the caller passes.
		setEventType(eventType);
	}
}
