package com.norlera.boboshop.activity.home;

public class BBNewsFragment extends BBBaseHomeFragment {

    @Override
    protected String getShowURL() {
        url = "new.html";
        return url;
    }
}
