// Stand-in for the platform's XPHashtable: a key/value table that keeps insertion order and
// holds null values.
package com.lansadex.openfoundation.util;

import java.util.Iterator;
import java.util.LinkedHashMap;

public class XPHashtable
{
	private final LinkedHashMap<Object, Object> map = new LinkedHashMap<Object, Object>();

	public void PutElement(Object key, Object value)
	{
		map.put(key, value);
	}

	public Object GetElement(Object key)
	{
		return map.get(key);
	}

	public int GetSize()
	{
		return map.size();
	}

	public IXPEnumerator GetKeys()
	{
		final Iterator<Object> it = map.keySet().iterator();
		return new IXPEnumerator()
		{
			private Object current;

			public boolean MoveNext()
			{
				if (!it.hasNext())
				{
					return false;
				}
				current = it.next();
				return true;
			}

			public Object GetCurrent()
			{
				return current;
			}
		};
	}
}
