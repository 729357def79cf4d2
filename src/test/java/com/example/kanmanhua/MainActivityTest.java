/*
 * Tests MainActivity under Robolectric: each test opens the activity through open(), which points
 * the JVM's HTTP proxy at a local ApiServer on loopback so the app's API requests get scripted
 * answers. Tests then check the splash timing, which address the WebView loads (primary answer,
 * backup answer, or the fixed BACKUP URL), and the WebView client, download listener and back key.
 */
package com.example.kanmanhua;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebViewClient;

import com.sun.net.httpserver.HttpServer;

import example.primary.ApiServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The address ApiServer answers with; a test expects the WebView to load it verbatim.
     */
    private static final String SITE = "https://manga.example/home";
    /**
     * The address the WebView loads when neither API gives a usable answer.
     */
    private static final String BACKUP = "http://backup.example/api.php?act=kanmanhua123";

    /** Starts MainActivity with the app's requests proxied to the stand-in for primary and backup.example. */
    private static MainActivity open(String site, String backupSite, boolean listening) throws Exception {
        // Port 0 lets the OS choose a free port, read back from getAddress() for the proxy
        // setting.
        HttpServer server = ApiServer.start(0, site, backupSite);
        // The JVM routes plain http requests through this proxy, so the app's own URLs reach the
        // loopback server unchanged.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        // A stopped server refuses connections, so both API requests fail at the socket rather
        // than with a 404.
        if (!listening) {
            server.stop(0);
        }
        try {
            return Start.launch();
        } finally {
            // Stopping after launch is safe because launch() waits until an address has been
            // loaded.
            server.stop(0);
        }
    }

    @Test
    public void splashShowsAtStartAndHidesAfterThreeSeconds() throws Exception {
        MainActivity activity = open(SITE, null, true);
        assertEquals(View.VISIBLE, activity.imageView.getVisibility());
        // The splash still shows at 2900 ms; the next 100 ms reaches 3000 ms, when it must be
        // gone.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(View.VISIBLE, activity.imageView.getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.GONE, activity.imageView.getVisibility());
    }

    @Test
    public void loadsTheSiteAddressThatTheApiAnswersWithJavaScriptOn() throws Exception {
        MainActivity activity = open(SITE, null, true);
        assertEquals(SITE, shadowOf(activity.webView).getLastLoadedUrl());
        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
        // an answer that is no web address is not loaded: the backup is asked instead
        assertEquals(SITE, shadowOf(open("维护中", SITE, true).webView).getLastLoadedUrl());
    }

    @Test
    public void asksTheBackupWhenThePrimaryFailsAndLoadsTheBackupWhenNothingAnswers() throws Exception {
        // Primary answers 404, so the backup's answer, SITE, is loaded.
        assertEquals(SITE, shadowOf(open(null, SITE, true).webView).getLastLoadedUrl());
        // Both hosts answer 404, so BACKUP itself is loaded.
        assertEquals(BACKUP, shadowOf(open(null, null, true).webView).getLastLoadedUrl());
        // No server is listening, so even though both would answer SITE, BACKUP is loaded.
        assertEquals(BACKUP, shadowOf(open(SITE, SITE, false).webView).getLastLoadedUrl());
    }

    @Test
    public void pageErrorBlanksAndToastsOnlyWhenTheServerCannotBeReached() throws Exception {
        MainActivity activity = open(SITE, null, true);
        ShadowWebView webView = shadowOf(activity.webView);
        WebViewClient client = webView.getWebViewClient();

        // A file-not-found error must not replace the page or show a toast.
        client.onReceivedError(activity.webView, WebViewClient.ERROR_FILE_NOT_FOUND, "", SITE);
        assertEquals(SITE, webView.getLastLoadedUrl());
        assertNull(ShadowToast.getTextOfLatestToast());

        // A host-lookup error blanks the WebView and shows the busy toast.
        client.onReceivedError(activity.webView, WebViewClient.ERROR_HOST_LOOKUP, "", SITE);
        assertEquals("about:blank", webView.getLastLoadedUrl());
        assertEquals("服务器繁忙！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadOpensTheUrlInABrowser() throws Exception {
        MainActivity activity = open(SITE, null, true);
        String url = "https://manga.example/app.apk";
        shadowOf(activity.webView).getDownloadListener()
                .onDownloadStart(url, "", "", "application/vnd.android.package-archive", 1024);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals(Uri.parse(url), intent.getData());
    }

    @Test
    public void backGoesBackInTheWebViewWhileItHasHistoryThenLeaves() throws Exception {
        MainActivity activity = open(SITE, null, true);
        ShadowWebView webView = shadowOf(activity.webView);
        // Two history entries leave the WebView able to go back exactly once.
        webView.pushEntryToHistory(SITE);
        webView.pushEntryToHistory(SITE + "/page");

        pressBack(activity);
        assertEquals(1, webView.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        pressBack(activity);
        // The count stays 1: with no history left, back finishes the activity instead.
        assertEquals(1, webView.getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    private static void pressBack(MainActivity activity) {
        // A down and an up event together form one full press of the back key.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
