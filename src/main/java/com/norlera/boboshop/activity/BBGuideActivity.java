/*
 * Shows guide pages in a pager, one fragment per entry of the image array, with a skip icon and,
 * on the last page, an experience icon; both icons open the home page and close this activity.
 * initialize builds the view, the pager adapter and the page listener, and getItem hands each
 * fragment its image id and the BACK value from the scene bundle.
 */
package com.norlera.boboshop.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.norlera.boboshop.activity.guide.BBGuideFragment;
import com.norlera.boboshop.ui.BBBaseFragmentActivity;
import com.norlera.boboshop.winCtrl.BBActivityNames;
import com.norlera.boboshop.winCtrl.BBActivityNavi;
import com.norlera.wenbao.R;

public class BBGuideActivity extends BBBaseFragmentActivity {
	private ViewPager viewPager = null;
	/**
	 * Sets both the page count and which index counts as last; it is declared with no entries, so
	 * getCount returns 0.
	 */
	private final int[] IMAGE_ARRAY = new int[0];

	private ImageView skip_icon = null;
	private ImageView experience_icon = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Both icons act the same: forward to home, then finish this guide page.
		switch (v.getId()) {

		case R.id.id_guide_activity_skip_icon:
			BBActivityNavi.forward(BBActivityNames.HOME_PAGE_ACTIVITY);
			BBActivityNavi.finishSingleActivity(this);
			break;
		case R.id.id_guide_activity_experience_icon:
			BBActivityNavi.forward(BBActivityNames.HOME_PAGE_ACTIVITY);
			BBActivityNavi.finishSingleActivity(this);
			break;

		}
	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	@Override
	protected void initialize(String title, Boolean isReturn, int layoutResID, int titleID) {
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.rootView = LayoutInflater.from(BBGuideActivity.this).inflate(R.layout.guide_activity, null, false);
		setContentView(rootView);
		ViewPageAdapter view_pager_list_adapter = new ViewPageAdapter(getSupportFragmentManager());
		viewPager = (ViewPager) findViewById(R.id.id_guide_viewpager);
		viewPager.setAdapter(view_pager_list_adapter);
		skip_icon = (ImageView) findViewById(R.id.id_guide_activity_skip_icon);
		experience_icon = (ImageView) findViewById(R.id.id_guide_activity_experience_icon);
		skip_icon.setOnClickListener(this);
		experience_icon.setOnClickListener(this);
		ViewPager.OnPageChangeListener onPageChangeListener=new ViewPager.OnPageChangeListener() {
			// With n images, index n-1 and above shows the icon; for three images, page 2 shows
			// it, and pages 0 and 1 hide it.
			@Override
			public void onPageSelected(int position) {
				// 最后一页显示体验按钮
				if (position >= (IMAGE_ARRAY.length - 1)) {
					experience_icon.setVisibility(View.VISIBLE);
				} else {
					experience_icon.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}
			
			@Override
			public void onPageScrollStateChanged(int state) {

			}
			
		};
		viewPager.setOnPageChangeListener(onPageChangeListener);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	class ViewPageAdapter extends FragmentPagerAdapter {
		private String isback;
		
		/**
		 * Left empty, so the superclass does not detach the fragments of pages that leave the
		 * pager's range.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

		}

		public ViewPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// A new fragment is built on each call; isback is a field, so when there is no scene
			// bundle the value from an earlier call is reused.
			Fragment fragment = new BBGuideFragment();
			Bundle b = BBGuideActivity.this.getScenesVO();
			if(b!=null){
			  isback = b.getString("BACK");
			}
			Bundle args = new Bundle();
			// position must be below IMAGE_ARRAY.length, which getCount keeps true.
			args.putInt("imageID", IMAGE_ARRAY[position]);
			args.putString("BACK", isback);
			fragment.setArguments(args);
			return fragment;
		}
		@Override
		public int getCount() {
			return IMAGE_ARRAY.length;
		}
	
	}

}
