/*
 * Makes the shared home web page load BBGlobalVar.ALBUMS_URL by overriding getShowURL.
 */
package com.norlera.boboshop.activity.home;

import com.norlera.boboshop.datas.BBGlobalVar;

public class BBAlbumsFragment extends BBBaseHomeFragment {

    @Override
    protected String getShowURL() {
        url = BBGlobalVar.ALBUMS_URL;
        return url;
    }
}
