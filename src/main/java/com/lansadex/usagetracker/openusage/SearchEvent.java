package com.lansadex.usagetracker.openusage;

/**
 * This class defines a Search event - the user executed a search.
 */

public class SearchEvent extends UTEvent 
{
	/**
	 * Constructor for a Search event. It sets the eventType to "AS_EVENT_SEARCH"
	 */
	public SearchEvent() 
	{
		super();
		// Fixed type string; consumers matching search events rely on this exact value.
		setEventType("AS_EVENT_SEARCH");
	}
}
