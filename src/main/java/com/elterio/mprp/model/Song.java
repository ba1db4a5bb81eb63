/*
 * A media store audio file's fields, with identity by id alone, so songs loaded by different
 * queries match in lists and sets.
 */
package com.elterio.mprp.model;

/**
 * One audio file from the media store. Two songs are equal when they have the same media store id.
 */
public class Song {
    public long id;
    public String title;
    /** The line the mini player shows under the title: artist and album. */
    public String subtitle;
    public String artist;
    public String album;
    public long albumId;
    public long artistId;
    /** -1 when the song belongs to no genre, or genres were not loaded. */
    public long genreId = -1;
    /** The file path. */
    public String data;

    @Override
    public boolean equals(Object o) {
        return o instanceof Song && ((Song) o).id == this.id;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low ones, so equal ids always give equal hashes; an id
        // of 5 hashes to 5.
        return (int) (this.id ^ (this.id >>> 32));
    }
}
