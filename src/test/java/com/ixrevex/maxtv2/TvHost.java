package com.ixrevex.maxtv2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sun.net.httpserver.Filter;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.SimpleFileServer;

import java.io.IOException;
import java.io.UncheckedIOException;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Does the host's part for the app under Robolectric, for the start and the tests alike: serves the
 * vendor's host from stubs/server, stands in for the box's decoder, launches MainActivity, gives it
 * its surface, and presses remote keys on the window that has the focus.
 */
class TvHost {
    private static boolean serving;
    /** Held while the app starts, so that the network answers after the surface exists, as on a box. */
    private static volatile CountDownLatch gate = new CountDownLatch(0);
    MainActivity activity;
    ActivityController<MainActivity> controller;
    final List<Intent> started = new ArrayList<>();

    static synchronized void serve() {
        if (!serving) {
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
                server.createContext("/", SimpleFileServer.createFileHandler(Path.of("stubs/server").toAbsolutePath()))
                        .getFilters().add(Filter.beforeHandler("gate", exchange -> {
                            try {
                                gate.await(10, TimeUnit.SECONDS);
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                            }
                        }));
                server.setExecutor(Executors.newCachedThreadPool());
                server.start();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            serving = true;
        }
    }

    /** A stream the server answers with 200 prepares and plays; any other fails while preparing, with error 1. */
    static void installDecoder() {
        ThreadLocal<ShadowMediaPlayer> player = new ThreadLocal<>();
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player.set(shadow));
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            if (answered(ReflectionHelpers.getField(source, "dataSource"))) {
                return new ShadowMediaPlayer.MediaInfo(3600000, 200);
            }
            player.get().postEventDelayed((mp, shadow) -> {
                if (shadow.getState() == ShadowMediaPlayer.State.PREPARING) {
                    shadow.invokeErrorListener(1, 0);
                }
            }, 500);
            return new ShadowMediaPlayer.MediaInfo(3600000, -1);
        });
    }

    static boolean answered(String url) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(3000);
            return con.getResponseCode() == 200;
        } catch (Exception e) {
            return false;
        }
    }

    /** Launches MainActivity as the launcher does and tells it that its surface exists. */
    MainActivity launch() {
        serve();
        installDecoder();
        gate = new CountDownLatch(1);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(activity.surfaceView)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        idle();
        // The player thread handles what its start sent it before the network answers, as on a box.
        until(() -> activity.playerThread.handler != null, 5);
        shadowOf(activity.playerThread.handler.getLooper()).idle();
        gate.countDown();
        return activity;
    }

    /** For the tests: launches, waits for play, and answers this start's update dialog with its negative button. */
    MainActivity ready() {
        launch();
        if (!until(this::playing, 30) || !until(() -> showingDialog() != null, 15)) {
            throw new AssertionError("the app did not start playing and check for an update");
        }
        key(KeyEvent.KEYCODE_BACK);
        return activity;
    }

    /** Home: the activity pauses and stops; once it has finished, the system destroys it and drops its windows. */
    void home() {
        controller.pause().stop();
        pass(0.5);
        if (activity.isFinishing()) {
            controller.destroy();
            Dialog dialog = showingDialog();
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Ends the app at a test's end as Home does, once its update check is over: else that check's
     * dialog and its player thread would run on into a later test.
     */
    void close() {
        until(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(frame -> frame.getClassName().equals(HaibaoDownloadTask.class.getName())), 15);
        home();
    }

    /** Lets the app run until the condition holds, real time passing for its threads. */
    boolean until(BooleanSupplier condition, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(50);
        }
    }

    /** Lets the given seconds pass, on the app's fake clock and in real time alike, in small steps. */
    void pass(double seconds) {
        for (long ms = 0; ms < seconds * 1000; ms += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep(100);
            idle();
        }
        sleep(100);
        idle();
    }

    boolean playing() {
        return activity.playerThread != null && activity.playerThread.isPlaying && activity.playerReady;
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while (activity != null && (intent = shadowOf(activity).getNextStartedActivity()) != null) {
            started.add(intent);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** A remote key press (down, then up) on the focused window. */
    void key(int code) {
        Dialog dialog = showingDialog();
        if (dialog != null
                && (code == KeyEvent.KEYCODE_DPAD_CENTER || code == KeyEvent.KEYCODE_BACK)) {
            Button button = ((android.app.AlertDialog) dialog).getButton(code == KeyEvent.KEYCODE_BACK
                    ? android.app.AlertDialog.BUTTON_NEGATIVE : android.app.AlertDialog.BUTTON_POSITIVE);
            if (button != null && button.getVisibility() == View.VISIBLE) {
                button.performClick();
            } else {
                dialog.cancel();
            }
        } else if (listShowing()) {
            View window = activity.channelListPopup.getContentView().getRootView();
            if (!activity.channelListView.hasFocus()) {
                activity.channelListView.requestFocus();
            }
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        } else {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
        sleep(150);
        idle();
    }

    /** A tap on the video. */
    void touch() {
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 100, 100, 0));
        activity.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, 100, 100, 0));
        sleep(150);
        idle();
    }

    /** The latest dialog while it shows, else null. */
    static Dialog showingDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    boolean listShowing() {
        return activity.channelListPopup != null && activity.channelListPopup.isShowing();
    }

    /** The text of one of the activity's popups while it shows, else null. */
    String popup(String popup, String text) {
        PopupWindow window = ReflectionHelpers.getField(activity, popup);
        return window != null && window.isShowing()
                ? ((TextView) ReflectionHelpers.getField(activity, text)).getText().toString() : null;
    }

    /** The stream the player was last given. */
    String playerUrl() {
        MediaPlayer mp = activity.playerThread == null ? null : activity.playerThread.mediaPlayer;
        DataSource source = mp == null ? null : shadowOf(mp).getDataSource();
        return source == null ? null : ReflectionHelpers.getField(source, "dataSource");
    }

    /** The channel list's rows: number, name and " *" for a favourite. */
    List<String> rows() {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = activity.channelListView.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Map<?, ?> row = (Map<?, ?>) adapter.getItem(i);
            boolean marked = Integer.valueOf(activity.favoriteIconRes).equals(row.get("channel_favorate_imageView"));
            rows.add(row.get("channel_number_textView") + " " + row.get("channel_name_textView") + (marked ? " *" : ""));
        }
        return rows;
    }

    /** A text of the play-info panel. */
    String panel(int id) {
        return text(ReflectionHelpers.getField(activity, "controllerView"), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
