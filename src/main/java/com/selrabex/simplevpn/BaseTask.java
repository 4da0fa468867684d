/*
 * Adapts AsyncTask to a TaskListener. run() builds a fresh task each time, since an AsyncTask
 * executes only once. The listener gets onTaskPrepare before the work, then onTaskRunning, then
 * onTaskResult or onTaskCancelled. Every callback gets id 0 and, where it has one, a null param,
 * so a listener shared by several tasks cannot tell them apart by id.
 */
package com.selrabex.simplevpn;

import android.os.AsyncTask;

/**
 * Runs the listener's onTaskRunning in the background and its other callbacks on the main thread.
 */
public class BaseTask extends AsyncTask<Object, Object, Object> {
	public interface TaskListener {
		void onTaskPrepare(int id, Object param);

		Object onTaskRunning(int id, Object param);

		void onTaskProgress(int id, Object... infos);

		void onTaskResult(int id, Object result);

		void onTaskCancelled(int id);
	}

	private final TaskListener mListener;

	private BaseTask(TaskListener listener) {
		mListener = listener;
	}

	public static void run(TaskListener listener) {
		new BaseTask(listener).execute();
	}

	@Override
	protected void onPreExecute() {
		mListener.onTaskPrepare(0, null);
	}

	@Override
	protected Object doInBackground(Object... params) {
		return mListener.onTaskRunning(0, null);
	}

	@Override
	protected void onProgressUpdate(Object... infos) {
		mListener.onTaskProgress(0, infos);
	}

	@Override
	protected void onPostExecute(Object result) {
		mListener.onTaskResult(0, result);
	}

	@Override
	protected void onCancelled() {
		mListener.onTaskCancelled(0);
	}
}
