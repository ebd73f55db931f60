/*
 * Runs an AsyncTaskCallable on an AsyncTaskEx and routes its lifecycle: onPre first, then onAsync
 * in doInBackground, with progress forwarded to an optional OnProgressListener. Exceptions from
 * the background work are held, not thrown. After completion they go to the per-call handler, else
 * the static global handler, else the log. onPost still receives the result, which is null after
 * an exception, unless the task was cancelled.
 */
package com.belvirix.frwe.utils.async;

import com.commonsware.cwac.task.AsyncTaskEx;
import com.belvirix.frwe.utils.L;

public class AsyncTaskUtils
{

	public interface OnProgressListener
	{
		void onProgress(long progress);
	}
	
	/**
	 * Fallback handler shared by every doAsync call that passes none.
	 */
	private static IAsyncErrHandler sErrHandler = null;

	public static IAsyncErrHandler getErrHandler() {
		return sErrHandler;
	}

	public static void setErrHandler(IAsyncErrHandler pErrHandler) {
		AsyncTaskUtils.sErrHandler = pErrHandler;
	}
	/**
	 * 执行Aysnc任务的简单方式
	 * @param pAsyncTaskCallable
	 */
	public static <T> void doAsync(AsyncTaskCallable<T> pAsyncTaskCallable){
		doAsync(pAsyncTaskCallable,null,null);
	}
	
	public static  <T> void doAsync(final AsyncTaskCallable<T> pAsyncTaskCallable,final OnProgressListener pProgressListener,
			final IAsyncErrHandler pAsyncErrHandler){
		new AsyncTaskEx<Void, Long, T>()
		{
			private Exception mException = null;

			@Override
			protected void onPreExecute()
			{
				pAsyncTaskCallable.onPre();
				super.onPreExecute();
			}

			@Override
			protected T doInBackground(Void... params)
			{
				T result = null;
				try
				{
					result = pAsyncTaskCallable.onProgressCall(new IProgressListener(){
						@Override
						public void onProgressChanged(long pProgress) {
							publishProgress(pProgress);
						}
					});
				}
				catch (Exception e)
				{
					// Kept for onPostExecute; the result stays null, so onPost sees null.
					this.mException = e;
				}
				return result;
			}

			@Override
			protected void onProgressUpdate(Long... values)
			{
				if (pProgressListener != null)
				{
					pProgressListener.onProgress(values[0]);
				}
			}

			@Override
			protected void onPostExecute(T result)
			{
				if (isCancelled())
				{
					this.mException = new CancelledException();
				}
				if (mException != null)
				{
					if (pAsyncErrHandler != null)
					{
						pAsyncErrHandler.handleErr(this.mException);
					}
					else if (sErrHandler != null)
					{
						sErrHandler.handleErr(this.mException);
					}
					else
					{
						L.e("Exception catched!", this.mException);
					}
				}
				// onPost is skipped only on cancellation, so a failed task still reaches onPost,
				// which AsyncNetTask reads as a network error.
				if (!(this.mException instanceof CancelledException))
				{
					pAsyncTaskCallable.onPost(result);
				}
			}

			protected void onCancelled()
			{
				pAsyncTaskCallable.onCancel();
			};

		}.execute((Void[]) null);
	};
}
