package com.norlera.boboshop.activity.home;

public class BBAlbumsFragment extends BBBaseHomeFragment {

    @Override
    protected String getShowURL() {
        url = "topic.html";
        return url;
    }
}
