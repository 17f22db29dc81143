/*
 * Signs a user in with Facebook and then with the Tysdo server, reporting the result through
 * LoginWithFacebookListener. loginWithFacebook starts the SDK login. On success, getFBUser loads
 * the profile, fills the fields with empty-string fallbacks and stores them in the session. After
 * that, either a profile upload task runs, or showValidateTask checks the Facebook token with the
 * server. If the server rejects the token, showRegistroFbTask registers the account. The fields
 * are state shared across these callbacks and are overwritten on each profile load.
 */
package br.com.vallavel.tysdo;

import android.content.Context;
import android.content.Intent;

import br.com.vallavel.tysdo.tasks.CreateLoginTask;
import br.com.vallavel.tysdo.tasks.SendUserProfileTask;
import br.com.vallavel.tysdo.tasks.ValidateTask;
import br.com.vallavel.tysdo.utils.AppLogUtil;
import br.com.vallavel.tysdo.utils.Utils;

import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginWithFacebook {

    private String token = "";
    private String id = "";
    private String gender = "";
    private String username = "";
    private String firstName = "";
    private String lastName = "";
    private String email = "";
    private String location = "";
    /**
     * Passed to the session and to every task this class starts.
     */
    private Context context;

    private LoginWithFacebookListener listener;
    private TysdoSession session;

    public LoginWithFacebook(Context context, LoginWithFacebookListener listener) {
        this.context = context;
        this.listener = listener;
        session = new TysdoSession(context);
    }

    public void loginWithFacebook() {
        // Every failure callback logs and calls afterLoginError; onThinking does nothing, and only
        // onLogin continues the flow.
        SimpleFacebook.getInstance().login(new OnLoginListener() {

            @Override
            public void onFail(String reason) {
                AppLogUtil.e("SIGN_IN_FACEBOOK", reason);
                listener.afterLoginError();
            }

            @Override
            public void onException(Throwable throwable) {
                AppLogUtil.e("SIGN_IN_FACEBOOK", Arrays.toString(throwable.getStackTrace()));
                listener.afterLoginError();
            }

            @Override
            public void onThinking() {

            }

            @Override
            public void onLogin() {
                getFBUser();
            }

            @Override
            public void onNotAcceptingPermissions(Permission.Type type) {
                AppLogUtil.e("SIGN_IN_FACEBOOK", "Not Accepting Permissions");
                listener.afterLoginError();
            }

        });
    }

    private void getFBUser() {
        SimpleFacebook.getInstance().getProfile(new OnProfileListener() {

            @Override
            public void onFail(String reason) {
                AppLogUtil.e("GET_FB_USER_EMAIL", reason);
                listener.afterLoginError();
            }

            @Override
            public void onException(Throwable throwable) {
                AppLogUtil.e("GET_FB_USER_EMAIL", Arrays.toString(throwable.getStackTrace()));
                listener.afterLoginError();
            }

            @Override
            public void onThinking() {
            }

            @Override
            public void onComplete(Profile profile) {

                try {
                    // Each field is read in its own try block, so a missing or failing value
                    // becomes an empty string without affecting the others.
                    token = getValidateString(SimpleFacebook.getInstance().getSession().getAccessToken());
                } catch (Exception e) {
                    token = "";
                }

                try {
                    id = getValidateString(profile.getId());
                } catch (Exception e) {
                    id = "";
                }

                try {
                    gender = getValidateString(profile.getGender());
                } catch (Exception e) {
                    gender = "";
                }

                try {
                    username = getValidateString(profile.getUsername());
                } catch (Exception e) {
                    username = "";
                }

                try {
                    firstName = getValidateString(profile.getFirstName());
                } catch (Exception e) {
                    firstName = "";
                }

                try {
                    lastName = getValidateString(profile.getLastName());
                } catch (Exception e) {
                    lastName = "";
                }

                // When Facebook returns the same first and last name, both are derived again by
                // splitting the full name at its first space: Ana Maria Souza gives Ana and Maria
                // Souza. With no space in the name, the first substring throws and firstName
                // becomes empty, while lastName takes the whole name.
                if (Utils.validateString(firstName) && Utils.validateString(lastName)) {

                    if (firstName.equalsIgnoreCase(lastName)) {

                        // A null full name makes both substrings throw, so both parts become
                        // empty.
                        String nome_completo = profile.getName();

                        try {
                            firstName = nome_completo.substring(0, nome_completo.indexOf(" "));
                        } catch (Exception e) {
                            firstName = "";
                        }

                        try {
                            lastName = nome_completo.substring(nome_completo.indexOf(" ") + 1, nome_completo.length());
                        } catch (Exception e) {
                            lastName = "";
                        }

                    }
                }

                try {
                    email = getValidateString(profile.getEmail());
                } catch (Exception e) {
                    email = "";
                }

                try {
                    location = getValidateString(profile.getLocation().getName());
                } catch (Exception e) {
                    location = "";
                }

                // The session is written before the comparison below, which reads the session
                // email back.
                session.storeAccessToken(token, id, gender, username, firstName, lastName, email, location);
                // The profile upload runs only when the session holds a valid email that differs
                // from the one just read; otherwise the flow moves on to server validation.
                if (!session.getEmail().equalsIgnoreCase(email) && Utils.validateString(session.getEmail()) == true) {
                    SendUserProfileTask sendUserProfileTask = new SendUserProfileTask(context, token, id);
                    sendUserProfileTask.execute();
                } else {
                    // The access token is read from the SDK again here instead of using the token
                    // field, which is empty when the earlier read failed or the value was
                    // rejected.
                    showValidateTask(SimpleFacebook.getInstance().getSession().getAccessToken(), "facebook");
                }

            }
        });
    }

    /**
     * Returns the value unchanged when Utils.validateString accepts it, and an empty string
     * otherwise.
     */
    private String getValidateString(String value) {

        if (!Utils.validateString(value)) {
            value = "";
        }

        return value;
    }

    private void showValidateTask(String auth_token, String type) {

        // Subclasses ValidateTask only to handle its result; super.onPostExecute runs first.
        ValidateTask validateTask = new ValidateTask(context, auth_token, type) {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                // Only code 1001 logs the user in here; every other code falls through to
                // registration.
                if (TysdoServices.onlyCode(result) == 1001) {

                    try {
                        // A missing user or username is only printed, and login still goes ahead
                        // with the session username unchanged.
                        JSONObject jsonObject = new JSONObject(result);
                        jsonObject = jsonObject.getJSONObject("user");
                        String username = jsonObject.getString("username");
                        session.setUsername(username);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The server's token from the result is stored and the session is marked
                    // logged in before the listener is told of success.
                    String auth_token = TysdoServices.onlyToken(result);

                    session.setLogged(true);
                    session.storeAccessToken(auth_token);

                    listener.afterLoginSuccess();

                } else {
                    showRegistroFbTask();
                }
            }
        };
        validateTask.execute();

    }

    private void showRegistroFbTask() {

        // Registration passes null for the three credentials, with type facebook.
        CreateLoginTask createLoginTask = new CreateLoginTask(context, null, null, null, "facebook") {

            Intent intent;

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                // The message is read and discarded; a parse failure is only printed, and the
                // switch below still runs.
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    jsonObject.getString("message");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Codes 1003 and 3001 both log in with the returned token, and 2008 and 2013
                // report an error. Any other code also reports an error.
                switch (TysdoServices.onlyCode(result)) {

                    case 1003:
                    	String auth_token = TysdoServices.onlyToken(result);
                        session.setLogged(true);
                        session.storeAccessToken(auth_token);
                		listener.afterLoginSuccess();
                    	break;
                    case 2008:
                    	listener.afterLoginError();
                    	break;
                    case 2013:
                    	listener.afterLoginError();
                    	break;
                    case 3001:
                    	String newToken = TysdoServices.onlyToken(result);
                        session.setLogged(true);
                        session.storeAccessToken(newToken);
                		listener.afterLoginSuccess();
                    	break;
                    default:
                    	listener.afterLoginError();
                    	break;

                }
            }
        };
        createLoginTask.execute();

    }

    /**
     * Exactly one of these is called for each outcome the code handles. The unmatched server codes
     * above report an error.
     */
    public interface LoginWithFacebookListener {

        public void afterLoginError();

        public void afterLoginSuccess();

    }

}
