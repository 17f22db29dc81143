package br.com.vallavel.tysdo.constants;

public class ConstantsJSONOnboardingHome {

    public static final String JSON_ONBOARDING_ID = "id";
    public static final String JSON_ONBOARDING_ITEMS = "items";
    public static final String JSON_ONBOARDING_DONE = "done";
    public static final String JSON_ONBOARDING_TODO = "todo";

    public static final String JSON_ONBOARDING_ITEMS_IMAGE = "image";
    public static final String JSON_ONBOARDING_ITEMS_MINI = "mini";
    public static final String JSON_ONBOARDING_ITEMS_CATEGORY = "categories";
    public static final String JSON_ONBOARDING_TITLE = "title";
    public static final String JSON_ONBOARDING_NUMBER = "number";
    /**
     * The TEXT constant reads the "description" key.
     */
    public static final String JSON_ONBOARDING_TEXT = "description";

    public static final String JSON_ONBOARDING_DURATION = "duration";
    public static final String JSON_ONBOARDING_LOCATION = "location";

}
