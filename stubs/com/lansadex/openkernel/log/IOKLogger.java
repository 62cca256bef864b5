// Stand-in for the platform's logger interface.
package com.lansadex.openkernel.log;

public interface IOKLogger
{
	void Debug(String message);

	void Info(String message);

	void Warn(String message);

	void Error(String message);
}
