/*
 * Holds string key names for a list of comments, and each constant's name spells where its key
 * sits: a top-level items array, fields on each item, a nested user object and that user's picture
 * sizes. Every value is a compile-time constant, so the Java compiler copies it into each class
 * that reads it, and those classes must be recompiled after any value changes here.
 */
package br.com.vallavel.tysdo.constants;

public class ConstantsJSONComments {

    public static final String JSON_COMMENTS_ITEMS = "items";

    public static final String JSON_COMMENTS_ITEMS_ID = "id";
    public static final String JSON_COMMENTS_ITEMS_TEXT = "text";
    public static final String JSON_COMMENTS_ITEMS_CREATED_AT = "created_at";
    public static final String JSON_COMMENTS_ITEMS_USER = "user";

    /**
     * The same "id" string as the item id above; the USER_ segment only says which object the key
     * is looked up in.
     */
    public static final String JSON_COMMENTS_ITEMS_USER_ID = "id";
    public static final String JSON_COMMENTS_ITEMS_USER_NAME = "name";
    public static final String JSON_COMMENTS_ITEMS_USER_LASTNAME = "lastname";
    public static final String JSON_COMMENTS_ITEMS_USER_LOCATION = "location";
    public static final String JSON_COMMENTS_ITEMS_USER_TODOTASKS = "todotasks";
    public static final String JSON_COMMENTS_ITEMS_USER_DONETASKS = "donetasks";
    public static final String JSON_COMMENTS_ITEMS_USER_USERNAME = "username";
    public static final String JSON_COMMENTS_ITEMS_USER_GENDER = "gender";
    public static final String JSON_COMMENTS_ITEMS_USER_BIRTHDAY = "birthday";
    public static final String JSON_COMMENTS_ITEMS_USER_PICTURE = "picture";
    public static final String JSON_COMMENTS_ITEMS_USER_LANGUAGE = "language";

    /**
     * The four size keys inside the user's picture object.
     */
    public static final String JSON_COMMENTS_ITEMS_USER_PICTURE_MINI = "mini";
    public static final String JSON_COMMENTS_ITEMS_USER_PICTURE_THUMB = "thumb";
    public static final String JSON_COMMENTS_ITEMS_USER_PICTURE_SMALL = "small";
    public static final String JSON_COMMENTS_ITEMS_USER_PICTURE_NORMAL = "normal";
}
