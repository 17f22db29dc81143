/*
 * Runs the app's entry screen: a looping background video behind sliding login and registration
 * panels, a forgot-password panel, and Facebook sign-in. The Boolean flags loginVisible,
 * cadastroVisible, esqueciVisible and animRunnig are shared state. Click handlers check them
 * before acting, the show methods set them, and onBackPressed and the slide-out animation
 * listeners clear them. Form input is checked locally, then passed to async tasks. Their
 * onPostExecute switches on the status code from TysdoServices.onlyCode and either stores session
 * data and opens ActivityTabHostMaterial, or marks a field red through turnRed. Facebook sign-in
 * runs loginWithFacebook, then getFBUser, then showValidateTask, and falls back to
 * showRegistroFbTask when validation does not return 1001.
 */
package br.com.vallavel.tysdo.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import br.com.vallavel.tysdo.R;
import br.com.vallavel.tysdo.TysdoDialog;
import br.com.vallavel.tysdo.TysdoServices;
import br.com.vallavel.tysdo.TysdoSession;
import br.com.vallavel.tysdo.fragments.TabMarketplaces;
import br.com.vallavel.tysdo.fragments.TabMural;
import br.com.vallavel.tysdo.fragments.TabPerfilUser;
import br.com.vallavel.tysdo.utils.AppLogUtil;
import br.com.vallavel.tysdo.utils.Utils;
import br.com.vallavel.tysdo.utils.onboarding.ImageAdapter;

import com.appboy.Appboy;
import com.appboy.ui.slideups.AppboySlideupManager;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.analytics.HitBuilders;
import com.vallavel.framework.utils.MyUtils;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class ActivityInicial.
 * 
 */
public class ActivityInicial extends FragmentActivity {

	/** The session. */
	private TysdoSession session;

	/** The simple facebook. */
	protected SimpleFacebook simpleFacebook;

	/** The reviewImageLink. */
	private String reviewImageLink;

	/** The type. */
	private String type;

	/** The token. */
	private String token = "";

	/** The id. */
	private String id = "";

	/** The gender. */
	private String gender = "";

	/** The username. */
	private String username = "";

	/** The first name. */
	private String firstName = "";

	/** The last name. */
	private String lastName = "";

	/** The email. */
	private String email = "";

	/** The location. */
	private String location = "";

	/**
	 * Set in onStart when Appboy's openSession returns true, and consumed once in onResume, where
	 * it triggers a single slideup refresh and is reset to false.
	 */
	private boolean mRefreshData = false;

	/** The activity. */
	private static Activity activity;

	/** The btn showLogin. */
	private Button btnShowLogin;

	/** The mLogin button. */
	private Button mLoginButton;

	/** The btn showCadastro. */
	private Button btnShowCadastro;

	/** The btn showEsqueci. */
	private Button btnShowEsqueci;

	/** The btn login. */
	private Button btnLogin;

	/** The btn cadastro. */
	private Button btnCadastro;

	/** The btn esqueci. */
	private Button btnEsqueci;

	/** The lay login. */
	private RelativeLayout layLogin;

	/** The lay cadastro. */
	private RelativeLayout layCadastro;

	/** The lay esqueci. */
	private RelativeLayout layEsqueci;

	/** The video. */
	private VideoView video;

	/** The mc. */
	private MediaController mc;

	/** The listener. */
	private TysdoDialog.OAuthDialogListener listener;

	/** The m dialog. */
	private static TysdoDialog mDialog;

	/** The cadastro visible. */
	private Boolean cadastroVisible;

	/** The login visible. */
	private Boolean loginVisible;

	/** The esqueci visible. */
	private Boolean esqueciVisible;

	/** The anim slide up. */
	private Animation animSlideUp;

	/** The anim slide down. */
	private Animation animSlideDown;

	/** The anim slide up c. */
	private Animation animSlideUpC;

	/** The anim slide down c. */
	private Animation animSlideDownC;

	/** The anim runnig. */
	private Boolean animRunnig;

	/** The edt forgot user. */
	private EditText edtForgotUser;

	/** The edt register user. */
	private EditText edtRegisterUser;

	/** The edt register email. */
	private EditText edtRegisterEmail;

	/** The edt register password. */
	private EditText edtRegisterPassword;

	/** The edt login user. */
	private EditText edtLoginUser;

	/** The edt login password. */
	private EditText edtLoginPassword;

	/** The layout_closeC. */
	private RelativeLayout layout_closeC;

	/** The layout_closeE. */
	private RelativeLayout layout_closeE;

	/** The image line_user_login. */
	private ImageView line_user_login;

	/** The image line_password_login. */
	private ImageView line_password_login;

	/** The image icon_user_login. */
	private ImageView icon_user_login;

	/** The image icon_password_login. */
	private ImageView icon_password_login;

	/** The message_user_login. */
	private TextView message_user_login;

	/** The message_password_login. */
	private TextView message_password_login;

	/** The image line_user_register. */
	private ImageView line_user_register;

	/** The image icon_user_register. */
	private ImageView icon_user_register;

	/** The message_user_register. */
	private TextView message_user_register;

	/** The image line_email_register. */
	private ImageView line_email_register;

	/** The image icon_email_register. */
	private ImageView icon_email_register;

	/** The message_email_register. */
	private TextView message_email_register;

	/** The image line_password_register. */
	private ImageView line_password_register;

	/** The image icon_password_register. */
	private ImageView icon_password_register;

	/** The message_password_register. */
	private TextView message_password_register;

	/** The display metrics. */
	private DisplayMetrics displayMetrics;

	/** The screen height. */
	private int screenHeight;
	/** The screen width. */
	private int screenWidth;

	/** The image adapter. */
	private ImageAdapter adapter;

	/**
	 * Subclass clickable string.
	 */
	private static class ClickableString extends ClickableSpan {

		/** The listener. */
		private View.OnClickListener mListener;

		/**
		 * Instantiates a new clickable string.
		 * 
		 * @param pListener
		 *            the listener
		 */
		public ClickableString(View.OnClickListener pListener) {
			// The listener is kept as given and is called on every tap of the span, so any
			// condition on acting lives in the listener itself, not here.
			mListener = pListener;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.text.style.ClickableSpan#onClick(android.view.View)
		 */
		@Override
		public void onClick(View v) {
			// Delegates to the wrapped listener. The listeners built in setTermos check
			// cadastroVisible, so the links do nothing unless the registration panel is showing.
			mListener.onClick(v);
		}

	}// end subclass

	/**
	 * Closes the Appboy session opened in onStart, so each start/stop pair opens and closes
	 * exactly one session.
	 */
	@Override
	public void onStop() {
		super.onStop();
		Appboy.getInstance(this).closeSession(this);
	}

	/**
	 * Opens the Appboy session and records the onboarding screen view in analytics each time the
	 * activity becomes visible.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// The boolean result of openSession is the only input that decides whether onResume will
		// ask Appboy for a slideup refresh.
		boolean sessionOpened = Appboy.getInstance(this).openSession(this);
		Tracker easyTracker = EasyTracker.getInstance(this);
		// The screen name is set on the tracker before the app-view hit is sent, so the hit is
		// attributed to this screen.
		easyTracker.set("&cd", "Screen: Onboarding Initial Screen");

		easyTracker.send(MapBuilder.createAppView().build());

		// Initializes the data refresh flag
		if (sessionOpened) {
			mRefreshData = true;
		}

	}

	/**
	 * Playback is set up on every resume rather than once in onCreate, so the background video
	 * starts again after the activity returns to the foreground.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// background video bundled as a raw resource
		Uri video_intro = Uri.parse("android.resource://" + getPackageName()
				+ "/2131034112");
		// Passing null removes any playback controls, so the video stays a plain background.
		if (video != null) {
			video.setMediaController(null);
			video.setVideoURI(video_intro);
			video.start();
		}

		// SimpleFacebook is created lazily here. onActivityResult handles the case where this
		// field is still null by fetching the instance itself.
		if (simpleFacebook == null) {
			simpleFacebook = SimpleFacebook.getInstance(this);
		}

		// Register slideup manager in resume
		AppboySlideupManager.getInstance().registerSlideupManager(this);

		// Refresh the data if the app is opened with this activity
		if (mRefreshData) {
			// The flag is cleared right after the request, so only the first resume after a new
			// Appboy session asks for a refresh.
			Appboy.getInstance(this).requestSlideupRefresh();
			mRefreshData = false;
		}
	}

	/**
	 * Unregisters the slideup manager registered in onResume. The two calls must stay paired
	 * across each resume/pause cycle.
	 */
	@Override
	public void onPause() {
		super.onPause();

		// Unregister slideup manager in pause
		AppboySlideupManager.getInstance().unregisterSlideupManager(this);
	}

	/**
	 * Starts Facebook login. Only onLogin moves the flow forward, to getFBUser. onFail,
	 * onException and onNotAcceptingPermissions only log, so the user stays on this screen.
	 */
	private void loginWithFacebook() {

		// login listener
		simpleFacebook.login(new OnLoginListener() {

			@Override
			public void onFail(String reason) {
				AppLogUtil.e("SIGN_IN_FACEBOOK", reason);
				System.out.println("facebook on fail reason: " + reason);
			}

			@Override
			public void onException(Throwable throwable) {
				AppLogUtil.e("SIGN_IN_FACEBOOK", Arrays.toString(throwable.getStackTrace()));
				System.out.println("facebook on fail onException: " + throwable.getStackTrace() + "");
				System.out.println("facebook on fail onException: " + throwable.getMessage() + "");
				System.out.println("facebook on fail onException: " + throwable.getCause() + "");
			}

			@Override
			public void onThinking() {
				System.out.println("facebook onThinking");
			}

			@Override
			public void onLogin() {
				// get profile
				getFBUser();
				System.out.println("facebook onLogin");
			}

			@Override
			public void onNotAcceptingPermissions(Permission.Type type) {
				AppLogUtil.e("SIGN_IN_FACEBOOK", "Not Accepting Permissions");
				System.out.println("facebook onNotAcceptingPermissions type: " + type + "");
			}
		});
	}

	/**
	 * Fetches the Facebook profile. On success it fills the token and profile fields, stores them
	 * in the session, then asks the backend to validate the Facebook token. Failures are only
	 * logged.
	 */
	private void getFBUser () {
		simpleFacebook.getProfile(new OnProfileListener() {

			public void onFail(String reason) {
				AppLogUtil.e("GET_FB_USER_EMAIL", reason);
			}

			public void onException(Throwable throwable) {
				AppLogUtil.e("GET_FB_USER_EMAIL", Arrays.toString(throwable.getStackTrace()));
			}

			public void onThinking() {
			}

			@Override
			public void onComplete(Profile profile) {
				// The same category, action and label are set on the tracker and also built into
				// the event hit that is sent.
				Tracker easyTracker = EasyTracker.getInstance(ActivityInicial.this);
				easyTracker.set("&ec", "Action");
				easyTracker.set("&ea", "User logged in");
				easyTracker.set("&el", "Event: User logged in");

				easyTracker.send(new HitBuilders.EventBuilder().setCategory(
						"Action").setAction("User logged in")
						.setLabel("Event: User logged in").build());

				Appboy.getInstance(ActivityInicial.this).logCustomEvent("Event: User logged in");

				// Each field is read in its own try block, so a throwing or missing value blanks
				// only that field. getValidateString also turns any value Utils.validateString
				// rejects into an empty string.
				try {
					token = getValidateString(simpleFacebook.getSession().getAccessToken());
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
				// When first and last name are equal ignoring case, both are rebuilt from the full
				// name split at the first space. "Ana Maria Souza" gives firstName "Ana" and
				// lastName "Maria Souza". With no space, indexOf is -1: substring(0, -1) throws,
				// so firstName becomes "", and substring(0, length) gives lastName the whole name.
				if (Utils.validateString(firstName) && Utils.validateString(lastName)) {
					if (firstName.equalsIgnoreCase(lastName)) {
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
				// Email and location are read after the name fix-up. A missing location object
				// throws on getName and leaves location as "".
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
				// The Facebook data is written to the session before the backend call, so it is
				// already stored whichever branch the validation result takes.
				session.storeAccessToken(token, id, gender, username, firstName, lastName, email, location);
				// The raw access token is passed here, not the checked token field, together with
				// the login type "facebook".
				showValidateTask(simpleFacebook.getSession().getAccessToken(), "facebook");
			}
		});
	}

	/**
	 * The order matters. initViews and initVariables must run before anything below, because the
	 * listeners, animations and later calls read the views, the session and the visibility flags
	 * they assign.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inicial);

		initViews();

		initVariables();

		// Loops the background video once the media player is prepared.
		video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer pMp) {
				pMp.setLooping(true);
			}
		});
		// Returning false means touches on the video are not consumed, so they continue to default
		// handling.
		video.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		initAnimations();
		initImages();
		setTermos();

		// Password masking is applied in code to both password fields.
		edtLoginPassword.setTransformationMethod(new PasswordTransformationMethod());
		edtRegisterPassword.setTransformationMethod(new PasswordTransformationMethod());

		// Prefills the registration email from whatever the session already holds.
		edtRegisterEmail.setText(session.getEmail());
		
		Appboy.getInstance(this).logCustomEvent("Home");
		
		// configViews runs last because it attaches listeners to views that initViews looks up. If
		// those lookups came later, the setters would be called on null.
		configViews();
	}

	/**
	 * Looks up the views used by the listeners. layEsqueci is not looked up here. It is first
	 * assigned in onbtnEsqueciClick.
	 */
	private void initViews() {
		video = (VideoView) findViewById(R.id.video_view);

		mLoginButton = (Button) findViewById(R.id.btn_LoginFacebook_Inicial);

		edtForgotUser = (EditText) findViewById(R.id.edt_Usuario_Esqueci);
		edtRegisterUser = (EditText) findViewById(R.id.edt_Usuario_Registro);
		edtRegisterEmail = (EditText) findViewById(R.id.edt_Email_Registro);
		edtRegisterPassword = (EditText) findViewById(R.id.edt_Senha_Registro);
		edtLoginUser = (EditText) findViewById(R.id.edt_Usuario_LoginL);
		edtLoginPassword = (EditText) findViewById(R.id.edt_Senha_LoginL);

		btnCadastro = (Button) findViewById(R.id.btnEntrar_Registro);
		btnShowCadastro = (Button) findViewById(R.id.btnCadastro);
		btnShowLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin = (Button) findViewById(R.id.btnEntrar_Login);
		btnEsqueci = (Button) findViewById(R.id.btnEntrar_Esqueci);
		btnShowEsqueci = (Button) findViewById(R.id.btnEsqueci_Login);

		layLogin = (RelativeLayout) findViewById(R.id.login);
		layCadastro = (RelativeLayout) findViewById(R.id.cadastro);

		layout_closeC = (RelativeLayout) findViewById(R.id.layout_closeC);
		layout_closeE = (RelativeLayout) findViewById(R.id.layout_closeE);
	}
	
	/**
	 * Wires the panels. Each click handler is gated by the visibility flags, so a button acts only
	 * when its panel is in the expected state. For example, the show-login and show-register
	 * buttons work only when no panel is open.
	 */
	private void configViews() {
		
		mLoginButton.setOnClickListener(new View.OnClickListener() { 
            @Override
            public void onClick(View v) {
                loginWithFacebook();
            }
        });
		
		// The close areas reuse onBackPressed, so closing registration or the forgot panel follows
		// the same animation and flag rules as the back key.
		layout_closeC.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cadastroVisible) {
					onBackPressed();
				}
			}
		});

		layout_closeE.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (esqueciVisible) {
					onBackPressed();

				}
			}

		});

		// Opens the forgot panel only from the login panel. Its back handling is separate because
		// onBackPressed checks esqueciVisible first.
		btnShowEsqueci.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (loginVisible) {
					onbtnEsqueciClick();
				}

			}
		});

		btnEsqueci.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (esqueciVisible) {
					onbtnEsqueciSenhaClick();
				}

			}
		});

		// Login is blocked while the forgot panel is open on top of the login panel, even though
		// loginVisible is still true then.
		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (loginVisible && !esqueciVisible) {
					btnLoginOnClick();
				}
			}
		});

		btnShowLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ((!loginVisible) && (!cadastroVisible) && (!esqueciVisible)) {

					btnShowLoginOnClick();

				}

			}
		});

		btnShowCadastro.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!loginVisible && !cadastroVisible && !esqueciVisible) {
					btnShowCadastroOnClick();

				}

			}
		});

		btnCadastro.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cadastroVisible) {
					btnCadastroOnClick();
				}
			}
		});
		
		// Because && binds tighter than ||, the condition is search OR done OR (key down AND
		// Enter). When event is null and the action is neither search nor done, getAction throws,
		// the catch swallows it, and false is returned, so the editor's default handling runs.
		edtForgotUser.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				try {
					if (actionId == EditorInfo.IME_ACTION_SEARCH
							|| actionId == EditorInfo.IME_ACTION_DONE
							|| event.getAction() == KeyEvent.ACTION_DOWN
							&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
						// Returning true consumes the editor action after triggering the same
						// request as the forgot button.
						onbtnEsqueciSenhaClick();
						return true;
					}
				} catch (Exception e) {
				}												

				return false;
			}
		});

		// The same keyboard rule as above, but it submits the login form from the password field.
		edtLoginPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				try {
					if (actionId == EditorInfo.IME_ACTION_SEARCH
							|| actionId == EditorInfo.IME_ACTION_DONE
							|| event.getAction() == KeyEvent.ACTION_DOWN
							&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
						btnLoginOnClick();
						return true;
					}
				} catch (Exception e) {
				}												

				return false;
			}
		});

		// The same keyboard rule again, submitting the registration form from its password field.
		edtRegisterPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				try {
					if (actionId == EditorInfo.IME_ACTION_SEARCH
							|| actionId == EditorInfo.IME_ACTION_DONE
							|| event.getAction() == KeyEvent.ACTION_DOWN
							&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
						btnCadastroOnClick();
						return true;
					}
				} catch (Exception e) {
				}												

				return false;
			}
		});
	}

	/**
	 * Sets up shared state. The static activity field is what finishActivity and the
	 * forgot-password keyboard hiding use. The flags are Boolean objects, so they must get values
	 * here: unboxing a null Boolean in any gated click handler would throw.
	 */
	private void initVariables() {
		activity = this;

		// Screen size in pixels is read once and passed to the ImageAdapter.
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenHeight = displayMetrics.heightPixels;
		screenWidth = displayMetrics.widthPixels;
		adapter = new ImageAdapter(this, screenHeight, screenWidth);

		loginVisible = false;
		cadastroVisible = false;
		esqueciVisible = false;
		animRunnig = false;

		// A single TysdoSession instance is shared by every login, registration and Facebook path
		// in this activity.
		session = new TysdoSession(ActivityInicial.this);

		// The dialog listener has empty callbacks. The terms and privacy dialogs are opened with
		// it, and their completion or error does not change this screen.
		listener = new TysdoDialog.OAuthDialogListener() {

			@Override
			public void onComplete(String pAccessToken) {
			}

			@Override
			public void onError(String pError) {
			}

		};

	}

	/**
	 * Builds the sentence "sOne terms sTwo policy", with the terms and policy parts as tappable
	 * spans. Each span opens its dialog only while the registration panel is visible.
	 */
	public void setTermos() {

		String sTermos = getResources().getString(R.string.strTermos);
		String sPolitica = getResources().getString(R.string.strPolitica);

		String sOne = getResources().getString(R.string.strOne);
		String sTwo = getResources().getString(R.string.strTwo);

		SpannableString termos = makeLinkSpan(sTermos, new View.OnClickListener() {
			public void onClick(View pView) {
				if (cadastroVisible) {
					onbtnTermosClick(pView);
				}
			}
		});
		SpannableString politica = makeLinkSpan(sPolitica, new View.OnClickListener() {
			public void onClick(View pView) {
				if (cadastroVisible) {
					onbtnPoliticaClick(pView);
				}
			}
		});

		TextView tv = (TextView) findViewById(R.id.txtTermos);

		// setText starts the text and each append adds to it, so the spans keep their position in
		// the final text.
		tv.setText(sOne + " ");
		tv.append(termos);
		tv.append(" " + sTwo + " ");
		tv.append(politica);

		// Without a LinkMovementMethod, taps on the ClickableSpans would not reach their onClick.
		makeLinksFocusable(tv);
		tv.setLinkTextColor(Color.parseColor("#84D5F9"));
	}

	/**
	 * Wraps the whole text in one ClickableString span, from 0 to text.length(), so every
	 * character of the link responds to taps.
	 */
	private SpannableString makeLinkSpan(CharSequence text,
										 View.OnClickListener listener) {

		SpannableString link = new SpannableString(text);
		link.setSpan(new ClickableString(listener), 0, text.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		return link;
	}

	/**
	 * Installs LinkMovementMethod only when the view has none of that type yet and its links are
	 * clickable. An existing LinkMovementMethod is left in place.
	 */
	private void makeLinksFocusable(TextView tv) {
		MovementMethod m = tv.getMovementMethod();
		if ((m == null) || !(m instanceof LinkMovementMethod)) {
			if (tv.getLinksClickable()) {
				tv.setMovementMethod(LinkMovementMethod.getInstance());
			}
		}
	}

	  /**
	   * Forwards the result so SimpleFacebook can finish the login started in loginWithFacebook.
	   * If the field is still null, the shared instance is fetched for this one call.
	   */
	  @Override
	  public void onActivityResult(int requestCode, int resultCode, Intent data) {

	    // The result is forwarded to SimpleFacebook and to super for every result code.

	      if (simpleFacebook != null) {
	        simpleFacebook.onActivityResult(this, requestCode, resultCode, data);
	      } else {
	        SimpleFacebook.getInstance(this).onActivityResult(this, requestCode, resultCode, data);
	      }
	      
	      super.onActivityResult(requestCode, resultCode, data);
	  }

	/**
	 * Returns the value unchanged when Utils.validateString accepts it, otherwise "". Callers can
	 * then store the result without further checks.
	 */
	private String getValidateString(String value) {
		if (!Utils.validateString(value)) {
			return "";
		}
		return value;
	}

	/**
	 * Records the terms screen in analytics and Appboy, then opens the terms URL in a TysdoDialog.
	 * The static mDialog is replaced on each tap.
	 */
	public void onbtnTermosClick(View v) {
		Tracker easyTracker = EasyTracker.getInstance(this);

		easyTracker.set("&cd", "Terms of Use");

		easyTracker.send(MapBuilder.createAppView().build());

		Appboy.getInstance(this).logCustomEvent("Terms of Use");
		
		mDialog = new TysdoDialog(this, getResources()
				.getString(R.string.urlTerms), listener);
		mDialog.show();
	}

	/**
	 * The same flow as onbtnTermosClick, but for the privacy policy URL and screen name.
	 */
	public void onbtnPoliticaClick(View v) {
		Tracker easyTracker = EasyTracker.getInstance(this);

		easyTracker.set("&cd", "Privacy");

		easyTracker.send(MapBuilder.createAppView().build());

		Appboy.getInstance(this).logCustomEvent("Privacy");
		
		mDialog = new TysdoDialog(this, getResources().getString(
				R.string.urlPolitica), listener);
		mDialog.show();
	}

	// validate login on facebook
	private void showValidateTask(String fbToken, String typeLogin) {

		// A local subclass that keeps the base task's work and adds the result handling. Status
		// 1001 signs the user in. Any other code falls back to registering through Facebook.
		class ValidateTask extends br.com.vallavel.tysdo.tasks.ValidateTask {

			public ValidateTask(Activity activity, String token, String type) {
				super(activity, token, type);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (TysdoServices.onlyCode(result) == 1001) {

					// Static layout references held by the three tab fragments are cleared before
					// the tabs open. In this file this is done on the 1001 login paths but not on
					// the registration paths.
					TabMural.layout = null;
					TabPerfilUser.layout = null;
					TabMarketplaces.layout = null;
					String auth_token = TysdoServices.onlyToken(result);

					// All user fields are parsed in one try block. Any missing key throws
					// JSONException and skips every write in the block, including
					// storeAccessToken(auth_token), which is why the token is stored again further
					// down.
					try {
						JSONObject loginObj = new JSONObject(result);
						JSONObject user = loginObj.getJSONObject("user");
						String username = user.getString("username");
						String id = user.getString("id");
						String email = user.getString("email");
						String name = user.getString("name");
						String lastName = user.getString("lastname");
						String gender = user.getString("gender");
						String location = user.getString("location");

						session.storeAccessToken(session.getFbToken(), id, gender, username, name, lastName, email, location);
						session.setUsername(username);

						session.storeAccessToken(auth_token);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					try {
						JSONObject loginObj = new JSONObject(result);
						JSONObject user = loginObj.getJSONObject("user");
						// Only the first 10 characters of birthday are kept. A shorter value
						// throws StringIndexOutOfBoundsException, which is caught, and the session
						// birthday is not updated.
						String birthday = user.getString("birthday").substring(0, 10);
						session.setBirthday(birthday);
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (StringIndexOutOfBoundsException e) {
						e.printStackTrace();
					}
					try {
						JSONObject loginObj = new JSONObject(result);

						JSONObject user = loginObj.getJSONObject("user");
						JSONArray picture = user.getJSONArray("picture");
						HashMap<String, String> pairs = new HashMap<String, String>();

						// Each picture entry's key/value pairs are merged into one map, with later
						// duplicate keys overwriting earlier ones. Only the "normal" entry is
						// used, and when it is absent the photo is set to null.
						for(int i = 0; i < picture.length(); i++) {
							org.json.JSONObject j = picture.optJSONObject(i);

							Iterator<String> it = j.keys();
							while(it.hasNext()) {
								String n = it.next();
								pairs.put(n, j.getString(n));
							}
						}

						session.setPhoto(pairs.get("normal"));
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// This runs whether or not the JSON blocks above failed, so the auth token
					// from TysdoServices.onlyToken is always stored on a 1001 result.
					session.setLogged(true);
					session.storeAccessToken(auth_token);

					// CLEAR_TOP plus finish() means Back from the tabs does not return to this
					// screen.
					Intent i = new Intent(ActivityInicial.this, ActivityTabHostMaterial.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					finish();
				} else {
					// show registroFbTask
					showRegistroFbTask();
				}
			}

		}// end ValidateTask class

		ValidateTask validateTask = new ValidateTask(
				ActivityInicial.this,
				fbToken,
				typeLogin);

		validateTask.execute();

	}// end ShowValidateTask method

	// register facebook login
	private void showRegistroFbTask() {

		// Registers through Facebook when validation did not log the user in. Codes 1003 and 3001
		// log in. 2008 and 2013 mark a field red and open the registration form. Any other code
		// opens the form prefilled from the session.
		class CreateLoginTask extends br.com.vallavel.tysdo.tasks.CreateLoginTask {

			Intent i;

			public CreateLoginTask(
					Activity activity,	String userName,
					String password,	String email,
					String type) {
				super(activity, userName, password, email, type);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				int codeStatus = TysdoServices.onlyCode(result);
				String message;
				// A missing or unparsable "message" leaves message null. turnRed then gets null,
				// which shows empty text in the error field.
				try {
					JSONObject warning = new JSONObject(result);
					message = warning.getString("message");
				} catch (JSONException e) {
					e.printStackTrace();// json error for any reason
					message = null;
				}
				switch (codeStatus) {
				case 1003:
				case 3001:
					String auth_token = TysdoServices.onlyToken(result);
					session.setLogged(true);
					session.storeAccessToken(auth_token);

					i = new Intent(ActivityInicial.this,ActivityTabHostMaterial.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					// finishActivity ends the instance stored in the static field, which
					// initVariables sets to this activity.
					finishActivity();

					break;

				case 2008:
					// usuário já existe, requisição por form.
					turnRed("register", "user", message);

					edtRegisterUser.setText(session.getUsername());
					edtRegisterEmail.setText(session.getEmail());
					// Called directly, so the registration panel opens without the click gate that
					// requires all panels to be closed.
					btnShowCadastroOnClick();

					break;

				case 2013:
					// email already exists

					turnRed("register", "email", message);

					edtRegisterUser.setText(session.getUsername());
					edtRegisterEmail.setText(session.getEmail());
					btnShowCadastroOnClick();

					break;

				default:
					// request by form
					edtRegisterUser.setText(session.getUsername());
					edtRegisterEmail.setText(session.getEmail());
					btnShowCadastroOnClick();

					break;
				}
			}

		}// end CreateLoginTask class

		// The user name, password and email are passed as null, and only the type "facebook" is
		// set.
		CreateLoginTask createLoginTask = new CreateLoginTask(
				ActivityInicial.this, null, null, null,
				"facebook");
		createLoginTask.execute();

	}// end showRegistroFbTask method

	/** The finish the activity. */
	public static void finishActivity() {
		activity.finish();
	}

	/**
	 * The forgot panel takes priority and is hidden at once, without animation. Otherwise back is
	 * ignored while an animation runs, an open login or registration panel slides out (its flag is
	 * cleared in the animation's end listener), and with nothing open the tab host view is
	 * finished and default back runs.
	 */
	@Override
	public void onBackPressed() {

		if (!esqueciVisible) {
			if (!animRunnig) {

				if (loginVisible) {
					animRunnig = true;
					layLogin.startAnimation(animSlideDown);
				} else if (cadastroVisible) {
					animRunnig = true;
					layCadastro.startAnimation(animSlideDownC);
				} else {
					ActivityTabHostMaterial.finishView();
					super.onBackPressed();
				}

			}
		} else {
			// layEsqueci is used only here. esqueciVisible becomes true only in onbtnEsqueciClick,
			// right after that method assigns layEsqueci.
			layEsqueci.setVisibility(View.GONE);
			esqueciVisible = false;
		}
	}

	/**
	 * The flags are set before the slide-in starts. animRunnig stays true until animSlideUp's end
	 * listener clears it, so back presses are ignored during the slide.
	 */
	private void btnShowLoginOnClick() {
		layLogin.setVisibility(View.VISIBLE);
		layCadastro.setVisibility(View.INVISIBLE);
		loginVisible = true;
		animRunnig = true;
		// Forces a redraw and re-layout of the newly visible panel before the animation starts.
		layLogin.invalidate();
		layLogin.requestLayout();
		layLogin.startAnimation(animSlideUp);
		edtLoginUser.requestFocus();

	}

	/**
	 * Clears earlier error marks, then checks the user field before the password field, so only
	 * one blank-field error appears at a time. The text is not trimmed, so a value of spaces
	 * passes the blank check.
	 */
	private void btnLoginOnClick() {
		String login = edtLoginUser.getText().toString();
		String senha = edtLoginPassword.getText().toString();

		turnAllWhite("login");

		// Check if some of the fields are blank
		if (login.equals("")) {

			turnRed("login", "user",
					getResources().getString(R.string.error_user_blank));

		} else if (senha.equals("")) {

			turnRed("login", "password",
					getResources().getString(R.string.error_password_blank));

		} else {

			// Without a connection, no task is started and the shared internet dialog is shown
			// instead.
			if (TysdoServices.isOnline(this)) {
				showLoginTask(login, senha);
			} else {
				TysdoServices.callInternetDialog(this);
			}
		}

	}

	// user login by form
	private void showLoginTask(String userName, String password) {

		// A local subclass that handles the login result. 1001 signs the user in. 2000, 2002 and
		// 2005 mark the user field and clear both fields. 2003 marks only the password. Any other
		// code shows a generic error toast.
		class LoginTask extends br.com.vallavel.tysdo.tasks.LoginTask {

			public LoginTask(Activity activity, String userName, String password) {
				super(activity, userName, password);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				int codeStatus = TysdoServices.onlyCode(result);
				String message;
				try {
					JSONObject messageObj = new JSONObject(result);
					message = messageObj.getString("message");
				} catch (JSONException e) {
					e.printStackTrace();// json error for any reason
					message = null;
				}

				switch (codeStatus) {

				case 1001:
					// login done
					TabMural.layout = null;
					TabPerfilUser.layout = null;
					TabMarketplaces.layout = null;
					// The login event is sent both to analytics, with the same category, action
					// and label set on the tracker and the hit, and to Appboy.
					Tracker easyTracker = EasyTracker
							.getInstance(ActivityInicial.this);

					easyTracker.set("&ec", "Action");
					easyTracker.set("&ea", "User logged in");
					easyTracker.set("&el", "Event: User logged in");

					easyTracker.send(new HitBuilders.EventBuilder()
							.setCategory("Action").setAction("User logged in")
							.setLabel("Event: User logged in").build());
					Appboy.getInstance(ActivityInicial.this).logCustomEvent("Event: User logged in");
					String auth_token = TysdoServices.onlyToken(result);

					// The user fields are parsed as in ValidateTask. A missing key skips the
					// block, and the token is stored again below for that reason.
					try {
						JSONObject loginObj = new JSONObject(result);
						JSONObject user = loginObj.getJSONObject("user");
						String username = user.getString("username");
						String id = user.getString("id");
						String email = user.getString("email");
						String name = user.getString("name");
						String lastName = user.getString("lastname");
						String gender = user.getString("gender");
						String location = user.getString("location");

						session.storeAccessToken(session.getFbToken(), id, gender, username, name, lastName, email, location);
						session.setUsername(username);

						session.storeAccessToken(auth_token);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					try {
						JSONObject loginObj = new JSONObject(result);
						JSONObject user = loginObj.getJSONObject("user");
						String birthday = user.getString("birthday").substring(0, 10);
						session.setBirthday(birthday);
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (StringIndexOutOfBoundsException e) {
						e.printStackTrace();
					}
					try {
						JSONObject loginObj = new JSONObject(result);

						JSONObject user = loginObj.getJSONObject("user");
						JSONArray picture = user.getJSONArray("picture");
						HashMap<String, String> pairs = new HashMap<String, String>();

						for(int i = 0; i < picture.length(); i++) {
							org.json.JSONObject j = picture.optJSONObject(i);

							Iterator<String> it = j.keys();
							while(it.hasNext()) {
								String n = it.next();
								pairs.put(n, j.getString(n));
							}
						}

						session.setPhoto(pairs.get("normal"));
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Marking the session logged in and storing the token happen regardless of the
					// outcome of the JSON blocks above.
					session.setLogged(true);
					session.storeAccessToken(auth_token);

					Intent i = new Intent(ActivityInicial.this,
							ActivityTabHostMaterial.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					// finishActivity ends the instance in the static field, and finish ends this
					// one.
					finishActivity();
					finish();

					break;

				case 2000:
					turnRed("login", "user", message);
					edtLoginUser.setText("");
					edtLoginUser.requestFocus();
					edtLoginPassword.setText("");
					break;

				// A wrong password keeps the user name and clears only the password, unlike the
				// user errors, which clear both fields.
				case 2003:
					turnRed("login", "password", message);
					edtLoginPassword.setText("");
					edtLoginPassword.requestFocus();
					break;

				case 2002:
					turnRed("login", "user", message);
					edtLoginUser.setText("");
					edtLoginUser.requestFocus();
					edtLoginPassword.setText("");
					break;

				case 2005:
					turnRed("login", "user", message);
					edtLoginUser.setText("");
					edtLoginUser.requestFocus();
					edtLoginPassword.setText("");
					break;

				default:
					// unexpected error
					Toast.makeText(ActivityInicial.this,
							getResources().getString(R.string.toast_Erro),
							Toast.LENGTH_SHORT).show();
					break;

				}// end switch
			}

		}// end LoginTask class

		LoginTask loginTask = new LoginTask(ActivityInicial.this, userName,
				password);

		loginTask.execute();

	}// end showLoginTask method

	/**
	 * Mirrors btnShowLoginOnClick for the registration panel, using its own slide-in animation
	 * whose end listener clears animRunnig.
	 */
	private void btnShowCadastroOnClick() {
		layCadastro.setVisibility(View.VISIBLE);
		layLogin.setVisibility(View.INVISIBLE);
		cadastroVisible = true;
		animRunnig = true;

		layCadastro.invalidate();
		layCadastro.requestLayout();
		layCadastro.startAnimation(animSlideUpC);
	}

	/**
	 * The type "tydo" is stored in the field and passed to the registration task. The register
	 * screen is logged on every submit, even when validation then fails.
	 */
	private void btnCadastroOnClick() {
		type = "tydo";

		Tracker easyTracker = EasyTracker.getInstance(this);

		easyTracker.set("&cd", "Screen: Register");

		easyTracker.send(MapBuilder.createAppView().build());
		
		Appboy.getInstance(this).logCustomEvent("Screen: Register");
		
		String login = edtRegisterUser.getText().toString();
		String email = edtRegisterEmail.getText().toString();
		String senha = edtRegisterPassword.getText().toString();

		// Errors are reset first, then user, email and password are checked in that order, and
		// only the first blank field is marked.
		turnAllWhite("register");

		// Check if some of the fields are blank
		if (login.equals("")) {

			turnRed("register", "user",
					getResources().getString(R.string.error_user_blank));

		} else if (email.equals("")) {

			turnRed("register", "email",
					getResources().getString(R.string.error_email_blank));

		} else if (senha.equals("")) {

			turnRed("register", "password",
					getResources().getString(R.string.error_password_blank));

		} else {
			if (TysdoServices.isOnline(this)) {
				showRegistroTask(login, senha, email, type);
			} else {
				TysdoServices.callInternetDialog(this);
			}
		}

	}

	/**
	 * Handles the form registration result. The switch has no default, so any unlisted code leaves
	 * the fields in the clean state set by turnAllWhite, with no message shown.
	 */
	private void showRegistroTask(String userName, String password,
			String email, String type) {

		class CreateLoginTask extends br.com.vallavel.tysdo.tasks.CreateLoginTask {

			Intent i;

			public CreateLoginTask(
					Activity activity,	String userName,
					String password,	String email,
					String type) {
				super(activity, userName, password, email, type);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				int codeStatus = TysdoServices.onlyCode(result);
				String message;
				try {
					JSONObject warning = new JSONObject(result);
					message = warning.getString("message");
				} catch (JSONException e) {
					e.printStackTrace();// json error for any reason
					message = null;
				}

				switch (codeStatus) {

				case 3001:
				case 1003:
					// criado e logado

					String auth_token = TysdoServices.onlyToken(result);
					session.setLogged(true);
					session.storeAccessToken(auth_token);

					// Only 1003 copies the typed email and user name into the session and sets
					// primeiraVez. 3001 stores just the login flag and the token.
					if(codeStatus == 1003) {
						session.setEmail(edtRegisterEmail.getText().toString());
						session.setUsername(edtRegisterUser.getText().toString());
						session.setPrimeiraVez(true);
					}

					i = new Intent(ActivityInicial.this,
							ActivityTabHostMaterial.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					finishActivity();

					break;

				// Status 0 shows the generic error toast.
				case 0:
					Toast.makeText(ActivityInicial.this,
							getResources().getString(R.string.toast_Erro),
							Toast.LENGTH_SHORT).show();

					break;

				// Email errors clear and focus the email field. The user and password errors below
				// do the same for their own fields.
				case 2012:
					turnRed("register", "email", message);
					edtRegisterEmail.setText("");
					edtRegisterEmail.requestFocus();
					break;

				case 2014:
					turnRed("register", "email", message);
					edtRegisterEmail.setText("");
					edtRegisterEmail.requestFocus();
					break;

				case 2004:
					turnRed("register", "user", message);
					edtRegisterUser.setText("");
					edtRegisterUser.requestFocus();
					break;

				case 2013:
					// email already exists

					turnRed("register", "email", message);
					edtRegisterEmail.setText("");
					edtRegisterEmail.requestFocus();
					break;

				case 2006:
					turnRed("register", "user", message);
					edtRegisterUser.setText("");
					edtRegisterUser.requestFocus();
					break;

				case 2007:
					turnRed("register", "user", message);
					edtRegisterUser.setText("");
					edtRegisterUser.requestFocus();
					break;

				case 2009:
					turnRed("register", "password", message);
					edtRegisterPassword.setText("");
					edtRegisterPassword.requestFocus();
					break;

				case 2010:
					turnRed("register", "password", message);
					edtRegisterPassword.setText("");
					edtRegisterPassword.requestFocus();
					break;

				case 2008:
					turnRed("register", "user", message);
					edtRegisterUser.setText("");
					edtRegisterUser.requestFocus();
					break;
				}// end switch
			}

		}// end CreateLoginTask class

		CreateLoginTask createLoginTask = new CreateLoginTask(
				ActivityInicial.this, userName, password, email, type);
		createLoginTask.execute();

	}

	/**
	 * The forgot panel is shown without animation, on top of the login panel. loginVisible stays
	 * true, which is why the login button checks esqueciVisible.
	 */
	public void onbtnEsqueciClick() {

		// This is the first place layEsqueci is assigned. onBackPressed relies on that because it
		// uses the field only once esqueciVisible is true.
		layEsqueci = (RelativeLayout) findViewById(R.id.esqueci);
		layEsqueci.setVisibility(View.VISIBLE);
		esqueciVisible = true;

		Tracker easyTracker = EasyTracker.getInstance(this);

		easyTracker.set("&cd", "Screen: Onboarding Recover Password");

		easyTracker.send(MapBuilder.createAppView().build());
		Appboy.getInstance(this).logCustomEvent("Screen: Onboarding Recover Password");

	}

	/** The esqueci senha button click. */
	public void onbtnEsqueciSenhaClick() {
		String userName = edtForgotUser.getText().toString();

		if (userName.equals("")) {
			userName = null;
		}

		if (TysdoServices.isOnline(this)) {
			showForgotPasswordTask(userName);

		} else {
			TysdoServices.callInternetDialog(this);
		}
	}

	// forgot password service
	private void showForgotPasswordTask(String userName) {

		class ForgotPasswordTask extends
				br.com.vallavel.tysdo.tasks.ForgotPasswordTask {

			public ForgotPasswordTask(Activity activity, String userName) {
				super(activity, userName);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				int codeStatus = TysdoServices.onlyCode(result);
				String message;
				try {
					JSONObject warning = new JSONObject(result);
					message = warning.getString("message");
				} catch (JSONException e) {
					e.printStackTrace();// json error for any reason
					message = null;
				}

				// The forgot-panel views are looked up on each result and reset to the neutral
				// icon, white line and empty black message before the status is applied. Any code
				// not listed below leaves that neutral state.
				TextView dlgMsg = (TextView) findViewById(R.id.message_user_forgot);
				ImageView userIcon  = (ImageView) findViewById(R.id.icon_user_forgot);
				ImageView userLine  = (ImageView) findViewById(R.id.line_user_forgot);
				TextView forgotInstructions = (TextView) findViewById(R.id.txtEsqueci);

				userLine
						.setImageDrawable(getResources().getDrawable(
								R.drawable.whiteline));
				userIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_user));
				dlgMsg.setTextColor(Color.BLACK);
				dlgMsg.setText("");

				switch (codeStatus) {

				// Status 1004 means the request was sent. The instructions and button text change,
				// and the button is disabled, so it cannot send again from this panel.
				case 1004:
					// password sent

					dlgMsg.setGravity(Gravity.CENTER);
					dlgMsg.setTextColor(Color.parseColor("#ffffff"));

					forgotInstructions.setText(getResources().getString(
							R.string.msg_SendEmail_sent));
					btnEsqueci.setBackgroundResource(R.drawable.botao_active);
					btnEsqueci.setText(getResources().getString(
							R.string.btn_EsqueciSenha_sent));
					btnEsqueci.setEnabled(false);
					// Hides the keyboard through the static activity reference set in
					// initVariables.
					MyUtils.hideKeyboard(ActivityInicial.activity, edtForgotUser);
					break;

				// Codes 2000, 2002, 2005 and 3000 all get the same handling: a red icon and line,
				// the server message, and a cleared, focused input.
				case 2000:
					userIcon.setImageDrawable(getResources().getDrawable(
							R.drawable.icon_user_wrong));
					userLine.setImageDrawable(getResources().getDrawable(
							R.drawable.redline));
					dlgMsg.setText(message);
					edtForgotUser.setText("");
					edtForgotUser.requestFocus();

					break;

				case 2002:
					userIcon.setImageDrawable(getResources().getDrawable(
							R.drawable.icon_user_wrong));
					userLine.setImageDrawable(getResources().getDrawable(
							R.drawable.redline));
					dlgMsg.setText(message);
					edtForgotUser.setText("");
					edtForgotUser.requestFocus();

					break;

				case 2005:
					userIcon.setImageDrawable(getResources().getDrawable(
							R.drawable.icon_user_wrong));
					userLine.setImageDrawable(getResources().getDrawable(
							R.drawable.redline));
					dlgMsg.setText(message);
					edtForgotUser.setText("");
					edtForgotUser.requestFocus();

					break;

				case 3000:
					userIcon.setImageDrawable(getResources().getDrawable(
							R.drawable.icon_user_wrong));
					userLine.setImageDrawable(getResources().getDrawable(
							R.drawable.redline));
					dlgMsg.setText(message);
					edtForgotUser.setText("");
					edtForgotUser.requestFocus();

					break;

				}// end swich

			}

		}// end ForgotPasswordTask class

		ForgotPasswordTask forgotPasswordTask = new ForgotPasswordTask(
				ActivityInicial.this, userName);
		forgotPasswordTask.execute();

	}// end showForgotPasswordTask method

	
	/** The animation settings. */
	private void initAnimations() {

		// Four separate animation objects are loaded, two slide-in and two slide-out. Each panel
		// gets its own instance, so each has its own listener even though the pairs share a
		// resource.
		animSlideUp = AnimationUtils.loadAnimation(this, R.anim.slide_in);
		animSlideUp.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			// The slide-in end only clears animRunnig. The visibility flags were already set when
			// the panel was shown.
			@Override
			public void onAnimationEnd(Animation animation) {
				animRunnig = false;

			}
		});
		animSlideDown = AnimationUtils.loadAnimation(this, R.anim.slide_out);
		animSlideDown.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			// On slide-out end, whichever panel flag is set gets cleared and its layout becomes
			// GONE, checking login before registration. animRunnig is then cleared so back presses
			// work again.
			@Override
			public void onAnimationEnd(Animation animation) {
				if (loginVisible) {
					loginVisible = false;
					layLogin.setVisibility(View.GONE);
				} else if (cadastroVisible) {
					cadastroVisible = false;
					layCadastro.setVisibility(View.GONE);
				}
				animRunnig = false;

			}
		});
		animSlideUpC = AnimationUtils.loadAnimation(this, R.anim.slide_in);
		animSlideUpC.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animRunnig = false;

			}
		});
		animSlideDownC = AnimationUtils.loadAnimation(this, R.anim.slide_out);
		animSlideDownC.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			// The same logic as animSlideDown's end listener, so both slide-out animations hide
			// whichever panel is currently marked visible.
			@Override
			public void onAnimationEnd(Animation animation) {
				if (loginVisible) {
					loginVisible = false;
					layLogin.setVisibility(View.GONE);
				} else if (cadastroVisible) {
					cadastroVisible = false;
					layCadastro.setVisibility(View.GONE);
				}
				animRunnig = false;

			}
		});
	}

	/** The turn screen red by the wrong field. */
	private void turnRed(String screen, String field, String message) {
		// Marks one field's icon, underline and message red. Any screen value other than
		// "register" is treated as login. The login branch has no email case, so ("login",
		// "email") changes nothing.
		if (screen.equals("register")) {
			if (field.equals("user")) {
				icon_user_register.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_user_wrong));
				line_user_register.setImageDrawable(getResources().getDrawable(
						R.drawable.redline));
				message_user_register.setText(message);
				message_user_register.setVisibility(View.VISIBLE);

			} else if (field.equals("email")) {
				icon_email_register.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_message_wrong));
				line_email_register.setImageDrawable(getResources().getDrawable(
						R.drawable.redline));
				message_email_register.setText(message);
				message_email_register.setVisibility(View.VISIBLE);

			} else if (field.equals("password")) {
				icon_password_register.setImageDrawable(getResources()
						.getDrawable(R.drawable.icon_password_wrong));
				line_password_register.setImageDrawable(getResources().getDrawable(
						R.drawable.redline));
				message_password_register.setText(message);
				message_password_register.setVisibility(View.VISIBLE);

			}
		} else {
			if (field.equals("user")) {
				icon_user_login.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_user_wrong));
				line_user_login.setImageDrawable(getResources().getDrawable(
						R.drawable.redline));
				message_user_login.setText(message);
				message_user_login.setVisibility(View.VISIBLE);

			} else if (field.equals("password")) {
				icon_password_login.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_password_wrong));
				line_password_login.setImageDrawable(getResources().getDrawable(
						R.drawable.redline));
				message_password_login.setText(message);
				message_password_login.setVisibility(View.VISIBLE);

			}

		}

	}

	/** The turn screen all white. */
	private void turnAllWhite(String screen) {
		/** reseting icons colors and texts */
		if (screen.equals("register")) {
			// INVISIBLE keeps each message's space in the layout, so clearing errors does not
			// shift the form. The register branch also resets the text color to black, which the
			// login branch does not do.
			line_user_register.setImageDrawable(getResources().getDrawable(
					R.drawable.whiteline));
			icon_user_register.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_user));
			message_user_register.setTextColor(Color.BLACK);
			message_user_register.setText("");
			message_user_register.setVisibility(View.INVISIBLE);

			line_email_register.setImageDrawable(getResources().getDrawable(
					R.drawable.whiteline));
			icon_email_register.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_message));
			message_email_register.setTextColor(Color.BLACK);
			message_email_register.setText("");
			message_email_register.setVisibility(View.INVISIBLE);

			line_password_register.setImageDrawable(getResources().getDrawable(
					R.drawable.whiteline));
			icon_password_register.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_password));
			message_password_register.setTextColor(Color.BLACK);
			message_password_register.setText("");
			message_password_register.setVisibility(View.INVISIBLE);

		} else {
			// Login reset restores the neutral icons and white lines for user and password and
			// hides both messages.
			icon_user_login.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_user));
			line_user_login.setImageDrawable(getResources().getDrawable(
					R.drawable.whiteline));
			message_user_login.setText("");
			message_user_login.setVisibility(View.INVISIBLE);

			icon_password_login.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_password));
			line_password_login.setImageDrawable(getResources().getDrawable(
					R.drawable.whiteline));
			message_password_login.setText("");
			message_password_login.setVisibility(View.INVISIBLE);

		}
	}

	/** takes all images to references. */
	private void initImages() {

		// Looks up the icon, line and message views that turnRed and turnAllWhite change. It runs
		// in onCreate, before any submit can call those methods.
		line_user_login = (ImageView) findViewById(R.id.line_user_login);
		line_password_login = (ImageView) findViewById(R.id.line_password_login);
		icon_user_login = (ImageView) findViewById(R.id.icon_user_login);
		icon_password_login = (ImageView) findViewById(R.id.icon_password_login);
		message_user_login = (TextView) findViewById(R.id.message_user_login);
		message_password_login = (TextView) findViewById(R.id.message_password_login);

		line_user_register = (ImageView) findViewById(R.id.line_user_register);
		icon_user_register = (ImageView) findViewById(R.id.icon_user_register);
		message_user_register = (TextView) findViewById(R.id.message_user_register);
		line_email_register = (ImageView) findViewById(R.id.line_email_register);
		icon_email_register = (ImageView) findViewById(R.id.icon_email_register);
		message_email_register = (TextView) findViewById(R.id.message_email_register);
		line_password_register = (ImageView) findViewById(R.id.line_password_register);
		icon_password_register = (ImageView) findViewById(R.id.icon_password_register);
		message_password_register = (TextView) findViewById(R.id.message_password_register);
	}

}// end class
