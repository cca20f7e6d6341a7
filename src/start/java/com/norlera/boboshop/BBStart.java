/*
 * Runs the app inside Robolectric as a single test. Before the class, serve can launch a separate
 * update server process; start then builds the launcher activity and polls the main looper.
 * Polling stops after six quiet seconds or two minutes, whichever comes first. On each poll, step
 * opens the activities the app started and prints each screen's visible texts, images, web pages
 * and links, along with new dialogs, toasts and log lines, pressing a dialog button if one is
 * named. The seen list keeps each screen state, dialog, toast and web view from being handled
 * twice, and tapInHome feeds one link to the home web view once that view exists.
 */
package com.norlera.boboshop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlera.boboshop.ui.BBMetaballView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the app in Robolectric, its host here, from the manifest's launcher entry, and prints
 * what each screen shows: mvn -q -Pstart test [-Dserve=FOLDER] [-Dpress=BUTTON] [-Dopen=LINK].
 * serve: the folder for the update server stand-in (stubs/UpdateServer.java) on port 80;
 * press: the dialog button to press; open: a link to tap in the first home tab.
 */
@RunWith(RobolectricTestRunner.class)
public class BBStart {
    /**
     * Every activity built so far, in the order opened; finished ones stay in the list so that
     * their closing gets printed.
     */
    private final List<Activity> screens = new ArrayList<Activity>();
    /**
     * Holds activity-plus-description strings, dialogs, toasts and web views already reported;
     * because contains uses equals, a screen is printed again only when its description text
     * changes.
     */
    private final List<Object> seen = new ArrayList<Object>();
    /**
     * Index of the next tagged log entry to print; it only grows, so each log line is printed
     * once.
     */
    private int logCount = 0;

    @BeforeClass
    public static void serve() throws Exception {
        String folder = System.getProperty("serve");
        if (folder != null && !folder.isEmpty()) {
            startUpdateServer(new File(folder));
        }
    }

    /** Starts stubs/UpdateServer.java on port 80 for FOLDER, once in this JVM. */
    public static void startUpdateServer(File folder) throws Exception {
        // The property doubles as a per-JVM flag holding the served folder, so later calls from
        // this class or the tests return without starting a second server.
        if (System.getProperty("boboshop.server") != null) {
            return;
        }
        folder.mkdirs();
        // Uses the running JVM's own launcher, so the single-file source program runs under the
        // same Java.
        String java = System.getProperty("java.home") + "/bin/java";
        final Process server = new ProcessBuilder(java, "stubs/UpdateServer.java", "80", folder.getPath())
                .redirectErrorStream(true).redirectOutput(new File("target/update-server.log")).start();
        // Kills the server process when this JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Tries a TCP connect up to 200 times at 100 ms intervals (about 20 s); the flag is set
        // only once the port answers.
        for (int i = 0; i < 200; i++) {
            try (Socket socket = new Socket("127.0.0.1", 80)) {
                System.setProperty("boboshop.server", folder.getPath());
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("the update server did not start");
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The intent for the manifest's launcher activity, so the run begins where a user's tap
        // would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launch);
        String link = System.getProperty("open");
        // Each time step prints something, quiet moves 6 s ahead, while end caps the whole run at
        // 120 s; the loop stops at whichever comes first.
        long quiet = System.currentTimeMillis() + 6000;
        long end = System.currentTimeMillis() + 120000;
        while (System.currentTimeMillis() < Math.min(quiet, end)) {
            if (step()) {
                quiet = System.currentTimeMillis() + 6000;
            }
            // Retried on every pass until the home web view exists; clearing link makes the tap
            // happen only once.
            if (link != null && !link.isEmpty() && tapInHome(link)) {
                link = null;
            }
            Thread.sleep(100);
        }
        System.out.println("== done");
    }

    private void open(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            // setup() takes the activity through create, start, resume and visible, so its views
            // exist before they are described.
            screens.add(Robolectric.buildActivity(cls, intent).setup().get());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One turn of the main thread; true when something new was printed. */
    private boolean step() {
        // Runs every task already due on the main looper, including ones posted by timers and
        // network callbacks, before anything is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        boolean news = false;
        Intent next;
        // Drains the queue of started intents: explicit ones become real activities, while
        // implicit ones, such as a view intent with a MIME type, are only printed.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            news = true;
            if (next.getComponent() != null) {
                System.out.println("-> opens " + next.getComponent().getShortClassName());
                open(next);
            } else {
                System.out.println("-> starts " + next.getAction() + " " + next.getData() + " (" + next.getType() + ")");
            }
        }
        for (Activity screen : screens) {
            // A finishing screen's key becomes "closed", so its closing is printed once and its
            // view tree is no longer described.
            String state = screen.isFinishing() ? "closed" : describe(screen);
            if (!seen.contains(screen + state)) {
                seen.add(screen + state);
                System.out.println("== " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " closed" : ""));
                System.out.print(screen.isFinishing() ? "" : state);
                news = true;
            }
        }
        // Only the most recent dialog is checked; once it is in seen, it is not examined again, so
        // each dialog gets at most one press.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && !seen.contains(dialog)) {
            seen.add(dialog);
            news = true;
            System.out.println("== dialog " + shadowOf(dialog).getTitle());
            System.out.println("  " + shadowOf(dialog).getMessage().toString().replace("\n", "\n  "));
            // Positive is listed before negative; a button whose label equals the press property
            // is clicked, and with no property set, nothing is clicked.
            for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
                CharSequence text = dialog.getButton(which).getText();
                System.out.println("  [" + text + "]");
                if (text.toString().equals(System.getProperty("press"))) {
                    System.out.println("  presses " + text);
                    dialog.getButton(which).performClick();
                }
            }
        }
        // The toast object, not its text, is the key, so the same message shown twice is reported
        // twice.
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !seen.contains(ShadowToast.getLatestToast())) {
            seen.add(ShadowToast.getLatestToast());
            System.out.println("== toast " + toast);
            news = true;
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("BBShop_log");
        for (; logCount < logs.size(); logCount++) {
            System.out.println("  log: " + logs.get(logCount).msg);
        }
        return news;
    }

    private String describe(Activity screen) {
        StringBuilder out = new StringBuilder();
        describe(screen.getWindow().getDecorView(), out);
        return out.toString();
    }

    private void describe(View view, StringBuilder out) {
        // Invisible and gone views are skipped with their whole subtree, which is how a hidden
        // loading animation drops out of the description.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            String url = shadowOf((WebView) view).getLastLoadedUrl();
            if (url != null && !seen.contains(view)) {
                // The host has no web engine: the page counts as loaded at once.
                seen.add(view);
                // Sending 100% progress once per web view lets the app's progress handling run,
                // for example hiding the loading animation; seen stops it repeating on every poll.
                shadowOf((WebView) view).getWebChromeClient().onProgressChanged((WebView) view, 100);
            }
            // A web view with nothing loaded prints null and lists no links.
            out.append("  web page: ").append(url).append('\n');
            for (String link : links(url)) {
                out.append("    link: ").append(link).append('\n');
            }
        } else if (view instanceof BBMetaballView) {
            out.append("  loading animation\n");
        } else if (view instanceof TextView) {
            out.append("  text: ").append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            // The resource id the drawable was created from; 0 means unknown and is printed as ?.
            int id = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            out.append("  image: ").append(id > 0 ? view.getResources().getResourceEntryName(id) : "?").append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static List<String> links(String url) {
        List<String> links = new ArrayList<String>();
        if (url != null && url.startsWith("file:")) {
            try {
                // Only file: URLs are read: the scheme prefix is dropped and any query string
                // removed, so a page opened with ?id=7 is read from the plain .html file.
                String page = new String(Files.readAllBytes(new File(url.substring(5).replaceAll("\\?.*", "")).toPath()), "UTF-8");
                // Collects every double-quoted href value in page order and turns &amp; back into
                // &, so query strings print as they would be tapped.
                Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
                while (m.find()) {
                    links.add(m.group(1).replace("&amp;", "&"));
                }
            } catch (Exception e) {
                // Any read or decode failure yields one placeholder entry instead of an exception.
                links.add("(page not found)");
            }
        }
        return links;
    }

    /** Taps LINK in the first web view of the home page, as a finger on the page would. */
    private boolean tapInHome(String link) {
        for (Activity screen : screens) {
            // Only a live home screen that already has a web view counts; returning false makes
            // start try again on its next pass.
            if (screen.getClass().getSimpleName().equals("BBHomeActivity") && !screen.isFinishing()) {
                WebView web = firstWebView(screen.getWindow().getDecorView());
                if (web != null) {
                    System.out.println("  taps " + link);
                    // The app's WebViewClient gets the first say, as with a real tap; the link is
                    // loaded in place only when the client declines it.
                    if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link)) {
                        web.loadUrl(link);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Depth-first search through children in index order; returns the first WebView found, or
     * null. The tests use it too.
     */
    public static WebView firstWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView web = firstWebView(((ViewGroup) view).getChildAt(i));
                if (web != null) {
                    return web;
                }
            }
        }
        return null;
    }
}
