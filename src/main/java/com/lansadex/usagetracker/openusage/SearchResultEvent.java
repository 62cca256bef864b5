package com.lansadex.usagetracker.openusage;

/**
 * This class defines a Search Result Set event - the user views the documents in the result set returned
 * from searching.
 */

public class SearchResultEvent extends UTEvent 
{
	/**
	 * Constructor for a SearchResult event. It sets the eventType to "AS_EVENT_SEARCHRESULT"
	 */
	public SearchResultEvent() 
	{
		super();
		// Fixed type string; consumers matching search result events rely on this exact value.
		setEventType("AS_EVENT_SEARCHRESULT");
	}
}
