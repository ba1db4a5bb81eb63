/*
 * Identifies a media store playlist by its id and carries its name for display.
 */
package com.elterio.mprp.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A media store playlist. It is passed between screens as a Parcelable, and two playlists are
 * equal when they have the same media store id.
 */
public class Playlist implements Parcelable {
    public static final Parcelable.Creator<Playlist> CREATOR = new Parcelable.Creator<Playlist>() {
        @Override
        public Playlist createFromParcel(Parcel in) {
            // Reads in the order writeToParcel writes, id then name; changing one side without the
            // other corrupts the copy.
            return new Playlist(in.readLong(), in.readString());
        }

        @Override
        public Playlist[] newArray(int size) {
            return new Playlist[size];
        }
    };

    public long id;
    public String name;

    public Playlist(long id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Playlist && ((Playlist) o).id == this.id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int, as Long.hashCode does, so equal ids give equal hashes
        // as equals requires.
        return (int) (this.id ^ (this.id >>> 32));
    }

    @Override
    public String toString() {
        // List widgets that print items through toString show the name.
        return this.name;
    }
}
