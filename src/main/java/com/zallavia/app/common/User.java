/*
 * Holds a user's or store's id, names, follow counts, follow state and some display strings in a
 * Serializable object that is passed between screens.
 */
package com.zallavia.app.common;

import java.io.Serializable;

/**
 * A user or store as the old profile, store and follow screens hand it between them (the follow
 * lists take it as the "user" extra).
 */
public class User implements Serializable {
    /**
     * The writer and the reader of a serialized User must agree on this value; change it only when
     * the fields change incompatibly.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Only the id is fixed at construction. The other fields can change while the object is passed
     * around, for example following through setFollowing.
     */
    private final int id;
    private String name;
    private String username;
    private int followerCount;
    private int followingCount;
    private boolean following;
    private String dealDetail;
    private String url;
    private String imageUrl;

    public User(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public int getFollowerCount() {
        return followerCount;
    }

    public int getFollowingCount() {
        return followingCount;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public void setDealDetail(String dealDetail) {
        this.dealDetail = dealDetail;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
