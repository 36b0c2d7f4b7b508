package com.soltadex.components.jomsocial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvelia.R;
import com.garvelia.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArtistJobsTest {

    @Test
    public void artistsTabsPagingSearchesAndDetail() throws Exception {
        JomMusicArtistActivity artists = Screens.fromHome(R.string.jom_music_artist_heading, JomMusicArtistActivity.class);
        Screens.awaitCount(artists, 4);
        System.out.println("SIGNED " + Screens.value(artists, 0, "artistName"));
        artists.findViewById(R.id.txtProducers).performClick();
        Screens.awaitCount(artists, 4);
        System.out.println("PROD " + Screens.value(artists, 0, "artistName"));
        artists.findViewById(R.id.txtUnSignedArtist).performClick();
        Screens.awaitCount(artists, 4);
        System.out.println("UNS " + Screens.value(artists, 0, "artistName"));
        ((EditText) artists.getHeaderView().findViewById(R.id.edtSearch)).setText("Ivy");
        Screens.awaitCount(artists, 1);
        System.out.println("QUICK " + Screens.value(artists, 0, "artistName"));
        TestHost.idleUntil(() -> ((android.widget.Spinner) artists.findViewById(R.id.spnGenre)).getAdapter() != null);
        ((EditText) artists.findViewById(R.id.edtKeyword)).setText("Golden");
        artists.findViewById(R.id.txtSearch).performClick();
        Screens.awaitCount(artists, 1);
        System.out.println("CRIT " + Screens.value(artists, 0, "albumName"));
        Screens.tap(artists, 0);
        TestHost.next(artists, JomMusicAlbumDetailActivity.class);
        ((EditText) artists.findViewById(R.id.edtKeyword)).setText("zzzz");
        artists.findViewById(R.id.txtSearch).performClick();
        System.out.println("EMPTY " + Screens.dialogMessage());
    }

    @Test
    public void artistDetailShowsArtistAndOpensAlbum() throws Exception {
        JomMusicArtistActivity artists = Screens.fromHome(R.string.jom_music_artist_heading, JomMusicArtistActivity.class);
        Screens.awaitCount(artists, 4);
        TestHost.idleUntil(() -> ((android.widget.Spinner) artists.findViewById(R.id.spnGenre)).getAdapter() != null);
        Screens.tap(artists, 0);
        JomMusicArtistDetailActivity detail = TestHost.next(artists, JomMusicArtistDetailActivity.class);
        LinearLayout strip = detail.findViewById(R.id.lnrArtistAlbums);
        TestHost.idleUntil(() -> strip.getChildCount() > 0);
        System.out.println("DETAIL " + ((TextView) detail.findViewById(R.id.txtArtistName)).getText() + " / "
                + ((TextView) detail.findViewById(R.id.txtArtistDescription)).getText() + " / " + strip.getChildCount());
        strip.getChildAt(0).performClick();
        TestHost.next(detail, JomMusicAlbumDetailActivity.class);
    }
}
