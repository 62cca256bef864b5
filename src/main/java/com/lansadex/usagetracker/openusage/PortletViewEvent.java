package com.lansadex.usagetracker.openusage;

/**
 * This class defines a Portlet View event - the user viewed a portlet.
 */

public class PortletViewEvent extends UTEvent 
{
	/**
	 * Constructor for a Portlet View event. It sets the eventType to "AS_EVENT_PORTLETVIEW"
	 */
	public PortletViewEvent() 
	{
		super();
		// Fixed type string; consumers matching portlet views rely on this exact value.
		setEventType("AS_EVENT_PORTLETVIEW");
	}
}
