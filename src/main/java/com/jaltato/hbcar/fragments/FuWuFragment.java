/*
 * Builds a service page that combines shortcut tiles with an embedded WebView. onAttach caches the
 * context, application, HttpManage and the MainActivity host. onCreateView inflates the layout,
 * wires every tile to one shared click listener, then configures the WebView and loads its start
 * page. The WebViewClient keeps http and https navigation inside the WebView, and
 * handleBackPressed lets the host step back through its history. onDestroyView and onDestroy
 * release the WebView and any pending handler messages.
 */
package com.jaltato.hbcar.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.gyf.immersionbar.ImmersionBar;
import com.jaltato.hbcar.PhoneApplication;
import com.jaltato.hbcar.R;
import com.jaltato.hbcar.activitys.BaseActivity;
import com.jaltato.hbcar.activitys.MainActivity;
import com.jaltato.hbcar.activitys.WebViewActivity;
import com.jaltato.hbcar.http.HttpManage;
import com.jaltato.hbcar.log.LogUtils;
import com.jaltato.hbcar.utils.ToastUtils;
import com.jaltato.hbcar.views.LoadingView;

import java.util.HashMap;
import java.util.Map;

public class FuWuFragment extends Fragment {
    private Context mContext;
    private HttpManage mHttpManage;
    private PhoneApplication mApplication;
    private View mRootView = null;
    private LinearLayout fuwu_jishuzhichi,fuwu_shouhou,fuwu_cheyou,fuwu_newdevice;
    private ImageView fuwu_imag_mendian,fuwu_imag_daohang,fuwu_map;
    /**
     * Start page that initweb loads into webview_zsk.
     */
    private String DEFAULT_URL = "http://gps.vendor.example:8099/common_problem_index.html";
    private WebView webview_zsk;
    /**
     * Holds the last Referer value; when non-empty it is put into extraHeaders before a navigation
     * is reloaded.
     */
    private String mReffer = null;
    private LoadingView loading_web;
    private MainActivity mainActivity;
    /**
     * Headers sent with each in-WebView navigation. The same map is reused, so an entry stays for
     * later loads.
     */
    private HashMap<String, String> extraHeaders = new HashMap();


    private static final int HAND_MSG_LUNBOTU = 1;//轮播图
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mApplication = (PhoneApplication) ((BaseActivity)context).getApplication();
        mHttpManage = HttpManage.getInstance(mApplication);
        // The click listener calls onFragmentOnclik on this reference, so the fragment must be
        // hosted by MainActivity or the cast throws.
        mainActivity = (MainActivity) getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImmersionBar.with(this).init();
        mRootView = LayoutInflater.from(container.getContext())
                .inflate(R.layout.fragment_fuwu, container, false);
        initView();
        // Order matters: initweb uses loading_web, which initView looks up, so initView must run
        // first.
        init();
        initweb();
        return mRootView;
    }

    private WebViewClient webClient = new WebViewClient() {
        // Reloads http and https URLs in this WebView with extraHeaders and returns true for every
        // URL, so other schemes are neither loaded here nor handed to the system.
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                if (url.startsWith("http:")||url.startsWith("https:") ) {
                    // Both branches load with extraHeaders; the only difference is that a stored
                    // Referer is written into the map first.
                    if (!TextUtils.isEmpty(mReffer)) {
                        extraHeaders.put("Referer", mReffer);
                        view.loadUrl(url, extraHeaders);
                    } else {
                        view.loadUrl(url, extraHeaders);
                    }
                }
            } catch (Exception e) {
                // If the load with headers throws, the URL is loaded once more without extra
                // headers.
                if (url != null) {
                    view.loadUrl(url);
                }
            }
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling makes any page with a certificate error fail to load instead of
            // proceeding.
            handler.cancel();
        }

        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            Map<String, String> headers = request.getRequestHeaders();
            LogUtils.i("web", url);
            if (headers.containsKey("Referer")) {
                mReffer = extraHeaders.get("Referer");
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtils.i("web", "onPageFinished="+url);
            // History is cleared after every finished page, which limits what handleBackPressed
            // can return to, and the loading indicator is hidden.
            webview_zsk.clearHistory();
            loading_web.setVisibility(View.GONE);
        }
    };

    private void initView() {
        fuwu_jishuzhichi = (LinearLayout) mRootView.findViewById(R.id.fuwu_jishuzhichi);
        fuwu_shouhou = (LinearLayout) mRootView.findViewById(R.id.fuwu_shouhou);
        fuwu_cheyou = (LinearLayout) mRootView.findViewById(R.id.fuwu_cheyou);
        fuwu_newdevice = (LinearLayout) mRootView.findViewById(R.id.fuwu_newdevice);
        fuwu_imag_daohang = (ImageView) mRootView.findViewById(R.id.fuwu_imag_daohang);
        fuwu_map = (ImageView) mRootView.findViewById(R.id.fuwu_map);
        fuwu_imag_mendian = (ImageView) mRootView.findViewById(R.id.fuwu_imag_mendian);
        loading_web = (LoadingView) mRootView.findViewById(R.id.loading_web);
        fuwu_jishuzhichi.setOnClickListener(mOnClickListener);
        fuwu_shouhou.setOnClickListener(mOnClickListener);
        fuwu_cheyou.setOnClickListener(mOnClickListener);
        fuwu_newdevice.setOnClickListener(mOnClickListener);
        fuwu_imag_daohang.setOnClickListener(mOnClickListener);
        fuwu_map.setOnClickListener(mOnClickListener);
        fuwu_imag_mendian.setOnClickListener(mOnClickListener);
    }

    private void initweb() {
        webview_zsk = (WebView) mRootView.findViewById(R.id.webview_zsk);

        WebSettings s = webview_zsk.getSettings();
        s.setSupportMultipleWindows(true);
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setDefaultTextEncodingName("utf-8");
        s.setCacheMode(WebSettings.LOAD_NO_CACHE);
        s.setAppCacheEnabled(true);
        s.setJavaScriptCanOpenWindowsAutomatically(true);
        s.setLoadWithOverviewMode(true);
        s.setLoadsImagesAutomatically(true);
        // Mixed content is always allowed, so an https page can pull in http resources.
        s.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webview_zsk.setWebViewClient(webClient);
        webview_zsk.loadUrl(DEFAULT_URL);
        // onPageFinished hides this indicator again.
        loading_web.setVisibility(View.VISIBLE);
    }
    private int handleBackPressedNumber = 0;
    /**
     * Returns true when the WebView had history and stepped back, which tells the caller the back
     * press was used. Returns false when there is no WebView or nothing to go back to, so the host
     * handles the press.
     */
    public boolean handleBackPressed() {
        if (webview_zsk != null && webview_zsk.canGoBack()){
            webview_zsk.goBack();
            if(handleBackPressedNumber > 1){
                return false;
            }else{
                return true;
            }
        }
        return false;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webview_zsk != null) {
            // Releases the WebView together with its view hierarchy; the next onCreateView creates
            // and loads a fresh one.
            webview_zsk.stopLoading();
            webview_zsk.destroy();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued messages so none are handled after the fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    private void init() {
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.fuwu_jishuzhichi:
                    mainActivity.onFragmentOnclik(1);
                    break;
                case R.id.fuwu_shouhou:
                    // fuwu_shouhou and fuwu_cheyou both open WebViewActivity with the same page
                    // passed as web_url.
                    Intent intent4 = new Intent(mContext, WebViewActivity.class);
                    intent4.putExtra("web_url", "http://gps.vendor.example:8099/hebuUserBook.html");
                    startActivity(intent4);
                    break;
                case R.id.fuwu_cheyou:
                    intent4 = new Intent(mContext, WebViewActivity.class);
                    intent4.putExtra("web_url", "http://gps.vendor.example:8099/hebuUserBook.html");
                    startActivity(intent4);
                    break;
                case R.id.fuwu_newdevice:
                case R.id.fuwu_imag_mendian:
                    // fuwu_newdevice and fuwu_imag_mendian only show a toast with the text "暂不支持".
                    ToastUtils.Companion.showMsg(mContext, "暂不支持", 17);
                    break;
                case R.id.fuwu_imag_daohang:
                case R.id.fuwu_map:
                    mainActivity.onFragmentOnclik(1);

                    break;
            }

        }
    };

    private Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what){
                case HAND_MSG_LUNBOTU:

                    break;
            }
        }
    };
}
