/*
 * Receives exceptions that an async task's background work threw.
 */
package com.belvirix.frwe.utils.async;

public interface IAsyncErrHandler
{
	void handleErr(Exception pException);
}
