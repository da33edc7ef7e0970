/*
 * Runs a full-screen live TV player screen that turns remote-control keys and touches into
 * numbered messages. Playback runs on a separate PlayerLoopThread, which is reached only through
 * its handler, while delayed hides and other UI work are posted to the static uiHandler built in
 * onCreate. ChannelInfoManager holds the channel, source and category state that both sides share,
 * including the static list and played category indices that onCreate restores from preferences.
 * The channel list popup must be built before initChannelListAdapter, because that method sets the
 * adapter on the popup's list view. Pausing the activity, or pressing Back twice within two
 * seconds, saves the playing position, stops the player thread and finishes the activity.
 */
package com.ixrevex.maxtv2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends Activity {
    private final String liveTvAction = "com.ixrevex.action.LIVETV";
    /**
     * Static, so every instance of this activity shares it; initUIHandler replaces it on each
     * onCreate. The popups, key handlers and exitApp all post their numbered messages through it.
     */
    static Handler uiHandler = null;

    /**
     * Created once by startPlayThread. Key handling, the overlays and exitApp act on the player
     * only when this is non-null, and they message it through its handler field, which can itself
     * still be null.
     */
    PlayerLoopThread playerThread = null;

    private LinearLayout progressBar = null;
    private View channelListContainer;
    private TextView channelNumberView;
    private TextView channelNameView;
    private TextView preChannelNameView;
    private TextView nextChannelNameView;
    private TextView sourceInfoView;
    private PopupWindow playInfoPopup = null;
    private View controllerView = null;

    private View toastView = null;
    private PopupWindow toastInfoPopup = null;
    private TextView toastInfoText;

    private View channelNumberToastView = null;
    private PopupWindow channelNumberPopup = null;
    private TextView channelNumberText;

    private View secondaryChannelNumberView = null;
    private PopupWindow secondaryChannelNumberPopup = null;
    private TextView secondaryChannelNumberText;

    PopupWindow channelListPopup;
    TextView channelListTitle;
    static SurfaceHolder sharedSurfaceHolder;
    SurfaceView surfaceView = null;
    ListView channelListView = null;

    /**
     * Display width in pixels, read on the first onResume; showPlayInfo sizes its popup from it.
     */
    private int screenWidth = 0;
    private int backupWidth = 0;

    /**
     * Each showing flag records whether its popup is on screen. The show methods call
     * showAtLocation only while the flag is false, and later calls just update the text and size.
     * The matching hide method dismisses the popup and clears the flag.
     */
    boolean channelListShowing = false;
    protected boolean playInfoShowing = false;
    private boolean toastShowing = false;
    private boolean channelNumberShowing = false;
    private boolean secondaryChannelNumberShowing = false;
    /**
     * Channel index restored from the previewurl preferences in onCreate, default 0.
     */
    int savedChannel = 0;
    private Toast toast = null;
    private boolean progressShowing = false;
    private boolean switchPending = false;
    /**
     * Time of the last digit key or of the first Back press. It limits the two-second window for
     * multi-digit entry and also decides whether Back exits, so a Back press within two seconds of
     * a digit exits at once.
     */
    private long lastKeyTime = 0;

    ChannelInfoManager channelInfoManager = null;
    /**
     * Number being typed on the remote, -1 before any digit. changeChannel reads it to pick a
     * channel or a special command.
     */
    private int numberInput = -1;

    /**
     * Opened by enterTestMode; markErrorChannel appends to it, and leaveTestMode and onDestroy
     * close it.
     */
    private FileOutputStream errorChannelStream = null;
    /**
     * Gates the arrow, Menu, Center, digit and touch actions in onKeyDown, onKeyUp and
     * onTouchEvent, but not Back; onCreate resets it to false.
     */
    boolean playerReady = false;//是否可以按键

    private PowerManager.WakeLock wakeLock = null;

    /**
     * Filled in parallel with channelListMaps by initChannelListAdapter, one entry per category
     * whose item list is non-null. Entries are picked by ChannelInfoManager.channelListType when
     * an adapter is shown.
     */
    ArrayList<SimpleAdapter> channelListAdapters;// 每个分类对应一个频道列表适配器
    ArrayList<ArrayList<HashMap<String, Object>>> channelListMaps; // 每个分类的频道数据列表
    private ArrayList currentChannelList;
    /**
     * Both values are passed to CategoryManager.getItems for every category; onCreate sets the
     * icon to list_favorate_icon and the flag to 0.
     */
    int favoriteIconRes;
    int favoriteFlag;

    /**
     * Builds a channel number from digit keys and shows it, together with the matching channel
     * name, in two stacked popups.
     */
    final void handleNumberKey(int keyCode) {
        if (channelInfoManager == null) {
            Log.e("tag", "handleNumberKey channelInfoManager == null ");
            return;
        }

        // Digit key codes are consecutive, so KEYCODE_0 maps to 0 and KEYCODE_9 maps to 9.
        int channelInput = keyCode - KeyEvent.KEYCODE_0;

        // A digit more than two seconds after the previous key starts a new number; a closer digit
        // is appended. Typing 9, 8, 7, 9 quickly gives 9, 98, 987 and then 9879. A fifth digit is
        // dropped because 9879 is not below 1000, so at most four digits are kept.
        if (System.currentTimeMillis() - lastKeyTime > 2000) {
            numberInput = channelInput;
        } else {
            if (numberInput < 1000) {
                numberInput = numberInput * 10 + channelInput;
            }
        }
        // Both popups get a 2000 ms timeout, the same as the entry window, so their timeout
        // messages fall due about when the next digit would start a new number.
        showChannelNumberToast(Integer.toString(numberInput), 2000);
        String channelName="未知频道";
        // An index of -1 means no channel has that number. A null name from the manager also falls
        // back to the unknown-channel label.
        if(channelInfoManager.getIndexByNumber(numberInput)==-1){
            channelName="未知频道";
        }else{
            channelName=channelInfoManager.getChannelNameByIndex(channelInfoManager.getIndexByNumber(numberInput));
            if(channelName==null){
                channelName="未知频道";
            }
        }
        showSecondaryChannelNumberToast(channelName, 2000);
        Log.i("tag", "numberKeys is:  " + Integer.toString(numberInput));

        // Stamped after the popups are updated, so the next digit's two-second window is measured
        // from this key.
        lastKeyTime = System.currentTimeMillis();
    }

    /**
     * 弹出只带文本的详细toast
     */
    void showPopupToast(String text, int duration) {
        if (uiHandler == null) {
            Log.e("tag", "showPopupToast mUIHandler == null");
        } else if (toastInfoPopup == null) {
            Log.e("tag", "showPopupToast mToastInfo == null");
        } else if (toastInfoText == null) {
            Log.e("tag", "showPopupToast mToastInfoText == null");
        } else {
            try {
                if (!toastShowing) {
                    toastShowing = true;
                    // showAtLocation runs only for the first showing; while the popup is up, later
                    // calls only resize it to 600x100 and replace the text.
                    toastInfoPopup.showAtLocation(surfaceView, Gravity.CENTER, 0, 80);
                }
                toastInfoPopup.update(600, 100);
                toastInfoText.setTextColor(getResources().getColor(android.R.color.black));
                toastInfoText.setText(text);
                // Removing message 12 before sending it again means repeated calls restart the
                // timeout instead of stacking. With duration of 0 or less, no message 12 is left
                // pending.
                uiHandler.removeMessages(12);
                if (duration > 0) {
                    uiHandler.sendEmptyMessageDelayed(12, duration);
                    return;
                }
            } catch (Exception e) {
                // Any exception while showing or updating dismisses the popup and prints the
                // trace.
                toastInfoPopup.dismiss();
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as showPopupToast, but for the large channel-number popup in the top-right corner,
     * using timeout message 17 in place of 12.
     */
    private void showChannelNumberToast(String text, int duration) {
        if (uiHandler == null) {
            Log.e("tag", "showChannelNumberToast mUIHandler == null");
        } else if (channelNumberPopup == null) {
            Log.e("tag", "showChannelNumberToast mToastChannelNumber == null");
        } else if (channelNumberText == null) {
            Log.e("tag", "showChannelNumberToast mToastChannelNumberText == null");
        } else {
            try {
                if (!channelNumberShowing) {
                    channelNumberShowing = true;
                    // Anchored 20 px from the right and top and sized 350x120 by update, so the
                    // popup covers y 20 to 140. The secondary popup starts at y 140, just below
                    // it.
                    channelNumberPopup.showAtLocation(surfaceView, Gravity.RIGHT |  Gravity.TOP, 20, 20);
                }
                channelNumberText.setTextSize(100);
                channelNumberText.setText(text);
                channelNumberPopup.update(350, 120);
                // Clearing 17 first leaves only the latest call's delay pending, so each digit
                // pushes the timeout back by another full duration.
                uiHandler.removeMessages(17);
                if (duration > 0) {
                    uiHandler.sendEmptyMessageDelayed(17, duration);
                    return;
                }
            } catch (Exception e) {
                channelNumberPopup.dismiss();
                e.printStackTrace();
            }
        }
    }
    /**
     * Shows the channel-name line under the number popup: smaller text size 30, height 50 and its
     * own timeout message 18. Its log texts are the same as showChannelNumberToast's.
     */
    private void showSecondaryChannelNumberToast(String text, int duration) {
        if (uiHandler == null) {
            Log.e("tag", "showChannelNumberToast mUIHandler == null");
        } else if (secondaryChannelNumberPopup == null) {
            Log.e("tag", "showChannelNumberToast mToastChannelNumber == null");
        } else if (secondaryChannelNumberText == null) {
            Log.e("tag", "showChannelNumberToast mToastChannelNumberText == null");
        } else {
            try {
                if (!secondaryChannelNumberShowing) {
                    secondaryChannelNumberShowing = true;
                    secondaryChannelNumberPopup.showAtLocation(surfaceView, Gravity.RIGHT | Gravity.TOP, 20, 140);
                }
                secondaryChannelNumberText.setTextSize(30);
                secondaryChannelNumberText.setText(text);
                secondaryChannelNumberPopup.update(350, 50);
                uiHandler.removeMessages(18);
                if (duration > 0) {
                    uiHandler.sendEmptyMessageDelayed(18, duration);
                    return;
                }
            } catch (Exception e) {
                secondaryChannelNumberPopup.dismiss();
                e.printStackTrace();
            }
        }
    }
    private void initUIHandler() {
        // Must run before anything posts to uiHandler; onCreate calls it before the network check,
        // which posts message 0.
        uiHandler = new MainHandler(this);
    }

    /**
     * Starts the player thread on first use, then asks it to play the current channel with message
     * 10, carrying the channel index under the key channel.
     */
    final void startPlayThread() {
        if (playerThread == null) {
            playerThread = new PlayerLoopThread(this);
            playerThread.start();
        }
        if (playerThread != null) {
            // Right after start, the thread may not yet have set its handler. In that case the
            // request is only logged and is not retried here.
            if (playerThread.handler != null) {
                Message message = playerThread.handler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putInt("channel", channelInfoManager.getCurrentChannel());
                message.what = 10;
                message.setData(bundle);
                message.sendToTarget();
                Log.i("tag", "startPlayThread channelInfoManager.curChannel()=" + channelInfoManager.getCurrentChannel());
            } else {
                Log.i("tag", "startPlayThread  mPlayerLoopThread.mPlayerLoopThreadHandler == null ");
            }
        }
    }

    /**
     * Inflates the popup contents. custom_toast is inflated three separate times so the general,
     * number and name popups each own a text view and can show different text at once.
     * showPlayInfo calls this again while playInfoPopup is still null.
     */
    private void initPopupViews() {
        this.controllerView = getLayoutInflater().inflate(R.layout.controller, null);
        this.playInfoPopup = new PopupWindow(this.controllerView);

        this.toastView = getLayoutInflater().inflate(R.layout.custom_toast, null);
        this.toastInfoPopup = new PopupWindow(this.toastView);
        this.toastInfoText = ((TextView) this.toastView.findViewById(R.id.custom_toast_textView1));

        this.channelNumberToastView = getLayoutInflater().inflate(R.layout.custom_toast, null);
        this.channelNumberPopup = new PopupWindow(this.channelNumberToastView);
        this.channelNumberText = ((TextView) this.channelNumberToastView.findViewById(R.id.custom_toast_textView1));

        this.secondaryChannelNumberView = getLayoutInflater().inflate(R.layout.custom_toast, null);
        this.secondaryChannelNumberPopup = new PopupWindow(this.secondaryChannelNumberView);
        this.secondaryChannelNumberText = ((TextView) this.secondaryChannelNumberView.findViewById(R.id.custom_toast_textView1));

        // The play-info labels live in the controller layout, and their text is set to white.
        this.channelNumberView = ((TextView) this.controllerView.findViewById(R.id.textView_channel_number));
        this.channelNumberView.setTextColor(Color.WHITE);
        this.channelNameView = ((TextView) this.controllerView.findViewById(R.id.textView_channel_name));
        this.channelNameView.setTextColor(Color.WHITE);
        this.preChannelNameView = ((TextView) this.controllerView.findViewById(R.id.textView_pre_channel_name));
        this.preChannelNameView.setTextColor(Color.WHITE);
        this.nextChannelNameView = ((TextView) this.controllerView.findViewById(R.id.textView_next_channel_name));
        this.nextChannelNameView.setTextColor(Color.WHITE);
        this.sourceInfoView = ((TextView) this.controllerView.findViewById(R.id.textView_source_info));
        this.sourceInfoView.setTextColor(Color.WHITE);
    }

    /**
     * Recreates the channel list popup on each call and attaches the listeners only when the
     * category at channelListType exists. When any check fails on a first call, channelListView
     * stays null, so showChannelList calls this again on its next showing.
     */
    final void initChannelListPopup() {
        channelListContainer = this.getLayoutInflater().inflate(R.layout.channel_list, null);
        channelListPopup = new PopupWindow(channelListContainer);

        channelListTitle = (TextView) channelListContainer.findViewById(R.id.textView6);
        if (channelInfoManager == null) {
            Log.e("tag", "initPopupChannelList channelInfoManager == null");
        } else if (ChannelInfoManager.categoryManager == null) {
            Log.e("tag", "initPopupChannelList channelInfoManager.categoryFac == null");
        } else if (ChannelInfoManager.categoryManager.getCategories() == null) {
            Log.e("tag", "initPopupChannelList channelInfoManager.categoryFac.getCategoryList()");
        } else if (ChannelInfoManager.channelListType >= ChannelInfoManager.categoryManager.getCategories().size()) {
            Log.e("tag", "channelInfoManager.mChannelListType >= channelInfoManager.categoryFac.getCategoryList().size()");
        } else if (ChannelInfoManager.categoryManager.getCategories().get(ChannelInfoManager.channelListType) == null) {
            Log.e("tag", "channelInfoManager.categoryFac.getCategoryList().get(channelInfoManager.mChannelListType) == null");
        } else {
            channelListTitle.setText(ChannelInfoManager.categoryManager.getCategories().get(ChannelInfoManager.channelListType).getName());
            channelListTitle.setOnClickListener(new ChannelPopupClickListener(this));
            channelListTitle.setOnKeyListener(new MainKeyListener(this));
            channelListView = ((ListView) channelListContainer.findViewById(R.id.listView1));
            channelListView.setOnItemSelectedListener(new ItemSelectListener(this));
            channelListView.setOnItemClickListener(new ChannelItemClickListener(this));
            channelListView.setOnKeyListener(new FavoriteKeyListener(this));
        }
    }

    /**
     * progressShowing mirrors the visibility of the buffering view; both are left unchanged when
     * the view is missing.
     */
    final void showProgress() {
        if (progressBar == null) {
            Log.e("tag", "showProgress mProgressBar == null");
        } else {
            progressShowing = true;
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    final void hideProgress() {
        if (progressBar == null) {
            Log.e("tag", "hideProgress mProgressBar == null");
        } else {
            progressBar.setVisibility(View.GONE);
            progressShowing = false;
        }
    }

    final void hidePopupToast() {
        if (toastInfoPopup == null) {
            Log.e("tag", "hidePopupToast mToastInfo == null");
        } else {
            toastInfoPopup.dismiss();
            toastShowing = false;
        }
    }

    final void hideChannelNumberToast() {
        if (channelNumberPopup == null) {
            Log.e("tag", "hideChannelNumberToast mToastChannelNumber == null");
        } else {
            channelNumberPopup.dismiss();
            channelNumberShowing = false;
        }
    }
    final void hideSecondaryChannelNumberToast() {
        if (secondaryChannelNumberPopup == null) {
            Log.e("tag", "hideChannelNumberToast mToastChannelNumber == null");
        } else {
            secondaryChannelNumberPopup.dismiss();
            secondaryChannelNumberShowing = false;
        }
    }

    /**
     * Rebuilds one SimpleAdapter per category and sets the one for channelListType on
     * channelListView, so initChannelListPopup must already have set that view.
     */
    final void initChannelListAdapter() {
        channelListAdapters = new ArrayList();
        channelListMaps = new ArrayList();
        if (channelInfoManager == null) {
            Log.e("tag", "initChannelListAdapter channelInfoManager == null");
        } else if (ChannelInfoManager.categoryManager == null) {
            Log.e("tag", "initChannelListAdapter channelInfoManager.categoryFac == null");
        } else if (ChannelInfoManager.categoryManager.getCategories() != null) {
            Log.i("tag", "categoryFac.getCategoryList size is:      " + ChannelInfoManager.categoryManager.getCategories().size());
            int listCount = 0;
            // 重复构建，直到至少得到一个频道列表; with no categories there is none to get
            while (listCount == 0 && ChannelInfoManager.categoryManager.getCategories().size() > 0) {
                Log.i("tag", "listCount is:  " + listCount);
                // Adapters and maps are appended only for non-null item lists, so list positions
                // match category indices only when every category returns a list. For example, if
                // category 1 returns null, category 2's adapter lands at position 1.
                for (int i = 0; i < ChannelInfoManager.categoryManager.getCategories().size(); i++) {
                    currentChannelList = ChannelInfoManager.categoryManager.getItems(i, favoriteIconRes, favoriteFlag);
                    if (currentChannelList != null) {
                        channelListMaps.add(currentChannelList);
                        // 创建一个Simpleadapter并放入适配器列表中
                        SimpleAdapter simpleAdapter = new SimpleAdapter(this,
                                currentChannelList,
                                R.layout.channel_listview,
                                new String[]{"channel_number_textView",
                                        "channel_name_textView",
                                        "channel_favorate_imageView"},
                                new int[]{R.id.channel_number_textView,
                                        R.id.channel_name_textView,
                                        R.id.channel_favorate_imageView});
                        // The from keys and to ids pair up by position: each item map's
                        // channel_number_textView value fills that view, and likewise for the name
                        // and the favourite icon.
                        channelListAdapters.add(simpleAdapter);
                        listCount++;
                    }
                }
                Log.w("tag", " initChannelListAdapter ----->");
            }
            if (channelListAdapters == null) {
                Log.e("tag", "initChannelListAdapter mChannelListSimpleAdapterArray == null");
            } else if (ChannelInfoManager.channelListType >= channelListAdapters.size()) {
                Log.e("tag", "initChannelListAdapter channelInfoManager.mChannelListType >= mChannelListSimpleAdapterArray.size()");
            } else {
                channelListView.setAdapter(channelListAdapters.get(ChannelInfoManager.channelListType));
                Log.i("tag", "mChannelListAdapterArray size is:  "+channelListAdapters.size() );
                Log.i("tag", "mChannelListMapArray size is:      "+channelListMaps.size() );
            }
        } else {
            if (ChannelInfoManager.categoryManager.getCategories() == null) {
                Log.e("tag", "initChannelListAdapter channelInfoManager.categoryFac.getCategoryList() == null");
            }
        }
    }

    /**
     * Acts on the number typed so far: 9879 toggles test mode, 9999 writes the current channel to
     * the error file, and any other number switches playback to that channel if it exists.
     */
    final void changeChannel() {
        Log.i("tag", "进入changeChannel");
        switch (numberInput) {
            case 9879: {
                // isReady serves as the test-mode flag here: false enters test mode and true
                // leaves it.
                if (!channelInfoManager.isReady()) {
                    enterTestMode();
                    break;
                }
                leaveTestMode();
                break;
            }
            case 9999: {
                markErrorChannel();
                break;
            }
            default:
                if (channelListTitle == null) {
                    Log.e("tag", "onKey mListTitle == null");
                } else if (channelListView == null) {
                    Log.e("tag", "onKey mListView == null");
                } else if (channelInfoManager == null) {
                    Log.e("tag", "onKey channelInfoManager == null");
                } else if (channelInfoManager.getIndexByNumber(numberInput) == -1) {
                    Log.e("tag", "changeChannel not exist!");
                } else {
                    // A typed number is looked up across all channels, so the played and the
                    // listed category both switch to the all-channels index before the checks on
                    // that index below.
                    ChannelInfoManager.channelPlayedType = channelInfoManager.getChannelAllIndex();
                    ChannelInfoManager.channelListType=ChannelInfoManager.channelPlayedType;
                    if (ChannelInfoManager.categoryManager == null) {
                        Log.e("tag", "initPopupChannelList channelInfoManager.categoryFac == null");
                    } else if (ChannelInfoManager.categoryManager.getCategories() == null) {
                        Log.e("tag", "initPopupChannelList channelInfoManager.categoryFac.getCategoryList()");
                    } else if (channelListAdapters == null) {
                        Log.e("tag", "onKey mChannelListSimpleAdapterArray == null");
                    } else if (ChannelInfoManager.channelListType >= ChannelInfoManager.categoryManager.getCategories().size()) {
                        Log.e("tag", "channelInfoManager.mChannelListType >= channelInfoManager.categoryFac.getCategoryList().size()");
                    } else if (ChannelInfoManager.categoryManager.getCategories().get(ChannelInfoManager.channelListType) == null) {
                        Log.e("tag", "channelInfoManager.categoryFac.getCategoryList().get(channelInfoManager.mChannelListType) == null");
                    } else if (ChannelInfoManager.channelListType >= channelListAdapters.size()) {
                        Log.e("tag", "onKey channelInfoManager.mChannelListType >= mChannelListSimpleAdapterArray.size()");
                    } else {
                        //切换到输入的频道
                        channelInfoManager.setCurrentChannel(channelInfoManager.getIndexByNumber(numberInput));
                        //设置源数为第一项（0）
                        channelInfoManager.setCurrentSource(0);
                        // Message 7 goes to the player thread only after the channel and source
                        // are set, so the thread reads the new index; this line requires
                        // playerThread to be non-null.
                        if (playerThread.handler != null) {
                            playerThread.handler.obtainMessage(7).sendToTarget();
                        }
                        // The title and adapter then follow the new category, so the list shows
                        // the channels the number came from.
                        channelListTitle.setText(ChannelInfoManager.categoryManager.getCategories().get(ChannelInfoManager.channelListType).getName());
                        channelListView.setAdapter(channelListAdapters.get(ChannelInfoManager.channelListType));
                    }
                }
                break;
        }
    }

    /**
     * In test mode only, appends one line for the current channel: the number, the name and the
     * zero-based source index, separated by eight spaces and ended with CR LF.
     */
    private void markErrorChannel() {
        if (channelInfoManager == null) {
            Log.e("tag", "markErrorChannel channelInfoManager == null ");
        } else if (!channelInfoManager.isReady()) {
            Log.i("tag", "Not in testMode");
        } else if (errorChannelStream == null) {
            Log.e("tag", "markErrorChannel errorChannelStream == null");
        } else {
            String info = channelInfoManager.getCurrentChannelNumber() + "        " + channelInfoManager.getCurrentChannelName() + "        " + channelInfoManager.getCurrentSource() + "\r\n";
            if (info == null) {
                Log.e("tag", "markErrorChannel no info");
            } else {
                // getBytes uses the platform default charset, so channel names are written in that
                // encoding.
                byte[] bytes = info.getBytes();
                try {
                    errorChannelStream.write(bytes);
                    Toast.makeText(getApplicationContext(), "问题频道已标记", Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sets the manager's ready flag and opens error_channel.txt in app-private storage.
     * MODE_PRIVATE replaces any existing file, so each test session starts with an empty list.
     */
    private void enterTestMode() {
        if (channelInfoManager == null) {
            Log.e("tag", "enterTestMode channelInfoManager == null ");
        } else {
            Log.i("tag", "enterTestMode---------->");
            Toast.makeText(getApplicationContext(), "进入测试模式", Toast.LENGTH_SHORT).show();
            channelInfoManager.setReady(true);
            try {
                errorChannelStream = openFileOutput("error_channel.txt", MODE_PRIVATE);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    if (errorChannelStream != null) {
                        errorChannelStream.close();
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Clears the ready flag and closes the error file. markErrorChannel then skips writing,
     * because isReady is false.
     */
    private void leaveTestMode() {
        if (channelInfoManager == null) {
            Log.e("tag", "leaveTestMode channelInfoManager == null ");
        } else {
            Log.i("tag", "leaveTestMode---------->");
            Toast.makeText(getApplicationContext(), "离开测试模式", Toast.LENGTH_SHORT).show();
            channelInfoManager.setReady(false);
            try {
                if (errorChannelStream != null) {
                    errorChannelStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // 启动系统 UI 服务
    private void startSystemUIService() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.android.systemui", "com.android.systemui.SystemUIService"));
        intent.putExtra("starttype", 1);
        startService(intent);
    }

    /**
     * Hides the overlays, saves the playing position, sends the player thread messages 3 and 12,
     * ends its looper and finishes the activity.
     */
    private void exitApp() {
        if (playInfoShowing) {
            hidePlayInfo();
        }
        if (toastShowing) {
            hidePopupToast();
        }
        channelListShowing = true;
        hideChannelList();
        if (playerThread != null) {
            // The current source URL goes to url.te, and the category and channel go to the
            // previewurl preferences, which onCreate reads back on the next start. commit writes
            // synchronously, so the values are stored before the thread is told to stop.
            writeFile("url.te", channelInfoManager.getCurrentSourceUrl());
            SharedPreferences.Editor edit = getSharedPreferences("previewurl",
                    MODE_PRIVATE).edit();
            edit.putInt("channeltype", ChannelInfoManager.channelPlayedType);
            edit.putInt("channel", channelInfoManager.getCurrentChannel());
            Log.i("tag", "backpressed channeltype channel:   " + ChannelInfoManager.channelPlayedType + channelInfoManager.getCurrentChannel());
            edit.commit();
            uiHandler.obtainMessage(2).sendToTarget();
            if (playerThread.handler != null) {
                playerThread.handler.obtainMessage(3).sendToTarget();
                playerThread.handler.obtainMessage(12).sendToTarget();
            }
        }
        if (playerThread != null) {
            // threadReady is cleared first so showPlayInfo stops touching the player. The looper
            // is quit when the handler exists; otherwise the thread is interrupted.
            playerThread.threadReady = false;
            if (playerThread.handler != null) {
                playerThread.handler.getLooper().quit();
                Log.i("tag", "mPlayerLoopThread.mPlayerLoopThreadHandler.getLooper().quit();");
            } else {
                playerThread.interrupt();
                Log.i("tag", "mPlayerLoopThread.interrupt();");
            }
        }
        finish();
    }

    /**
     * Shows a one-button dialog whose confirm action is handled by ExitDialogListener.
     */
    protected void showNoNetworkDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("没有可用网络，请检查网络连接");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new ExitDialogListener(this));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Replaces the named app-private file with the content's bytes in the default charset. Any
     * failure, including null content, is only printed, and the stream is also closed on the error
     * path.
     */
    public void writeFile(String fileName, String content) {
        FileOutputStream out = null;
        try {
            out = openFileOutput(fileName, MODE_PRIVATE);
            out.write(content.getBytes());
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * 显示视频播放基本信息的浮层
     */
    public void showPlayInfo() {
        // Does nothing until the player thread exists and reports threadReady.
        if (playerThread != null) {
            if (!playerThread.threadReady) {
                Log.e("tag", "!mPlayerLoopThread.mPlayThreadIsOk");
                return;
            }//开启线程失败
            try {
                if (!playInfoShowing) {
                    if (playInfoPopup == null) {
                        initPopupViews();
                    }
                    playInfoShowing = true;
                    playInfoPopup.showAtLocation(surfaceView, Gravity.BOTTOM, 0, 5);
                }
                // The width is three quarters of screenWidth, so a 1920 px screen gives a 1440x140
                // bar placed 5 px above the bottom.
                playInfoPopup.update(3 * (screenWidth) / 4, 140);
                channelNumberView.setText(String.valueOf(channelInfoManager.getCurrentChannelNumber()));
                channelNameView.setText(channelInfoManager.getCurrentChannelName());
                preChannelNameView.setText("上一频道： " + channelInfoManager.getPreviousChannelName());
                nextChannelNameView.setText("下一频道： " + channelInfoManager.getNextChannelName());
                // The source index is zero-based, so source 0 of 3 reads (1/3).
                sourceInfoView.setText("(" + (channelInfoManager.getCurrentSource() + 1) + "/"
                        + channelInfoManager.getTotalSourceCount() + ")");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void hidePlayInfo() {
        if (playInfoPopup != null) {
            playInfoPopup.dismiss();
            playInfoShowing = false;
        }
    }

    /**
     * Shows the channel list over the video and schedules message 5 for six seconds later. Each
     * call cancels the pending message, so the delay restarts.
     */
    public void showChannelList() {
        if (playerThread != null) {
            if(channelListPopup==null||channelListView==null){
                initChannelListPopup();
            }
            channelListShowing = true;
            // Focusable, so the list receives D-pad keys while it is up.
            channelListPopup.setFocusable(true);
            channelListPopup.showAtLocation(surfaceView, Gravity.LEFT | Gravity.TOP, 30, 30);
            channelListPopup.update(300, 495);

            try {
                channelListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                //选中当前播放频道的item
                channelListView.setSelected(true);
                // Both the scroll position and the checked row use the current channel index as
                // the row number in the adapter being shown.
                channelListView.setSelection(channelInfoManager.getCurrentChannel());
                channelListView.setItemChecked(channelInfoManager.getCurrentChannel(), true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            uiHandler.removeMessages(5);
            uiHandler.sendEmptyMessageDelayed(5, 6000);
        }
    }

    public void hideChannelList() {
        if (channelListPopup != null) {
            channelListPopup.dismiss();
            channelListShowing = false;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: the manager is initialized before the stored category is written into its
        // static fields, and initUIHandler runs before the network check posts message 0.
        super.onCreate(savedInstanceState);
        playerReady = false;
        channelInfoManager = ChannelInfoManager.getInstance();
        channelInfoManager.init(new CategoryManager(getApplicationContext()));
        startSystemUIService();
        setContentView(R.layout.activity_main);
        progressBar = ((LinearLayout) findViewById(R.id.progressBar1));
        SharedPreferences pre = getSharedPreferences("previewurl",
                MODE_PRIVATE);
        // The listed and the played category both start from the channeltype saved by exitApp,
        // default 0.
        int previousChannelType=pre.getInt("channeltype", 0);
        this.savedChannel = pre.getInt("channel", 0);
        ChannelInfoManager.channelListType = previousChannelType;
        ChannelInfoManager.channelPlayedType = previousChannelType;
        Log.i("tag", "Play channelInfoManager.mChannelPlayedType =" + ChannelInfoManager.channelPlayedType + "   channel_number: = " + savedChannel);
        this.favoriteIconRes = R.drawable.list_favorate_icon;
        this.favoriteFlag = 0;
        initUIHandler();
        // With no network, the dialog is shown and message 0 is posted at once.
        if (NetworkUtil.getNetworkType(this) == NetworkType.NONE) {
            showNoNetworkDialog();
            uiHandler.obtainMessage(0).sendToTarget();
        }
        AppUpdater.checkUpdate(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            progressBar.setBackgroundResource(R.drawable.buf);
        }
        // A poster picture named in the haibao preferences replaces the buffering background when
        // that file exists on external storage. If loading throws, the buf drawable is used
        // instead.
        SharedPreferences settings = getSharedPreferences("haibao", MODE_PRIVATE);
        String pickpicname = settings.getString("picname", "");
        if (!pickpicname.equals("")) {
            File tbimg = new File(Environment.getExternalStorageDirectory()
                    + File.separator + pickpicname);
            if (tbimg.exists()) {
                try {
                    Bitmap bitmap = (BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()
                            + File.separator + pickpicname));
                    BitmapDrawable bd = new BitmapDrawable(bitmap);
                    progressBar.setBackgroundDrawable(bd);
                } catch (Exception e) {
                    progressBar.setBackgroundResource(R.drawable.buf);
                }
            }
        }
        LayoutInflater inflater = getLayoutInflater();
        View globletoast = inflater.inflate(R.layout.my_toast, null);
        // This local toast shadows the field of the same name; it shows the my_toast layout with a
        // fixed loading text.
        Toast toast = new Toast(getApplicationContext());
        toast.setView(globletoast);
        TextView toastTvs = (TextView) globletoast.findViewById(R.id.TextViewInfo);
        toastTvs.setText("正在下载节目单");
        toast.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // With no uiHandler, every key is ignored and false is returned.
        boolean ok = false;
        if (this.uiHandler == null) {
            Log.e("tag", "onKeyDown mUIHandler == null");
        } else {
            Log.i("tag", "onKeyDown keyCode: " + keyCode + "        KeyEvent: " + keyEvent);
            // The arrows, Menu, Center and digits act only when the player thread exists and
            // playerReady is set. Each arrow sends its own code to the player thread (up 0, down
            // 1, left 5, right 4) and posts message 3 to uiHandler; onKeyUp follows each one with
            // message 7.
            if ((this.playerThread != null) && (this.playerReady)) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    if (playerThread.handler != null) {
                        playerThread.handler.obtainMessage(0).sendToTarget();
                    }
                    this.uiHandler.obtainMessage(3).sendToTarget();
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    if (playerThread.handler != null) {
                        playerThread.handler.obtainMessage(1).sendToTarget();
                    }
                    this.uiHandler.obtainMessage(3).sendToTarget();
                    Log.i("tag", "onKeyDown");
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    if (playerThread.handler != null) {
                        playerThread.handler.obtainMessage(5).sendToTarget();
                    }
                    this.uiHandler.obtainMessage(3).sendToTarget();
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (playerThread.handler != null) {
                        playerThread.handler.obtainMessage(4).sendToTarget();
                    }
                    this.uiHandler.obtainMessage(3).sendToTarget();
                }
                // Menu and Center both post 3 and reschedule message 2 for six seconds later. Menu
                // also sends 6 to the player while the play info is showing, and Center posts 6 to
                // uiHandler.
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    if (this.uiHandler != null) {
                        this.uiHandler.obtainMessage(3).sendToTarget();
                        if ((this.playInfoShowing) && (this.playerThread != null) && (this.playerThread.handler != null)) {
                            this.playerThread.handler.obtainMessage(6).sendToTarget();
                        }
                        this.uiHandler.removeMessages(2);
                        this.uiHandler.sendEmptyMessageDelayed(2, 6000);
                    }
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {

                    this.uiHandler.obtainMessage(6).sendToTarget();
                    this.uiHandler.obtainMessage(3).sendToTarget();
                    this.uiHandler.removeMessages(2);
                    this.uiHandler.sendEmptyMessageDelayed(2, 6000);
                }
                if ((keyCode >= KeyEvent.KEYCODE_0) && (keyCode <= KeyEvent.KEYCODE_9)) {
                    handleNumberKey(keyCode);
                }
            }

            // Back is always consumed. A press more than two seconds after lastKeyTime only shows
            // a toast and restarts the window; a second press inside the window calls exitApp and
            // then ends the process with System.exit(0).
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (System.currentTimeMillis() - this.lastKeyTime > 2000) {
                    LayoutInflater inflater = getLayoutInflater();
                    View globletoast = inflater.inflate(R.layout.my_toast, null);
                    Toast toast = new Toast(getApplicationContext());
                    toast.setView(globletoast);
                    toast.show();
                    this.lastKeyTime = System.currentTimeMillis();
                } else {
                    exitApp();
                    System.exit(0);
                }
                ok = true;
            }else{
            // Every key except Back also gets the default handling, and its result is returned.
            ok = super.onKeyDown(keyCode, keyEvent);
            }
        }

        return ok;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        // Releasing any arrow sends message 7 to the player thread, the same code changeChannel
        // sends after setting a channel; all keys then get the default handling.
        if ((this.playerThread != null) && (this.playerReady)) {
            if ((keyCode == KeyEvent.KEYCODE_DPAD_UP) && (this.playerThread.handler != null)) {
                this.playerThread.handler.obtainMessage(7).sendToTarget();
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (this.playerThread.handler != null) {
                    this.playerThread.handler.obtainMessage(7).sendToTarget();
                }
                Log.i("tag", "keyCode == KeyEvent.KEYCODE_DPAD_DOWN: " + keyCode + "        KeyEvent: " + keyEvent.getAction());
            }
            if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT) && (this.playerThread.handler != null)) {
                this.playerThread.handler.obtainMessage(7).sendToTarget();
            }
            if ((keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) && (this.playerThread.handler != null)) {
                this.playerThread.handler.obtainMessage(7).sendToTarget();
            }
        }
        return super.onKeyUp(keyCode, keyEvent);
    }

    /**
     * 按下Home或者电源键
     */
    @Override
    protected void onPause() {
        //销毁播放线程
        super.onPause();
        // Messages 3 and 12 go out here only if the thread is ready. exitApp then sends the same
        // pair again whenever the handler exists and finishes the activity, so pausing ends this
        // screen.
        if ((this.playerThread != null) && (this.playerThread.handler != null) && (this.playerThread.threadReady)) {
            this.playerThread.handler.obtainMessage(3).sendToTarget();
            this.playerThread.handler.obtainMessage(12).sendToTarget();
        }
        hidePlayInfo();
        exitApp();
    }

    /**
     * 从后台或者锁屏后回到播放屏幕，应重新播放。
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The first resume finds the surface view, captures screenWidth and registers
        // surfaceCallback; later resumes of the same instance only post message 16.
        if (surfaceView == null) {
            surfaceView = (SurfaceView) findViewById(R.id.surfaceView1);
            sharedSurfaceHolder = surfaceView.getHolder();
            screenWidth = this.getResources().getDisplayMetrics().widthPixels;
            if (surfaceView == null) {
                Log.e("tag", "onResume mSurfaceView == null");
            } else {
                sharedSurfaceHolder = surfaceView.getHolder();
                sharedSurfaceHolder.addCallback(surfaceCallback);
            }
        } else {
            uiHandler.obtainMessage(16).sendToTarget();
        }
    }

    /**
     * Created with the instance, so it already exists when onResume registers it on the holder.
     */
    SurfaceHolder.Callback surfaceCallback = new MainSurfaceCallback(this);

    /**
     * Activity 是否在后台运行要通过 onPause 和 onStop 回调来理清
     * 两个事件描述这个 Activity 已经跟用户不产生交互了。通常 onPause 只是伴随着失去焦点，但是程序可能一直处于可见状态，比如
     * 另一个新的 Activity 出现在前台  onStop 才是告诉程序已经完全进入后台运行了。
     */
    @Override
    protected void onStop()
    {
        // Hides the overlays before stopping, using the same steps as the start of exitApp, but
        // without touching the player thread.
        if (playInfoShowing) {
            hidePlayInfo();
        }
        if (toastShowing) {
            hidePopupToast();
        }
        channelListShowing = true;
        hideChannelList();
        super.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.uiHandler == null) {
            Log.e("tag", "onTouchEvent mUIHandler == null");
        }

        Log.i("tag", "event: " + event + "        event: " + event.getAction());
        // Lifting a finger while the player is ready posts message 6, the same as the Center key.
        if ((this.playerThread != null)
                && (this.playerReady)
                && (event.getAction() == MotionEvent.ACTION_UP)
                ) {
            this.uiHandler.obtainMessage(6).sendToTarget();
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the error file if test mode opened it.
        try {
            if (errorChannelStream != null) {
                errorChannelStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
