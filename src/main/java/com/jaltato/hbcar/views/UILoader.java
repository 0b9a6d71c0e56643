/*
 * Frames a data-backed screen in four stacked child views, one each for loading, success, network
 * error and empty data. At most one of them is visible, chosen by the current status. The
 * constructor builds and adds all four. updateUIStatus then stores a new status and re-runs the
 * same visibility pass on the UI thread. Subclasses supply the success view, and the other three
 * come from overridable inflating methods.
 */
package com.jaltato.hbcar.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jaltato.hbcar.R;

/*
 * 自定义ui加载过程
    ui视图分为以下几种：
    1.加载状态，
    2.异常状态：
        a.空状态，--- 数据请求成功，但是在该请求下返回的数据为空
        b.请求失败状态，--- 网络请求时异常
    3.成功状态：数据请求成功，成功视图由子类实现
 * */
public abstract class UILoader extends FrameLayout {

    /**
     * DEFAULT matches no view, so under it every child is hidden; it is the status in force when
     * the constructor first runs.
     */
    public enum UIStatus {
        SUCCESS, NETWORK_ERROR, LOADING, EMPTY_DATA,DEFAULT;
    }

    private UIStatus mCurrentStatus = UIStatus.DEFAULT;


    private View mLoadingView;
    private View mSuccessView;
    private View mErrorView;
    private View mEmptyDataView;


    public UILoader(@NonNull Context context) {
        this(context, null);
    }

    public UILoader(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UILoader(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * The status is stored on the caller's thread and only the view update is posted through the
     * activity, so this can be called from a background callback. The activity must be non-null.
     */
    public void updateUIStatus(UIStatus state, Activity activity) {
        mCurrentStatus = state;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initView();
            }
        });
    }

    /**
     * Each child is created and added once, on the first pass, in this order, which is also its
     * stacking order in the frame. Later passes only toggle visibility.
     */
    private void initView() {
        if (mLoadingView == null) {
            mLoadingView = getLoadingView();
            addView(mLoadingView);
        }
        mLoadingView.setVisibility(mCurrentStatus == UIStatus.LOADING ? View.VISIBLE : View.GONE);

        if (mSuccessView == null) {
            mSuccessView = getSuccessView(this);
            addView(mSuccessView);
        }
        mSuccessView.setVisibility(mCurrentStatus == UIStatus.SUCCESS ? View.VISIBLE : View.GONE);

        if (mErrorView == null) {
            mErrorView = getErrorView();
            addView(mErrorView);
        }
        mErrorView.setVisibility(mCurrentStatus == UIStatus.NETWORK_ERROR ? View.VISIBLE : View.GONE);

        if (mEmptyDataView == null) {
            mEmptyDataView = getEmptyDataView();
            addView(mEmptyDataView);
        }
        mEmptyDataView.setVisibility(mCurrentStatus == UIStatus.EMPTY_DATA ? View.VISIBLE : View.GONE);

    }


    protected View getEmptyDataView() {
        //将布局文件转化成view
        return LayoutInflater.from(getContext()).inflate(R.layout.empty_data_view_layout,this,false);
    }

    protected View getErrorView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.network_error_view_layout,this,false);
    }

    protected View getLoadingView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.loading_view_layout,this,false);
    }

    /**
     * Called once, during the superclass constructor, with this loader as the container, so
     * subclass fields are not yet assigned when it runs.
     */
    protected abstract View getSuccessView(ViewGroup container);

}
