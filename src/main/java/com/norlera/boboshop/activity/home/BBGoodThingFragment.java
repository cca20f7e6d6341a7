/*
 * Makes the shared home web page load BBGlobalVar.GOOD_THING_URL by overriding getShowURL.
 */
package com.norlera.boboshop.activity.home;

import com.norlera.boboshop.datas.BBGlobalVar;

public class BBGoodThingFragment extends BBBaseHomeFragment{

    @Override
    protected String getShowURL() {
        url = BBGlobalVar.GOOD_THING_URL;
        return url;
    }

}
