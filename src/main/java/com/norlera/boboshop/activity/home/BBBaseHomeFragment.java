/*
 * Hosts a BBBaseWebView that loads the address returned by getShowURL, which subclasses override
 * with their own page, and registers itself as the view's link callback. When the view passes in a
 * link with query data, handleUrlRequest builds a detail address from it and forwards to the goods
 * detail screen through BBActivityNavi.
 */
package com.norlera.boboshop.activity.home;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norlera.boboshop.datas.BBGlobalVar;
import com.norlera.boboshop.ui.BBBaseFragment;
import com.norlera.boboshop.ui.BBBaseWebView;
import com.norlera.boboshop.winCtrl.BBActivityNames;
import com.norlera.boboshop.winCtrl.BBActivityNavi;
import com.norlera.wenbao.R;

public class BBBaseHomeFragment extends BBBaseFragment implements View.OnClickListener,BBBaseWebView.CallBackUrl{

    private View mainView;
    private BBBaseWebView found_webview;
    protected String url = "";

    protected String getShowURL(){
        return url;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached in the field, so a later onCreateView returns the same web
        // view and getShowURL runs only on the first inflate.
        if(mainView != null){
            return mainView;
        }
        mainView = inflater.inflate(R.layout.base_home_fragment,null,false);
        found_webview = (BBBaseWebView) mainView.findViewById(R.id.found_webview);
        found_webview.setWebViewUrl(getShowURL());
        found_webview.setCallback(this);
        return mainView;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean handleUrlRequest(String url, Uri data) {
        boolean ret = false;
        if(data != null){
            String id = data.getQueryParameter(BBGlobalVar.PATH_QUERY_ID_KEY);
            String title = data.getQueryParameter(BBGlobalVar.TITLE_QUERY_KEY);
            // Appends the link's id parameter to the incoming url; e.g. url "p/detail" with id 7
            // gives "p/detail?id=7", and a link without id gives "p/detail?id=null".
            String showUrl = url+"?id="+id;
            Bundle senesVO = new Bundle();
            senesVO.putString("title", title);
            senesVO.putString("url",showUrl);
            BBActivityNavi.forward(BBActivityNames.GOOD_DETAIL, senesVO);
            ret = true;
        }
        // True only when data was present and navigation to the detail screen was started.
        return ret;
    }


}
