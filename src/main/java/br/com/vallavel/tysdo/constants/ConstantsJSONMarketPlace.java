/*
 * Holds key names for a marketplace list in which each item holds a marketplace object and a
 * brands value. The marketplace keys reach into categories, which have their own image sizes, and
 * into an image object split into open and close variants that each carry a normal size. The
 * values are compile-time literals, so the classes that read them must be recompiled after a
 * change.
 */
package br.com.vallavel.tysdo.constants;

public class ConstantsJSONMarketPlace {

    public static final String JSON_MARKETPLACE_ITEMS = "items";

    /**
     * These are the two children of each item, and every constant below belongs under one of them
     * by its name segment.
     */
    public static final String JSON_MARKETPLACE_ITEMS_MARKETPLACE = "marketplace";
    public static final String JSON_MARKETPLACE_ITEMS_BRANDS = "brands";

    public static final String JSON_MARKETPLACE_ITEMS_MARKETPLACE_ID = "id";
    /**
     * Several of these strings, such as "count", "title" and "description", also appear among the
     * category keys below; only the object they are read from tells them apart.
     */
    public static final String JSON_MARKETPLACE_ITEMS_MARKETPLACE_COUNT = "count";
    public static final String JSON_MARKETPLACE_ITEMS_MARKETPLACE_NAME = "name";
    public static final String JSON_MARKETPLACE_ITEMS_MARKETPLACE_IMAGE = "image";
    public static final String JSON_MARKETPLACE_ITEMS_MARKETPLACE_TITLE = "title";
    public static final String JSON_MARKETPLACE_ITEMS_MARKETPLACE_IMAGES = "images";
    public static final String JSON_MARKETPLACE_ITEMS_MARKETPLACE_LOCATION = "location";
    public static final String JSON_MARKETPLACE_ITEMS_MARKETPLACE_BLOCKED = "blocked";
    public static final String JSON_MARKETPLACE_ITEMS_MARKETPLACE_DURATION = "duration";
    public static final String JSON_MARKETPLACE_ITEMS_MARKETPLACE_NUMBER = "number";
    public static final String JSON_MARKETPLACE_ITEMS_MARKETPLACE_USERSTATUS = "userstatus";
    public static final String JSON_MARKETPLACE_ITEMS_MARKETPLACE_DESCRIPTION = "description";
    public static final String JSON_MARKETPLACE_ITEMS_MARKETPLACE_USERCREATED = "usercreated";
    public static final String JSON_MARKETPLACE_ITEMS_MARKETPLACE_UNBLOCK_URL = "unblock_url";
    public static final String JSON_MARKETPLACE_ITEMS_MARKETPLACE_DIFFICULTY = "difficulty";
    public static final String JSON_MARKETPLACE_ITEMS_MARKETPLACE_CATEGORIES = "categories";
    /**
     * Keys inside each entry of the categories value, not on the marketplace itself.
     */
    public static final String JSON_MARKETPLACE_ITEMS_MARKETPLACE_CATEGORIES_COUNT = "count";
    public static final String JSON_MARKETPLACE_ITEMS_MARKETPLACE_CATEGORIES_TITLE = "title";
    public static final String JSON_MARKETPLACE_ITEMS_MARKETPLACE_CATEGORIES_IMAGE = "image";
    public static final String JSON_MARKETPLACE_ITEMS_MARKETPLACE_CATEGORIES_KEYNAME = "keyname";
    public static final String JSON_MARKETPLACE_ITEMS_MARKETPLACE_CATEGORIES_PUBLIC = "public";
    public static final String JSON_MARKETPLACE_ITEMS_MARKETPLACE_CATEGORIES_DESCRIPTION = "description";
    /**
     * Declared among the category keys, but its name places it directly on the marketplace object.
     */
    public static final String JSON_MARKETPLACE_ITEMS_MARKETPLACE_DESC_HTML = "desc_html";

    public static final String JSON_MARKETPLACE_ITEMS_MARKETPLACE_CATEGORIES_IMAGE_MINI = "mini";
    public static final String JSON_MARKETPLACE_ITEMS_MARKETPLACE_CATEGORIES_IMAGE_THUMB = "thumb";
    public static final String JSON_MARKETPLACE_ITEMS_MARKETPLACE_CATEGORIES_IMAGE_SMALL = "small";
    public static final String JSON_MARKETPLACE_ITEMS_MARKETPLACE_CATEGORIES_IMAGE_NORMAL = "normal";


    /**
     * Open and close each name a sub-object of the marketplace image, and both hold the same
     * "normal" key, so only the lookup path picks the variant.
     */
    public static final String JSON_MARKETPLACE_ITEMS_MARKETPLACE_IMAGE_OPEN = "open";
    public static final String JSON_MARKETPLACE_ITEMS_MARKETPLACE_IMAGE_OPEN_NORMAL = "normal";
    public static final String JSON_MARKETPLACE_ITEMS_MARKETPLACE_IMAGE_CLOSE = "close";
    public static final String JSON_MARKETPLACE_ITEMS_MARKETPLACE_IMAGE_CLOSE_NORMAL = "normal";

    /**
     * Keys of each brand entry; unlike the marketplace's plural "images" key, the brand image key
     * is the singular "image".
     */
    public static final String JSON_MARKETPLACE_ITEMS_BRANDS_ID = "id";
    public static final String JSON_MARKETPLACE_ITEMS_BRANDS_NAME = "name";
    public static final String JSON_MARKETPLACE_ITEMS_BRANDS_OFICIAL = "oficial";
    public static final String JSON_MARKETPLACE_ITEMS_BRANDS_IMAGES = "image";


    /**
     * The only size key declared for brands in this class.
     */
    public static final String JSON_MARKETPLACE_ITEMS_TASK_BRANDS_IMAGES_SMALL = "small";

}
