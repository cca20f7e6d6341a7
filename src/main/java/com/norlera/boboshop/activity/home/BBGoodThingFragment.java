package com.norlera.boboshop.activity.home;

public class BBGoodThingFragment extends BBBaseHomeFragment{

    @Override
    protected String getShowURL() {
        url = "goods.html";
        return url;
    }

}
