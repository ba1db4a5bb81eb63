/*
 * One media store artist: its id and display name.
 */
package com.elterio.mprp.model;

public class Artist {
    public long id;
    public String name;
}
