package com.soltadex.components.jomsocial;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvelia.R;
import com.garvelia.SoltadexHomeActivity;
import com.garvelia.TestHost;
import com.smart.framework.SmartListItem;
import com.soltadex.common.configuration.SoltadexApplicationConfiguration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.HashMap;

/** What my screen tests do as a user: open a screen from Home, read and tap grid cells, scroll, read a dialog. */
final class Screens {

    private Screens() {
    }

    /** Starts the server, opens Home and taps the menu entry captioned caption. */
    static <T extends Activity> T fromHome(int caption, Class<T> screen) {
        TestHost.startServer();
        SoltadexApplicationConfiguration.setGenreList(null);
        SoltadexHomeActivity home = Robolectric.buildActivity(SoltadexHomeActivity.class).setup().get();
        TestHost.idleUntil(() -> SoltadexApplicationConfiguration.getGenreList() != null);
        return TestHost.fromMenu(home, caption, screen);
    }

    static GridView grid(Activity screen) {
        return screen.findViewById(R.id.grid);
    }

    static int count(Activity screen) {
        ListAdapter adapter = grid(screen).getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    /** Waits until the grid shows n cells. */
    static void awaitCount(Activity screen, int n) {
        if (!TestHost.idleUntil(() -> count(screen) == n)) {
            throw new AssertionError("grid shows " + count(screen) + " cells, not " + n);
        }
    }

    @SuppressWarnings("unchecked")
    static String value(Activity screen, int position, String key) {
        return ((HashMap<String, String>) ((SmartListItem) grid(screen).getAdapter().getItem(position)).getValues().get(0)).get(key);
    }

    /** Taps the cell at position (its frmArtist, where the screens listen). */
    static void tap(Activity screen, int position) {
        View cell = grid(screen).getAdapter().getView(position, null, grid(screen));
        cell.findViewById(R.id.frmArtist).performClick();
    }

    /** Scrolls to the end of the grid, as the user does to get the next page. */
    static void scrollToEnd(Activity screen) throws Exception {
        Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
        field.setAccessible(true);
        int total = count(screen);
        ((AbsListView.OnScrollListener) field.get(grid(screen))).onScroll(grid(screen), 0, total, total);
    }

    /** Lets the screen's calls to the server finish (about 2 s). */
    static void settle() {
        for (int i = 0; i < 80; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Picks the entry at position in the spinner and waits for its listener to have run. */
    static void pick(Activity screen, int spinner, int position) {
        Spinner view = screen.findViewById(spinner);
        view.setSelection(position);
        settle();
    }

    /** Puts the device offline (online again with true). */
    static void online(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Whether the cell at position shows the not-available-offline mark. */
    static boolean markedOffline(Activity screen, int position) {
        View cell = grid(screen).getAdapter().getView(position, null, grid(screen));
        return cell.findViewById(R.id.frmOffline).getVisibility() == View.VISIBLE;
    }

    /** Scrolls to the end until the grid shows all total cells, page by page. */
    static void pageToEnd(Activity screen, int total) throws Exception {
        for (int i = 0; i < 20 && count(screen) < total; i++) {
            TestHost.idleUntil(() -> count(screen) > 0);
            int before = count(screen);
            scrollToEnd(screen);
            TestHost.idleUntil(() -> count(screen) > before || count(screen) >= total);
        }
        awaitCount(screen, total);
    }

    /** The message of the latest dialog of R.layout.soltadex_ok_dialog, waiting for it to show. */
    static String dialogMessage() {
        TestHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || dialog.findViewById(R.id.txtMessage) == null ? null
                : ((TextView) dialog.findViewById(R.id.txtMessage)).getText().toString();
    }
}
