/*
 * Holds key names for a mural feed: each item is a post with its own fields, a user object and a
 * task object. The task in turn holds marketplaces, categories, a creator, brands and picture
 * keys. Constant names spell the nesting path, so the same string recurs at many levels, with "id"
 * alone appearing six times. The object a reader is walking decides which one a key refers to.
 * Every value is a literal inlined by the compiler into the classes that read it, and those
 * classes must be recompiled after a change.
 */
package br.com.vallavel.tysdo.constants;

public class ConstantsJSONMural {

    public static final String JSON_MURAL_ITEMS = "items";

    /**
     * Keys on each post; among them, user and task open the nested objects covered by the groups
     * that follow.
     */
    public static final String JSON_MURAL_ITEMS_ID = "id";
    public static final String JSON_MURAL_ITEMS_DATE = "date";
    public static final String JSON_MURAL_ITEMS_TEXT = "text";
    public static final String JSON_MURAL_ITEMS_TASK = "task";
    public static final String JSON_MURAL_ITEMS_IMAGE = "image";
    /**
     * Likes and liked are separate keys, as are incentives and incentivised, so each member of a
     * pair must be read under its own constant.
     */
    public static final String JSON_MURAL_ITEMS_LIKES = "likes";
    public static final String JSON_MURAL_ITEMS_PHOTOS = "photos";
    public static final String JSON_MURAL_ITEMS_STATUS = "status";
    public static final String JSON_MURAL_ITEMS_USER = "user";
    public static final String JSON_MURAL_ITEMS_LIKED = "liked";
    public static final String JSON_MURAL_ITEMS_COMMENTS = "comments";
    public static final String JSON_MURAL_ITEMS_LOCATION = "location";
    public static final String JSON_MURAL_ITEMS_MODIFIED = "modified";
    public static final String JSON_MURAL_ITEMS_INCENTIVES = "incentives";
    public static final String JSON_MURAL_ITEMS_STATUSCHANGED = "statuschanged";
    public static final String JSON_MURAL_ITEMS_INCENTIVISED = "incentivised";

    /**
     * Keys of the post author's user object; xp opens an object holding the week and month keys
     * just below.
     */
    public static final String JSON_MURAL_ITEMS_USER_ID = "id";
    public static final String JSON_MURAL_ITEMS_USER_NAME = "name";
    public static final String JSON_MURAL_ITEMS_USER_XP = "xp";
    public static final String JSON_MURAL_ITEMS_USER_LASTNAME = "lastname";
    public static final String JSON_MURAL_ITEMS_USER_LOCATION = "location";
    public static final String JSON_MURAL_ITEMS_USER_FOLLOWERS = "followers";
    public static final String JSON_MURAL_ITEMS_USER_FOLLOWINGS = "followings";
    public static final String JSON_MURAL_ITEMS_USER_TODOTASKS = "todotasks";
    public static final String JSON_MURAL_ITEMS_USER_DONETASKS = "donetasks";
    public static final String JSON_MURAL_ITEMS_USER_USERNAME = "username";
    public static final String JSON_MURAL_ITEMS_USER_GENDER = "gender";
    public static final String JSON_MURAL_ITEMS_USER_BIRTHDAY = "birthday";
    public static final String JSON_MURAL_ITEMS_USER_PICTURE = "picture";
    public static final String JSON_MURAL_ITEMS_USER_LANGUAGE = "language";

    /**
     * Read from the user's xp object, not from the user itself.
     */
    public static final String JSON_MURAL_ITEMS_USER_XP_WEEK = "week";
    public static final String JSON_MURAL_ITEMS_USER_XP_MONTH = "month";

    public static final String JSON_MURAL_ITEMS_USER_PICTURE_MINI = "mini";
    public static final String JSON_MURAL_ITEMS_USER_PICTURE_THUMB = "thumb";
    public static final String JSON_MURAL_ITEMS_USER_PICTURE_SMALL = "small";
    public static final String JSON_MURAL_ITEMS_USER_PICTURE_NORMAL = "normal";

    /**
     * Keys on the task object; the MARKETPLACE constant maps to the plural string "marketplaces".
     */
    public static final String JSON_MURAL_ITEMS_TASK_ID = "id";
    public static final String JSON_MURAL_ITEMS_TASK_COUNT = "count";
    public static final String JSON_MURAL_ITEMS_TASK_TITLE = "title";
    public static final String JSON_MURAL_ITEMS_TASK_NUMBER = "number";
    public static final String JSON_MURAL_ITEMS_TASK_MARKETPLACE = "marketplaces";
    public static final String JSON_MURAL_ITEMS_TASK_DURATION = "duration";
    public static final String JSON_MURAL_ITEMS_TASK_LOCATION = "location";
    public static final String JSON_MURAL_ITEMS_TASK_DESCRIPTION = "description";
    public static final String JSON_MURAL_ITEMS_TASK_CREATOR = "creator";
    public static final String JSON_MURAL_ITEMS_TASK_DIFFICULTY = "difficulty";
    public static final String JSON_MURAL_ITEMS_TASK_CATEGORIES = "categories";
    public static final String JSON_MURAL_ITEMS_TASK_USERCREATED = "usercreated";
    public static final String JSON_MURAL_ITEMS_TASK_DESC_HTML = "desc_html";

    /**
     * Keys inside each marketplace entry of the task; images leads to the open and close objects
     * declared further down.
     */
    public static final String JSON_MURAL_ITEMS_TASK_MARKETPLACE_ID = "id";
    public static final String JSON_MURAL_ITEMS_TASK_MARKETPLACE_BLOCKED = "blocked";
    public static final String JSON_MURAL_ITEMS_TASK_MARKETPLACE_COUNT = "count";
    public static final String JSON_MURAL_ITEMS_TASK_MARKETPLACE_KEYNAME = "keyname";
    public static final String JSON_MURAL_ITEMS_TASK_MARKETPLACE_NAME = "name";
    public static final String JSON_MURAL_ITEMS_TASK_MARKETPLACE_IMAGES = "images";
    public static final String JSON_MURAL_ITEMS_TASK_MARKETPLACE_UNBLOCK_URL = "unblock_url";

    /**
     * Keys for the task's categories value, with the same strings as the category keys of the
     * marketplace list.
     */
    public static final String JSON_MURAL_ITEMS_TASK_CATEGORIES_COUNT = "count";
    public static final String JSON_MURAL_ITEMS_TASK_CATEGORIES_IMAGE = "image";
    public static final String JSON_MURAL_ITEMS_TASK_CATEGORIES_KEYNAME = "keyname";
    public static final String JSON_MURAL_ITEMS_TASK_CATEGORIES_PUBLIC = "public";
    public static final String JSON_MURAL_ITEMS_TASK_CATEGORIES_TITLE = "title";
    public static final String JSON_MURAL_ITEMS_TASK_CATEGORIES_DESCRIPTION = "description";

    /**
     * The creator object repeats the user key set, including xp and the picture object.
     */
    public static final String JSON_MURAL_ITEMS_TASK_CREATOR_ID = "id";
    public static final String JSON_MURAL_ITEMS_TASK_CREATOR_NAME = "name";
    public static final String JSON_MURAL_ITEMS_TASK_CREATOR_XP = "xp";
    public static final String JSON_MURAL_ITEMS_TASK_CREATOR_LASTNAME = "lastname";
    public static final String JSON_MURAL_ITEMS_TASK_CREATOR_LOCATION = "location";
    public static final String JSON_MURAL_ITEMS_TASK_CREATOR_FOLLOWERS = "followers";
    public static final String JSON_MURAL_ITEMS_TASK_CREATOR_FOLLOWINGS = "followings";
    public static final String JSON_MURAL_ITEMS_TASK_CREATOR_TODOTASKS = "todotasks";
    public static final String JSON_MURAL_ITEMS_TASK_CREATOR_DONETASKS = "donetasks";
    public static final String JSON_MURAL_ITEMS_TASK_CREATOR_USERNAME = "username";
    public static final String JSON_MURAL_ITEMS_TASK_CREATOR_GENDER = "gender";
    public static final String JSON_MURAL_ITEMS_TASK_CREATOR_BIRTHDAY = "birthday";
    public static final String JSON_MURAL_ITEMS_TASK_CREATOR_PICTURE = "picture";
    public static final String JSON_MURAL_ITEMS_TASK_CREATOR_LANGUAGE = "language";

    /**
     * The same week and month strings as the user's xp keys, named here without an XP segment.
     */
    public static final String JSON_MURAL_ITEMS_TASK_CREATOR_WEEK = "week";
    public static final String JSON_MURAL_ITEMS_TASK_CREATOR_MONTH = "month";

    /**
     * Task-level picture keys, kept apart from the creator's picture size keys that follow.
     */
    public static final String JSON_MURAL_ITEMS_TASK_PICTURE_MINI = "mini";
    public static final String JSON_MURAL_ITEMS_TASK_PICTURE_SMALL = "mini";
    public static final String JSON_MURAL_ITEMS_TASK_PICTURE_NORMAL = "image";

    /**
     * The four size keys inside the creator's picture object.
     */
    public static final String JSON_MURAL_ITEMS_TASK_CREATOR_PICTURE_MINI = "mini";
    public static final String JSON_MURAL_ITEMS_TASK_CREATOR_PICTURE_THUMB = "thumb";
    public static final String JSON_MURAL_ITEMS_TASK_CREATOR_PICTURE_SMALL = "small";
    public static final String JSON_MURAL_ITEMS_TASK_CREATOR_PICTURE_NORMAL = "normal";

    /**
     * Open and close each resolve to a sub-object holding the same "normal" key, so only the path
     * separates the two image variants.
     */
    public static final String JSON_MURAL_ITEMS_TASK_MARKETPLACE_IMAGES_OPEN = "open";
    public static final String JSON_MURAL_ITEMS_TASK_MARKETPLACE_IMAGES_CLOSE = "close";
    public static final String JSON_MURAL_ITEMS_TASK_MARKETPLACE_IMAGES_OPEN_NORMAL = "normal";
    public static final String JSON_MURAL_ITEMS_TASK_MARKETPLACE_IMAGES_CLOSE_NORMAL = "normal";

    /**
     * Brand keys reached from the task; unlike the marketplace list's brand constants, the image
     * key here is the plural "images".
     */
    public static final String JSON_MURAL_ITEMS_TASK_BRANDS = "brands";
    public static final String JSON_MURAL_ITEMS_TASK_BRANDS_ID = "id";
    public static final String JSON_MURAL_ITEMS_TASK_BRANDS_NAME = "name";
    public static final String JSON_MURAL_ITEMS_TASK_BRANDS_OFICIAL = "oficial";
    public static final String JSON_MURAL_ITEMS_TASK_BRANDS_IMAGES = "images";
    /**
     * The size key named as a child of the brand images key.
     */
    public static final String JSON_MURAL_ITEMS_TASK_BRANDS_IMAGES_SMALL = "small";

}
