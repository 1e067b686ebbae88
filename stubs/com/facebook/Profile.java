// Stand-in for the Facebook SDK's signed-in profile; with no sign-in there is no current profile.
package com.facebook;

public final class Profile {
    public final String id;
    public final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /** The current profile, or null. */
    public static Profile getCurrentProfile() {
        return null;
    }
}
