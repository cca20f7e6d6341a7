/*
 * Robolectric tests that drive the app's screens as a user would: the first-run unpacking of web
 * files, the splash timer, the home tabs, the link scheme that opens the detail and buy pages, the
 * title bar, back-key handling, the guide and the loading animation. The helpers build activities
 * through setup() and idle the main looper so that posted work has run. open first checks that a
 * started intent names the expected class. Started activities are read from the shadow
 * application's queue with nextStarted, and web views are found with BBStart.firstWebView.
 */
package com.norlera.boboshop;

import static com.norlera.boboshop.BBTestSupport.nextStarted;
import static com.norlera.boboshop.BBTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlera.boboshop.activity.BBGoodDetailActivity;
import com.norlera.boboshop.activity.BBGuideActivity;
import com.norlera.boboshop.activity.BBHomeActivity;
import com.norlera.boboshop.activity.BBTaobaoActivity;
import com.norlera.boboshop.dataCtrl.BBDataStorageUtils;
import com.norlera.boboshop.winCtrl.BBActivityNames;
import com.norlera.boboshop.winCtrl.BBActivityNavi;
import com.norlera.wenbao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The app's jobs, started the way the app starts them. */
@RunWith(RobolectricTestRunner.class)
public class BBAppTest {

    /**
     * Idling after setup lets the work the home screen posts during creation run before anything
     * is asserted.
     */
    private static BBHomeActivity home() {
        BBHomeActivity home = Robolectric.buildActivity(BBHomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /**
     * Fails at once if the intent targets another class, then builds the activity from that intent
     * so its extras reach it.
     */
    private static <T extends android.app.Activity> T open(Class<T> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * The last URL loaded by the first web view under root, or null if nothing was loaded.
     */
    private static String loadedUrl(View root) {
        return shadowOf(BBStart.firstWebView(root)).getLastLoadedUrl();
    }

    @Test
    public void firstStartUnzipsTheWebFilesAndALaterStartKeepsThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File goods = new File(app.getFilesDir(), "web/goods.html");
        // Robolectric creates the application before each test, so its onCreate has already
        // unpacked the bundled files and stored version 0.0.1.
        assertTrue(goods.isFile());
        assertTrue(new File(app.getFilesDir(), "web/topicDetail.html").isFile());
        assertEquals("0.0.1", BBDataStorageUtils.readString(BBDataStorageUtils.WEB_ZIP_VERSION));

        // Overwriting a file and running onCreate again checks that a later start, with the
        // version already recorded, does not unpack over local content.
        Files.write(goods.toPath(), "local".getBytes());
        app.onCreate();
        assertEquals("local", new String(Files.readAllBytes(goods.toPath())));
    }

    @Test
    public void splashOpensHomeAfterTheTimerAndCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity splash = open(MainActivity.class, launch);
        // The splash content is a single ImageView whose drawable must come from the cold-start
        // resource.
        ImageView page = (ImageView) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(R.drawable.cold_start_page, shadowOf(page.getDrawable()).getCreatedFromResId());

        Intent[] next = new Intent[1];
        // The one-cell array lets the lambda hand back the intent; waitFor idles the looper for up
        // to 10 s while the splash countdown runs.
        assertTrue(waitFor(() -> (next[0] = nextStarted()) != null));
        assertEquals(BBHomeActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashLeftBeforeTheCountdownEndsWaitsUntilTheUserComesBack() throws Exception {
        ActivityController<MainActivity> splash = Robolectric.buildActivity(MainActivity.class).setup();
        // Stopping before the countdown ends means 3.5 s of wall time plus an idle must start
        // nothing while the screen is in the background.
        splash.pause().stop();
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, nextStarted());

        // Returning to the foreground lets the pending move to home go ahead.
        splash.restart().resume();
        Intent[] next = new Intent[1];
        assertTrue(waitFor(() -> (next[0] = nextStarted()) != null));
        assertEquals(BBHomeActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void homeShowsTwoTabsOfWebPagesAndATabClickSwitchesThePage() {
        BBHomeActivity home = home();
        // The first child of the tabs view is the strip of tab labels, one TextView per tab, in
        // order.
        ViewGroup strip = (ViewGroup) ((ViewGroup) home.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals("好物", ((TextView) strip.getChildAt(0)).getText().toString());
        assertEquals("话题", ((TextView) strip.getChildAt(1)).getText().toString());

        ViewPager pager = (ViewPager) home.findViewById(R.id.id_home_viewPager);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        String[] pages = {"goods.html", "topic.html"};
        for (int i = 0; i < pages.length; i++) {
            // Each page fragment's view must already hold a web view loading the unpacked file
            // under files/web.
            String url = loadedUrl(adapter.getItem(i).getView());
            assertTrue(url, url.endsWith("/files/web/" + pages[i]));
            // The URL's path must name a real file, so each page comes from the unpacked folder.
            assertTrue(new File(Uri.parse(url).getPath()).isFile());
        }

        strip.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());

        // Recreated from saved state, as after a rotation: the tabs and pages are set up again.
        ActivityController<BBHomeActivity> controller = Robolectric.buildActivity(BBHomeActivity.class).setup();
        // recreate destroys the activity and rebuilds it from saved state, returning the new
        // instance, whose first tab must load again.
        BBHomeActivity again = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        strip = (ViewGroup) ((ViewGroup) again.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals("好物", ((TextView) strip.getChildAt(0)).getText().toString());
        assertTrue(loadedUrl(again.getWindow().getDecorView()).endsWith("/files/web/goods.html"));
    }

    @Test
    public void linksOpenTheDetailThenTheBuyPageAndOtherLinksStayInTheWebView() {
        BBHomeActivity home = home();
        WebView web = BBStart.firstWebView(home.getWindow().getDecorView());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // An ordinary http link returns false, so the web view loads it itself; an empty URL is
        // consumed but starts nothing.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://bo.shop.example/page.html"));
        assertTrue(client.shouldOverrideUrlLoading(web, ""));
        assertEquals(null, nextStarted());

        // The GOODSDETAIL link starts the detail screen from its query: title Shoes becomes the
        // title bar text, and id 7 becomes goodsDetail.html?id=7 under files/web.
        assertTrue(client.shouldOverrideUrlLoading(web, "OPENNEWWIN://GOODSDETAIL?id=7&title=Shoes"));
        BBGoodDetailActivity detail = open(BBGoodDetailActivity.class, nextStarted());
        assertEquals("Shoes", ((TextView) detail.findViewById(R.id.id_TitleTextView)).getText().toString());
        assertTrue(loadedUrl(detail.getWindow().getDecorView()).endsWith("/files/web/goodsDetail.html?id=7"));

        WebView detailWeb = BBStart.firstWebView(detail.getWindow().getDecorView());
        // On the detail page, GOODSBUY with id 7 opens the buy screen, whose web view loads an
        // external item URL built from the same id.
        assertTrue(shadowOf(detailWeb).getWebViewClient()
                .shouldOverrideUrlLoading(detailWeb, "OPENNEWWIN://GOODSBUY?id=7&title=Buy"));
        BBTaobaoActivity buy = open(BBTaobaoActivity.class, nextStarted());
        assertEquals("https://detail.m.tmall.com/item.htm?id=7", loadedUrl(buy.getWindow().getDecorView()));
    }

    @Test
    public void detailTitleBarShowsTheTitleAndReturnOrBackClosesThePage() {
        // Builds the params bundle the detail screen reads, with the url given relative to the web
        // folder.
        Bundle params = new Bundle();
        params.putString("title", "Shoes");
        params.putString("url", "goodsDetail.html?id=7");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BBGoodDetailActivity.class)
                .putExtra("params", params);

        BBGoodDetailActivity detail = open(BBGoodDetailActivity.class, intent);
        assertEquals("Shoes", ((TextView) detail.findViewById(R.id.id_TitleTextView)).getText().toString());
        View returnButton = detail.findViewById(R.id.title_return_btn);
        assertEquals(View.VISIBLE, returnButton.getVisibility());
        returnButton.performClick();
        assertTrue(detail.isFinishing());

        // A fresh instance from the same intent tests the back key separately from the return
        // button.
        BBGoodDetailActivity again = open(BBGoodDetailActivity.class, intent);
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(again.isFinishing());
    }

    @Test
    public void homeBackKeyWarnsFirstAndASecondPressWithin2sCloses() throws Exception {
        BBHomeActivity home = home();
        // The first press only shows the warning toast.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        // Waiting past the 2 s window makes the next press count as a first press again: a second
        // toast, and the screen stays open.
        Thread.sleep(2100);
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(home.isFinishing());
        // A press within 2 s of the previous one finishes the home screen.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }

    @Test
    public void guideSkipOpensHomeAndClosesTheGuide() {
        home();
        // With home built first, forwarding to the guide must produce an intent that builds the
        // guide activity.
        BBActivityNavi.forward(BBActivityNames.GUIDE);
        BBGuideActivity guide = open(BBGuideActivity.class, nextStarted());
        guide.findViewById(R.id.id_guide_activity_skip_icon).performClick();
        // Skip starts home and finishes the guide.
        assertEquals(BBHomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void loadingAnimationHidesOnceProgressReaches99() {
        BBHomeActivity home = home();
        WebView web = BBStart.firstWebView(home.getWindow().getDecorView());
        View balls = home.findViewById(R.id.id_base_webview_metaballview);
        // At progress 98 the animation stays visible; 99 is the point where it becomes GONE.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 98);
        assertEquals(View.VISIBLE, balls.getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 99);
        assertEquals(View.GONE, balls.getVisibility());
    }
}
