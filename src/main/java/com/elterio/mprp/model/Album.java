/*
 * One media store album: its id, title and artist name.
 */
package com.elterio.mprp.model;

public class Album {
    public long id;
    public String title;
    public String artist;
}
