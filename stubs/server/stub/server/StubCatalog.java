/*
 * Part of the server stand-in (a small replacement of the app's web server, see StubServer): the
 * catalogue loaded from seed.json, the state that changes while it runs (logins, favourites,
 * playlists, counters, memberships) and one method per task of POST /ws. Every answer is computed
 * from that data and the request; row values are strings, as the app reads them.
 */
package stub.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class StubCatalog {

    static final class Artist {
        String id, name, type, genreId, about;
    }

    static final class Album {
        String id, name, artistId, genreId, year, publishedUp;
        boolean featured, downloadable;
        int views, plays, downloads, ratings;
        double rating;
        final List<Song> songs = new ArrayList<>();
    }

    static final class Song {
        String id, title;
        Album album;
    }

    static final class Video {
        String id, name, categoryId, youtubeId, created;
        int views, ratingCount;
        double rating;
    }

    static final class User {
        String id, username, password, name, email;
        final List<JSONObject> plans = new ArrayList<>();
        final Set<String> favourites = new LinkedHashSet<>();
        final Set<String> playlist = new LinkedHashSet<>();
    }

    private final String base;
    private final JSONObject seed;
    private final int limit;
    private final List<String> genres = new ArrayList<>();
    private final List<String> categories = new ArrayList<>();
    private final Map<String, Artist> artists = new LinkedHashMap<>();
    private final Map<String, Album> albums = new LinkedHashMap<>();
    private final Map<String, Song> songs = new LinkedHashMap<>();
    private final Map<String, Video> videos = new LinkedHashMap<>();
    private final Map<String, JSONObject> plans = new LinkedHashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    /** The user of the last successful login: the app's calls carry no user, as on one device. */
    private User current;
    private int nextSubscription = 5001;

    StubCatalog(JSONObject seed, String base) throws JSONException {
        this.seed = seed;
        this.base = base;
        this.limit = seed.getInt("limit");
        addNames(seed.getJSONArray("genres"), genres);
        addNames(seed.getJSONArray("videoCategories"), categories);
        Set<String> featured = new HashSet<>();
        addNames(seed.getJSONArray("featured"), featured);
        Set<String> noDownloads = new HashSet<>();
        addNames(seed.getJSONArray("noDownloads"), noDownloads);
        JSONObject upcoming = seed.getJSONObject("upcoming");
        JSONArray titles = seed.getJSONArray("songTitles");
        int songsPerAlbum = seed.getInt("songsPerAlbum");

        JSONArray seedArtists = seed.getJSONArray("artists");
        for (int i = 0; i < seedArtists.length(); i++) {
            JSONObject a = seedArtists.getJSONObject(i);
            Artist artist = new Artist();
            artist.id = String.valueOf(i + 1);
            artist.name = a.getString("name");
            artist.type = a.getString("type");
            artist.genreId = a.getString("genre");
            artist.about = a.getString("about");
            artists.put(artist.id, artist);
            JSONArray seedAlbums = a.getJSONArray("albums");
            for (int k = 0; k < seedAlbums.length(); k++) {
                int n = albums.size() + 1;
                Album album = new Album();
                album.id = String.valueOf(n);
                album.name = seedAlbums.getJSONArray(k).getString(0);
                album.artistId = artist.id;
                album.genreId = artist.genreId;
                album.featured = featured.contains(album.name);
                album.downloadable = !noDownloads.contains(album.name);
                if (album.name.equals(upcoming.getString("title"))) {
                    Date out = new Date(System.currentTimeMillis() + upcoming.getLong("inDays") * 86400000L);
                    album.publishedUp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(out);
                    album.year = album.publishedUp.substring(0, 4);
                } else {
                    album.year = seedAlbums.getJSONArray(k).getString(1);
                    album.publishedUp = String.format(Locale.US, "%s-%02d-%02d 10:00:00", album.year, 1 + n % 12, 1 + (n * 7) % 28);
                    // Counters start from numbers made from the album's place, then grow.
                    album.views = 15 + (n * 37) % 180;
                    album.plays = album.views / 2 + n % 7;
                    album.downloads = album.downloadable ? album.plays / 3 : 0;
                    album.rating = 2.5 + (n % 6) * 0.5;
                    album.ratings = 2 + (n * 5) % 17;
                    for (int s = 0; s < songsPerAlbum; s++) {
                        Song song = new Song();
                        song.id = String.valueOf(songs.size() + 1);
                        song.title = titles.getString((n + s) % titles.length());
                        song.album = album;
                        album.songs.add(song);
                        songs.put(song.id, song);
                    }
                }
                albums.put(album.id, album);
            }
        }

        JSONArray seedVideos = seed.getJSONArray("videos");
        for (int i = 0; i < seedVideos.length(); i++) {
            JSONArray v = seedVideos.getJSONArray(i);
            Video video = new Video();
            video.id = String.valueOf(i + 1);
            video.name = v.getString(0);
            video.categoryId = v.getString(1);
            video.youtubeId = v.getString(2);
            video.created = String.format(Locale.US, "20%02d-%02d-%02d", 18 + i % 7, 1 + i % 12, 1 + (i * 5) % 28);
            video.views = 40 + (i * 53) % 300;
            video.ratingCount = 1 + i % 5;
            video.rating = 3.0 + (i % 5) * 0.5;
            videos.put(video.id, video);
        }

        JSONArray seedPlans = seed.getJSONArray("plans");
        for (int i = 0; i < seedPlans.length(); i++) {
            plans.put(seedPlans.getJSONObject(i).getString("id"), seedPlans.getJSONObject(i));
        }

        JSONArray seedUsers = seed.getJSONArray("users");
        for (int i = 0; i < seedUsers.length(); i++) {
            JSONObject u = seedUsers.getJSONObject(i);
            User user = new User();
            user.id = u.getString("userId");
            user.username = u.getString("username");
            user.password = u.getString("password");
            user.name = u.getString("name");
            user.email = u.getString("email");
            JSONArray held = u.getJSONArray("plans");
            for (int k = 0; k < held.length(); k++) {
                user.plans.add(newActivePlan(plans.get(held.getString(k)), "seed-" + user.id + "-" + k, ""));
            }
            JSONArray favs = u.getJSONArray("favourites");
            for (int k = 0; k < favs.length(); k++) {
                user.favourites.add(albumByName(favs.getString(k)).id);
            }
            JSONArray list = u.getJSONArray("playlist");
            for (int k = 0; k < list.length(); k++) {
                String[] ref = list.getString(k).split("#");
                user.playlist.add(albumByName(ref[0]).songs.get(Integer.parseInt(ref[1]) - 1).id);
            }
            users.put(user.id, user);
        }
    }

    /** Answers one request of POST /ws. */
    JSONObject answer(JSONObject request) throws JSONException {
        String view = request.optString("extView");
        String task = request.optString("extTask");
        Object data = request.opt("taskData");
        JSONObject td = data instanceof JSONObject ? (JSONObject) data
                : data instanceof String && ((String) data).trim().startsWith("{") ? new JSONObject((String) data) : new JSONObject();
        switch (view + "/" + task) {
            case "users/login": return login(td);
            case "configuration/getGlobalConfiguration": return configuration(td);
            case "artists/getArtists": return getArtists(td);
            case "artists/getArtistDetail": return getArtistDetail(td);
            case "artists/getAlbumDetail": return getAlbumDetail(td);
            case "artists/getGenres": return getGenreList(td);
            case "artists/getSearchFields": return getSearchFields();
            case "artists/getSearchResult": return getSearchResult(td);
            case "artists/SearchByType": return searchByType(td);
            case "artists/addDownloadPlay": return addDownloadPlay(td);
            case "artists/addToPlaylistFavorite": return changePlaylistFavorite(td, true);
            case "artists/removeToPlaylistFavorite": return changePlaylistFavorite(td, false);
            case "artists/getPlaylistFavorites": return getPlaylistFavorites(td);
            case "artists/addMembership": return addMembership(td);
            case "artists/cancelMembership": return cancelMembership(td);
            case "featuredAlbum/getFeaturedAlbums":
                return page(albumRows(a -> a.featured, byDateDesc()), td, "albums", "totalAlbums");
            case "featuredAlbum/getBeatStoreAlbums":
                return page(albumRows(a -> artists.get(a.artistId).type.equals("producer"), byViewsDesc()), td, "albums", "totalAlbums");
            case "featuredAlbum/getAlbumYearsByGenre": return getAlbumYearsByGenre(td);
            case "featuredAlbum/getSongs": return getSongs(td);
            case "hottestmusic/getHottestMusic":
                return page(albumRows(ofGroup(td.optString("artistGroup")), byViewsDesc()), td, "albums", "totalAlbums");
            case "hottestmusic/getNewMusic":
                return page(albumRows(ofGroup(td.optString("artistGroup")), byDateDesc()), td, "albums", "totalAlbums");
            case "genres/getGenres":
                return page(albumRows(a -> a.genreId.equals(td.optString("genreid")), byDateDesc()), td, "albums", "totalAlbums");
            case "videos/getVideos": return getVideos(td);
            case "videos/getVideoDetails": return getVideoDetails(td);
            default:
                return code(404, "Unknown task: " + view + "/" + task);
        }
    }

    // ---- users and configuration ----

    private JSONObject login(JSONObject td) throws JSONException {
        String name = td.optString("username").trim();
        String password = td.optString("password");
        if (name.isEmpty() || password.isEmpty()) {
            return code(400, "Username and password are required.");
        }
        for (User user : users.values()) {
            if (user.username.equalsIgnoreCase(name) && user.password.equals(password)) {
                current = user;
                JSONObject out = code(200, "Welcome " + user.name);
                out.put("userId", user.id);
                out.put("username", user.username);
                out.put("name", user.name);
                out.put("email", user.email);
                out.put("avatar", image("user", user.id));
                out.put("membertype", memberType(user));
                out.put("activePlans", new JSONArray(user.plans));
                return out;
            }
        }
        current = null;
        return code(401, "Wrong username or password.");
    }

    private JSONObject configuration(JSONObject td) throws JSONException {
        User user = user(td);
        JSONObject out = code(200, "OK");
        out.put("loginRequired", seed.getString("loginRequired"));
        out.put("memberPlans", new JSONArray(plans.values()));
        out.put("activePlans", new JSONArray(user == null ? new ArrayList<JSONObject>() : user.plans));
        if (user != null && !user.plans.isEmpty()) {
            out.put("activePlanDetail", user.plans.get(user.plans.size() - 1));
        }
        out.put("radioUrl", base + "/media/radio.wav");
        out.put("defaultLandingScreen", seed.getString("defaultLandingScreen"));
        out.put("memberRedirectionUrl", user != null && !user.plans.isEmpty() ? base + "/page/members/" + user.id : "");
        out.put("userId", user == null ? "0" : user.id);
        return out;
    }

    private JSONObject addMembership(JSONObject td) throws JSONException {
        User user = user(td);
        if (user == null) {
            return code(401, "Please log in to subscribe.");
        }
        JSONObject plan = plans.get(td.optString("SubPlan"));
        if (plan == null) {
            return code(400, "Unknown plan: " + td.optString("SubPlan"));
        }
        for (JSONObject held : user.plans) {
            if (held.getString("planID").equals(plan.getString("id"))) {
                return code(409, "You already hold the plan " + plan.getString("title") + ".");
            }
        }
        JSONObject active = newActivePlan(plan, td.optString("transaction_id"), td.optString("sub_code"));
        user.plans.add(active);
        JSONObject out = code(200, "Membership " + plan.getString("title") + " added.");
        out.put("activePlanDetail", active);
        out.put("activePlans", new JSONArray(user.plans));
        out.put("membertype", memberType(user));
        return out;
    }

    private JSONObject cancelMembership(JSONObject td) throws JSONException {
        String planId = td.optString("SubPlan");
        String subscriptionId = td.optString("subscriptionID");
        for (User user : users.values()) {
            for (JSONObject held : user.plans) {
                if (held.getString("planID").equals(planId) && held.getString("subscriptionID").equals(subscriptionId)) {
                    user.plans.remove(held);
                    JSONObject out = code(200, "Membership " + held.getString("title") + " cancelled.");
                    out.put("activePlans", new JSONArray(user.plans));
                    return out;
                }
            }
        }
        return code(204, "No such membership to cancel.");
    }

    private JSONObject newActivePlan(JSONObject plan, String transactionId, String subCode) throws JSONException {
        JSONObject active = new JSONObject();
        active.put("planID", plan.getString("id"));
        active.put("subscriptionID", "SUB-" + (nextSubscription++));
        active.put("title", plan.getString("title"));
        active.put("sku", plan.getString("sku"));
        active.put("price", plan.getString("price"));
        active.put("transaction_id", transactionId);
        active.put("sub_code", subCode);
        active.put("startDate", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        return active;
    }

    private static String memberType(User user) throws JSONException {
        return user.plans.isEmpty() ? "free" : user.plans.get(user.plans.size() - 1).getString("title");
    }

    /** The user named by taskData.userId, else the one logged in last. */
    private User user(JSONObject td) {
        User named = users.get(td.optString("userId"));
        return named != null ? named : current;
    }

    // ---- artists, albums, songs ----

    private JSONObject getArtists(JSONObject td) throws JSONException {
        String type = artistType(td.optString("type"));
        List<JSONObject> rows = new ArrayList<>();
        for (Artist artist : artists.values()) {
            if (type.isEmpty() || artist.type.equals(type)) {
                rows.add(artistRow(artist));
            }
        }
        JSONObject out = page(rows, td, "artists", "total");
        if (out.getInt("code") == 200) {
            out.put("pageLimit", String.valueOf(limit));
        }
        return out;
    }

    private JSONObject getArtistDetail(JSONObject td) throws JSONException {
        Artist artist = artists.get(td.optString("artistId"));
        if (artist == null) {
            return code(204, "No artist " + td.optString("artistId"));
        }
        List<JSONObject> rows = albumRows(a -> a.artistId.equals(artist.id), byDateDesc());
        JSONObject out = page(rows, td, "albums", "totalAlbums");
        if (out.getInt("code") == 204 && rows.isEmpty()) {
            out = code(200, "OK");
            out.put("limit", String.valueOf(limit));
            out.put("totalAlbums", "0");
            out.put("albums", new JSONArray());
        }
        if (out.getInt("code") == 200) {
            out.put("artists", artistRow(artist));
        }
        return out;
    }

    /** An album with its songs. An album not yet out has no songs array at all (totalSongs "0"). */
    private JSONObject getAlbumDetail(JSONObject td) throws JSONException {
        Album album = albums.get(td.optString("albumId"));
        if (album == null) {
            return code(204, "No album " + td.optString("albumId"));
        }
        album.views++;
        User user = current;
        JSONObject out = code(200, "OK");
        copy(albumRow(album), out);
        out.put("isFavorite", user != null && user.favourites.contains(album.id) ? "1" : "0");
        if (!album.songs.isEmpty()) {
            JSONArray list = new JSONArray();
            for (Song song : album.songs) {
                list.put(songRow(song, user));
            }
            out.put("songs", list);
        }
        return out;
    }

    private JSONObject getGenreList(JSONObject td) throws JSONException {
        String type = artistType(td.optString("type"));
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < genres.size(); i++) {
            String id = String.valueOf(i + 1);
            List<JSONObject> of = albumRows(a -> a.genreId.equals(id) && (type.isEmpty() || artists.get(a.artistId).type.equals(type)), byDateDesc());
            if (!of.isEmpty()) {
                JSONObject row = new JSONObject();
                row.put("id", id);
                row.put("name", genres.get(i));
                row.put("albumCount", String.valueOf(of.size()));
                rows.add(row);
            }
        }
        return page(rows, td, "genres", "totalAlbums");
    }

    /** The search form: genres and artists each led by a "Select" entry with an empty id. */
    private JSONObject getSearchFields() throws JSONException {
        JSONArray genreOptions = new JSONArray().put(option("", "Select Genre"));
        for (int i = 0; i < genres.size(); i++) {
            genreOptions.put(option(String.valueOf(i + 1), genres.get(i)));
        }
        JSONArray artistOptions = new JSONArray().put(option("", "Select Artist").put("genreID", ""));
        for (Artist artist : artists.values()) {
            artistOptions.put(option(artist.id, artist.name).put("genreID", artist.genreId));
        }
        JSONArray categoryOptions = new JSONArray();
        for (int i = 0; i < categories.size(); i++) {
            categoryOptions.put(option(String.valueOf(i + 1), categories.get(i)));
        }
        JSONObject out = code(200, "OK");
        out.put("genre", new JSONObject().put("caption", "Genre").put("options", genreOptions));
        out.put("artists", new JSONObject().put("caption", "Artist").put("options", artistOptions));
        out.put("videoCategories", new JSONObject().put("caption", "Video category").put("options", categoryOptions));
        return out;
    }

    /** Albums by genre, artist and keyword (each ignored when empty); all on one page unless pageNO is sent. */
    private JSONObject getSearchResult(JSONObject td) throws JSONException {
        String genreId = td.optString("genreid").trim();
        String artistId = td.optString("artistsid").trim();
        String keyword = td.optString("keyword");
        List<JSONObject> rows = albumRows(a -> (genreId.isEmpty() || a.genreId.equals(genreId))
                && (artistId.isEmpty() || a.artistId.equals(artistId)) && matches(a, keyword), byDateDesc());
        return td.has("pageNO") ? page(rows, td, "albums", "totalAlbums") : whole(rows, "albums", "totalAlbums");
    }

    /** The header searches: artists of a group, or albums / videos matching a keyword. */
    private JSONObject searchByType(JSONObject td) throws JSONException {
        String type = td.optString("type");
        String keyword = td.optString("keyword");
        List<JSONObject> rows = new ArrayList<>();
        switch (type) {
            case "artist":
                String group = artistType(td.optString("artistGroup"));
                for (Artist artist : artists.values()) {
                    if ((group.isEmpty() || artist.type.equals(group)) && contains(artist.name, keyword)) {
                        rows.add(artistRow(artist));
                    }
                }
                return whole(rows, "artists", "totalAlbums");
            case "genre":
                String genreId = td.optString("genreid");
                return whole(albumRows(a -> a.genreId.equals(genreId) && matches(a, keyword), byDateDesc()), "albums", "totalAlbums");
            case "hotMusic":
                return whole(albumRows(a -> matches(a, keyword), byViewsDesc()), "albums", "totalAlbums");
            case "newMusic":
                return whole(albumRows(a -> matches(a, keyword), byDateDesc()), "albums", "totalAlbums");
            case "video":
                String category = td.optString("videoCat");
                for (Video video : videos.values()) {
                    if ((category.isEmpty() || video.categoryId.equals(category)) && contains(video.name, keyword)) {
                        rows.add(videoRow(video));
                    }
                }
                return whole(rows, "albums", "totalAlbums");
            default:
                return code(400, "Unknown search type: " + type);
        }
    }

    /** type "song": a play; type "album": a download of one song (songId) or of the whole album. */
    private JSONObject addDownloadPlay(JSONObject td) throws JSONException {
        Album album = albums.get(td.optString("albumId"));
        Song song = songs.get(td.optString("songId"));
        if (album == null && song != null) {
            album = song.album;
        }
        if (album == null || (song != null && song.album != album)) {
            return code(400, "Unknown album or song.");
        }
        String type = td.optString("type");
        JSONObject out = code(200, "OK");
        if (type.equals("song")) {
            album.plays++;
            out.put("total", String.valueOf(album.plays));
        } else if (type.equals("album")) {
            if (!album.downloadable || album.songs.isEmpty()) {
                return code(400, "Downloads are not allowed for " + album.name + ".");
            }
            album.downloads++;
            out.put("total", String.valueOf(album.downloads));
        } else {
            return code(400, "Unknown type: " + type);
        }
        out.put("albumId", album.id);
        out.put("songId", song == null ? "" : song.id);
        out.put("plays", String.valueOf(album.plays));
        out.put("albumDownloads", String.valueOf(album.downloads));
        return out;
    }

    /**
     * Adds or removes a favourite album (type favourite) or a playlist song (type playlist). The
     * answer has no limit or totalAlbums: the album screens' provider would take them as its paging
     * and send none of the screen's later favourite, playlist or count calls.
     */
    private JSONObject changePlaylistFavorite(JSONObject td, boolean add) throws JSONException {
        User user = current;
        if (user == null) {
            return code(401, "Please log in first.");
        }
        String type = td.optString("type");
        Set<String> list;
        String id;
        if (type.equals("favourite")) {
            list = user.favourites;
            id = td.optString("albumId");
            if (!albums.containsKey(id)) {
                return code(400, "Unknown album: " + id);
            }
        } else if (type.equals("playlist")) {
            list = user.playlist;
            id = td.optString("songId");
            if (!songs.containsKey(id)) {
                return code(400, "Unknown song: " + id);
            }
        } else {
            return code(400, "Unknown type: " + type);
        }
        String name = type.equals("favourite") ? "favourites" : "playlist";
        if (add && !list.add(id)) {
            return code(409, "Already in your " + name + ".");
        }
        if (!add && !list.remove(id)) {
            return code(204, "Not in your " + name + ".");
        }
        JSONObject out = code(200, (add ? "Added to your " : "Removed from your ") + name + ".");
        out.put("type", type);
        out.put(type.equals("favourite") ? "albumId" : "songId", id);
        return out;
    }

    private JSONObject getPlaylistFavorites(JSONObject td) throws JSONException {
        User user = current;
        if (user == null) {
            return code(401, "Please log in first.");
        }
        List<JSONObject> rows = new ArrayList<>();
        if (td.optString("type").equals("favourite")) {
            for (String id : user.favourites) {
                rows.add(albumRow(albums.get(id)));
            }
            return whole(rows, "albums", "total");
        }
        for (String id : user.playlist) {
            rows.add(songRow(songs.get(id), user));
        }
        return whole(rows, "songs", "total");
    }

    private JSONObject getAlbumYearsByGenre(JSONObject td) throws JSONException {
        String genreId = td.optString("genreID");
        TreeSet<String> years = new TreeSet<>();
        for (Album album : albums.values()) {
            if ((genreId.isEmpty() || album.genreId.equals(genreId)) && !album.songs.isEmpty()) {
                years.add(album.year);
            }
        }
        if (years.isEmpty()) {
            return code(204, "No albums in genre " + genreId);
        }
        JSONObject out = code(200, "OK");
        out.put("genreID", genreId);
        out.put("albumYears", new JSONArray(years));
        return out;
    }

    /** Songs of the genre's albums from year "from" to year "to" (a bound that is no number is open). */
    private JSONObject getSongs(JSONObject td) throws JSONException {
        String genreId = td.optString("genreID");
        int from = number(td.optString("from"), Integer.MIN_VALUE);
        int to = number(td.optString("to"), Integer.MAX_VALUE);
        User user = current;
        List<JSONObject> rows = new ArrayList<>();
        for (Album album : albums.values()) {
            int year = Integer.parseInt(album.year);
            if ((genreId.isEmpty() || album.genreId.equals(genreId)) && year >= from && year <= to) {
                for (Song song : album.songs) {
                    rows.add(songRow(song, user));
                }
            }
        }
        JSONObject out = page(rows, td, "songs", "totalSongs");
        if (out.getInt("code") == 200) {
            out.put("removeAdds", user != null && !user.plans.isEmpty() ? "1" : "0");
            out.put("membertype", user == null ? "guest" : memberType(user));
        }
        return out;
    }

    // ---- videos ----

    private JSONObject getVideos(JSONObject td) throws JSONException {
        String category = td.optString("category");
        List<JSONObject> rows = new ArrayList<>();
        for (Video video : videos.values()) {
            if (category.isEmpty() || video.categoryId.equals(category)) {
                rows.add(videoRow(video));
            }
        }
        return page(rows, td, "albums", "totalAlbums");
    }

    private JSONObject getVideoDetails(JSONObject td) throws JSONException {
        Video video = videos.get(td.optString("videoid"));
        if (video == null) {
            return code(204, "No video " + td.optString("videoid"));
        }
        video.views++;
        JSONObject out = code(200, "OK");
        out.put("albums", new JSONArray().put(videoRow(video)));
        return out;
    }

    // ---- rows ----

    private JSONObject artistRow(Artist artist) throws JSONException {
        JSONObject row = new JSONObject();
        row.put("artistId", artist.id);
        row.put("artistName", artist.name);
        row.put("artistImage", image("artist", artist.id));
        row.put("artistType", artist.type);
        row.put("artistReview", artist.about);
        row.put("genreId", artist.genreId);
        row.put("genreName", genres.get(Integer.parseInt(artist.genreId) - 1));
        int count = 0;
        for (Album album : albums.values()) {
            if (album.artistId.equals(artist.id)) {
                count++;
            }
        }
        row.put("totalAlbums", String.valueOf(count));
        return row;
    }

    private JSONObject albumRow(Album album) throws JSONException {
        Artist artist = artists.get(album.artistId);
        JSONObject row = new JSONObject();
        row.put("albumId", album.id);
        row.put("albumName", album.name);
        row.put("albumImage", image("album", album.id));
        row.put("artistId", artist.id);
        row.put("artistName", artist.name);
        row.put("artistImage", image("artist", artist.id));
        row.put("genreId", album.genreId);
        row.put("genreName", genres.get(Integer.parseInt(album.genreId) - 1));
        row.put("year", album.year);
        row.put("published_up", album.publishedUp);
        row.put("created_by", artist.name);
        row.put("created_date", album.publishedUp.substring(0, 10));
        row.put("totalSongs", String.valueOf(album.songs.size()));
        row.put("featured", album.featured ? "1" : "0");
        row.put("albumViews", String.valueOf(album.views));
        row.put("plays", String.valueOf(album.plays));
        row.put("albumDownloads", String.valueOf(album.downloads));
        row.put("albumRating", String.valueOf(album.rating));
        row.put("albumRatings", String.valueOf(album.ratings));
        boolean downloads = album.downloadable && !album.songs.isEmpty();
        row.put("allow_Downloads", downloads ? "1" : "0");
        row.put("share_link", base + "/page/album/" + album.id);
        row.put("buy_album_link", album.songs.isEmpty() ? "" : base + "/page/buyalbum/" + album.id);
        row.put("download_album_link", downloads ? base + "/media/albums/" + album.id + ".zip" : "");
        return row;
    }

    /** A song row; it carries its album (album_id, albumName, albumImage) for the playlist and shuffle lists. */
    private JSONObject songRow(Song song, User user) throws JSONException {
        Album album = song.album;
        boolean beats = artists.get(album.artistId).type.equals("producer");
        JSONObject row = new JSONObject();
        row.put("songId", song.id);
        row.put("songTitle", song.title);
        row.put("song", songUrl(song));
        row.put("album_id", album.id);
        row.put("albumName", album.name);
        row.put("albumImage", image("album", album.id));
        row.put("is_downloadable", album.downloadable ? "1" : "0");
        row.put("isInPlaylist", user != null && user.playlist.contains(song.id) ? "1" : "0");
        row.put("buyLink", beats ? "" : base + "/page/buy/" + song.id);
        row.put("buy_beat_lease_link", beats ? base + "/page/lease/" + song.id : "");
        row.put("buy_beat_exclusive_link", beats ? base + "/page/exclusive/" + song.id : "");
        row.put("download_web_link", album.downloadable ? songUrl(song) : "");
        row.put("song_share_link", base + "/page/song/" + song.id);
        return row;
    }

    private JSONObject videoRow(Video video) throws JSONException {
        String category = categories.get(Integer.parseInt(video.categoryId) - 1);
        JSONObject row = new JSONObject();
        row.put("videoId", video.id);
        row.put("videoName", video.name);
        row.put("videoImage", image("video", video.id));
        row.put("videoDescription", video.name + " (" + category + ")");
        boolean youtube = !video.youtubeId.isEmpty();
        row.put("videoLink", youtube ? "https://www.youtube.com/watch?v=" + video.youtubeId : base + "/media/videos/" + video.id + ".wav");
        row.put("videoType", youtube ? "youtube" : "file");
        row.put("videoCategory", video.categoryId);
        row.put("categoryName", category);
        row.put("videoViews", String.valueOf(video.views));
        row.put("videoRating", String.valueOf(video.rating));
        row.put("videoRatingCount", String.valueOf(video.ratingCount));
        row.put("created_by", seed.getString("videoAuthor"));
        row.put("created_date", video.created);
        row.put("share_link", base + "/page/video/" + video.id);
        return row;
    }

    // ---- lookups for the media and page handlers ----

    Song song(String id) {
        return songs.get(id);
    }

    Album album(String id) {
        return albums.get(id);
    }

    Video video(String id) {
        return videos.get(id);
    }

    /** A short text for /page/<kind>/<id>, or null when there is no such item. */
    String pageText(String kind, String id) throws JSONException {
        Album album = albums.get(id);
        Song song = songs.get(id);
        switch (kind) {
            case "album": return album == null ? null : album.name + " by " + artists.get(album.artistId).name;
            case "buyalbum": return album == null ? null : "Buy the album " + album.name;
            case "song": return song == null ? null : song.title + " from " + song.album.name;
            case "buy": return song == null ? null : "Buy the song " + song.title;
            case "lease": return song == null ? null : "Lease the beat " + song.title;
            case "exclusive": return song == null ? null : "Buy the beat " + song.title + " exclusively";
            case "video": return videos.containsKey(id) ? videos.get(id).name : null;
            case "members":
                User user = users.get(id);
                if (user == null) {
                    return null;
                }
                StringBuilder text = new StringBuilder("Memberships of " + user.name + ":");
                for (JSONObject plan : user.plans) {
                    text.append(' ').append(plan.getString("title")).append(" (").append(plan.getString("subscriptionID")).append(')');
                }
                return text.toString();
            default: return null;
        }
    }

    String songUrl(Song song) {
        return base + "/media/songs/" + song.id + ".wav";
    }

    // ---- helpers ----

    private List<JSONObject> albumRows(Predicate<Album> filter, Comparator<Album> order) throws JSONException {
        List<Album> chosen = new ArrayList<>();
        for (Album album : albums.values()) {
            if (filter.test(album)) {
                chosen.add(album);
            }
        }
        chosen.sort(order);
        List<JSONObject> rows = new ArrayList<>();
        for (Album album : chosen) {
            rows.add(albumRow(album));
        }
        return rows;
    }

    private Predicate<Album> ofGroup(String group) {
        String type = artistType(group);
        return a -> type.isEmpty() || artists.get(a.artistId).type.equals(type);
    }

    private static Comparator<Album> byViewsDesc() {
        return (a, b) -> b.views != a.views ? b.views - a.views : Integer.parseInt(a.id) - Integer.parseInt(b.id);
    }

    private static Comparator<Album> byDateDesc() {
        return (a, b) -> b.publishedUp.compareTo(a.publishedUp);
    }

    /** A keyword matches an album by its name or its artist's name. */
    private boolean matches(Album album, String keyword) {
        return contains(album.name, keyword) || contains(artists.get(album.artistId).name, keyword);
    }

    private static boolean contains(String text, String keyword) {
        return keyword == null || keyword.trim().isEmpty() || text.toLowerCase(Locale.ROOT).contains(keyword.trim().toLowerCase(Locale.ROOT));
    }

    /** "producer"/"producers", "signed" or "unsigned"; anything else means every type (""). */
    private static String artistType(String type) {
        String t = type == null ? "" : type.trim().toLowerCase(Locale.ROOT);
        if (t.startsWith("producer")) {
            return "producer";
        }
        return t.equals("signed") || t.equals("unsigned") ? t : "";
    }

    /** One page (taskData.pageNO, from 1) of rows, with limit and the total under totalKey; 204 past the end. */
    private JSONObject page(List<JSONObject> rows, JSONObject td, String arrayKey, String totalKey) throws JSONException {
        int pageNo = Math.max(1, number(td.optString("pageNO"), 1));
        int from = (pageNo - 1) * limit;
        if (from >= rows.size()) {
            return code(204, rows.isEmpty() ? "Nothing found." : "No page " + pageNo + ".");
        }
        JSONObject out = code(200, "OK");
        out.put("limit", String.valueOf(limit));
        out.put(totalKey, String.valueOf(rows.size()));
        out.put("pageNO", String.valueOf(pageNo));
        out.put(arrayKey, new JSONArray(rows.subList(from, Math.min(rows.size(), from + limit))));
        return out;
    }

    /** All rows on one page: limit equals the total; 204 when there are none. */
    private static JSONObject whole(List<JSONObject> rows, String arrayKey, String totalKey) throws JSONException {
        if (rows.isEmpty()) {
            return code(204, "Nothing found.");
        }
        JSONObject out = code(200, "OK");
        out.put("limit", String.valueOf(rows.size()));
        out.put(totalKey, String.valueOf(rows.size()));
        out.put(arrayKey, new JSONArray(rows));
        return out;
    }

    static JSONObject code(int code, String message) {
        JSONObject out = new JSONObject();
        try {
            out.put("code", code);
            out.put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    private String image(String kind, String id) {
        return base + "/media/images/" + kind + "/" + id + ".png";
    }

    private static JSONObject option(String id, String name) throws JSONException {
        return new JSONObject().put("id", id).put("name", name);
    }

    private static void copy(JSONObject from, JSONObject to) throws JSONException {
        for (java.util.Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            to.put(key, from.get(key));
        }
    }

    private Album albumByName(String name) {
        for (Album album : albums.values()) {
            if (album.name.equals(name)) {
                return album;
            }
        }
        throw new IllegalArgumentException("seed.json names no album " + name);
    }

    private static void addNames(JSONArray names, java.util.Collection<String> into) throws JSONException {
        for (int i = 0; i < names.length(); i++) {
            into.add(names.getString(i));
        }
    }

    private static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }
}
