/*
 * Runs the app's main activity under Robolectric through a TvHost and turns each line of standard
 * input into a key press, touch, click, wait, home, relaunch or quit. After each command it prints
 * a text picture of the screen: the loading screen, the info panel, the channel list, popups,
 * toasts, dialogs, player state and newly started intents. The host owns the activity and the
 * passage of time. This class only keeps what it has already printed, so toasts and intents appear
 * once each.
 */
package com.ixrevex.maxtv2;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: runs the app under Robolectric, its host here, and drives it from standard input, one
 * command a line (see README), printing what the screen shows after each.
 */
@RunWith(RobolectricTestRunner.class)
public class TvStart {
    private final TvHost host = new TvHost();
    /**
     * Holds the last toast printed, because ShadowToast.getLatestToast keeps returning the same
     * toast until a new one is shown.
     */
    private Toast lastToast;
    /**
     * Index into host.started of the first intent not yet printed; print advances it, so each
     * intent is reported once.
     */
    private int startedShown;

    public static void main(String[] args) {
        JUnitCore.runClasses(TvStart.class);
        // Exits with 0 whatever the test result, so that any threads left running cannot keep the
        // process alive.
        System.exit(0);
    }

    @Test
    public void session() throws Exception {
        launch();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // The session ends at end of input or at a quit line, and either one ends the test
        // normally.
        for (String line; (line = in.readLine()) != null; ) {
            String command = line.trim();
            System.out.println("> " + command);
            if (command.equals("quit")) {
                return;
            } else if (command.startsWith("wait")) {
                // For example, "wait 2.5" gives substring " 2.5", which trims to 2.5; text after
                // wait that is not a number throws NumberFormatException and ends the session.
                host.pass(Double.parseDouble(command.substring(4).trim()));
            } else if (command.equals("touch")) {
                host.touch();
            } else if (command.equals("title")) {
                host.activity.channelListTitle.performClick();
                host.idle();
            } else if (command.equals("home")) {
                host.home();
            } else if (command.equals("start")) {
                launch();
                // Skips the print at the bottom, since launch has already printed the screen.
                continue;
            } else if (keyCode(command) != 0) {
                host.key(keyCode(command));
                // Passes 0.2 after each key so that the app's posted work runs before the screen
                // is printed.
                host.pass(0.2);
            } else {
                System.out.println("commands: up down left right ok menu back 0-9 touch title wait N home start quit");
                // Unknown commands print only the help, not the screen.
                continue;
            }
            print();
        }
    }

    private void launch() {
        host.launch();
        // Waits until the host reports playback, with 60 as the limit, then lets 0.5 more pass
        // before the first print.
        host.until(host::playing, 60);
        host.pass(0.5);
        print();
    }

    private static int keyCode(String command) {
        switch (command) {
            case "up": return KeyEvent.KEYCODE_DPAD_UP;
            case "down": return KeyEvent.KEYCODE_DPAD_DOWN;
            case "left": return KeyEvent.KEYCODE_DPAD_LEFT;
            case "right": return KeyEvent.KEYCODE_DPAD_RIGHT;
            case "ok": return KeyEvent.KEYCODE_DPAD_CENTER;
            case "menu": return KeyEvent.KEYCODE_MENU;
            case "back": return KeyEvent.KEYCODE_BACK;
            default:
                // Only a single digit matches; for example "7" gives KEYCODE_0 + 7, which is
                // KEYCODE_7 because the digit key codes are consecutive, while "12" gives 0.
                return command.matches("[0-9]") ? KeyEvent.KEYCODE_0 + command.charAt(0) - '0' : 0;
        }
    }

    private void print() {
        MainActivity a = host.activity;
        View progress = a.findViewById(R.id.progressBar1);
        if (progress.getVisibility() == View.VISIBLE && !a.isFinishing()) {
            Drawable background = progress.getBackground();
            // A missing background counts as default; any background not built from R.drawable.buf
            // is reported as a poster.
            boolean poster = background != null && shadowOf(background).getCreatedFromResId() != R.drawable.buf;
            System.out.println("loading screen (background: " + (poster ? "poster" : "default") + ")");
        }
        // Reads the activity's private popup field by reflection; a null field means the panel was
        // never created.
        PopupWindow playInfo = ReflectionHelpers.getField(a, "playInfoPopup");
        if (playInfo != null && playInfo.isShowing()) {
            System.out.println("play info: " + host.panel(R.id.textView_channel_number) + " "
                    + host.panel(R.id.textView_channel_name) + " | "
                    + host.panel(R.id.textView_pre_channel_name) + " | "
                    + host.panel(R.id.textView_next_channel_name) + " | source "
                    + host.panel(R.id.textView_source_info));
        }
        if (host.listShowing()) {
            System.out.println("channel list: " + a.channelListTitle.getText());
            List<String> rows = host.rows();
            for (int i = 0; i < rows.size(); i++) {
                // Marks the list's selected position with ">".
                System.out.println((i == a.channelListView.getSelectedItemPosition() ? "  > " : "    ") + rows.get(i));
            }
        }
        show("number: ", host.popup("channelNumberPopup", "channelNumberText"));
        show("name: ", host.popup("secondaryChannelNumberPopup", "secondaryChannelNumberText"));
        show("popup: ", host.popup("toastInfoPopup", "toastInfoText"));
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            View view = toast.getView();
            // Toasts with a custom view containing TextViewInfo are read from that view; any other
            // toast falls back to its plain text.
            String text = view != null && view.findViewById(R.id.TextViewInfo) != null
                    ? TvHost.text(view, R.id.TextViewInfo) : ShadowToast.getTextOfLatestToast();
            System.out.println("toast: " + text);
        }
        Dialog dialog = TvHost.showingDialog();
        if (dialog instanceof AlertDialog) {
            ShadowAlertDialog shadow = shadowOf((AlertDialog) dialog);
            StringBuilder buttons = new StringBuilder();
            // Only the positive and negative buttons are listed, and only when visible.
            for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
                Button button = ((AlertDialog) dialog).getButton(which);
                if (button != null && button.getVisibility() == View.VISIBLE) {
                    buttons.append(" [").append(button.getText()).append("]");
                }
            }
            System.out.println("dialog: " + shadow.getTitle() + " | " + shadow.getMessage() + buttons);
        }
        PlayerLoopThread player = a.playerThread;
        MediaPlayer mp = player == null ? null : player.mediaPlayer;
        if (mp != null && !a.isFinishing()) {
            ShadowMediaPlayer.State state = shadowOf(mp).getState();
            // States other than started, error, preparing and prepared, such as idle or paused,
            // map to null and print no player line.
            String shown = state == ShadowMediaPlayer.State.STARTED ? "playing"
                    : state == ShadowMediaPlayer.State.ERROR ? "error"
                    : state == ShadowMediaPlayer.State.PREPARING || state == ShadowMediaPlayer.State.PREPARED ? "preparing" : null;
            if (shown != null) {
                System.out.println("player: " + host.playerUrl() + " " + shown);
            }
        }
        for (; startedShown < host.started.size(); startedShown++) {
            Intent intent = host.started.get(startedShown);
            System.out.println("started: " + intent.getAction() + " " + intent.getData() + " " + intent.getType());
        }
        if (a.isFinishing()) {
            System.out.println("(the app has finished)");
        }
        // Flushes so that whatever feeds standard input sees each screen before it sends the next
        // command.
        System.out.flush();
    }

    private static void show(String label, String text) {
        if (text != null) {
            System.out.println(label + text);
        }
    }
}
