/*
 * Holds app-wide constants and mutable static state: server URLs and endpoint paths, intent action
 * and extra names, preference keys, and the current playback list and position. When the in-memory
 * copies of the playback data are empty or unset, the getters fall back to values stored in a
 * TinyDB that is created on first use. Callers should therefore read the playback state through
 * getCurrentData and getCurrentPosition, not through the raw fields.
 */
package com.cybevel.cancionescristianas.extras;

import android.content.Intent;

import com.cybevel.cancionescristianas.MainApplication;
import com.cybevel.cancionescristianas.Pojo.Artist;
import com.cybevel.cancionescristianas.Pojo.Song;

import java.util.ArrayList;

public class Config {
    public static final String SERVER = "hymns.example";
    public static final String BASENAME = "cristiana"; //Para los cdn del server

    public static final String BASE_URL = "http://api1.hymns.example/";
    public static final String DOMAIN = "http://www.hymns.example";
    public static final String CDN_DOMAIN = "http://cdn.hymns.example/artists/"; //{CDN_DOMAIN}84x84/{imagen}.jpg

    public static final String UPGRADE_URL = "/upgrade.admin";
    public static final String TOP_ARTISTS_URL = "/artists.json";
    public static final String TOP_ARTISTS = "/artists-top.json";
    public static final String TOP_SONGS_URL = "/top.json";
    public static final String TOP_GENRES_URL = "/genres.json";
    public static final String TOP_PLAYLISTS_URL = "/playlist.json";
    public static final String FULL_SEARCH = "/full-search.json";
    public static final String SONG_DETAIL_URL = "/song-detail.json";
    public static final String ARTISTS_DETAIL_URL = "/artist-songs.json";
    public static final String ALBUMS_DETAIL_URL = "/album-songs.json";
    public static final String PLAYLIST_DETAIL_URL = "/playlist-songs.json";
    public static final String GENRE_ARTISTS_SONGS_URL = "/genre-artists-songs.json";
    public static final String ALBUMS_URL = "/albums.json";
    public static final String ARTIST_URL = "/artist.json";
    /**
     * Unlike the relative paths above, this is a full URL made of BASE_URL followed by
     * vcache.admin, and ADVERTISING_LIST_OWN reuses it as part of its key.
     */
    public static final String CACHE_VERSION = BASE_URL + "vcache.admin";

    //Extras
    public static final String HOME = "HOME";
    public static final String ARTIST = "ARTIST";
    public static final String PLAYLIST = "PLAYLIST";
    public static final String GENRE = "GENRE";
    public static final String ALBUM = "ALBUM";
    public static final String RECOMMENDED = "RECOMMENDED";
    public static final String MYPLAYLIST = "MY_PLAYLIST";
    public static final String MYPLAYLIST_SONG = "MY_PLAYLIST_SONG";
    public static final String OTHER = "OTHER";
    public static final String SEARCH = "SEARCH";

    //LIST FOR FRAGMENT CURRENT
    public static final String TOP_SONG_LIST = "TOP_SONG_LIST";

    public static final String GENRE_LIST = "GENRE_LIST";
    public static final String ARTIST_FAVORITE = "ARTIST_FAVORITE";
    public static final String ARTIST_ALBUMS_LIST = "ARTIST_ALBUMS_LIST";
    public static final String ARTIST_SONG_LIST = "ARTIST_SONG_LIST";
    public static final String MORE_APP_LIST = "MORE_APP_LIST";
    public static final String INDEX_ADS_LIST = "INDEX_ADS_LIST ";
    public static final String LIST_OTHERS_1 = "LIST_OTHERS_1";
    public static final String LIST_OTHERS_2 = "LIST_OTHERS_2";

    /**
     * Mutable screen metrics shared across the app; they hold 0 until some code assigns them.
     */
    public static int deviceWidth;
    public static int deviceHeight;
    public static int deviceDensityDpi;

    public static final String NOTIFICATION_PLAY = "com.cybevel.cancionescristianas.notification.PLAY";
    public static final String NOTIFICATION_PAUSE = "com.cybevel.cancionescristianas.notification.PAUSE";
    public static final String NOTIFICATION_CLOSE = "com.cybevel.cancionescristianas.notification.CLOSE";
    public static final String NOTIFICATION_PREVIOUS = "com.cybevel.cancionescristianas.notification.PREVIOUS";
    public static final String NOTIFICATION_NEXT = "com.cybevel.cancionescristianas.notification.NEXT";
    public static Artist CURRENT_ARTIST;
    public static String CURRENT_FRAGMENT;


    //optimizacion
    public static final int MinWidthDevice = 480;
    public static int imageToLoad = 2;

    public final static String PLAYER_BASE_SERVICE = "com.cybevel.cancionescristianas.";
    public final static String PLAYER_SERVICE_FINISH = PLAYER_BASE_SERVICE + "END_PLAYER";
    public final static String PLAYER_SERVICE_UPDATE = PLAYER_BASE_SERVICE+"UPDATE_PLAYER";
    public final static String BASE_PACKAGE_NAME = "com.cybevel.cancionescristianas.";
    /**
     * In-memory copy of the active song list. It starts empty, so the first call to getCurrentData
     * reloads it from preferences.
     */
    public static ArrayList<Song> mCurrentData = new ArrayList<>(); //Para llevar el control de la lista actual
    /**
     * -1 marks the position as not yet loaded, and getCurrentPosition reads the stored value when
     * the position is negative.
     */
    public static int mCurrentPosition = -1;
    public static String mCurrentId = "";
    /**
     * Preference keys under which the playback position and song list are stored and then read
     * back by the getters below.
     */
    public final static String PLAYER_CURRENT_POSITION = "player_current_position";
    public final static String PLAYER_CURRENT_DATA = "player_current_data";
    public final static String PLAYER_CURRENT_INDEX = "player_current_index";
    public final static String PLAYER_LIST = "player_list";

    public static boolean ShowInterstitial = false;
    public static final String CacheExpireInterstitial = "cristiana.fm_CacheExpire";
    public static final int cacheDurationInterstitial = 13; //En minutos
    public static final String CacheExpireList = "cristiana.fm_CacheExpire_List";
    public static final int cacheMinDurationList = 360;
    public static boolean GetExpireList = false;
    public static final String CacheName = "cristiana.fm_CacheMN";
    /**
     * Created lazily by getPreference. Use that method to get it, because this field stays null
     * until that method first runs.
     */
    private static TinyDB Preference;
    public static final int timeToLoadInterstitial = 2000; //mili segundos

    public static String SHOWBIGPLAYER = "showbigplayer";
    public static Intent serviceIntent;
    public final static String PLAYER_CURRENT_MILLISECONDS = "player_current_time";

    public final static String PLAYER_SERVICE_REFRESH_REPRO = "com.cybevel.cancionescristianas.action.UPDATE_REPRO";
    public final static String PLAYER_SERVICE_REFRESH_PLAY_PAUSE = "com.cybevel.cancionescristianas.action.UPDATE_PLAY_PAUSE";

    public static boolean playerServiceStarted = false;

    public static boolean playerShufleActive = false;

    public static String CURRENT_DURATION = "currentDuration";
    public static String CURRENT_BUFFERING = "currentBuffering";
    public static String CURRENT_TOTAL_DURATION = "currentTotalDuration";

    public final static String PLAYER_START_AT_SECONDS = "player_start_at_seconds";

    /**
     * Builds the TinyDB on the first call from MainApplication.getAppContext and returns the same
     * instance after that, so the application context must already exist when this first runs.
     */
    public static TinyDB getPreference(){
        if(Preference==null) {
            Preference = new TinyDB(MainApplication.getAppContext());
        }
        return Preference;
    }

    public static ArrayList<Song> getCurrentData() {
        // Reloads from preferences when the list is null or empty, and the stored list replaces
        // the in-memory reference. If the stored list is also empty, every call repeats the read.
        if (mCurrentData==null || mCurrentData.size()<=0) {
            mCurrentData = getPreference().getListObject(PLAYER_CURRENT_DATA, Song.class);
        }

        return mCurrentData;
    }

    public static int getCurrentPosition() {
        // Reads from storage only when the position is negative, and uses 0 when nothing was
        // stored.
        if(mCurrentPosition<0)
            mCurrentPosition = getPreference().getInt(PLAYER_CURRENT_POSITION, 0);

        // Resets an out-of-range index to 0. With a stored position of 5 and a 3-song list, 5 >=
        // 3, so the result becomes 0. With an empty list, any position, even 0, resets to 0. This
        // check calls getCurrentData, so it may also trigger the list reload.
        if(mCurrentPosition>=getCurrentData().size()){
            mCurrentPosition=0;
        }
        return mCurrentPosition;
    }

    public static boolean availableOwnAds = true;
    public static final int intervalAdOwnMin = 240;
    public static final String INTERVAL_ADS_OWN = "ITV_ADS_OWN"; //Anuncios propios
    /**
     * The key embeds CACHE_VERSION, which is built from BASE_URL, so changing the base URL changes
     * this key. Ad data stored under the old key is then no longer read through it.
     */
    public static final String ADVERTISING_LIST_OWN = "cristiana.fm.ADVERTISING_LIST_OWN."+ CACHE_VERSION;
    public static final String INTERVAL_ADS_OWN_WHEN_EXIT = "ITV_ADS_OWN_EXIT";
    public static final int intervalAdOwnMinWhenExit = 240;
}
