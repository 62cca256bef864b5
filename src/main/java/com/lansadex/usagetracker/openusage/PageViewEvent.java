package com.lansadex.usagetracker.openusage;

/**
 * This class defines a Page View event - the user viewed a page.
 */
public class PageViewEvent extends UTEvent 
{
	/**
	 * Constructor for a Page View event. It sets the eventType to "AS_EVENT_PAGEVIEW"
	 */
	public PageViewEvent() 
	{
		super();
		// Fixed type string; consumers matching page views rely on this exact value.
		setEventType("AS_EVENT_PAGEVIEW");
	}
}
