/*
 * Receives progress values reported from background work as long counts.
 */
package com.belvirix.frwe.utils.async;

public interface IProgressListener
{
	void onProgressChanged(long pProgress);
}
