package com.lansadex.usagetracker.openusage;

/**
 * This class defines a Document View event - the user viewed the content of a document.
 */
public class DocViewEvent extends UTEvent 
{
	/**
	 * Constructor for a Document View event. It sets the eventType to "AS_EVENT_DOCVIEW"
	 * and the collaborative document flag to false
	 */
	public DocViewEvent() 
	{
		super();
		setEventType("AS_EVENT_DOCVIEW");
		// Every document view starts as non-collaborative; callers change it after construction if
		// needed.
		setCollabDoc(false);
	}
}
