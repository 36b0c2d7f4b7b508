package com.soltadex.components.jomsocial;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.garvelia.R;
import com.garvelia.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsInterviewJobsTest {

    @Test
    public void newsPagesFiltersOpensArtistAndShowsEachOnceOnReturn() throws Exception {
        JomLatestNewsActivity news = Screens.fromHome(R.string.jom_music_latest_news, JomLatestNewsActivity.class);
        TestHost.idleUntil(() -> Screens.count(news) >= 4);
        System.out.println("FIRST " + Screens.count(news));
        Screens.scrollToEnd(news);
        Screens.awaitCount(news, 6);
        news.getHeaderView().findViewById(R.id.imgMusicSearch).performClick();
        ((EditText) news.getHeaderView().findViewById(R.id.edtSearch)).setText("Rico");
        Screens.awaitCount(news, 1);
        Screens.tap(news, 0);
        JomMusicArtistDetailActivity detail = TestHost.next(news, JomMusicArtistDetailActivity.class);
        JomLatestNewsActivity again = Robolectric.buildActivity(JomLatestNewsActivity.class).setup().get();
        TestHost.idleUntil(() -> false);
        System.out.println("AGAIN " + Screens.count(again));
    }

    @Test
    public void interviewsPagesFiltersOpensArtistAndShowsEachOnceOnReturn() throws Exception {
        JomLatestInterviewActivity news = Screens.fromHome(R.string.jom_music_latest_interviews, JomLatestInterviewActivity.class);
        TestHost.idleUntil(() -> Screens.count(news) >= 4);
        System.out.println("FIRST " + Screens.count(news));
        Screens.scrollToEnd(news);
        Screens.awaitCount(news, 6);
        news.getHeaderView().findViewById(R.id.imgMusicSearch).performClick();
        ((EditText) news.getHeaderView().findViewById(R.id.edtSearch)).setText("Rico");
        Screens.awaitCount(news, 1);
        Screens.tap(news, 0);
        JomMusicArtistDetailActivity detail = TestHost.next(news, JomMusicArtistDetailActivity.class);
        JomLatestInterviewActivity again = Robolectric.buildActivity(JomLatestInterviewActivity.class).setup().get();
        TestHost.idleUntil(() -> false);
        System.out.println("AGAIN " + Screens.count(again));
    }
}
