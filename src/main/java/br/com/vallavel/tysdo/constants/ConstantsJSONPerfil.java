/*
 * Defines the JSON key names of a nested profile document as compile-time string constants: a
 * top-level user object, a "following" key and an items list whose entries carry a task, a user,
 * photos, likes, comments and incentives. Each value is only the final key, while the constant
 * name records the chain of parent keys above it, so a caller first steps through those parents
 * and then reads the key. Because the values are compile-time constants, the compiler copies them
 * into every class that uses them, and a change here takes effect only after those classes are
 * recompiled too.
 */
package br.com.vallavel.tysdo.constants;

public class ConstantsJSONPerfil {

	/**
	 * Top-level key of the profile's own user object; the JSON_PERFIL_USER_* keys below are read
	 * inside it, not at the root.
	 */
	public static final String JSON_PERFIL_USER = "user";

	/**
	 * The short user keys repeat unchanged under the profile user, the item user and the task
	 * creator ("birthday", "name", "username", "xp" and the rest), so code that reads one of these
	 * objects can be pointed at another by changing only the parent it starts from.
	 */
	public static final String JSON_PERFIL_USER_BIRTHDAY = "birthday";
	public static final String JSON_PERFIL_USER_DONETASKS = "donetasks";
	public static final String JSON_PERFIL_USER_FOLLOWERS = "followers";
	public static final String JSON_PERFIL_USER_FOLLOWINGS = "followings";
	public static final String JSON_PERFIL_USER_GENDER = "gender";
	/**
	 * "id" is the value of many constants here (user, item, task, brand, marketplace, creator,
	 * item user), so the value alone does not say which object it belongs to and the parent must
	 * be chosen before the lookup.
	 */
	public static final String JSON_PERFIL_USER_ID = "id";
	public static final String JSON_PERFIL_USER_LANGUAGE = "language";
	public static final String JSON_PERFIL_USER_LASTNAME = "lastname";
	public static final String JSON_PERFIL_USER_LOCATION = "location";
	/**
	 * In this group "month" and "week" are named as siblings of "xp", while the item user group
	 * names the same two keys as JSON_PERFIL_ITEMS_USER_XP_MONTH and _XP_WEEK.
	 */
	public static final String JSON_PERFIL_USER_MONTH = "month";
	public static final String JSON_PERFIL_USER_NAME = "name";

	/**
	 * Key of the picture object; the four size keys below, "mini", "normal", "small" and "thumb",
	 * are read inside it to pick one size.
	 */
	public static final String JSON_PERFIL_USER_PICTURE = "picture";

	public static final String JSON_PERFIL_USER_PICTURE_MINI = "mini";
	public static final String JSON_PERFIL_USER_PICTURE_NORMAL = "normal";
	public static final String JSON_PERFIL_USER_PICTURE_SMALL = "small";
	public static final String JSON_PERFIL_USER_PICTURE_THUMB = "thumb";

	public static final String JSON_PERFIL_USER_TODOTASKS = "todotasks";
	public static final String JSON_PERFIL_USER_USERNAME = "username";
	public static final String JSON_PERFIL_USER_WEEK = "week";
	public static final String JSON_PERFIL_USER_XP = "xp";

	/**
	 * Named as a top-level key, a sibling of "user" and "items" rather than a field of the user
	 * object.
	 */
	public static final String JSON_PERFIL_FOLLOWING = "following";
	/**
	 * Key of the item list; each JSON_PERFIL_ITEMS_* constant is read from one entry of that list,
	 * not from the root.
	 */
	public static final String JSON_PERFIL_ITEMS = "items";

	public static final String JSON_PERFIL_ITEMS_COMMENTS = "comments";
	public static final String JSON_PERFIL_ITEMS_DATE = "date";
	public static final String JSON_PERFIL_ITEMS_ID = "id";

	/**
	 * Key of an item's image object, which holds the size keys that follow.
	 */
	public static final String JSON_PERFIL_ITEMS_IMAGE = "image";

	public static final String JSON_PERFIL_ITEMS_IMAGE_MINI = "mini";
	public static final String JSON_PERFIL_ITEMS_IMAGE_NORMAL = "image";
	public static final String JSON_PERFIL_ITEMS_IMAGE_SMALL = "mini";

	public static final String JSON_PERFIL_ITEMS_INCENTIVES = "incentives";
	public static final String JSON_PERFIL_ITEMS_INCENTIVISED = "incentivised";
	public static final String JSON_PERFIL_ITEMS_LIKED = "liked";
	public static final String JSON_PERFIL_ITEMS_LIKES = "likes";
	public static final String JSON_PERFIL_ITEMS_LOCATION = "location";
	public static final String JSON_PERFIL_ITEMS_MODIFIED = "modified";
	public static final String JSON_PERFIL_ITEMS_PHOTOS = "photos";
	public static final String JSON_PERFIL_ITEMS_PHOTO_LIST = "photo_list";
	public static final String JSON_PERFIL_ITEMS_STATUS = "status";
	public static final String JSON_PERFIL_ITEMS_STATUSCHANGED = "statuschanged";

	/**
	 * Key of the task object nested in an item; it carries its own brands, categories, creator and
	 * marketplaces groups, each read one level deeper.
	 */
	public static final String JSON_PERFIL_ITEMS_TASK = "task";

	/**
	 * Key of a task's brand entries; "id", "images" and "name" are looked up inside each brand,
	 * and "small" one level further inside "images".
	 */
	public static final String JSON_PERFIL_ITEMS_TASK_BRANDS = "brands";
	public static final String JSON_PERFIL_ITEMS_TASK_BRANDS_ID = "id";

	public static final String JSON_PERFIL_ITEMS_TASK_BRANDS_IMAGES = "images";
	public static final String JSON_PERFIL_ITEMS_TASK_BRANDS_IMAGES_SMALL = "small";
	public static final String JSON_PERFIL_ITEMS_TASK_BRANDS_NAME = "name";
	public static final String JSON_PERFIL_ITEMS_TASK_BRANDS_OFICIAL = "oficial";
	/**
	 * Key of a task's categories; the category keys that follow, including the image sizes, are
	 * read inside it.
	 */
	public static final String JSON_PERFIL_ITEMS_TASK_CATEGORIES = "categories";
	public static final String JSON_PERFIL_ITEMS_TASK_CATEGORIES_COUNT = "count";
	public static final String JSON_PERFIL_ITEMS_TASK_CATEGORIES_DESCRIPTION = "description";

	public static final String JSON_PERFIL_ITEMS_TASK_CATEGORIES_IMAGE = "image";

	public static final String JSON_PERFIL_ITEMS_TASK_CATEGORIES_IMAGE_MINI = "mini";
	public static final String JSON_PERFIL_ITEMS_TASK_CATEGORIES_IMAGE_NORMAL = "image";
	public static final String JSON_PERFIL_ITEMS_TASK_CATEGORIES_IMAGE_SMALL = "mini";
	public static final String JSON_PERFIL_ITEMS_TASK_CATEGORIES_IMAGE_THUMB = "thumb";

	public static final String JSON_PERFIL_ITEMS_TASK_CATEGORIES_KEYNAME = "keyname";
	public static final String JSON_PERFIL_ITEMS_TASK_CATEGORIES_PUBLIC = "public";
	public static final String JSON_PERFIL_ITEMS_TASK_CATEGORIES_TITLE = "title";
	/**
	 * "count" is also the value of the category and marketplace count constants, so it too
	 * resolves only relative to its parent.
	 */
	public static final String JSON_PERFIL_ITEMS_TASK_COUNT = "count";

	/**
	 * Key of the task creator object, which repeats the full set of user keys, including the
	 * picture sizes, "week" and "month".
	 */
	public static final String JSON_PERFIL_ITEMS_TASK_CREATOR = "creator";

	public static final String JSON_PERFIL_ITEMS_TASK_CREATOR_BIRTHDAY = "birthday";
	public static final String JSON_PERFIL_ITEMS_TASK_CREATOR_DONETASKS = "donetasks";
	public static final String JSON_PERFIL_ITEMS_TASK_CREATOR_FOLLOWERS = "followers";
	public static final String JSON_PERFIL_ITEMS_TASK_CREATOR_FOLLOWINGS = "followings";
	public static final String JSON_PERFIL_ITEMS_TASK_CREATOR_GENDER = "gender";
	public static final String JSON_PERFIL_ITEMS_TASK_CREATOR_ID = "id";
	public static final String JSON_PERFIL_ITEMS_TASK_CREATOR_LANGUAGE = "language";
	public static final String JSON_PERFIL_ITEMS_TASK_CREATOR_LASTNAME = "lastname";
	public static final String JSON_PERFIL_ITEMS_TASK_CREATOR_LOCATION = "location";
	public static final String JSON_PERFIL_ITEMS_TASK_CREATOR_MONTH = "month";
	public static final String JSON_PERFIL_ITEMS_TASK_CREATOR_NAME = "name";

	public static final String JSON_PERFIL_ITEMS_TASK_CREATOR_PICTURE = "picture";

	public static final String JSON_PERFIL_ITEMS_TASK_CREATOR_PICTURE_MINI = "mini";
	public static final String JSON_PERFIL_ITEMS_TASK_CREATOR_PICTURE_NORMAL = "normal";
	public static final String JSON_PERFIL_ITEMS_TASK_CREATOR_PICTURE_SMALL = "small";
	public static final String JSON_PERFIL_ITEMS_TASK_CREATOR_PICTURE_THUMB = "thumb";

	public static final String JSON_PERFIL_ITEMS_TASK_CREATOR_TODOTASKS = "todotasks";
	public static final String JSON_PERFIL_ITEMS_TASK_CREATOR_USERNAME = "username";
	public static final String JSON_PERFIL_ITEMS_TASK_CREATOR_WEEK = "week";
	public static final String JSON_PERFIL_ITEMS_TASK_CREATOR_XP = "xp";

	public static final String JSON_PERFIL_ITEMS_TASK_DESCRIPTION = "description";
	public static final String JSON_PERFIL_ITEMS_TASK_DESC_HTML = "desc_html";

	public static final String JSON_PERFIL_ITEMS_TASK_DIFFICULTY = "difficulty";
	public static final String JSON_PERFIL_ITEMS_TASK_DURATION = "duration";
	public static final String JSON_PERFIL_ITEMS_TASK_ID = "id";
	public static final String JSON_PERFIL_ITEMS_TASK_LOCATION = "location";
	/**
	 * The constant name is singular but the key is "marketplaces"; matching against the document
	 * goes by the value, not the name.
	 */
	public static final String JSON_PERFIL_ITEMS_TASK_MARKETPLACE = "marketplaces";
	public static final String JSON_PERFIL_ITEMS_TASK_MARKETPLACE_BLOCKED = "blocked";
	public static final String JSON_PERFIL_ITEMS_TASK_MARKETPLACE_COUNT = "count";
	public static final String JSON_PERFIL_ITEMS_TASK_MARKETPLACE_ID = "id";
	public static final String JSON_PERFIL_ITEMS_TASK_MARKETPLACE_IMAGES = "images";
	/**
	 * Marketplace images split into "close" and "open" objects, each holding a "normal" key, so
	 * reaching an image takes four levels: marketplace entry, "images", "close" or "open", then
	 * "normal".
	 */
	public static final String JSON_PERFIL_ITEMS_TASK_MARKETPLACE_IMAGES_CLOSE = "close";

	public static final String JSON_PERFIL_ITEMS_TASK_MARKETPLACE_IMAGES_CLOSE_NORMAL = "normal";
	public static final String JSON_PERFIL_ITEMS_TASK_MARKETPLACE_IMAGES_OPEN = "open";
	public static final String JSON_PERFIL_ITEMS_TASK_MARKETPLACE_IMAGES_OPEN_NORMAL = "normal";
	public static final String JSON_PERFIL_ITEMS_TASK_MARKETPLACE_KEYNAME = "keyname";
	public static final String JSON_PERFIL_ITEMS_TASK_MARKETPLACE_NAME = "name";
	public static final String JSON_PERFIL_ITEMS_TASK_MARKETPLACE_UNBLOCK_URL = "unblock_url";
	public static final String JSON_PERFIL_ITEMS_TASK_NUMBER = "number";
	public static final String JSON_PERFIL_ITEMS_TASK_TITLE = "title";
	public static final String JSON_PERFIL_ITEMS_TASK_USERCREATED = "usercreated";

	public static final String JSON_PERFIL_ITEMS_TEXT = "text";

	/**
	 * Key of the user object inside each item; it is separate from the top-level "user" even
	 * though both use the same string.
	 */
	public static final String JSON_PERFIL_ITEMS_USER = "user";

	public static final String JSON_PERFIL_ITEMS_USER_BIRTHDAY = "birthday";
	public static final String JSON_PERFIL_ITEMS_USER_DONETASKS = "donetasks";
	public static final String JSON_PERFIL_ITEMS_USER_FOLLOWERS = "followers";
	public static final String JSON_PERFIL_ITEMS_USER_FOLLOWINGS = "followings";
	public static final String JSON_PERFIL_ITEMS_USER_GENDER = "gender";
	public static final String JSON_PERFIL_ITEMS_USER_ID = "id";
	public static final String JSON_PERFIL_ITEMS_USER_LANGUAGE = "language";
	public static final String JSON_PERFIL_ITEMS_USER_LASTNAME = "lastname";
	public static final String JSON_PERFIL_ITEMS_USER_LOCATION = "location";
	public static final String JSON_PERFIL_ITEMS_USER_NAME = "name";

	public static final String JSON_PERFIL_ITEMS_USER_PICTURE = "picture";

	public static final String JSON_PERFIL_ITEMS_USER_PICTURE_MINI = "mini";
	public static final String JSON_PERFIL_ITEMS_USER_PICTURE_NORMAL = "normal";
	public static final String JSON_PERFIL_ITEMS_USER_PICTURE_SMALL = "small";
	public static final String JSON_PERFIL_ITEMS_USER_PICTURE_THUMB = "thumb";

	public static final String JSON_PERFIL_ITEMS_USER_TODOTASKS = "todotasks";
	public static final String JSON_PERFIL_ITEMS_USER_USERNAME = "username";
	public static final String JSON_PERFIL_ITEMS_USER_XP = "xp";
	/**
	 * Inside the item user these two constants are named as children of "xp", unlike the top-level
	 * group, and the strings alone do not settle whether "month" and "week" sit under "xp" or
	 * beside it.
	 */
	public static final String JSON_PERFIL_ITEMS_USER_XP_MONTH = "month";
	public static final String JSON_PERFIL_ITEMS_USER_XP_WEEK = "week";

}
