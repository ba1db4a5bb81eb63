/*
 * One media store genre: its id and display name.
 */
package com.elterio.mprp.model;

public class Genre {
    public long id;
    public String name;
}
