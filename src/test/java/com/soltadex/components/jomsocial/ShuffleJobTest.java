package com.soltadex.components.jomsocial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;

import com.garvelia.MusicPlayerService;
import com.garvelia.R;
import com.garvelia.SoltadexHomeActivity;
import com.garvelia.TestHost;
import com.smart.framework.SmartListItem;
import com.soltadex.common.configuration.SoltadexApplicationConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Job 12: Shuffle, opened from Home: a genre's album years, the songs of a year range, play one. */
@RunWith(RobolectricTestRunner.class)
public class ShuffleJobTest {

    @Test
    public void genreYearsFillFromToAndSearchListsTheirSongs() {
        TestHost.startServer();
        Application app = RuntimeEnvironment.getApplication();
        MusicPlayerService service = TestHost.bindPlayer();
        SoltadexHomeActivity home = Robolectric.buildActivity(SoltadexHomeActivity.class,
                new Intent(app, SoltadexHomeActivity.class).putExtra("IN_USERID", "0")).setup().get();
        assertTrue(TestHost.idleUntil(() -> SoltadexApplicationConfiguration.getGenreList() != null));
        JomSuffleMusic shuffle = TestHost.fromMenu(home, R.string.jom_music_shuffle, JomSuffleMusic.class);
        TestHost.startCommands(service);

        Spinner genre = shuffle.findViewById(R.id.spnGenre);
        Spinner from = shuffle.findViewById(R.id.spnFrom);
        Spinner to = shuffle.findViewById(R.id.spnTo);
        assertEquals("Hip Hop", genre.getItemAtPosition(1));
        pick(genre, 1);
        assertTrue(TestHost.idleUntil(() -> from.getAdapter() != null && from.getAdapter().getCount() > 1));
        assertEquals(List.of("-- From --", "2015", "2018", "2019", "2021", "2022"), items(from));
        assertEquals(items(from).subList(1, 6), items(to).subList(1, 6));

        // 2015 to 2015: Crate Dust's 3 songs; the first plays
        ListView list = shuffle.findViewById(R.id.listView);
        pick(from, 1);
        pick(to, 1);
        shuffle.findViewById(R.id.txtSearch).performClick();
        assertTrue(TestHost.idleUntilRows(list, 3));
        play(list, 0);

        // 2018 to 2019: Tape Loops, Boom Bap Diaries and Concrete Dreams; the first page holds 5 songs.
        pick(from, 2);
        pick(to, 3);
        shuffle.findViewById(R.id.txtSearch).performClick();
        assertTrue(TestHost.idleUntilRows(list, 5));
        assertEquals(List.of("Tape Loops", "Tape Loops", "Tape Loops", "Boom Bap Diaries", "Boom Bap Diaries"), column(list, "albumName"));
        // 2018 to 2022 adds Drum Theory (2021), listed second.
        Object shown = list.getAdapter();
        pick(to, 5);
        shuffle.findViewById(R.id.txtSearch).performClick();
        assertTrue(TestHost.idleUntil(() -> list.getAdapter() != shown));
        assertEquals(List.of("Tape Loops", "Tape Loops", "Tape Loops", "Drum Theory", "Drum Theory"), column(list, "albumName"));

        // a row of the new list plays its own song
        play(list, 3);
        // 2022 to 2015 holds no song: the list empties
        pick(from, 5);
        pick(to, 1);
        shuffle.findViewById(R.id.txtSearch).performClick();
        assertTrue(TestHost.idleUntil(() -> list.getAdapter().getCount() == 0));
    }

    /** Taps the row at position and waits for its song to play. */
    private static void play(ListView list, int position) {
        String song = column(list, "song").get(position);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(60000, 0));
        TestHost.row(list, position).findViewById(R.id.lnrSong).performClick();
        assertTrue(TestHost.idleUntil(() -> MusicPlayerService.player.isPlaying()
                && DataSource.toDataSource(song).equals(shadowOf(MusicPlayerService.player).getDataSource())));
    }

    /** Taps Home's menu entry with this caption. */
    /** Picks an entry as a user would: the listener hears of it once (not also from the stand-in). */
    private static void pick(Spinner spinner, int position) {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            spinner.setSelection(position);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    private static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add((String) spinner.getItemAtPosition(i));
        }
        return items;
    }

    /** The list rows' values of key. */
    static List<String> column(ListView list, String key) {
        List<String> values = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            values.add(((HashMap<?, ?>) ((SmartListItem) list.getAdapter().getItem(i)).getValues().get(0)).get(key).toString());
        }
        return values;
    }
}
