/*
 * Shows one full-screen guide image: onCreateView reads a drawable resource id under the "imageID"
 * key from the fragment arguments and sets it as the background of the id_guide_view view inside
 * the inflated guide_fragment layout.
 */
package com.norlera.boboshop.activity.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norlera.boboshop.ui.BBBaseFragment;
import com.norlera.wenbao.R;

/*
 * 引导页面。
 */
public class BBGuideFragment extends BBBaseFragment {

    private LayoutInflater inflater = null;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        this.inflater = inflater;
        int imageID = 0;
        Bundle bundle = getArguments();
        // When the arguments bundle has no entries, imageID stays 0 and the view is given resource
        // 0 as its background.
        if (!bundle.isEmpty()) {
            imageID = bundle.getInt("imageID"); // 获取图片ID
        }

        View view = inflater.inflate(R.layout.guide_fragment, container, false);
        View imageView = view
                .findViewById(R.id.id_guide_view);
        imageView.setBackgroundResource(imageID);
        return view;
    }
}
