/*
 * Holds key names and status codes for a friend-suggestion list. Items hold a user with name, task
 * counts, username and a picture key, plus following, is_invited and is_following fields and
 * contact details by email or facebook. The four status codes are boxed Integer objects, not
 * compile-time constants, so they cannot be switch case labels and are compared reliably only with
 * equals.
 */
package br.com.vallavel.tysdo.constants;

public class ConstantsJSONOnboardingFriends {

    public static final String JSON_ONBOARDING_ITEMS = "items";
    public static final String JSON_ONBOARDING_USER = "user";
    public static final String JSON_ONBOARDING_FOLLOW = "following";
    public static final String JSON_ONBOARDING_ISINVITED = "is_invited";
    public static final String JSON_ONBOARDING_ISFOLLOWING = "is_following";

    public static final String JSON_ONBOARDING_ID = "id";
    public static final String JSON_ONBOARDING_NAME = "name";
    public static final String JSON_ONBOARDING_DONE = "donetasks";
    public static final String JSON_ONBOARDING_TODO = "todotasks";

    public static final String JSON_ONBOARDING_ITEMS_PICTURE = "picture";
    public static final String JSON_ONBOARDING_USERNAME = "username";
    public static final String JSON_ONBOARDING_CONTACT = "contact";

    public static final String JSON_ONBOARDING_EMAIL = "email";
    public static final String JSON_ONBOARDING_FACEBOOK = "facebook";

    public static final String JSON_ONBOARDING_ITEMS_MINI = "thumb";

    /**
     * The codes pair up: 0 is follow and 1 is following, 2 is invite and 3 is invited.
     */
    public static final Integer STATUS_FOLLOW = Integer.valueOf(0);
    public static final Integer STATUS_FOLLOWING = Integer.valueOf(1);

    public static final Integer STATUS_INVITE = Integer.valueOf(2);
    public static final Integer STATUS_INVITED = Integer.valueOf(3);
}
