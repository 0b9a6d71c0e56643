/*
 * Loads a URL passed in the "web_url" extra into a WebView with JavaScript and DOM storage on,
 * optionally showing the "web_title" extra in a title bar. Link clicks go through webClient_wx:
 * http(s) links load in the same WebView, and other schemes go to the system via ACTION_VIEW.
 * shouldInterceptRequest records the last Referer header it sees into mReffer, which later link
 * loads send back as a "referer" header. ulr_path tracks the last URL routed through the client,
 * and the back key compares it with the start URL to decide between going back in history and
 * closing. onDestroy clears and detaches the WebView before destroying it.
 */
package com.jaltato.hbcar.activitys

import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.gyf.immersionbar.ImmersionBar
import com.jaltato.hbcar.R
import com.jaltato.hbcar.log.LogUtils

import java.util.HashMap

class WebViewActivity : BaseActivity() {
    /**
     * Written by shouldInterceptRequest and read by shouldOverrideUrlLoading. It is null until a
     * request with a "Referer" header has been seen.
     */
    private var mReffer: String? = null
    var titleTv:TextView?=null
    var black_title_bar_container: RelativeLayout? = null

    /**
     * This is only a default. init() overwrites it with the start URL, and after that it serves as
     * the reference for the back-key check.
     */
    var url_UseGuide = "http://docs.example:8099/userManual.html"
    /**
     * Starts as the "web_url" extra and is then replaced by every URL that passes through
     * webClient_wx.
     */
    var ulr_path: String? = null
    var url_title: String? = null
    private val webClient = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            url?.let { view?.loadUrl(it) }
            return true
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        ImmersionBar.with(this).statusBarColor(R.color.costom_activity_title_bg_bule).init();
        titleTv = findViewById<View>(R.id.title_white_bar) as TextView?
        black_title_bar_container = findViewById<View>(R.id.black_title_bar_container) as RelativeLayout?
        black_title_bar_container?.setBackgroundColor(resources.getColor(R.color.costom_activity_title_bg_bule))
        ulr_path = intent.getStringExtra("web_url")
        url_title = intent.getStringExtra("web_title")
        // Without a "web_url" extra, init is never called, so the WebView gets no settings, client
        // or page.
        if (ulr_path != null) {
            init(ulr_path!!)

        }

    }

    /**
     * 设置标题并加载网页
     */
    fun init(url: String) {
        // The title bar is shown only for a non-empty title, so a missing or "" extra leaves it at
        // its layout visibility.
        if (!TextUtils.isEmpty(url_title)){
            titleTv?.setText("${url_title}")
            findViewById<View>(R.id.title_layout)?.visibility=View.VISIBLE

        }
        // This records the start URL, which onBackPressed uses to tell whether navigation has
        // moved away from it.
        url_UseGuide = url
        findViewById<View>(R.id.title_white_back).setOnClickListener(View.OnClickListener { finish() })
        val ws = findViewById<View>(R.id.webview) as WebView
        val settings = ws.settings
        settings.setSupportMultipleWindows(true)
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true // 启用DOM
        settings.setDefaultTextEncodingName("utf-8")// 设置编码
        settings.cacheMode = WebSettings.LOAD_NO_CACHE // 不从缓存加载
        settings.setAppCacheEnabled(true) // 开启webview中缓存
        settings.javaScriptCanOpenWindowsAutomatically = true //允许js打开新窗口
        settings.loadWithOverviewMode = true
        settings.loadsImagesAutomatically = true
        // webClient_wx is the client the page uses, so the link, SSL and request handling below
        // all come from it.
        findViewById<WebView>(R.id.webview).webViewClient = webClient_wx
        findViewById<WebView>(R.id.webview).loadUrl(url)
        //调用loadUrl方法为WebView加入链接
    }

    /**
     * Example: start at A and tap a link to B, so ulr_path becomes B. Back then differs from A and
     * can go back, so the WebView returns to A. If ulr_path equals the start URL (compared
     * ignoring case) or there is no history, the activity closes.
     */
    override fun onBackPressed() {
        //按了后退键后，检查是否可以回退
        if (findViewById<WebView>(R.id.webview).canGoBack() && !url_UseGuide.equals(ulr_path, ignoreCase = true)) {
            //如果可以回退到前一页面，则转到前一页面显示
            findViewById<WebView>(R.id.webview).goBack()
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The WebView's cache, history and form data are cleared, then it is removed from
        // rootLayout before destroy() is called.
        val webView = findViewById<View>(R.id.webview) as WebView
        webView.clearCache(true)
        webView.clearHistory()
        webView.clearFormData()
        val rootLayout = findViewById<View>(R.id.rootLayout) as LinearLayout
        rootLayout.removeView(webView)
        webView.destroy()
    }

    private val webClient_wx: WebViewClient = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Any exception from parsing or starting the external activity falls back to a plain
            // load of the same URL in this WebView.
            try {
                //非 http(s) 链接交给系统处理
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    ulr_path = url
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(intent)
                } else {
                    // The header map is empty unless a Referer has been captured, so both branches
                    // load the URL, with or without "referer".
                    val header: MutableMap<String, String> = HashMap()
                    if (!TextUtils.isEmpty(mReffer)) {
                        header["referer"] = mReffer.toString()
                        ulr_path = url
                        view.loadUrl(url, header)
                    } else {
                        ulr_path = url
                        view.loadUrl(url, header)
                    }
                }
            } catch (ex: Exception) {
                ulr_path = url
                view.loadUrl(url)
            }
            // Returning true tells the WebView this client has handled the URL itself, including
            // the loads made above.
            return true
        }

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {    // 证书错误时取消加载
            // Cancelling on every certificate error stops that load. No user prompt is offered.
            handler.cancel()
        }

        override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
            val uri = request.url.toString()
            val header = request.requestHeaders
            LogUtils.i("webview URI", uri)
            for (m in header.entries) {
                LogUtils.i("webview header", m.key + "  " + m.value)
            }
            // The lookup is case-sensitive, so only a key spelled exactly "Referer" updates
            // mReffer, and the last such request wins.
            if (header.containsKey("Referer")) {
                mReffer = header["Referer"]
            }
            return super.shouldInterceptRequest(view, request)
        }
    }
}
