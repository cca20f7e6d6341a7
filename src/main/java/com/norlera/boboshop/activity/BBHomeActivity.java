/*
 * Home screen: a pager with two tab pages, good things and topics, bound to a sliding tab strip,
 * plus an update check started on create and closed on destroy. onCreate builds the fragments and
 * adapter once the layout from initialize is present. Page events are only logged, and the back
 * key must be pressed twice within two seconds to finish.
 */
package com.norlera.boboshop.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.norlera.boboshop.activity.home.BBAlbumsFragment;
import com.norlera.boboshop.activity.home.BBGoodThingFragment;
import com.norlera.boboshop.dataCtrl.BBUpdateChecker;
import com.norlera.boboshop.logger.BBLogger;
import com.norlera.boboshop.ui.BBBaseFragmentActivity;
import com.norlera.wenbao.R;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

public class BBHomeActivity extends BBBaseFragmentActivity implements
		RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {
	private BBAlbumsFragment albumsFragment;
	private BBGoodThingFragment goodThingFragment;
	private ViewPager mPageVp;
	private SegmentedGroup segmented4;
	private FragmentAdapter mFragmentAdapter;
	private List<Fragment> mFragmentList = new ArrayList<Fragment>();
	/**
	 * Starts at 0, so the first back press is always far more than two seconds after it and only
	 * shows the hint.
	 */
	private long lastBackTime = 0L;
	private long currentBackTime = 0L;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BBUpdateChecker.getInstance().doCheck(this);
		// The pager is looked up after super.onCreate, because the layout is set through
		// initialize. When restored from saved state, the adapter finds the restored fragments by
		// their tags, so the pager and the tab strip are set up again all the same.
		if (findViewById(R.id.id_home_viewPager) != null) {
			initFragment();
		}
	}

	@Override
	protected void onDestroy() {
		BBUpdateChecker.getInstance().close();
		super.onDestroy();
	}

	private void initFragment() {
		albumsFragment = new BBAlbumsFragment();
		goodThingFragment = new BBGoodThingFragment();
		// List order sets tab order and must match tabTitles: index 0 is 好物 (good things), index 1
		// is 话题 (topics).
		mFragmentList.add(goodThingFragment);
		mFragmentList.add(albumsFragment);
		mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(),
				mFragmentList);
		mPageVp = (ViewPager) findViewById(R.id.id_home_viewPager);
		mPageVp.setAdapter(mFragmentAdapter);
		mPageVp.setCurrentItem(0);
		mPageVp.setOnPageChangeListener(this);
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setShouldExpand(true);
		tabs.setTextColor(Color.BLACK);
		// getDimension returns pixels as a float; the cast drops the fraction, so 36.75 becomes
		// 36.
		int textSize = (int) getResources()
				.getDimension(R.dimen.ratio_36px);
		tabs.setTextSize(textSize);
		tabs.setViewPager(mPageVp);
		// The activity is also registered on the strip, after the strip is bound to the pager.
		tabs.setOnPageChangeListener(this);

	}

	@Override
	protected void initialize(String title, Boolean isReturn, int layoutResID,
			int titleID) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.rootView = LayoutInflater.from(BBHomeActivity.this).inflate(
				R.layout.home_activity, null, false);
		setContentView(rootView);

	}

	class FragmentAdapter extends FragmentPagerAdapter {
		/**
		 * Indexed by position with no bounds check, so it needs one title per fragment in the
		 * list.
		 */
		private String tabTitles[] = { "好物", "话题" };
		List<Fragment> fragmentList = new ArrayList<Fragment>();

		public FragmentAdapter(FragmentManager fm,
				List<Fragment> fragmentList) {
			super(fm);
			// Keeps the activity's own list, not a copy, so both refer to the same fragments.
			this.fragmentList = fragmentList;
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles[position];
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		BBLogger.Info("OnCheckChange:" + checkedId);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		BBLogger.Info("onPageSelected:" + position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed. Example: a press at 10000 ms with last at 0 gives 10000 > 2000,
		// so the hint shows and last becomes 10000; a press at 11500 gives 1500 and finishes. A
		// gap of exactly 2000 also finishes.
		boolean result = true;
		// 两秒内连按两次返回键退出
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			currentBackTime = System.currentTimeMillis();
			if (currentBackTime - lastBackTime > 2 * 1000) {
				Toast.makeText(this, "再按一次返回键退出", Toast.LENGTH_LONG).show();
				lastBackTime = currentBackTime;
			} else {
				finish();
			}
		} else {
			// Other keys keep the default handling.
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}
}
