package com.ixrevex.maxtv2;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsLoadingScreenAndDownloadToast() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar1).getVisibility());
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.TextViewInfo);
        assertEquals("正在下载节目单", text.getText().toString());
    }
}
