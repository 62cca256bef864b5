// Stand-in for the platform's IXPEnumerator: MoveNext steps to the next item, GetCurrent returns it.
package com.lansadex.openfoundation.util;

public interface IXPEnumerator
{
	boolean MoveNext();

	Object GetCurrent();
}
