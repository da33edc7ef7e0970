/*
 * Checks the rules beneath the screens one by one under Robolectric. It covers how NetworkUtil
 * names the connection and when it broadcasts a change, how ChannelListReader groups and numbers
 * lines, and that NetChannelLoader keeps the list from its first answer. It also checks that
 * ChannelLoadThread readies the player with no categories, what ChannelInfoManager reports for an
 * empty category, and how the favourites database treats null and repeated names.
 */
package com.ixrevex.maxtv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Renders each channel as its number, name and URL list, so whole lists can be compared as
     * strings.
     */
    private static List<String> channels(List<?> list) {
        List<String> shown = new ArrayList<>();
        for (Object o : list) {
            Channel channel = (Channel) o;
            shown.add(channel.getNumber() + " " + channel.getName() + " " + channel.getUrls());
        }
        return shown;
    }

    /**
     * Builds a NetworkInfo of the given type that is either fully connected or disconnected, in
     * both its detailed and its coarse state.
     */
    private static NetworkInfo info(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    @Test
    public void networkTypeAndItsChangeBroadcast() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class));
        // One row per step, wifi then mobile: wifi alone gives WIFI, mobile alone MOBILE, both
        // FULL and neither NONE; the last row repeats NONE.
        String[] expected = {"WIFI", "MOBILE", "FULL", "NONE", "NONE"};
        boolean[][] states = {{true, false}, {false, true}, {true, true}, {false, false}, {false, false}};
        long changes = 0;
        for (int i = 0; i < states.length; i++) {
            connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, states[i][0]));
            connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, states[i][1]));
            // The active network is wifi when wifi is connected, otherwise mobile when mobile is
            // connected, otherwise none.
            connectivity.setActiveNetworkInfo(states[i][0] ? info(ConnectivityManager.TYPE_WIFI, true)
                    : states[i][1] ? info(ConnectivityManager.TYPE_MOBILE, true) : null);
            assertEquals(expected[i], NetworkUtil.getNetworkType(app).name());
            // Counts all change broadcasts sent so far; the difference from the previous step is
            // what this step sent.
            long sent = shadowOf(app).getBroadcastIntents().stream()
                    .filter(intent -> "com.sunt.chinacity.network_state_changed".equals(intent.getAction())).count();
            if (i > 0) {
                // Each change of type sends exactly one broadcast, and the repeated NONE at step 4
                // sends none. Step 0 is not checked because the type before it is unknown.
                assertEquals(i < 4 ? 1 : 0, sent - changes);
            }
            changes = sent;
        }
    }

    @Test
    public void channelListsGroupSourcesNumberFromTheBaseAndSkipOtherLines() throws Exception {
        File file = File.createTempFile("channels", ".txt");
        // The file is written in GBK. A name seen twice gathers both URLs, while a line with no
        // comma and a line with three fields are dropped.
        Files.write(file.toPath(), "A台,u1\nA台,u2\n一行没有地址\nB台,u3,more\nC台,u4\n".getBytes(Charset.forName("GBK")));
        // Numbering starts at the base and counts only kept channels, so A is 10 and C is 11.
        assertEquals(List.of("10 A台 [u1, u2]", "11 C台 [u4]"),
                channels(new ChannelListReader().loadChannelsFromFile(file.getPath(), 10)));
        // The net list comes from the stub server, and the URL containing commas stays one URL.
        TvHost.serve();
        assertEquals(List.of("101 湖南卫视 [http://down.vendor.example/upload/maxTV/live/hunan.ts]",
                "102 浙江卫视 [http://down.vendor.example/upload/maxTV/live/zhejiang.ts?a=1,b=2]",
                "103 东方卫视 [http://down.vendor.example/upload/maxTV/live/gone.ts]"),
                channels(new ChannelListReader().loadChannelsFromNet("http://down.vendor.example/upload/maxTV/weishi.txt", 101)));
    }

    @Test
    public void aNetListOfFewChannelsIsKeptFromTheFirstAnswer() throws Exception {
        AtomicInteger asked = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] list = "A台,u1\nB台,u2\n".getBytes(Charset.forName("GBK"));
            // Only the first request gets status 200; every later one gets 404 with the same body.
            exchange.sendResponseHeaders(asked.getAndIncrement() == 0 ? 200 : 404, list.length);
            exchange.getResponseBody().write(list);
            exchange.close();
        });
        server.start();
        try {
            Category category = new Category(1, "net", 10, "网络", "http://down.vendor.example:" + server.getAddress().getPort() + "/list.txt");
            // Runs on the test thread; later requests do not replace the two channels from the
            // first answer, which are numbered from 10.
            new NetChannelLoader(category, new CountDownLatch(1)).run();
            assertEquals(List.of("10 A台 [u1]", "11 B台 [u2]"), channels(category.getChannelList()));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void noCategoriesStillLetThePlayerStart() throws Exception {
        // The activity is built but not created, so only the fields set below are in place.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        activity.channelInfoManager = ChannelInfoManager.getInstance();
        ChannelInfoManager.categoryManager = new CategoryManager(activity);
        ChannelInfoManager.categoryManager.categories = new ArrayList<>();
        Thread loader = new ChannelLoadThread(new MainHandler(activity));
        // A daemon thread cannot keep the JVM alive if it never ends, and join waits for it at
        // most 5 s.
        loader.setDaemon(true);
        loader.start();
        loader.join(5000);
        assertTrue(activity.playerReady);
    }

    @Test
    public void emptyPlayedCategoryShowsNoSignal() {
        ChannelInfoManager manager = new ChannelInfoManager();
        Category empty = new Category(0, "favorate", 0, "收藏频道", "favorate");
        empty.initChannelList();
        manager.categories = new ArrayList<>(List.of(empty));
        ChannelInfoManager.channelPlayedType = 0;
        // An empty played category gives "00" as the number, the no-signal text for both names,
        // zero sources and no URL.
        assertEquals("00", manager.getCurrentChannelNumber());
        assertEquals("无信号源", manager.getCurrentChannelName());
        assertEquals("无信号源", manager.getNextChannelName());
        assertEquals(0, manager.getTotalSourceCount());
        assertEquals(null, manager.getCurrentSourceUrl());
    }

    @Test
    public void favouritesRefuseNullAndRemoveEveryRowOfAName() {
        FavorateDatabaseHelper db = new FavorateDatabaseHelper(RuntimeEnvironment.getApplication());
        // A null name is refused with -1, but the same name can be added twice; removing a name
        // deletes every row holding it.
        assertEquals(-1, db.addChannel(null));
        db.addChannel("CCTV-1");
        db.addChannel("湖南卫视");
        db.addChannel("CCTV-1");
        db.removeChannel("CCTV-1");
        assertEquals(List.of("湖南卫视"), db.getChannelList());
    }
}
