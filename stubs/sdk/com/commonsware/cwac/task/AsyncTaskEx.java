/*
 * Stand-in for CommonsWare's cwac-task AsyncTaskEx (com.commonsware.cwac.task), which is not
 * served. It is not the library's code: it hands on to android.os.AsyncTask.
 */
package com.commonsware.cwac.task;

import android.os.AsyncTask;

/**
 * A background task with the lifecycle of android.os.AsyncTask.
 */
public abstract class AsyncTaskEx<Params, Progress, Result>
        extends AsyncTask<Params, Progress, Result> {
}
