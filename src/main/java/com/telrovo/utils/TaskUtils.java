package com.telrovo.utils;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Base for background work that callers fill in by overriding doInBackground and onPostExecute.
 */
public class TaskUtils extends AsyncTask<Void, Void, Void> {
	public TaskUtils(Context context) {
	}

	@Override
	protected Void doInBackground(Void... params) {
		return null;
	}
}
