/*
 * Defines the base of usage-tracking events: each event keeps its data as key/value pairs in an
 * XPHashtable. utSerialize turns those pairs into a length-prefixed byte array, and utDeserialize
 * rebuilds a typed event from such an array. utSendEvent is the send path. On first use it loads
 * shared static settings from an XML property file, trying a 5.0 location and then a 6.0 one. It
 * then drops some portal-sourced event types and hands the bytes to one shared PMBImpl. Typed
 * getters and setters wrap fixed field keys, with getters substituting -1, 0 or an empty string
 * for absent values, and the static configuration is written only under the class lock.
 */
package com.lansadex.usagetracker.openusage;

import com.lansadex.analytics.openusage.impl.PMBImpl;
import com.lansadex.openfoundation.io.XPFile;
import com.lansadex.openfoundation.util.IXPEnumerator;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPFileProperty;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.xpshared.config.ConfigPathResolver;

public abstract class UTEvent
{
	public static final String	PORTAL_PRODUCT				= "portal";
	public static final String	PORTAL_VERSION5				= "5.0";
	public static final String	PORTAL_VERSION6				= "6.0";

	/**
	 * Name of the XML property file that loadConfig looks for in both the 5.0 and the 6.0
	 * configuration directories.
	 */
	public static final String	PROPERTY_FILE				= "PortalAnalyticsConfig.xml";

	/*
	 * Event sources
	 */
	public static final int		UT_SOURCE_UNDEFINED			= -1;
	/**
	 * Source codes stored in FIELD_EVENTSOURCE. Because getEventSource returns 0 when that field
	 * is unset, an event whose source was never set counts as a portal event in check2send.
	 */
	public static final int		UT_SOURCE_PORTAL			= 0;
	public static final int		UT_SOURCE_SERVLET_FILTER	= 1;
	public static final int		UT_SOURCE_HTTP_MODULE		= 2;
	public static final int		UT_SOURCE_PEI				= 3;

	/*
	 * Properties Keys
	 */
	public static final String	PROP_UT_MODE				= "UT_MODE";
	/**
	 * Property keys read by loadConfig; for the switch keys only the value YES, in any letter
	 * case, turns the setting on.
	 */
	public static final String	PROP_UNICAST				= "UNICAST_MODE";
	public static final String	PROP_UNICAST_IP				= "UNICAST_IP";
	public static final String	PROP_CONSOLE_LOGGING		= "CONSOLE_LOGGING";
	
	
	/*
	 * PMBImpl params
	 */
	public static final String	PMB_APPNAME					= "UsageTracking";
	public static final String	PMB_GROUP					= "openusage";
	public static final String	PMB_MSGTYPE					= "BYTEARR";

	/*
	 * Header Fields
	 */
	public static final String	HEADER_REFERER				= "referer";
	public static final String	HEADER_USERAGENT			= "user-agent";

	public static final String	FILTER_GUEST_ID				= "2";

	/*
	 * Serialized properties
	 */
	public static final int		SERIALIZER_VERSION			= 2;

	/*
	 * Flags
	 */
	public static final int		GW_PAGE_BIT					= 1;
	/**
	 * Each flag is a distinct power of two, so any combination fits in the single FIELD_FLAGS
	 * integer; for example GW_PAGE_BIT plus BEST_BETS_BIT is 1 + 16 = 17.
	 */
	public static final int		ERR_PAGE_BIT				= 2;
	public static final int		COLLAB_DOC_BIT				= 4;
	public static final int		SPELL_CORRECT_BIT			= 8;
	public static final int		BEST_BETS_BIT				= 16;

	/*
	 * Event Types
	 */
	public static final String	EVENT_LOGIN					= "AS_EVENT_LOGIN";
	/**
	 * utDeserialize maps each of these type strings except the three collab ones to its own
	 * subclass; the collab types and any other string become a CustomEvent.
	 */
	public static final String	EVENT_LOGOFF				= "AS_EVENT_LOGOFF";
	public static final String	EVENT_DOCVIEW				= "AS_EVENT_DOCVIEW";
	public static final String	EVENT_PAGEVIEW				= "AS_EVENT_PAGEVIEW";
	public static final String	EVENT_SEARCH				= "AS_EVENT_SEARCH";
	public static final String	EVENT_PORTLETUSE			= "AS_EVENT_PORTLETUSE";
	public static final String	EVENT_PORTLETVIEW			= "AS_EVENT_PORTLETVIEW";
	public static final String	EVENT_COLLAB_DOCVIEW		= "EVENT_COLLAB_DOCVIEW";
	public static final String	EVENT_COLLAB_DISCPOST		= "EVENT_COLLAB_DISCPOST";
	public static final String	EVENT_COLLAB_UPLOAD			= "EVENT_COLLAB_UPLOAD";
	public static final String	EVENT_SEARCH_RESULT			= "AS_EVENT_SEARCHRESULT";
	public static final String	EVENT_DIRVIEW				= "AS_EVENT_DIRVIEW";

	/*
	 * Wildcard. Do not use.
	 */
	public static final String	EVENT_UNDEFINED				= "EVENT_UNDEFINED";

	/*
	 * Common Fields
	 */
	public static final String	FIELD_VERSION				= "FIELD_VERSION";	// FIELD_TYPE_INTEGER
	public static final String	FIELD_EVENTSOURCE			= "PROPERTY_EVENTSOURCE";	// FIELD_TYPE_INTEGER
	public static final String	FIELD_USERID				= "PROPERTY_USERID";	// FIELD_TYPE_INTEGER
	public static final String	FIELD_TIMESTAMP				= "FIELD_TIMESTAMP";	// FIELD_TYPE_LONG
	public static final String	FIELD_FLAGS					= "FIELD_FLAGS";		// FIELD_TYPE_INTEGER

	/*
	 * All optional fields
	 */
	public static final String	FIELD_BROWSER				= "PROPERTY_BROWSER";	// FIELD_TYPE_STRING
	public static final String	FIELD_CLIENTADDRESS			= "PROPERTY_CLIENTADDRESS";
																					// FIELD_TYPE_STRING
	public static final String	FIELD_COMMUNITYID			= "PROPERTY_COMMUNITYID";
																					// FIELD_TYPE_INTEGER;
	public static final String	FIELD_PAGEID				= "PROPERTY_PAGEID";	// FIELD_TYPE_INTEGER
	public static final String	FIELD_PORTLETID				= "PROPERTY_PORTLETID";	// FIELD_TYPE_INTEGER
	public static final String	FIELD_REFERER				= "PROPERTY_REFERER";	// FIELD_TYPE_STRING
	public static final String	FIELD_RESPONSETIME			= "PROPERTY_RESPONSETIME";
																					// FIELD_TYPE_INTEGER
	public static final String	FIELD_URL					= "PROPERTY_URL";		// FIELD_TYPE_STRING

	/*
	 * Field types, for serialization
	 */
	public static final int		FIELD_TYPE_INTEGER			= 1;
	/**
	 * Type tags written with each serialized field; readField passes the tag to Util.readObject to
	 * rebuild the value.
	 */
	public static final int		FIELD_TYPE_LONG				= 2;
	public static final int		FIELD_TYPE_STRING			= 3;
	public static final int		FIELD_TYPE_DATE				= 4;
	
	protected int					eventSource					= UT_SOURCE_PORTAL;
	protected int					version						= SERIALIZER_VERSION;
	
	/**
	 * Static configuration shared by every event. isConfigAttempted limits the file read to one
	 * attempt, whether or not it succeeds, while isConfigLoaded becomes true only after a usable
	 * file is read or setConfig is called.
	 */
	private static boolean			isConfigLoaded				= false;
	private static boolean			isConfigAttempted			= false;
	/**
	 * Values in force when no configuration has been loaded: tracking off, unicast off, target
	 * localhost, console logging off.
	 */
	private static boolean			UT_MODE						= false;
	private static boolean			UNICAST_MODE				= false;
	private static String				UNICAST_IP					= "localhost";
	private static boolean			CONSOLE_LOGGING				= false;

	/**
	 * A single PMBImpl, created when the class loads, carries every event sent by utSendEvent.
	 */
	private static PMBImpl			PMB							= new PMBImpl();


	// Instance members
	public String eventType = EVENT_UNDEFINED;
	protected int fields_ = 5;
	/**
	 * Holds every value that gets serialized, keyed by the FIELD_ and PROPERTY_ names; all typed
	 * getters and setters read and write this table.
	 */
	protected XPHashtable fields = new XPHashtable();
	
	/* UTEvent Interface  */
	
	/*
	 * UT-specific serialization of the events.
	 */
	public byte[] utSerialize() {
		// construct the byte array from the fields [HashTable];
		
		// prepare the object representation for serialization
		String eventType = getEventType();
		// Layout: version length and bytes, event type length and bytes, field count, then one
		// entry per field. The array is allocated once from the size summed here, so the size
		// rules below must match exactly the bytes Util.writeField emits for each value type.
		byte[] eventTypeBytes = Util.stringToBytes(eventType);
		// The version is written as decimal text taken from getVersion, which reads FIELD_VERSION
		// or falls back to SERIALIZER_VERSION.
		String versionStr = getVersion()+"";
		byte[] versionBytes = Util.stringToBytes(versionStr);
		
		// this is the length required for the base fields
		int len = 4 + versionBytes.length
						+ 4 + eventTypeBytes.length
						+ 4;
		
		// Header example: version "2" (1 byte) and AS_EVENT_LOGIN (14 bytes) give 4 + 1 + 4 + 14 +
		// 4 = 27 bytes before any field entry.
		if (this.getFields().GetSize() > 0) {
			IXPEnumerator keys = this.getFields().GetKeys();
			
			while (keys.MoveNext()) {
				// For example, the key FIELD_FLAGS (11 UTF-8 bytes) holding an Integer adds 4 + 11
				// + 4 + 4 + 4 = 27 bytes.
				len += 4; // 4bytes = length field
				
				String key = (String)keys.GetCurrent();
				len += Util.stringToBytes(key).length; // numBytes = key length in UTF-8 bytes
				
				len += 4; // 4bytes = type
				len += 4; // 4bytes = object length
				
				Object obj = this.getField(key);
				
				// determine data length by type
				if (obj instanceof Integer) {
					// Integers take 4 data bytes, longs and dates 8, and strings their encoded
					// length; a value of any other type adds no data bytes to the total.
					len = len + 4;
				} else if (obj instanceof Long || obj instanceof XPDateTime) {
					len = len + 8;
				} else if (obj instanceof String) {
					len = len + Util.stringToBytes((String)obj).length;
				}
			}
		}

		// allocate the byte array
		byte[] result = new byte[len];
		
		int pos = 0;
		// Each write returns the next free index into result. The count written here is the number
		// of entries the loop below emits and the number utDeserialize reads back.
		pos = Util.writeInteger(new Integer(versionBytes.length), result, pos);
		pos = Util.writeString(versionStr, result, pos);
		pos = Util.writeInteger(new Integer(eventTypeBytes.length), result, pos);
		pos = Util.writeString(eventType, result, pos);
		pos = Util.writeInteger(new Integer(this.getFields().GetSize()), result, pos);
		
		if (this.getFields().GetSize() > 0) {
			// The keys are enumerated a second time; the bytes written in this pass must add up
			// exactly to the length summed in the first pass.
			IXPEnumerator keys = this.getFields().GetKeys();
			
			while (keys.MoveNext()) {				
				String key = (String)keys.GetCurrent();
				
				Object obj = this.getField(key);
				pos = Util.writeField(pos, key, obj, result);
			}
		}
		
		return result;
	}

	/*
	 * Sets the UT config values directly, without reading the config file
	 */
	public static synchronized void setConfig(boolean mode, String ip, boolean isUnicast) {
		// Marking the configuration as loaded makes any later loadConfig call return at once, so
		// the file is never read after this call; CONSOLE_LOGGING keeps its current value.
		UT_MODE = mode;
		UNICAST_IP = ip;
		UNICAST_MODE = isUnicast;
		isConfigLoaded = true;
	}
	
	/*
	 * Loads the UT config values from the config file.
	 */
	private static void loadConfig() {
		// Values already supplied through setConfig take precedence over the file.
		if (isConfigLoaded) {
			Logger.log(Logger.DEBUG, "Configuration already set; no need to load");
			return;
		}
		
		XPFileProperty config = null;
		
		// The 5.0 directory is tried first, and the file must exist there before XPFileProperty is
		// built from it.
		String pathStr = getPortal5ConfigDir();
		if (pathStr != null) {
			Logger.log(Logger.DEBUG, "Loading config file: " + pathStr + " " + UTEvent.PROPERTY_FILE);
			try {
				/*
				 * Check to see if the file is there before trying to create the XPFileProperty object
				 */
				XPFile file = new XPFile(pathStr + XPFile.GetPathSeparator() + UTEvent.PROPERTY_FILE);
				if (file.Exists()) {
					config = new XPFileProperty(pathStr, UTEvent.PROPERTY_FILE);
					Logger.log(Logger.DEBUG, "Found XP Property file");
				}
			}
			catch (Exception e) {
				Logger.log(Logger.WARN, "Cannot load config file: " + pathStr + " " + UTEvent.PROPERTY_FILE);
			}
		}
		
		/*
		 * This is for the 6.0 case
		 */
		if (config == null) {
			// Reached when the 5.0 directory is unknown, lacks the file, or could not be parsed;
			// the same existence check is then applied to the 6.0 directory.
			pathStr = getPortal6ConfigDir();
			Logger.log(Logger.DEBUG, "6.0 configuration path = " + pathStr);
			if (pathStr != null) {
				try {
					XPFile file = new XPFile(pathStr + XPFile.GetPathSeparator() + UTEvent.PROPERTY_FILE);
					if (file.Exists()) {
						config = new XPFileProperty(pathStr, UTEvent.PROPERTY_FILE);
						Logger.log(Logger.DEBUG, "Found XP Property file");
					}
				}
				catch (Exception e1) {
					// DO NOTHING -- it's not here
				}
			}
		}
		
		/*
		 * One of these two should work
		 */
		if (config == null) {
			// Returning here leaves isConfigLoaded false, so utSendEvent sends nothing. Both
			// callers set isConfigAttempted before calling, so the load is not retried.
			Logger.log(Logger.ERROR, "Failed to load property file through any means.  Using defaults");
			return;
		}
		
		// A file holding none of the three main keys counts as unusable, so every value stays at
		// its default and isConfigLoaded stays false.
		if (config.GetProperty(PROP_UT_MODE) == null && config.GetProperty(PROP_UNICAST_IP) == null && config.GetProperty(PROP_UNICAST) == null) {
			Logger.log(Logger.ERROR, "Failed to load property file.  Please check that it exists and is properly formed");
			return;
		}

		// There are some default values
		String ut_mode_str = config.GetProperty(PROP_UT_MODE);
		String log_mode_str = config.GetProperty(PROP_CONSOLE_LOGGING);
		String unicast_str = config.GetProperty(PROP_UNICAST);
		
		// Only YES, in any letter case, turns a switch on; a missing key or any other value turns
		// it off.
		UTEvent.UT_MODE = (ut_mode_str != null && "YES".equalsIgnoreCase(ut_mode_str));
		// The IP is taken as written in the file; a missing key falls back to localhost just
		// below.
		UTEvent.UNICAST_IP = config.GetProperty(PROP_UNICAST_IP);
		UTEvent.UNICAST_MODE = (unicast_str != null && "YES".equalsIgnoreCase(unicast_str));
		UTEvent.CONSOLE_LOGGING = log_mode_str != null && "YES".equalsIgnoreCase(log_mode_str);
		
		if (UTEvent.UNICAST_IP == null) {
			UTEvent.UNICAST_IP = "localhost";
		}
		
		if (UTEvent.CONSOLE_LOGGING) {
			// The Logger console setting is applied on every successful load, whether it is
			// switched on or off.
			Logger.setConsoleLogging(true);
			Logger.log(Logger.DEBUG, "Console logging enabled");
		} else {
			Logger.setConsoleLogging(false);
			Logger.log(Logger.DEBUG, "Console logging disabled");
		}
		
		Logger.log(Logger.INFO, "UT_MODE   : " + (UTEvent.UT_MODE ? "true" : "false"));
		Logger.log(Logger.INFO, "UNICAST_IP: " + UTEvent.UNICAST_IP);
		Logger.log(Logger.INFO, "UNICAST_MODE: " + (UTEvent.UNICAST_MODE ? "true" : "false"));
		
		// Set last, so the flag becomes true only after every value above has been assigned.
		UTEvent.isConfigLoaded = true;
	}
	
	/**
	 * Returns the configuration path for 5.0 usage trackers
	 */
	private static String getPortal5ConfigDir() {
		// Returns a directory found by one of two routes, or null when neither route yields a
		// path.
		String pathStr = null;
		Logger.log(Logger.DEBUG, "getPortal5ConfigDir()");
		// Method #1
		try {
			// Route one asks the resolver for the product's config path; any exception is logged
			// and leaves pathStr null.
			pathStr = ConfigPathResolver.GetProductConfigPath(PORTAL_PRODUCT, PORTAL_VERSION5);
		}
		catch (Exception e) {
			Logger.log(Logger.WARN,  "Exception from GetProductConfigPath = " + e.toString());
		}
		if (pathStr != null) {
			Logger.log(Logger.DEBUG, "Found config path location via 5.0 path 1 at " + pathStr);
			// see if it exists -- if not, modify the string
			Logger.log(Logger.DEBUG, "Try loading config path: " + pathStr);
			
			XPFile file = new XPFile(pathStr);
			// An existing directory is returned unchanged. Otherwise the product path is prepended
			// directly to the resolver's path, and the result is returned without a second
			// existence check.
			if (file.Exists()) {
				return pathStr;
			} else {
				// modify the path
				try {
					String tmpStr = ConfigPathResolver.GetProductPath(PORTAL_PRODUCT, PORTAL_VERSION5);
					if (tmpStr != null) {
						pathStr = tmpStr + pathStr;
					}
				}
				catch (Exception e) {
					Logger.log(Logger.WARN, "Exception from GetProductPath() = " + e.toString());
				}
				
				return pathStr;
			}
		}
		else {
			// Method #2
			try {
				// Route two builds productPath/settings/config; for example a product path of
				// /opt/portal with separator / gives /opt/portal/settings/config.
				String tmpStr = ConfigPathResolver.GetProductPath(PORTAL_PRODUCT, PORTAL_VERSION5);
				if (tmpStr != null) {
					pathStr = tmpStr + XPFile.GetPathSeparator() + "settings" + XPFile.GetPathSeparator() + "config";
				}
			}
			catch (Exception e) {
				Logger.log(Logger.WARN, "Exception from GetProductPath() = " + e.toString());
			}
			if (pathStr != null) {
				Logger.log(Logger.INFO, "Found config path location via 5.0 path 2 at " + pathStr);
				return pathStr;
			}
			else {
				Logger.log(Logger.ERROR, "Could not build config path via 5.0 mechanisms");
			}
			
		}
		
		// Null means both routes failed, and loadConfig then skips the 5.0 attempt.
		return pathStr;
		
	}
	
	/**
	 * Returns the configuration path for 6.0 usage trackers
	 */
	private static String getPortal6ConfigDir() {
		String pathStr = null;

		// The path is not checked for existence here
		try {
			// The open config path gets ptanalytics and a trailing separator appended; any
			// exception from the resolver leaves the result null.
			pathStr = ConfigPathResolver.GetOpenConfigPath();			
			pathStr += "ptanalytics" + XPFile.GetPathSeparator();
			Logger.log(Logger.INFO, "Found config path location via 6.0 path at " + pathStr);
		}
		catch (Exception e) {
			Logger.log(Logger.WARN, "Exception in getPortal6ConfigDir()");
		}
		
		return pathStr;
	}
	
	/**
	 * Reads the config file if not read already and returns value in boolean.
	 */
	public static boolean isUtMode() {
		/*
		 * Lazy read of config file to determine config mode.
		 */
		synchronized (UTEvent.class) {
			// Checking both flags makes the load run at most once, and not at all after setConfig.
			// isConfigAttempted is set before loading so that a failed load is not repeated.
			if (!isConfigAttempted && !isConfigLoaded) {
				isConfigAttempted = true;
				loadConfig();
			}
		}
		
		// This stays false while no configuration has been read.
		return UTEvent.UT_MODE;
	}
	
	/** 
	 * Returns true if the event should be sent to PMB
	 */
	protected static boolean check2send(String eventType, int eventSrc)
	{
		// Portal-sourced search, portlet-use and search-result events are held back. Every other
		// type, and every type from any other source, passes.
		if (eventSrc == UT_SOURCE_PORTAL)
		{	
			if (eventType == EVENT_SEARCH)
			{	
				return false;
			}
			else if (eventType == EVENT_PORTLETUSE)
			{	
				return false;
			}
			else if (eventType == EVENT_SEARCH_RESULT)
			{
				return false;
			}
		}
		return true;	
	}

	/**
	 * Sends the event to PMB
	 * 
	 * @param evt
	 */
	public static void utSendEvent(UTEvent evt) {
		// Sending depends on isConfigLoaded and check2send, not on UT_MODE. Any exception from
		// loading, serializing or PMB is logged and swallowed, so the caller never sees a failure.
		Logger.log(Logger.DEBUG, "==> Sending event: " + evt.toString());
		
		try {
			
			/*
			 * Lazy attempt to read config file. The class lock makes a thread that arrives while
			 * another is loading wait for the load, and see its values.
			 */
			synchronized (UTEvent.class) {
				if (!isConfigAttempted && !isConfigLoaded) {
					Logger.log(Logger.DEBUG, "Loading config file for Analytics");
					isConfigAttempted = true;
					loadConfig();
					if (isConfigLoaded) {
						Logger.log(Logger.DEBUG, "Configuration file is loaded");
					}
				}
			}
		
			// The event is serialized only when it passes both checks. It is then sent to
			// UNICAST_IP in the mode last set by loadConfig or setConfig.
			if (isConfigLoaded && check2send(evt.getEventType(), evt.getEventSource())) {
				byte[] prop = evt.utSerialize();
				PMB.sendEvent(UNICAST_IP, prop, UNICAST_MODE);
			}
			
		} catch (Exception e) {
			Logger.log(Logger.ERROR, e.toString());
		}
	}
	
	/*
	 * Deserializes a byte array into an event
	 */
	public static UTEvent utDeserialize(byte[] eventData) {
		// Reads the layout that utSerialize writes: pos advances by 4 after each integer and by
		// the stated length after each string.
		int pos = 0;
		
		// Version
		int len = Util.readInteger(eventData, pos);
		pos += 4;
		Logger.log(Logger.DEBUG, "Version Length = " + len);
		String version = Util.readString(eventData, pos, len);
		pos += len;
		Logger.log(Logger.DEBUG, "Version = " + version);
		
		// Event Type
		int tlen = Util.readInteger(eventData, pos);
		pos += 4;
		Logger.log(Logger.DEBUG, "Event Type Length = " + tlen);
		String type = Util.readString(eventData, pos, tlen);
		pos += tlen;
		Logger.log(Logger.DEBUG, "Event Type = " + type);
		
		// Field count
		int fieldCount = Util.readInteger(eventData, pos);
		pos += 4;
		
		UTEvent x = null;
		
		// Each known type constant maps to its subclass; the three collab types and any other
		// string fall through to CustomEvent, which receives the type text.
		if (type.equals(UTEvent.EVENT_LOGIN)) {
			x = new LoginEvent();
		} else if (type.equals(UTEvent.EVENT_LOGOFF)) {
			x = new LogoffEvent();
		} else if (type.equals(UTEvent.EVENT_DOCVIEW)) {
			x = new DocViewEvent();
		} else if (type.equals(UTEvent.EVENT_PAGEVIEW)) {
			x = new PageViewEvent();
		} else if (type.equals(UTEvent.EVENT_SEARCH)) {
			x = new SearchEvent();
		} else if (type.equals(UTEvent.EVENT_PORTLETUSE)) {
			x = new PortletUseEvent();
		} else if (type.equals(UTEvent.EVENT_PORTLETVIEW)) {
			x = new PortletViewEvent();
		} else if (type.equals(UTEvent.EVENT_SEARCH_RESULT)) {
			x = new SearchResultEvent();
		} else if (type.equals(UTEvent.EVENT_DIRVIEW)) {
			x = new DirViewEvent();
		} else {
			// do custom event as default
			x = new CustomEvent(type);	
		}
			
		// The version text is stored exactly as read, as a String under FIELD_VERSION.
		x.setVersion(version);
			
		// Entries are read in order, and each readField call returns the position just past the
		// entry it consumed.
		for (int i=0;i<fieldCount;i++) {
			pos = readField(pos, eventData, x);
		}
		
		return x;
	}
	
	/**
	 * Entry layout: name length, name bytes, type tag, value length, value bytes. For example
	 * PROPERTY_USERID (15 bytes) holding an Integer consumes 4 + 15 + 4 + 4 + 4 = 31 bytes.
	 */
	private static int readField(int pos, byte[] arr, UTEvent x) {
		// get the field length
		int flen = Util.readInteger(arr, pos);
		pos += 4;
		
		// get the field
		String fname = Util.readString(arr, pos, flen);
		pos += flen;
		
		// get the field type
		int ftype = Util.readInteger(arr, pos);
		pos += 4;
		
		// get the value
		int vlen = Util.readInteger(arr, pos);
		pos += 4;
		Object obj = Util.readObject(arr, pos, vlen, ftype);
		// pos advances by the stored value length even when readObject returns null, so an entry
		// that is not rebuilt is skipped and later entries stay aligned.
		pos += vlen;
		
		// add the element
		if (obj != null) {
			// With obj typed as Object, this call resolves to the protected Object overload, which
			// keeps only non-null values.
			x.setField(fname, obj);
		}

		return pos;
	}



	/**
	 * Builds one line each for the event type and the version, then one key: value line per field,
	 * writing NULL for a null value; field order follows the hashtable's enumeration.
	 */
	public String toString() {
		XPStringBuilder sb = new XPStringBuilder();
		
		sb.Append("EVENT_TYPE: ");
		sb.Append(this.getEventType());
		sb.Append("\n");
		
		sb.Append("VERSION: ");
		sb.Append(this.getVersion());
		sb.Append("\n");
		
		if (this.getFields().GetSize() > 0) {
			
			IXPEnumerator keys = this.getFields().GetKeys();
			
			while (keys.MoveNext()) {
				String key = (String)keys.GetCurrent();
				Object value = this.getField(key);
				sb.Append(key);
				sb.Append(": ");
								
				if (value != null) {
					sb.Append(value);
				} else {
					sb.Append("NULL");
				}
				
				sb.Append("\n");
			}
		}
		
		return sb.toString();
	}

	/**
	 * Uses only its argument, so -1 (UT_SOURCE_UNDEFINED) and any unlisted code map to Unknown.
	 */
	public String getEventSourceName(int v)
	{
		String sv = "";
		switch (v)
		{
		case UTEvent.UT_SOURCE_PORTAL:
			sv = "Portal";
			break;
		case UTEvent.UT_SOURCE_SERVLET_FILTER:
			sv = "ServletFilter";
			break;
		case UTEvent.UT_SOURCE_HTTP_MODULE:
			sv = "HttpModule";
			break;
		case UTEvent.UT_SOURCE_PEI:
			sv = "PEI";
			break;
		default:
			sv = "Unknown";
			break;
		}
		return sv;
	}

	
	/* Accessors for the base event  */
	
	public Long getTimestamp() {
		// A missing timestamp reads as -1 through getNonNullLongValue.
		return getNonNullLongValue((Long)fields.GetElement(FIELD_TIMESTAMP));
	}
	
	public Integer getUserId() {
		return getNonNullIntegerValue((Integer)fields.GetElement(FIELD_USERID));
	}
	
	public void setTimestamp(Long longVal) {
		fields.PutElement(FIELD_TIMESTAMP, longVal);
	}
	
	public void setUserId(Integer intVal) {
		fields.PutElement(FIELD_USERID, intVal);
	}

	
	public String getEventType() {
		return eventType;
	}
	
	public void setEventType(String t) {
		eventType = t;
	}
	
	/* flags */
	
	public boolean isGwPage() {
		// Each flag test masks one bit of getFlags, which is 0 until some flag setter has run.
		return (getFlags() & GW_PAGE_BIT) == GW_PAGE_BIT;
	}
	
	public void setGwPage(boolean b) {
		int val = getFlags();
		// Sets or clears only this bit; for example flags 17 with b false gives 17 & ~1 = 16.
		val = (b) ? val | GW_PAGE_BIT : val & (~GW_PAGE_BIT);
		this.setFlags(val);
	}
	
	public boolean isErrPage() {
		return (getFlags() & ERR_PAGE_BIT) == ERR_PAGE_BIT;
	}
	
	public void setErrPage(boolean b) {
		int val = getFlags();
		// For example flags 0 with b true gives 0 | 2 = 2. The result is written back as an
		// Integer, so FIELD_FLAGS is serialized from then on.
		val = (b) ? val | ERR_PAGE_BIT : val & (~ERR_PAGE_BIT);
		this.setFlags(val);
	}
	
	public boolean isCollabDoc() {
		return (getFlags() & COLLAB_DOC_BIT) == COLLAB_DOC_BIT;
	}
	
	public void setCollabDoc(boolean b) {
		int val = getFlags();
		val = (b) ? val | COLLAB_DOC_BIT : val & (~COLLAB_DOC_BIT);
		this.setFlags(val);
	}

	public boolean isSpellCorrect() {
		return (getFlags() & SPELL_CORRECT_BIT) == SPELL_CORRECT_BIT;
	}
	
	public void setSpellCorrect(boolean b) {
		int val = getFlags();
		val = (b) ? val | SPELL_CORRECT_BIT : val & (~SPELL_CORRECT_BIT);
		this.setFlags(val);
	}

	public boolean isBestBets() {
		return (getFlags() & BEST_BETS_BIT) == BEST_BETS_BIT;
	}
	
	public void setBestBets(boolean b) {
		int val = getFlags();
		val = (b) ? val | BEST_BETS_BIT : val & (~BEST_BETS_BIT);
		this.setFlags(val);
	}
	
	/* Portal assigned properties */
	
	public int getFlags() {
		// Starts at 0 and keeps it when FIELD_FLAGS is absent or not an Integer, because the
		// resulting exception is caught.
		int i = 0;
		
		try {
			i = ((Integer)fields.GetElement(FIELD_FLAGS)).intValue();
		} catch (Exception e) {
		}
		return i;
	}
	
	public void setFlags(int v) {
		fields.PutElement(FIELD_FLAGS, new Integer(v));
	}

	
	public int getEventSource() {
		// An absent source reads as 0, the same value as UT_SOURCE_PORTAL.
		int i = 0;
		
		try {
			i = ((Integer)fields.GetElement(FIELD_EVENTSOURCE)).intValue();
		} catch (Exception e) {
		}
		return i;
	}
	
	public void setEventSource(int v) {
		fields.PutElement(FIELD_EVENTSOURCE, new Integer(v));
	}

	public int getVersion() {
		// Starts at SERIALIZER_VERSION (2) and keeps it unless FIELD_VERSION holds an Integer.
		int i = SERIALIZER_VERSION;
		
		try {
			i = ((Integer)fields.GetElement(FIELD_VERSION)).intValue();
		} catch (Exception e) {
		}
		return i;
	}
	
	public void setVersion(int i) {
		fields.PutElement(FIELD_VERSION, new Integer(i));	
	}
	
	public void setVersion(String val) {
		fields.PutElement(FIELD_VERSION, val);
	}
	
	
	/* Application-provided Properties */	
	
	public String getBrowser() {
		return getNonNullStringValue((String)fields.GetElement(FIELD_BROWSER));
	}
	
	public void setBrowser(String b) {
		// A null browser is ignored, and any earlier value stays in place.
		if (b != null) {
			fields.PutElement(FIELD_BROWSER, b);
		}
	}

	public String getClientAddress() {
		return getNonNullStringValue((String)fields.GetElement(FIELD_CLIENTADDRESS));
	}
	
	public void setClientAddress(String address) {
		if (address != null) {
			fields.PutElement(FIELD_CLIENTADDRESS, address);
		}
	}

	public Integer getCommunityId() {
		return getNonNullIntegerValue((Integer)fields.GetElement(FIELD_COMMUNITYID));
	}
	
	public void setCommunityId(Integer id) {
		fields.PutElement(FIELD_COMMUNITYID, id);
	}
	
	public Integer getPageId() {
		return getNonNullIntegerValue((Integer)fields.GetElement(FIELD_PAGEID));
	}
	
	public void setPageId(Integer id) {
		fields.PutElement(FIELD_PAGEID, id);
	}
	
	public Integer getPortletId() {
		return getNonNullIntegerValue((Integer)fields.GetElement(FIELD_PORTLETID));
	}
	
	public void setPortletId(Integer id) {
		fields.PutElement(FIELD_PORTLETID, id);
	}

	public String getReferrer() {
		return getNonNullStringValue((String)fields.GetElement(FIELD_REFERER));
	}
	
	public void setReferer(String url) {
		if (url != null) {
			fields.PutElement(FIELD_REFERER, url);
		}
	}

	public Integer getResponseTime() {
		return getNonNullIntegerValue((Integer)fields.GetElement(FIELD_RESPONSETIME));
	}
	
	public void setResponseTime(Integer i) {
		fields.PutElement(FIELD_RESPONSETIME, i);
	}
	
	public String getUrl() {
		// Unlike the other string getters, this returns the stored value unchanged, so the result
		// can be null.
		return (String)fields.GetElement(FIELD_URL);
	}
	
	public void setUrl(String url) {
		fields.PutElement(FIELD_URL, url);
	}
	
	/* Free-form string fields */
	
	public Integer getDocId() {
		// The document id is stored under a literal key that has no constant; it reads as -1 when
		// absent.
		return getNonNullIntegerValue((Integer)fields.GetElement("PROPERTY_DOCID"));
	}
	
	public void setDocId(Integer i) {
		fields.PutElement("PROPERTY_DOCID", i);
	}
	
	/*
	 * Query ID is a unique identifier for the search
	 */
	public String getQueryId() {
		return getNonNullStringValue((String)fields.GetElement("PROPERTY_QUERYID"));
	}
	
	public void setQueryId(String s) {
		fields.PutElement("PROPERTY_QUERYID", s);
	}
	
	/*
	 * Search rank is the order the user clicked on the relevant rank.  IOW,
	 * if the user clicks on the first result in a list of 100 results, the
	 * search rank is 1.  If they click on the tenth, it's 10.
	 */
	public Integer getSearchRank() {
		return getNonNullIntegerValue((Integer)fields.GetElement("PROPERTY_SEARCHRANK"));
	}
	
	public void setSearchRank(Integer i) {
		fields.PutElement("PROPERTY_SEARCHRANK", i);
	}
	
	public String getSearchString() {
		return getNonNullStringValue((String)fields.GetElement("PROPERTY_SEARCHSTRING"));
	}
	
	public void setSearchString(String s) {
		// limit to 256 characters
		String val = "";
		// Null is stored as an empty string, and longer input is cut to its first 256 characters,
		// so a 300-character query keeps characters 0 through 255.
		if (s != null) {
			if (s.length() > 256) {
				val = s.substring(0,256);
			} else {
				val = s;
			}
		}
		
		fields.PutElement("PROPERTY_SEARCHSTRING", val);
	}
	
	public Integer getEndRange() {
		return getNonNullIntegerValue((Integer)fields.GetElement("PROPERTY_ENDRANGE"));
	}
	
	public void setEndRange(Integer x) {
		fields.PutElement("PROPERTY_ENDRANGE", x);
	}
	
	public Integer getStartRange() {
		return getNonNullIntegerValue((Integer)fields.GetElement("PROPERTY_STARTRANGE"));
	}
	
	public void setStartRange(Integer x) {
		fields.PutElement("PROPERTY_STARTRANGE", x);
	}
	
	public Integer getTotalMatches() {
		return getNonNullIntegerValue((Integer)fields.GetElement("PROPERTY_TOTALMATCHES"));
	}
	
	public void setTotalMatches(Integer x) {
		fields.PutElement("PROPERTY_TOTALMATCHES", x);
	}

	public String getCategoryFilter() {
		return getNonNullStringValue((String)fields.GetElement("PROPERTY_CATEGORYFILTER"));
	}
	
	public void setCategoryFilter(String s) {
		fields.PutElement("PROPERTY_CATEGORYFILTER", s);
	}
	
	// dev support
	
	public XPHashtable getFields() {
		return fields;
	}
	
	public Object getField(String key) {
		return fields.GetElement(key);
	}
		
	/**
	 * This overload is chosen when the value's static type is Object, as in readField, and skips
	 * nulls. The Integer and Long overloads below store without a null check.
	 */
	protected void setField(String key, Object value) {
		if (value != null) {
			fields.PutElement(key, value);
		}
	}

	public void setField(String key, Integer value) {
		fields.PutElement(key, value);
	}

	public void setField(String key, Long value) {
		fields.PutElement(key, value);
	}
	
	public void setField(String key, String value) {
		if (value != null) {
			fields.PutElement(key, value);
		}
	}
	
	public void setField(String key, XPDateTime value) {
		if (value != null) {
			fields.PutElement(key, value);
		}
	}
	
	
/* Utilities   */

	protected Long getNonNullLongValue(Long l) {
		// A null argument makes longValue throw; the exception is caught and -1 is returned, so a
		// stored -1 and an absent value read the same.
		long val = -1;
		try {
			val = l.longValue();
		} catch (Exception e) {
			// do nothing
		}
		return new Long(val);
	}
	
	protected Integer getNonNullIntegerValue(Integer l) {
		// Same rule for integers: a null argument gives -1.
		int val = -1;
		try {
			val = l.intValue();
		} catch (Exception e) {
			// do nothing
		}
		return new Integer(val);
	}
	
	protected String getNonNullStringValue(String s) {
		// An absent string reads as empty.
		if (s == null) {
			return "";
		}
		
		return s;
	}
	
	/**
	 * Entry point for smoke tester
	 */
	public final static void main(String args[]) {
		UTEvent evt1, evt2, evt4, evt6, evt8;
		byte[] prop;
		
		// Triggers the one-time config load first. Each block below serializes an event and
		// decodes it again, discarding the result, and nothing is sent through PMB.
		isUtMode();
		
		
		/*
		 * Test login event.
		 */
		evt1 = new LoginEvent();
		evt1.setEventSource(UTEvent.UT_SOURCE_PEI);
		evt1.setUserId(new Integer(1));
		evt1.setClientAddress("address");
		
		prop = evt1.utSerialize();
		utDeserialize(prop); // deserialize again


		/*
		 * Test portlet use event.
		 */
		evt2 = new PortletUseEvent();
		evt2.setEventSource(UTEvent.UT_SOURCE_PEI);
		evt2.setUserId(new Integer(1));
		evt2.setClientAddress("address");
		
		prop = evt2.utSerialize();
		utDeserialize(prop); // deserialize again


		/*
		 * Test page view event.
		 */
		evt4 = new PageViewEvent();
		evt4.setEventSource(UTEvent.UT_SOURCE_PEI);
		evt4.setUserId(new Integer(1));
		evt4.setClientAddress("address");

		
		prop = evt4.utSerialize();
		utDeserialize(prop); // deserialize again

		/*
		 * Test search event.
		 */
		evt6 = new SearchEvent();
		evt6.setEventSource(UTEvent.UT_SOURCE_PEI);
		evt6.setUserId(new Integer(1));
		evt6.setClientAddress("address");
		// Sets FIELD_FLAGS to 16, so this encoded event carries a flags entry.
		evt6.setBestBets(true);
		
		evt6.setSearchString("sample query"); 
		
		prop = evt6.utSerialize();
		utDeserialize(prop); // deserialize again
		
		/*
		 * Test doc view event
		 */
		evt8 = new DocViewEvent();
		evt8.setEventSource(UTEvent.UT_SOURCE_PEI);
		evt8.setCollabDoc(false);
		evt8.setUserId(new Integer(1));
		evt8.setDocId(new Integer(1));
		evt8.setQueryId("234897s89e*&*(@&#@!!jkhsajkdfhi*8111");

		prop = evt8.utSerialize();
		utDeserialize(prop); // deserialize again
	}
}
