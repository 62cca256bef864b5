package com.lansadex.usagetracker.openusage;

/**
 * This class defines a Portlet Use event - the user used an action of a portlet.
 */

public class PortletUseEvent extends UTEvent 
{
	/**
	 * Constructor for a Portlet Use event. It sets the eventType to "AS_EVENT_PORTLETUSE"
	 */
	public PortletUseEvent() 
	{
		super();
		// Fixed type string; consumers matching portlet use rely on this exact value.
		setEventType("AS_EVENT_PORTLETUSE");
	}
}
