package com.ixrevex.maxtv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final TvHost host = new TvHost();

    @Test
    public void startLoadsChannelsAndPlaysTheSavedOne() {
        MainActivity activity = host.launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar1).getVisibility());
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.TextViewInfo);
        assertEquals("正在下载节目单", text.getText().toString());
        assertTrue(host.until(host::playing, 30));
        assertEquals("http://down.vendor.example/upload/maxTV/live/cctv1.ts", host.playingUrl());
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(host.until(() -> "http://down.vendor.example/upload/maxTV/live/missing.ts".equals(host.playingUrl()), 5));
    }
}
