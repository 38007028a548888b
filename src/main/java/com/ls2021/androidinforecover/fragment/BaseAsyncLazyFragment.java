/*
 * Inflates a subclass's layout, caches view lookups, prepares the request objects and runs the
 * subclass's initData once, when the view exists and the fragment has been marked visible,
 * whichever happens last. onCreateView fixes the order: inflate, then the subclass's initView,
 * then request setup, then a load attempt; setUserVisibleHint makes another attempt each time the
 * fragment becomes visible. The three OnDataListener callbacks do nothing here, so subclasses
 * override the ones they need, and each request method hands this fragment to AsyncTaskManager as
 * the listener.
 */
package com.ls2021.androidinforecover.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ls2021.androidinforecover.util.network.SealHttpAction;
import com.ls2021.androidinforecover.util.network.async.AsyncTaskManager;
import com.ls2021.androidinforecover.util.network.async.OnDataListener;
import com.ls2021.androidinforecover.util.network.http.HttpException;

/**
 * @Desc 封装了Fragment的处理，可实现延时加载
 */
public abstract class BaseAsyncLazyFragment extends Fragment implements OnDataListener {

    /**
     * 上下文对象
     */
    protected Context mContext;

    /**
     * 异步请求管理对象
     */
    public AsyncTaskManager mAsyncTaskManager;

    /**
     * http请求行为对象
     */
    protected SealHttpAction action;

    /**
     * 是否对用户可见
     */
    private boolean isVisible = false;

    /**
     * 标志位：view是否已经初始化完成。
     */
    private boolean isInitView = false;

    /**
     * 是否是第一次加载.
     */
    public boolean isFirstLoad = true;

    /**
     * 已查找过的View缓存
     */
    private SparseArray<View> mViews;

    /**
     * 转换视图
     */
    private View convertView;

    /**
     * 获取当前视图对应的布局id
     */
    protected abstract int getLayoutId();

    /**
     * 初始化Item的布局（其中包括findViewById操作）
     */
    protected abstract void initView();

    /**
     * 初始化数据操作
     */
    protected abstract void initData();

    /**
     * 后台执行，返回数据
     *
     * @param what
     */
    @Override
    public Object doInBackground(int what, String url) throws HttpException {
        return null;
    }


    /**
     * 请求成功回调
     *
     * @param what
     */
    @Override
    public void onSuccess(int what, Object obj) {

    }

    /**
     * 执行失败回调
     *
     * @param what
     */
    @Override
    public void onFailure(int what, int state, Object obj) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        convertView = inflater.inflate(getLayoutId(), container, false);
        // The cache must exist before initView runs, because findView reads it whenever
        // convertView is set.
        mViews = new SparseArray<>();
        // Runs before onInitBaseAsyncHttp, so mContext, mAsyncTaskManager and action are still
        // null inside a subclass's initView.
        initView();
        //标志位，View已经初始化完成。
        isInitView = true;
        //初始化基本的异步请求数据
        onInitBaseAsyncHttp();
        /**初始化的时候去加载数据**/
        lazyLoadData();
        return convertView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Looks each id up in the inflated layout once and reuses the cached result; before
     * onCreateView it returns null. A miss is stored as null, so the next call searches again. The
     * cast is unchecked, so a wrong target type fails with ClassCastException at the caller's
     * assignment.
     */
    protected <E extends View> E findView(int id) {
        if (convertView != null) {
            View v = mViews.get(id);
            if (v == null) {
                v = convertView.findViewById(id);
                mViews.put(id, v);
            }
            return (E) v;
        }
        return null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            //显示
            isVisible = true;
            // Before onCreateView, isInitView is false and this does nothing; onCreateView then
            // performs the load instead.
            lazyLoadData();
        } else {
            //隐藏
            isVisible = false;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }


    /**
     * 懒加载
     */
    private void lazyLoadData() {
        // All three must hold, e.g. a visible hint with the view not yet built loads nothing, and
        // once isFirstLoad is false later visibility changes do not reload.
        if (isFirstLoad && isVisible && isInitView) {
            initData();
            isFirstLoad = false;
        }
    }


    /**
     * 初始化http请求的参数
     */
    public void onInitBaseAsyncHttp() {
        mContext = getActivity();
        // 得到AsyncTask对象
        mAsyncTaskManager = AsyncTaskManager.getInstance(mContext
                .getApplicationContext());
        action = new SealHttpAction(mContext);
    }

    /**
     * 发起请求
     *
     * @param what
     */
    public void request(int what) {
        // Until onCreateView has run, the manager is null and the request is dropped without any
        // callback.
        if (mAsyncTaskManager != null) {
            mAsyncTaskManager.request(what, this);
        }
    }

    public void request(String url, int what) {
        if (mAsyncTaskManager != null) {
            mAsyncTaskManager.request(url, what, this);
        }
    }

    /**
     * 发起请求
     *
     * @param what
     * @param isGET
     */
    public void request(int what, boolean isGET) {
        if (mAsyncTaskManager != null) {
            mAsyncTaskManager.request(what, isGET, this);
        }
    }

    /**
     * 取消网络请求
     */
    public void cancelRequest() {
        if (mAsyncTaskManager != null) {
            mAsyncTaskManager.cancelRequest();
        }
    }
}
