/*
 * Holds one profile as seven strings, set once by the constructor and exposed only through
 * getters; nothing is checked, so any of them may be null.
 */
package com.project.friendnow;

public class Profile {
    private String line1, line2, line3, line4, name, profile_id, profile_pic;

    /**
     * Every parameter is a String, so passing them in the wrong order still compiles but swaps
     * fields.
     */
    public Profile(String line1, String line2, String line3, String line4, String name, String profile_id, String profile_pic) {
        this.line1 = line1;
        this.line2 = line2;
        this.line3 = line3;
        this.line4 = line4;
        this.name = name;
        this.profile_id = profile_id;
        this.profile_pic = profile_pic;
    }

    public String getLine1() {
        return line1;
    }

    public String getLine2() {
        return line2;
    }

    public String getLine3() {
        return line3;
    }

    public String getLine4() {
        return line4;
    }

    public String getName() {
        return name;
    }

    public String getProfile_id() {
        return profile_id;
    }

    public String getProfile_pic() {
        return profile_pic;
    }
}
