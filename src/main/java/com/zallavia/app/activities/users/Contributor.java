package com.zallavia.app.activities.users;

/** A user who contributed to a group gift: id, names, picture, and whether the viewer follows them. */
public class Contributor {
    public final int id;
    public final String username;
    public final String fullname;
    public final String imageUrl;
    public boolean following;

    public Contributor(int id, String username, String fullname, String imageUrl) {
        this.id = id;
        this.username = username;
        this.fullname = fullname;
        this.imageUrl = imageUrl;
    }
}
