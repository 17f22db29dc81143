/*
 * Holds key names for a likes list: each item carries a creation time, a liked value and a user
 * object. The user keys and their picture sizes use the same strings as the comment list's user
 * keys, and only the constant names differ.
 */
package br.com.vallavel.tysdo.constants;

public class ConstantsJSONLikes {

    public static final String JSON_LIKES_ITEMS = "items";

    public static final String JSON_LIKES_ITEMS_CREATED_AT = "created_at";
    /**
     * Sits on the item beside user, so it is read from the item object and not from the user.
     */
    public static final String JSON_LIKES_ITEMS_LIKED = "liked";
    public static final String JSON_LIKES_ITEMS_USER = "user";

    public static final String JSON_LIKES_ITEMS_USER_ID = "id";
    public static final String JSON_LIKES_ITEMS_USER_NAME = "name";
    public static final String JSON_LIKES_ITEMS_USER_LASTNAME = "lastname";
    public static final String JSON_LIKES_ITEMS_USER_LOCATION = "location";
    public static final String JSON_LIKES_ITEMS_USER_TODOTASKS = "todotasks";
    public static final String JSON_LIKES_ITEMS_USER_DONETASKS = "donetasks";
    public static final String JSON_LIKES_ITEMS_USER_USERNAME = "username";
    public static final String JSON_LIKES_ITEMS_USER_GENDER = "gender";
    public static final String JSON_LIKES_ITEMS_USER_BIRTHDAY = "birthday";
    public static final String JSON_LIKES_ITEMS_USER_PICTURE = "picture";
    public static final String JSON_LIKES_ITEMS_USER_LANGUAGE = "language";

    public static final String JSON_LIKES_ITEMS_USER_PICTURE_MINI = "mini";
    public static final String JSON_LIKES_ITEMS_USER_PICTURE_THUMB = "thumb";
    public static final String JSON_LIKES_ITEMS_USER_PICTURE_SMALL = "small";
    public static final String JSON_LIKES_ITEMS_USER_PICTURE_NORMAL = "normal";
}
