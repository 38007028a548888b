package com.ls2021.androidinforecover.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ls2021.androidinforecover.widgets.DialogMaker;

/**
 * Runs run() on a new thread, then OnPostExecute() on the main thread. With showDialog the
 * progress dialog stays up from execute() until just before OnPostExecute().
 */
public abstract class CallbackAsyncTask {
    private Context mContext;
    private boolean mShowDialog;

    /**
     * The context is used only for the progress dialog and is held until the task finishes.
     */
    public CallbackAsyncTask(Context context, boolean showDialog) {
        mContext = context;
        mShowDialog = showDialog;
    }

    /**
     * 后台执行
     */
    public abstract void run();

    /**
     * 主线程回调
     */
    public abstract void OnPostExecute();

    /**
     * Must be called on the main thread.
     */
    public void execute() {
        if (mShowDialog) {
            DialogMaker.showProgressDialog(mContext, "请稍候...", false);
        }
        // The Handler is built on the calling thread but bound to the main looper, so the worker
        // can post the result to the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                CallbackAsyncTask.this.run();
                // OnPostExecute is queued only after run() returns, so it sees the finished
                // background work.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mShowDialog) {
                            DialogMaker.dismissProgressDialog();
                        }
                        OnPostExecute();
                    }
                });
            }
        }).start();
    }
}
