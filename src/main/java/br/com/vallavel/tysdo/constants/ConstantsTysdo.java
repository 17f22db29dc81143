/*
 * Gathers the app's fixed configuration: REST endpoint addresses built from one base URL, JSON key
 * names for the Facebook, category and search responses, photo size strings, paging limits,
 * request codes, multipart upload tokens and keys for social sharing. Endpoints come in three
 * shapes: a complete address, a pair of _1/_2 pieces that a caller joins around an identifier, and
 * a template whose {placeholder} tokens a caller replaces. Fields computed from URL are set once
 * when the class initialises and are read at runtime, whereas the plain literals are compile-time
 * constants copied into the classes that use them.
 */
package br.com.vallavel.tysdo.constants;

import java.util.Arrays;
import java.util.List;

public class ConstantsTysdo {

    /**
     * Each size doubles the one before it (80, 160, 320, 640), and they are kept as strings so
     * they can be joined into text without conversion.
     */
    public static final String MINI_SIZE = "80";
    public static final String THUMB_SIZE = "160";
    public static final String SMALL_SIZE = "320";
    public static final String NORMAL_SIZE = "640";

    public static final String TYPE_TYSDO = "tydo";
    public static final String TYPE_FACEBOOK = "facebook";

    public static final String URL_PRODUCAO = "https://service.example/api/v0.1";
    public static final String URL_HOMOLOGACAO = "http://staging.service.example/api/v0.1";
    public static final String URL_AJUDA = "https://service.example/";
    public static final String URL_SOBRE = "https://service.example/";
    public static final String URL_BLOG = "https://service.example/";

    /**
     * Every endpoint below is built by concatenating this value at class initialisation. The
     * system property "tysdo.url" moves all of them at once (e.g. to URL_HOMOLOGACAO or a local
     * server). isProducao is not derived from URL, so the two must be changed together.
     */
    public static final String URL = System.getProperty("tysdo.url", URL_PRODUCAO);
    /** Image search service of ImageSearchActivity; the system property "tysdo.imagesearch.url" moves it. */
    public static final String URL_IMAGE_SEARCH = System.getProperty("tysdo.imagesearch.url", "https://ajax.googleapis.com/ajax/services/search/images");
    /**
     * URL is not a compile-time constant, so it must stay declared above every field that uses it;
     * a forward reference by simple name in a static initialiser does not compile.
     */
    public static final String URL_MARKET = URL + "/marketplaces/list.json";

    public static final String ANALYTICS_KEY = "UA-00000000-0";
    /**
     * Paging limits are strings for the same reason as the sizes; LIMIT is "25" while the other
     * three are "20".
     */
    public static final String LIMIT = "25";
    public static final String LIMIT_2 = "20";
    public static final String LIMIT_ONBOARDING_HOME = "20";
    public static final String LIMIT_ONBOARDING_FRIENDS = "20";

    public static final boolean isProducao = true;

    // variaveis para foto
    public static final int SELECT_PHOTO = 99;

    //variaveis Facebook
    public static final String[] FACEBOOK_READ_PERMS = new String[]{"user_about_me", "user_photos", "email"};
    /**
     * These two arrays are separate from Social.Facebook.PERMISSIONS, and nothing here ties the
     * three permission lists together.
     */
    public static final String[] FACEBOOK_PUBLISH_PERMS = new String[]{"publish_stream"};

    // constants facebook

    public static final int FACEBOOK_BUTTON = 123;

    //    numero do botao de contatos

    public static final int CONTACTS_BUTTON = 234;
    public static final String URL_FEED = URL + "/users/feed.json";
    public static final String URL_BEST = URL + "/tasks/best.json";
    // URLs Follow
    public static final String URL_FOLLOW_1 = URL + "/friendships/";
    public static final String URL_FOLLOW_2 = "/follow.json";
    public static final String URL_CATEGORIES_LIST = URL + "/categories/list.json";
    public static final String URL_USER_PROFILE = URL + "/users/profile.json";
    public static final String URL_TASKS_SAMPLE = URL + "/tasks/sample.json";
    /**
     * The list, add and delete comment pairs share the "/comments/" base, and the second piece
     * selects "/list.json", "/add.json" or "/details.json".
     */
    public static final String URL_COMMENTS_1           = URL + "/comments/";
    public static final String URL_ADD_COMMENTS_1 = URL + "/comments/";
    public static final String URL_ADD_COMMENTS_2    = "/add.json";
    public static final String URL_COMMENTS_2 =                                 "/list.json";
    // URLs Likes
    public static final String URL_LIKE_1 = URL + "/tasks/";
    public static final String URL_LIKE_2 = "/likes.json";

    public static final String URL_FOLLOWING_1 = URL + "/friendships/";
    public static final String URL_FOLLOWING_2 = "/followings.json";

    public static final String URL_FOLLOWERS_1 = URL + "/friendships/";
    public static final String URL_FOLLOWERS_2 = "/followers.json";
    public static final String URL_FOLLOW_ALL_1 = URL + "/friendships/";
    public static final String URL_FOLLOW_ALL_2 = "/facebook_follow_all.json";
    public static final String URL_FACEBOOK_FRIENDS = URL + "/friendships/{username}/facebook_friends.json";

    public static final String URL_INCENTIVATE = URL + "/incentives/";
    /**
     * The POST piece ends in "?value=", so the amount is appended right after it: URL_INCENTIVATE
     * + id + URL_INCENTIVATE_POST + "5" ends in "/details.json?value=5". The delete piece carries
     * no query.
     */
    public static final String URL_INCENTIVATE_POST = "/details.json?value=";
    public static final String URL_INCENTIVATE_DELETE = "/details.json";
    /**
     * Templates are filled by replacing tokens, and token names and case vary ({USERTASK_ID} here,
     * {usertask_id} in URL_DELETE_TASK and URL_TASK_PHOTO), so each replacement must use the exact
     * token of its template; a token left unreplaced stays literally in the address.
     */
    public static final String URL_GET_INCENTIVES = URL + "/incentives/{USERTASK_ID}/list.json?limit={LIMIT}&offset={OFFSET}";
    public static final String URL_DELETE_COMMENTS_1 = URL + "/comments/";
    public static final String URL_DELETE_COMMENTS_2 = "/details.json";
    /**
     * URL_DETAIL_TASK and URL_DELETE_TASK yield the same path shape but name their tokens
     * {user_name}/{id_task} and {username}/{usertask_id}.
     */
    public static final String URL_DETAIL_TASK = URL + "/tasks/{user_name}/{id_task}/details.json";
    // URLs POST USER
    public static final String URL_LOGIN = URL + "/users/login.json";
    public static final String URL_REGISTER = URL + "/users/register.json";
    public static final String URL_VALIDADE = URL + "/users/validate.json";
    public static final String URL_FORGOT = URL + "/users/forgot.json";

    public static final String URL_DELETE_TASK = URL + "/tasks/{username}/{usertask_id}/details.json";
    public static final String URL_MARKET_TASKS = URL + "/tasks/all.json";
    public static final String URL_FRIENDSHIPS_CONTACTS = URL + "/friendships/contacts.json";
    public static final String URL_FRIENDSHIPS_INVITE = URL + "/friendships/invite.json";

    public static final String URL_TASK_PHOTO =                                  URL + "/photos/{usertask_id}/add.json";
    public static final String URL_USER_LIST =                URL + "/tasks/{username}/search.json?limit={limit}&offset={offset}&status={status}&query={query}";

    public static final String URL_MARKET_UNBLOCK_1 =                           URL + "/marketplaces/";
    public static final String URL_MARKET_UNBLOCK_2 =                           "/unblock.json";

    /**
     * Ends in "?query=", so the search text is appended directly after it; URL_SEARCH_TASK follows
     * the same pattern.
     */
    public static final String URL_TYSDO_FRIENDS =                              URL + "/users/search.json?query=";
    public static final String URL_USERS_BY_TASK =                              URL + "/tasks/users.json?taskid={TASKID}&status={STATUS}&limit={LIMIT}";
    public static final String URL_USERTASK_CREATE =                            URL + "/usertasks/create.json";
    public static final String URL_MARKET_ADD =                                 URL + "/tasks/{username}/add.json";

    // URLS User_info
    public static final String URL_USER_INFO_1 =                                URL + "/users/";
    public static final String URL_USER_INFO_2 =                                "/info.json";

    public static final String URL_USER_PHOTO =                                 URL + "/users/photo.json";

    public static final String URL_RECOMMENDED =                                URL + "/users/recommended.json";

    public static final String URL_SEARCH_TASK =                                URL + "/tasks/search.json?query=";
    public static final String URL_RANKING =                                    URL + "/users/{user_name}/ranking.json?followers={followers}&limit={limit}&offset={offset}&period={period}";
    public static final String URL_NOTIFICATIONS =                              URL + "/notifications/history.json";
    public static final String URL_NOTIFICATIONS_PUSH =                         URL + "/notifications/push.json";
    // json FACEBOOK
    public static final String JSON_FACEBOOK_ITEMS = "items";
    public static final String JSON_FACEBOOK_ITEMS_USER_USERNAME = "username";
    public static final String JSON_ITEMS_FACEBOOK = "facebook";
    public static final String JSON_ITEMS_FACEBOOK_NAME = "name";
    public static final String JSON_ITEMS_FACEBOOK_PIC = "picture";
    public static final String JSON_ITEMS_FACEBOOK_FOLLOWING = "is_following";

    // json Categories
    public static final String JSON_CATEGORIES = "categories";
    public static final String JSON_CATEGORIES_COUNT = "count";
    public static final String JSON_CATEGORIES_DESCRIPTION = "description";
    public static final String JSON_CATEGORIES_IMAGE = "image";
    public static final String JSON_CATEGORIES_IMAGE_SMALL = "small";
    public static final String JSON_CATEGORIES_IMAGE_NORMAL = "normal";
    public static final String JSON_CATEGORIES_IMAGE_MINI = "mini";
    public static final String JSON_CATEGORIES_IMAGE_THUMB = "thumb";
    public static final String JSON_CATEGORIES_KEYNAME = "keyname";
    public static final String JSON_CATEGORIES_TITLE = "title";
    // json pesquisa
    public static final String JSON_SEARCH_ITEMS = "items";
    public static final String JSON_SEARCH_ITEMS_FOLLOWING = "following";
    public static final String JSON_SEARCH_ITEMS_USER = "user";
    public static final String JSON_SEARCH_ITENS_USER_LASTNAME = "lastname";
    public static final String JSON_SEARCH_ITEMS_USER_USERNAME = "username";
    public static final String JSON_SEARCH_ITEMS_USER_NAME = "name";
    public static final String JSON_SEARCH_ITEMS_USER_PIC = "picture";
    public static final String JSON_SEARCH_ITEMS_USER_PIC_MINI = "mini";
    public static final String JSON_SEARCH_ITEMS_USER_PIC_THUMB = "thumb";
    public static final String JSON_SEARCH_ITEMS_USER_PIC_SMALL = "small";
    public static final String JSON_SEARCH_ITEMS_USER_PIC_NORMAL = "normal";
    public static final String EMAIL_PARA = "support@service.example";
    public static final String EMAIL_ASSUNTO = "Ol\u00ef\u00bf\u00bd, Equipe Tysdo";
    public static final int MSG_DELAY = 2000;

    public static final class Collection {
        public static final String SUFIX = "s";
    }

    public static final class IO {
        /**
         * Multipart form-data pieces: a part opens with TWO_HYPHENS + BOUNDARY + LINE_END, i.e.
         * "--*****\r\n", and the body ends with "--*****--\r\n"; the boundary text must not occur
         * inside any part, or the receiver cannot split the parts correctly.
         */
        public static final String LINE_END = "\r\n";
        public static final String TWO_HYPHENS = "--";
        public static final String BOUNDARY = "*****";
        /**
         * 1024 * 1024 is 1,048,576 bytes, which is 1024 times BUFFER_SIZE.
         */
        public static final int MAX_BUFFER_SIZE = 1024 * 1024;
        public static final int BUFFER_SIZE = 1024;
    }

    public static final class URLShortener {
        public static final String URL_HOST = "http://shortener.example/";
    }

    public static final class Social {

        public static final class LinkedIn {
            /**
             * The three scopes are joined with "+".
             */
            public static final String SCOPEPARAMS = "rw_nus+r_fullprofile+w_messages";
            private static final String OAUTH_CALLBACK_SCHEME = "x-oauthflow-linkedin";
            private static final String OAUTH_CALLBACK_HOST = "callback";
            public static final String OAUTH_CALLBACK_URL = OAUTH_CALLBACK_SCHEME + "://" + OAUTH_CALLBACK_HOST;
        }

        public static final class Twitter {
            public static final String CONSUMER_KEY = "twitter_key";
            public static final String CONSUMER_SECRET = "twitter_secret";
        }

        public static final class GPlus {
            public static final int REQ_SELECT_MEDIA = 1;
            public static final int REQ_START_SHARE = 2;
            public static final String ACTION_URL_ADD_ACTIVITY = "http://schemas.google.com/AddActivity";
            public static final String ACTION_URL_BUY_ACTIVITY = "http://schemas.google.com/BuyActivity";
        }

        public static final class Facebook {
            /**
             * Arrays.asList returns a fixed-size list, so add or remove on PERMISSIONS throws
             * UnsupportedOperationException, while set on an index still works and changes the
             * value for every user of the field.
             */
            public static final List<String> PERMISSIONS = Arrays.asList("publish_actions", "email", "basic_info");
        }

        public static final class AppUrl {
            public static final String GOOGLE_PLUS = "https://play.google.com/store/apps/details?id=com.google.android.apps.plus";
            public static final String INSTAGRAM = "https://play.google.com/store/apps/details?id=com.instagram.android";
            /**
             * Ends in "id=", so appending AppPackage.INSTAGRAM rebuilds exactly AppUrl.INSTAGRAM,
             * and the same holds for GOOGLE_PLUS; each pair must be changed together.
             */
            public static final String PLAY_STORE_DETAIL_APP_URL = "https://play.google.com/store/apps/details?id=";
        }



        public static final class AppPackage {
            public static final String GOOGLE_PLUS = "com.google.android.apps.plus";

            public static final String INSTAGRAM = "com.instagram.android";
        }
    }
    /**
     * This is a compile-time false constant, so code guarded by if (LOG_ENABLED) can be left out
     * of compiled callers, and switching it on requires recompiling them.
     */
    public static final boolean LOG_ENABLED = false;
}
