package com.norlera.boboshop.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 基础Fragment
 */
public class BBBaseFragment extends Fragment {

    /*是否可见*/
    private Boolean isVisibleToUser = false;

    /**
     * Set to true in onCreateView and never reset here.
     */
    private boolean isPrepared = false;

    /*是否有数据*/
    protected Boolean isData = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The flag is set before super, which returns no view unless a subclass overrides this
        // method.
        setPrepared(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Records the flag in a field that getIsVisibleToUser returns, and passes it on to the
        // framework.
        super.setUserVisibleHint(isVisibleToUser);
        setIsVisibleToUser(isVisibleToUser);

    }

    public Boolean getIsVisibleToUser() {
        return isVisibleToUser;
    }

    public void setIsVisibleToUser(Boolean isVisibleToUser) {
        this.isVisibleToUser = isVisibleToUser;
    }

    public boolean getIsPrepared() {
        return isPrepared;
    }

    public void setPrepared(boolean prepared) {
        isPrepared = prepared;
    }

}
