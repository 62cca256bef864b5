// Stand-in for the platform's logging service interface.
package com.lansadex.openkernel.log;

public interface IOKLogService
{
	String GetComponent(String name);

	IOKLogger GetLogger(String component, Class cls);
}
