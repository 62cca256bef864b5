/*
 * Checks that events survive a round trip through utSerialize and utDeserialize. assertSameEvent
 * walks the keys of the original's field table in insertion order and compares each value with the
 * copy's. One test covers each event class, CustomEvent included; the other covers a GenericEvent
 * with a non-ASCII key and a SearchEvent with a null url.
 */
package com.lansadex.usagetracker.openusage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lansadex.openfoundation.util.IXPEnumerator;
import com.lansadex.openfoundation.util.XPDateTime;
import org.junit.jupiter.api.Test;

public class UTEventTest
{
	/**
	 * Asserts that back has the type and every non-null field of evt.
	 */
	static void assertSameEvent(UTEvent evt, UTEvent back)
	{
		assertEquals(evt.getEventType(), back.getEventType());
		// Keys are taken from evt only, so extra fields in back go unchecked; a null value passes
		// only when the read value is also null.
		IXPEnumerator keys = evt.getFields().GetKeys();
		while (keys.MoveNext())
		{
			String key = (String)keys.GetCurrent();
			Object value = evt.getField(key);
			Object read = back.getField(key);
			if (value instanceof XPDateTime)
			{
				// XPDateTime values are compared by their milliseconds rather than as objects; a
				// read value of another type throws ClassCastException and fails the test.
				value = ((XPDateTime)value).GetTimeInMilliSeconds();
				read = ((XPDateTime)read).GetTimeInMilliSeconds();
			}
			assertEquals(value, read, key);
		}
	}

	@Test
	public void everyEventClassComesBackFromItsBytes()
	{
		UTEvent[] events = { new LoginEvent(), new LogoffEvent(), new DocViewEvent(), new PageViewEvent(),
				new SearchEvent(), new PortletUseEvent(), new PortletViewEvent(), new SearchResultEvent(),
				new DirViewEvent(), new CustomEvent("MY_EVENT") };
		for (UTEvent evt : events)
		{
			evt.setEventSource(UTEvent.UT_SOURCE_PEI);
			evt.setUserId(7);
			evt.setTimestamp(1234567890123L);
			evt.setClientAddress("10.1.2.3");
			// An XPDateTime field checks that date values are carried as well as the standard
			// fields.
			evt.setField("WHEN", new XPDateTime(1000L));
			UTEvent back = UTEvent.utDeserialize(evt.utSerialize());
			// The classes must match, so deserialization has to rebuild the right subclass from
			// the bytes alone.
			assertEquals(evt.getClass(), back.getClass());
			assertSameEvent(evt, back);
		}
	}

	@Test
	public void nonAsciiKeysAndNullValuesComeBack()
	{
		GenericEvent generic = new GenericEvent("MY_EVENT");
		// The key größe has non-ASCII characters, so it must come back unchanged, and the int 5
		// must come back as an equal Integer.
		generic.setField("größe", 5);
		generic.setField("b", "x");
		SearchEvent search = new SearchEvent();
		// setUrl(null) stores a null value, which must come back as null.
		search.setUrl(null);
		search.setUserId(7);
		search.setSearchString("abc");
		for (UTEvent evt : new UTEvent[] { generic, search })
		{
			assertSameEvent(evt, UTEvent.utDeserialize(evt.utSerialize()));
		}
	}
}
