/*
 * Holds key names for a list of following entries, where each item pairs a user object with a
 * following field. The user keys cover the names, location, follower and following counts, task
 * counts, username, gender, birthday and language. They also reach a picture object with four
 * sizes and an xp object split by week and month. As in the other constant classes, the values are
 * literals inlined at compile time, so any class that reads them must be recompiled after a
 * change.
 */
package br.com.vallavel.tysdo.constants;

public class ConstantsJSONFollowers {

    public static final String JSON_FOLLOWING_ITEMS = "items";

    public static final String JSON_FOLLOWING_ITEMS_USER = "user";
    /**
     * A sibling of user inside each item, not a field of the user object.
     */
    public static final String JSON_FOLLOWING_ITEMS_FOLLOWING = "following";

    public static final String JSON_FOLLOWING_ITEMS_USER_ID = "id";
    public static final String JSON_FOLLOWING_ITEMS_USER_NAME = "name";
    public static final String JSON_FOLLOWING_ITEMS_USER_LASTNAME = "lastname";
    public static final String JSON_FOLLOWING_ITEMS_USER_LOCATION = "location";
    public static final String JSON_FOLLOWING_ITEMS_USER_FOLLOWERS = "followers";
    public static final String JSON_FOLLOWING_ITEMS_USER_FOLLOWINGS = "followings";
    public static final String JSON_FOLLOWING_ITEMS_USER_TODOTASKS = "todotasks";
    public static final String JSON_FOLLOWING_ITEMS_USER_DONETASKS = "donetasks";
    public static final String JSON_FOLLOWING_ITEMS_USER_USERNAME = "username";
    public static final String JSON_FOLLOWING_ITEMS_USER_GENDER = "gender";
    public static final String JSON_FOLLOWING_ITEMS_USER_BIRTHDAY = "birthday";
    public static final String JSON_FOLLOWING_ITEMS_USER_PICTURE = "picture";
    public static final String JSON_FOLLOWING_ITEMS_USER_LANGUAGE = "language";

    /**
     * Names the user's xp object, which holds the week and month keys declared at the end.
     */
    public static final String JSON_FOLLOWING_ITEMS_USER_XP = "xp";

    public static final String JSON_FOLLOWING_ITEMS_USER_PICTURE_MINI = "mini";
    public static final String JSON_FOLLOWING_ITEMS_USER_PICTURE_THUMB = "thumb";
    public static final String JSON_FOLLOWING_ITEMS_USER_PICTURE_SMALL = "small";
    public static final String JSON_FOLLOWING_ITEMS_USER_PICTURE_NORMAL = "normal";

    public static final String JSON_FOLLOWING_ITEMS_USER_XP_WEEK = "week";
    public static final String JSON_FOLLOWING_ITEMS_USER_XP_MONTH = "month";
}
