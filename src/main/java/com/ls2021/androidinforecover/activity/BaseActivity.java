/*
 * Base class for screens that talk to the server. onCreate builds the shared AsyncTaskManager and
 * a SealHttpAction for this activity. Subclasses pass a request code to request and override
 * doInBackground, onSuccess and onFailure, switching on that same code. The defaults return null
 * and ignore results.
 */
package com.ls2021.androidinforecover.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ls2021.androidinforecover.util.network.SealHttpAction;
import com.ls2021.androidinforecover.util.network.async.AsyncTaskManager;
import com.ls2021.androidinforecover.util.network.async.OnDataListener;
import com.ls2021.androidinforecover.util.network.http.HttpException;

/**
 * 封装了异步请求的 Activity
 */
public class BaseActivity extends AppCompatActivity implements OnDataListener {
    protected AsyncTaskManager mAsyncTaskManager;
    protected SealHttpAction action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAsyncTaskManager = AsyncTaskManager.getInstance(getApplicationContext());
        action = new SealHttpAction(this);
    }

    /**
     * This only works after onCreate has run, because mAsyncTaskManager is null before that.
     */
    public void request(int what) {
        mAsyncTaskManager.request(what, this);
    }

    @Override
    public Object doInBackground(int what, String url) throws HttpException {
        // Subclasses also fall back to returning null for any request code they do not handle.
        return null;
    }

    @Override
    public void onSuccess(int what, Object obj) {
    }

    @Override
    public void onFailure(int what, int state, Object obj) {
    }
}
