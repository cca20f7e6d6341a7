package com.norlera.boboshop.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.norlera.boboshop.dataCtrl.BBWebSrcCtrl;
import com.norlera.boboshop.datas.BBGlobalVar;
import com.norlera.boboshop.logger.BBLogger;
import com.norlera.wenbao.R;

/**
 * WEBView BASE类
 */
public class BBBaseWebView extends FrameLayout {

    /**
     * webview
     */
    private WebView webview;

    /**
     * Context
     */
    private Context context;

    /**
     * 加载等待框
     */
    private BBMetaballView ballView;

    private CallBackUrl callback;

    public CallBackUrl getCallback() {
        return callback;
    }

    public void setCallback(CallBackUrl callback) {
        this.callback = callback;
    }

    /**
     * 构造函数
     *
     * @param context
     */
    public BBBaseWebView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * 构造函数
     *
     * @param context
     */
    public BBBaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * 构造函数
     *
     * @param context
     */
    public BBBaseWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        initView(context);
    }

    /**
     * 初始化
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void initView(Context context) {

        // 保存Context
        this.context = context;

        // 获取布局ID
        LayoutInflater inflater = LayoutInflater.from(context);

        // 导入WEBVIEW
        View view = inflater.inflate(R.layout.base_webview, null, false);
        // The inflated layout supplies both the WebView and the loading animation. It is added to
        // this frame at the end.
        webview = (WebView)view.findViewById(R.id.id_base_webview_webview);

        // 等待动画
        ballView = (BBMetaballView)view.findViewById(R.id.id_base_webview_metaballview);

        // 设置WEBVIEW属性
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setBuiltInZoomControls(false);
        webview.getSettings().setDomStorageEnabled(true);

        webview.setWebViewClient(webViewClient);
        webview.setWebChromeClient(webChromeClient);


        // From API 19, images load at once. Below that they stay off until onPageFinished enables
        // them, so page text appears first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webview.getSettings().setLoadsImagesAutomatically(true);
        } else {
            webview.getSettings().setLoadsImagesAutomatically(false);
        }

        // add
        this.addView(
                view,
                new LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT));

    }

    /**
     * 页面加载事件
     */
    WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the URL itself.
            return onJSHandle(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // On older versions this turns image loading on after the first page finishes. It then
            // stays on.
            if(!webview.getSettings().getLoadsImagesAutomatically()) {
                webview.getSettings().setLoadsImagesAutomatically(true);
            }
        }

    };

    /**
     * 状态改变事件
     */
    WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            super.onProgressChanged(view, newProgress);

            BBLogger.Info("HHHHH", newProgress + "");

            // 停止动画
            if (newProgress >= 99) {
                // A progress of 99 or more counts as loaded.
                ballView.setVisibility(View.GONE);
                ballView.stopAnimation();
            }

            ballView.postInvalidate();
        }
    };


    /**
     * 处理JS请求
     *
     * @param view
     * @param url
     * @return 是否已处理
     */
    private boolean onJSHandle(WebView view, String url) {

        boolean result = false;
        BBLogger.Info(url);

        // Null or empty URLs are swallowed: returning true means nothing is loaded.
        if (url == null || url.isEmpty()) {
            return true;
        }

        // 处理路劲
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // 无scheme或host的地址交由WebView处理
        if (scheme == null || uri.getHost() == null) {
            // A URL without a scheme or host goes back to the WebView to load.
            return result;
        }
        scheme = scheme.toUpperCase();
        String pathAction = uri.getHost().toUpperCase();

        String openUrl = "";

        if (scheme.equals(BBGlobalVar.DEFAULT_SCHEME)) {
            // With no callback, or with any other scheme, false lets the WebView handle the URL.
            if (callback != null) {
                openUrl = getDetailsUrl(pathAction);
                // An unknown host still reaches the callback, with an empty URL.
                result = callback.handleUrlRequest(openUrl, uri);
            }
        }

        return result;
    }

    /**
     * Expects the host already upper-cased. Unmatched actions return an empty string.
     */
    protected String getDetailsUrl(String pathAction) {

        if (pathAction.equals(BBGlobalVar.PATH_ACTION_GOODS_DETAIL)) {
            return BBGlobalVar.GOODS_DETAIL_URL;
        }

        if (pathAction.equals(BBGlobalVar.PATH_ACTION_TOPIC_DETAIL)) {
            return BBGlobalVar.TOPIC_DETAIL_URL;
        }

        if (pathAction.equals(BBGlobalVar.PATH_ACTION_GOODS_BUY)) {
            return BBGlobalVar.GOODS_BUY_URL;
        }
        return "";
    }

    public interface CallBackUrl {
        public boolean handleUrlRequest(String url, Uri uri);
    }

    public void setWebViewUrl(String url) {
        if (url == null) {
            return;
        }

        // Any value starting with http, including https, loads directly. Anything else is taken as
        // a file name under the local web cache directory.
        if (url.startsWith("http")) {
            BBLogger.Info("加载WEB网页:" + url);
            webview.loadUrl(url);
            return;
        }

        loadLocalWebFile(url);
    }

    protected void loadLocalWebFile(String url) {
        url = BBWebSrcCtrl.getInstance().webZipCacheDic + url;
        BBLogger.Info("加载本地网页:" + url);
        webview.loadUrl(url);
    }

    public void setIsGone() {
        if (ballView != null) {
            ballView.setVisibility(View.GONE);
        }
    }

}
