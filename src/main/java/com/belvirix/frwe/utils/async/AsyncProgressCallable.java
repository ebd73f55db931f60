/*
 * Declares one background call that returns a result and may report progress.
 */
package com.belvirix.frwe.utils.async;

public interface AsyncProgressCallable<T> {
	public T onProgressCall(IProgressListener progressListener) throws Exception;
}
