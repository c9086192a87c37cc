/*
 * Each check call starts its own thread, with no cancellation and no guard against running twice;
 * mainHandler carries both progress and the result back to the main looper.
 */
package com.dalneno.screenlockcommonlib.update;

import android.os.Handler;
import android.os.Looper;

/**
 * A small AsyncTask: check() runs onPreExecute on the calling (UI) thread, doInBackground on a
 * worker thread, then onPostExecute with its result on the main looper.
 */
public abstract class UpdateTask {
    /**
     * Bound to the main looper whatever thread builds the task, so every post lands on the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected void onPreExecute() {
    }

    protected abstract int doInBackground();

    protected void onPostExecute(int result) {
    }

    protected void onProgressUpdate(int progress) {
    }

    /**
     * May be called from doInBackground; onProgressUpdate runs on the main looper.
     */
    protected void publishProgress(final int progress) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onProgressUpdate(progress);
            }
        });
    }

    public void check() {
        onPreExecute();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // If doInBackground throws, this thread ends and onPostExecute is never posted.
                final int result = doInBackground();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        }, "UpdateTask").start();
    }
}
