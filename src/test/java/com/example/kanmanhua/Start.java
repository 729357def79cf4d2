package com.example.kanmanhua;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.sun.net.httpserver.HttpServer;

import example.primary.ApiServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (no test): runs MainActivity under Robolectric, which stands for Android here, with the
 * stand-in for primary.example and backup.example (stubs/) serving on loopback, and prints what the
 * screen shows. It does the host's part: it drives the main looper. Arguments: the stand-in's port, then
 * the site addresses it answers with for primary.example and for backup.example (none: it answers 404).
 * The java command line sets http.proxyHost and http.proxyPort.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) throws Exception {
        String site = args.length > 1 && !args[1].isEmpty() ? args[1] : null;
        String backupSite = args.length > 2 && !args[2].isEmpty() ? args[2] : null;
        HttpServer server = ApiServer.start(Integer.parseInt(args[0]), site, backupSite);
        Result result = JUnitCore.runClasses(Start.class);
        server.stop(0);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Starts MainActivity as the app does and waits until its Handler has loaded the site address. */
    static MainActivity launch() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 200 && shadowOf(activity.webView).getLastLoadedUrl() == null; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void show() throws InterruptedException {
        MainActivity activity = launch();
        System.out.println("splash shown: " + (activity.imageView.getVisibility() == View.VISIBLE));
        System.out.println("WebView loaded: " + shadowOf(activity.webView).getLastLoadedUrl());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        System.out.println("splash gone after 3 s: " + (activity.imageView.getVisibility() == View.GONE));
    }
}
