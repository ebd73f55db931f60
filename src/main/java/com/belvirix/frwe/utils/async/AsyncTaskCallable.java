/*
 * Base for async work: onProgressCall is final and forwards to onAsync, while onPre, onCancel and
 * onPost are hooks around it.
 */
package com.belvirix.frwe.utils.async;

public abstract class AsyncTaskCallable<T> implements AsyncProgressCallable<T> {

	@Override
	final public T onProgressCall(IProgressListener progressListener) throws Exception {
		return onAsync(progressListener);
	}
	
	public void onPre() {
		return;
	};
	public abstract T onAsync(IProgressListener progressListener) throws Exception;
	public void onCancel() {
	    return;
	};
	public abstract void onPost(T data) ;
}
