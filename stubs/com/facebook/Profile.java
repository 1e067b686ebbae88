// Stand-in for the Facebook SDK's signed-in profile; with no sign-in there is no current profile.
package com.facebook;

public final class Profile {
    /** The user's id. */
    public final String a_5;
    /** The user's name. */
    public final String e;

    public Profile(String id, String name) {
        this.a_5 = id;
        this.e = name;
    }

    /** The current profile, or null. */
    public static Profile b() {
        return null;
    }
}
