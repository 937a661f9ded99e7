package com.cybevel.cancionescristianas.Pojo;

/**
 * A song of a queue, read by Gson from the same field names in JSON; url is the stream to play.
 */
public class Song {
    /**
     * There are no setters: values come only from Gson, and a field absent from the JSON stays
     * null.
     */
    private String id;
    private String song;
    private String album;
    private String artist;
    private String image;
    private String url;

    public String getId() {
        return id;
    }

    public String getSong() {
        return song;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }
}
