package com.welvivik.cigar;

/**
 * Flags one screen raises for others: set after a change (a post forwarded, the profile edited)
 * so the screens showing that data know to reload it.
 */
public class AppState {
    public static boolean refreshPosts;
    public static boolean refreshUser;
    public static boolean userChanged;
    public static boolean userInfoChanged;
}
