/*
 * Drives MainActivity end to end under Robolectric through a TvHost, which serves the stub host,
 * fakes the decoder and the surface, and presses remote keys on whichever window has focus. Each
 * test starts the app with launch, or with ready when it needs playback under way and the start's
 * update dialog dismissed. It then steps time with pass or polls with until before reading popups,
 * panel texts, the player's last data source, files and preferences. The @After close waits for
 * any poster download to end before stopping the app, so one test's dialogs and player threads do
 * not run into the next.
 */
package com.ixrevex.maxtv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Common prefix of every stream in the stub lists; plays appends a file name to it and
     * compares the result with the player's data source.
     */
    private static final String LIVE = "http://down.vendor.example/upload/maxTV/live/";
    private final TvHost host = new TvHost();

    @After
    public void close() {
        // Waits up to 15 s for poster download threads to end, then pauses and stops the activity,
        // destroying it if it has finished.
        host.close();
    }

    private void press(int... codes) {
        // Each code becomes a down and an up event, followed by 150 ms of sleep and a looper idle,
        // so one key is handled before the next arrives.
        for (int code : codes) {
            host.key(code);
        }
    }

    private boolean plays(String stream) {
        // True once, within 10 s, the player was last given LIVE plus the stream and reports
        // playing; a stale URL or a player still preparing keeps it false.
        return host.until(() -> (LIVE + stream).equals(host.playerUrl()) && host.activity.playerThread.isPlaying, 10);
    }

    @Test
    public void startLoadsCategoriesAndPlaysTheSavedChannel() {
        // This uses launch rather than ready, so the progress bar and the download toast are seen
        // before playback settles.
        MainActivity activity = host.launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar1).getVisibility());
        // The toast has a custom view, so its text is read from the TextViewInfo inside that view.
        assertEquals("正在下载节目单", TvHost.text(ShadowToast.getLatestToast().getView(), R.id.TextViewInfo));
        assertTrue(plays("cctv1.ts"));
        List<String> categories = new ArrayList<>();
        for (Category category : ChannelInfoManager.categoryManager.getCategories()) {
            categories.add(category.getType() + " " + category.getName());
        }
        // The categories come in a fixed order with favourites last, which is why LEFT from the
        // first category reaches favourites.
        assertEquals(List.of("all 全部频道", "net 央视频道", "net 卫视频道", "custom 本地频道", "favorate 收藏频道"), categories);
        List<String> all = new ArrayList<>();
        for (Channel channel : ChannelInfoManager.categoryManager.getCategories().get(0).getChannelList()) {
            all.add(channel.getNumber() + " " + channel.getName());
        }
        // The merged category keeps each list's own numbering: 1 to 3, 101 to 103 and 201.
        assertEquals(List.of("1 CCTV-1", "2 CCTV-2", "3 CCTV-3", "101 湖南卫视", "102 浙江卫视", "103 东方卫视", "201 本地新闻"), all);
        host.pass(0.5);
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar1).getVisibility());
        assertFalse(host.listShowing());
        assertEquals("1", host.panel(R.id.textView_channel_number));
        assertEquals("CCTV-1", host.panel(R.id.textView_channel_name));
        // Channel 1 is first in the merged list, so its previous channel wraps round to 201.
        assertEquals("上一频道： 本地新闻", host.panel(R.id.textView_pre_channel_name));
        assertEquals("下一频道： CCTV-2", host.panel(R.id.textView_next_channel_name));
        // Source position over source count: CCTV-1 has two streams, cctv1.ts and cctv1b.ts, and
        // the first one is playing.
        assertEquals("(1/2)", host.panel(R.id.textView_source_info));
    }

    @Test
    public void channelUpAndDownWrapAtBothEnds() {
        host.ready();
        // UP steps to the previous channel, so from channel 1 it wraps to the last channel's
        // local.ts; DOWN steps forward.
        press(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(plays("local.ts"));
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(plays("cctv1.ts"));
        press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(plays("cctv3.ts"));
    }

    @Test
    public void sourceLeftAndRightWrap() {
        host.ready();
        // RIGHT and LEFT change the source within the channel: from 1/2, RIGHT gives 2/2, RIGHT
        // again wraps to 1/2, and LEFT then wraps to 2/2.
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(plays("cctv1b.ts"));
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(plays("cctv1.ts"));
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(plays("cctv1b.ts"));
        assertEquals("(2/2)", host.panel(R.id.textView_source_info));
    }

    @Test
    public void numberEntryShowsTheChannelAndSwitchesAfterTwoSeconds() {
        host.ready();
        // The digits gather into one number, so 1, 0, 2 shows 102 and that channel's name before
        // any switch happens.
        press(KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_2);
        assertEquals("102", host.popup("channelNumberPopup", "channelNumberText"));
        assertEquals("浙江卫视", host.popup("secondaryChannelNumberPopup", "secondaryChannelNumberText"));
        host.pass(2.5);
        assertNull(host.popup("channelNumberPopup", "channelNumberText"));
        assertNull(host.popup("secondaryChannelNumberPopup", "secondaryChannelNumberText"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // After the wait the player switches, and the query with its commas reaches the player
        // unchanged.
        assertTrue(plays("zhejiang.ts?a=1,b=2"));
        // Number 98 matches no channel, so once the wait ends the player and the panel stay on
        // 102.
        press(KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_8);
        assertEquals("未知频道", host.popup("secondaryChannelNumberPopup", "secondaryChannelNumberText"));
        host.pass(2.5);
        assertTrue(plays("zhejiang.ts?a=1,b=2"));
        assertEquals("102", host.panel(R.id.textView_channel_number));
    }

    @Test
    public void channelListSwitchesCategoriesPlaysAPickAndHides() {
        host.ready();
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(host.listShowing());
        assertEquals("全部频道", host.activity.channelListTitle.getText().toString());
        assertEquals(7, host.rows().size());
        // RIGHT moves to the next category, and a click on the title does the same.
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("央视频道", host.activity.channelListTitle.getText().toString());
        assertEquals(List.of("1 CCTV-1", "2 CCTV-2", "3 CCTV-3"), host.rows());
        host.activity.channelListTitle.performClick();
        assertEquals("卫视频道", host.activity.channelListTitle.getText().toString());
        assertEquals(List.of("101 湖南卫视", "102 浙江卫视", "103 东方卫视"), host.rows());
        // LEFT goes back one category, and two DOWNs move the selection from row 0 to row 2.
        press(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("央视频道", host.activity.channelListTitle.getText().toString());
        assertEquals(2, host.activity.channelListView.getSelectedItemPosition());
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(plays("cctv3.ts"));
        assertFalse(host.listShowing());
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(host.listShowing());
        // The list closes by itself after a quiet spell: it is still open 4 s after a key, and
        // closed 6.5 s after it.
        host.pass(4);
        press(KeyEvent.KEYCODE_DPAD_UP);
        host.pass(4);
        assertTrue(host.listShowing());
        host.pass(2.5);
        assertFalse(host.listShowing());
        press(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_BACK);
        assertFalse(host.listShowing());
    }

    @Test
    public void menuAddsAndRemovesFavourites() {
        host.ready();
        // MENU with the list open adds the selected row to favourites, marking the row and writing
        // the name to the database.
        press(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_MENU);
        assertEquals("已添加到收藏频道", host.popup("toastInfoPopup", "toastInfoText"));
        assertEquals("1 CCTV-1 *", host.rows().get(0));
        assertEquals(List.of("CCTV-1"), new FavorateDatabaseHelper(host.activity).getChannelList());
        press(KeyEvent.KEYCODE_MENU);
        assertEquals("不能重复收藏", host.popup("toastInfoPopup", "toastInfoText"));
        // LEFT from the first category wraps round to favourites.
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("收藏频道", host.activity.channelListTitle.getText().toString());
        assertEquals(List.of("1 CCTV-1 *"), host.rows());

        // Favourites survive a restart because they are kept in the database.
        host.home();
        host.ready();
        press(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(List.of("1 CCTV-1 *"), host.rows());
        // MENU inside favourites removes the selected channel from the list and from the database.
        press(KeyEvent.KEYCODE_MENU);
        assertEquals("收藏已删除", host.popup("toastInfoPopup", "toastInfoText"));
        assertEquals(List.of(), host.rows());
        assertEquals(List.of(), new FavorateDatabaseHelper(host.activity).getChannelList());
    }

    /** Types a number on the remote, lets the app act on it and gives the latest toast's text. */
    private String type(String number) {
        for (char digit : number.toCharArray()) {
            // The digit key codes are consecutive, so '7' maps to KEYCODE_0 + 7, which is
            // KEYCODE_7.
            host.key(KeyEvent.KEYCODE_0 + digit - '0');
        }
        host.pass(2.5);
        // If the number shows no toast of its own, this still returns the text of the toast before
        // it.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void testModeMarksThePlayingChannel() throws Exception {
        MainActivity activity = host.ready();
        File marks = new File(activity.getFilesDir(), "error_channel.txt");
        type("9999");
        assertFalse(marks.exists());
        // while the list can't be opened, or after it has been closed, a mark is not reported as made
        assertTrue(marks.mkdir());
        assertEquals("进入测试模式", type("9879"));
        assertEquals("进入测试模式", type("9999"));
        assertEquals("离开测试模式", type("9879"));
        assertTrue(marks.delete());
        assertEquals("进入测试模式", type("9879"));
        // Once the path is free, 9999 in test mode writes one CRLF-ended line for the playing
        // channel.
        assertEquals("问题频道已标记", type("9999"));
        assertEquals("离开测试模式", type("9879"));
        assertEquals("1        CCTV-1        0\r\n", Files.readString(marks.toPath()));
        assertTrue(marks.delete() && marks.mkdir());
        assertEquals("进入测试模式", type("9879"));
        assertEquals("进入测试模式", type("9999"));
        assertEquals("离开测试模式", type("9879"));
        assertTrue(host.playing());
    }

    @Test
    public void backPromptsAndHomeSavesTheChannelForTheNextStart() throws Exception {
        // on a platform that refuses files other apps may read (Android 7 on)
        RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 24;
        MainActivity activity = host.ready();
        // Two DOWNs from channel 1 reach the third channel, which is index 2 in the merged list.
        press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(plays("cctv3.ts"));
        host.pass(2.5);
        // A first BACK only shows the exit prompt, and the activity keeps running.
        press(KeyEvent.KEYCODE_BACK);
        assertEquals("再按一次返回键退出", TvHost.text(ShadowToast.getLatestToast().getView(), R.id.TextViewInfo));
        assertFalse(activity.isFinishing());
        // Home finishes the activity and releases the player. It saves the channel index in the
        // previewurl preferences and its URL in url.te, and the next launch plays that channel.
        host.home();
        assertTrue(activity.isFinishing());
        assertNull(activity.playerThread.mediaPlayer);
        assertEquals(2, activity.getSharedPreferences("previewurl", Context.MODE_PRIVATE).getInt("channel", -1));
        assertEquals(LIVE + "cctv3.ts", Files.readString(new File(activity.getFilesDir(), "url.te").toPath()));
        host.launch();
        assertTrue(plays("cctv3.ts"));
    }

    @Test
    public void updateDialogDownloadsAndInstallsANewerVersion() throws Exception {
        host.launch();
        assertTrue(host.until(() -> ShadowDialog.getLatestDialog() != null, 20));
        ShadowAlertDialog dialog = shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
        assertEquals("升级提示", dialog.getTitle());
        assertEquals("当前版本：1.0.0\n最新版本：1.1.0\n是否升级？", dialog.getMessage());
        // CENTER presses the positive button, which downloads the APK and sends an install intent
        // that TvHost collects.
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(host.until(() -> !host.started.isEmpty(), 10));
        Intent install = host.started.get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK goes to internal storage, not external storage, and the intent carries a file
        // Uri to it.
        File apk = host.activity.getFileStreamPath("MaxTV.apk");
        assertEquals(Uri.fromFile(apk), install.getData());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "MaxTV.apk").exists());
        assertEquals("placeholder APK\n", Files.readString(apk.toPath()));

        for (String version : new String[] {"1.0.0", "0.9.9"}) {
            // A latest version equal to or lower than 1.0.0 brings up no update dialog.
            AppUpdater.latestVersion = version;
            AppUpdater.compareVersion();
            assertFalse(TvHost.showingDialog() instanceof AlertDialog);
        }
    }

    @Test
    public void posterIsStoredAndShownAtTheNextStart() throws Exception {
        RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 24;
        MainActivity activity = host.ready();
        File poster = new File(Environment.getExternalStorageDirectory(), "haibao1.png");
        // The poster is saved to external storage within 5 s and its file name is stored under
        // picname.
        assertTrue(host.until(poster::exists, 5));
        assertEquals("haibao1.png", activity.getSharedPreferences("haibao", Context.MODE_PRIVATE).getString("picname", ""));
        host.home();
        View progress = host.launch().findViewById(R.id.progressBar1);
        // On the next start the progress bar no longer uses the buf drawable as its background.
        assertTrue(shadowOf(progress.getBackground()).getCreatedFromResId() != R.drawable.buf);

        File xml = File.createTempFile("haibao", ".xml");
        // The feed's first entry names the poster with a parent-directory segment.
        Files.writeString(xml.toPath(), "<haibao><string>../evil.png</string><path>http://down.vendor.example/upload/maxTV/haibao1.png</path></haibao>");
        String served = AppUpdater.haibaoXmlUrl;
        // The feed URL is swapped for the temporary file and restored in finally, so later tests
        // read the served feed.
        AppUpdater.haibaoXmlUrl = xml.toURI().toString();
        File next = new File(Environment.getExternalStorageDirectory(), "haibao2.png");
        try {
            new HaibaoDownloadTask(host.activity).run();
            // a poster whose download fails is fetched again at the next check
            Files.writeString(xml.toPath(), "<haibao><string>haibao2.png</string><path>http://down.vendor.example:1/haibao1.png</path></haibao>");
            // Nothing answers on port 1, so the download fails and haibao2.png is not created.
            new HaibaoDownloadTask(host.activity).run();
            assertFalse(next.exists());
            Files.writeString(xml.toPath(), "<haibao><string>haibao2.png</string><path>http://down.vendor.example/upload/maxTV/haibao1.png</path></haibao>");
            new HaibaoDownloadTask(host.activity).run();
        } finally {
            AppUpdater.haibaoXmlUrl = served;
        }
        // The name with a parent segment must not have left a file beside the external storage
        // directory.
        assertFalse(new File(Environment.getExternalStorageDirectory().getParentFile(), "evil.png").exists());
        assertTrue(next.exists());
    }

    @Test
    public void noNetworkDialogFinishesTheApp() {
        org.robolectric.shadows.ShadowConnectivityManager connectivity = shadowOf(
                (android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
        // With no active network and no networks at all, the app shows an alert at launch instead
        // of loading, and the alert's button finishes the activity.
        connectivity.setActiveNetworkInfo(null);
        connectivity.clearAllNetworks();
        MainActivity activity = host.launch();
        ShadowAlertDialog dialog = shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
        assertEquals("没有可用网络，请检查网络连接", dialog.getMessage());
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void playerErrorsSwitchSourceOrShowTheNetworkProblem() {
        host.ready();
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(plays("cctv2.ts"));
        // a source the player can't be given is tried again, and plays once it can
        host.pass(0.5);
        // The shadow player throws this IOException whenever it is given the cctv3.ts source.
        ShadowMediaPlayer.addException(DataSource.toDataSource(LIVE + "cctv3.ts"), new IOException("unreachable"));
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertFalse(host.until(() -> host.activity.playerThread.isPlaying, 2));
        ((Map<?, ?>) ReflectionHelpers.getStaticField(ShadowMediaPlayer.class, "exceptions")).clear();
        assertTrue(host.until(() -> (LIVE + "cctv3.ts").equals(host.playerUrl()) && host.activity.playerThread.isPlaying, 12));
        // Channel 103 has a single stream, gone.ts, which the stub server does not answer with
        // 200, so the decoder raises error 1 while preparing.
        press(KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_3);
        host.pass(2.5);
        assertTrue(host.until(() -> "网络问题，请按方向键切换频道或信号源".equals(host.popup("toastInfoPopup", "toastInfoText")), 10));
        // With no other source to switch to, the popup appears and the player keeps gone.ts.
        assertEquals(LIVE + "gone.ts", host.playerUrl());
    }
}
