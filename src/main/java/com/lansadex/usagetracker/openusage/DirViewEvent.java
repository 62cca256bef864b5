package com.lansadex.usagetracker.openusage;

/**
 * This class defines a Directory View event.
 */

public class DirViewEvent extends UTEvent 
{
	/**
	 * Constructor for a Folder View event that sets the event type to "AS_EVENT_DIRVIEW"
	 */
	public DirViewEvent() 
	{
		super();
		// Fixed type string; anything matching events by type depends on this exact spelling.
		setEventType("AS_EVENT_DIRVIEW");
	}

	/**
	 * This method retrieves the folder ID (i.e., the directory ID)
	 * @return the folder ID
	 */
	public Integer getFolderId()
	{
		return getNonNullIntegerValue((Integer)fields.GetElement("PROPERTY_FOLDERID"));
	}

	/**
	 * This method sets the folder ID (i.e., the directory ID)
	 * @param folderId - the folder ID to save with the event
	 */
	public void setFolderId(Integer folderId)
	{
		// Stored under the same key that getFolderId reads, so both keys must stay identical.
		fields.PutElement("PROPERTY_FOLDERID", folderId);
	}
}
