/*
 * Shows a web page whose title and url come from the scene bundle, and turns links that the web
 * view hands back into new pages. handleUrlRequest reads id and title from the link, appends
 * "?id=" and that id to the link's url, and forwards to the TAO_BAO page with them. The web view
 * loads a page only when the bundle gave a url.
 */
package com.norlera.boboshop.activity;

import android.net.Uri;
import android.os.Bundle;

import com.norlera.boboshop.datas.BBGlobalVar;
import com.norlera.boboshop.ui.BBBaseActivity;
import com.norlera.boboshop.ui.BBBaseWebView;
import com.norlera.boboshop.winCtrl.BBActivityNames;
import com.norlera.boboshop.winCtrl.BBActivityNavi;
import com.norlera.wenbao.R;

public class BBGoodDetailActivity extends BBBaseActivity implements
		BBBaseWebView.CallBackUrl {

	private BBBaseWebView webview;

	@Override
	protected void initialize(String title, Boolean isReturn, int layoutResID,
			int titleID) {
		//获取参数
		Bundle scensVo = this.getScenesVO();  
		String webtitle=scensVo.getString("title"); 
		String url=scensVo.getString("url"); 
	    super.initialize(webtitle, true, R.layout.good_detail_activity, R.layout.base_title);
	    webview = (BBBaseWebView) findViewById(R.id.good_detail_webview);	    
	    webview.setCallback(this);
	    if (url != null) {
	    	 webview.setWebViewUrl(url);
        }
	}

	@Override
	public boolean handleUrlRequest(String url, Uri uri) {
		// Without a parsed uri nothing is read, and false is returned.
		if (uri ==null) {
			return false;
		}
		String id=uri.getQueryParameter(BBGlobalVar.PATH_QUERY_ID_KEY);
		String title=uri.getQueryParameter(BBGlobalVar.TITLE_QUERY_KEY);
		String params="?id=" + id;
		Bundle scenesVO = new Bundle();
		scenesVO.putString("title", title); 
		scenesVO.putString("url", url+params);
		//跳转到淘宝Activity
		BBActivityNavi.forward(BBActivityNames.TAO_BAO, scenesVO);
		return true;
	}
}
