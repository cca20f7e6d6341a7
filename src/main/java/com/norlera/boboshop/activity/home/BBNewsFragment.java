/*
 * Makes the shared home web page load BBGlobalVar.NEWS_URL by overriding getShowURL.
 */
package com.norlera.boboshop.activity.home;

import com.norlera.boboshop.datas.BBGlobalVar;

public class BBNewsFragment extends BBBaseHomeFragment {

    @Override
    protected String getShowURL() {
        url = BBGlobalVar.NEWS_URL;
        return url;
    }
}
