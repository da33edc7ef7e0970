/*
 * Restarts a delayed UI message each time the list selection moves. Any pending message 5 is
 * removed and a new one is posted for 6000 ms later, so it fires only after six seconds without a
 * selection change.
 */
package com.ixrevex.maxtv2;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class ItemSelectListener implements AdapterView.OnItemSelectedListener {
    final MainActivity activity;

    ItemSelectListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (MainActivity.uiHandler == null) {
            Log.e("tag", "onItemSelected mUIHandler == null");
        } else {
            // 定时器看门狗
            MainActivity.uiHandler.removeMessages(5);
            MainActivity.uiHandler.sendEmptyMessageDelayed(5, 6000);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
