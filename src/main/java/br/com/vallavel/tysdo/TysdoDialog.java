package br.com.vallavel.tysdo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Dialog that shows a web page (the terms of use and the privacy policy) in a WebView, sized from
 * the screen orientation. The pages carry no OAuth code, so onComplete is never called; a page that
 * fails to load is reported through onError and closes the dialog.
 */
public class TysdoDialog extends Dialog {

	private LinearLayout mContent;
	private WebView mWebView;
	private String mUrl;
	private OAuthDialogListener mListener;

	private final float[] DIMENSIONS_LANDSCAPE = { 460, 260 };
	private final float[] DIMENSIONS_PORTRAIT = { 310, 310 };
	private final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT);

	public interface OAuthDialogListener {
		public void onComplete(String code);

		public void onError(String error);
	}

	public TysdoDialog(Context context, String url, OAuthDialogListener listener) {
		super(context);
		mUrl = url;
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before the content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mContent = new LinearLayout(getContext());
		mContent.setOrientation(LinearLayout.VERTICAL);
		mContent.setBackgroundColor(Color.WHITE);
		setUpWebView();

		Display display = getWindow().getWindowManager().getDefaultDisplay();
		final float scale = getContext().getResources().getDisplayMetrics().density;
		// The dimensions are in dp and are converted to pixels with +0.5 for rounding. Portrait
		// means width < height, so a square display uses the landscape size.
		float[] dimensions = (display.getWidth() < display.getHeight()) ? DIMENSIONS_PORTRAIT : DIMENSIONS_LANDSCAPE;

		addContentView(mContent, new FrameLayout.LayoutParams((int) (dimensions[0] * scale + 0.5f), (int) (dimensions[1] * scale + 0.5f)));

		//Remove os cookies
		CookieSyncManager.createInstance(getContext());

		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
	}

	private void setUpWebView() {
		mWebView = new WebView(getContext());
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebViewClient(new TysdoWebViewClient());
		mWebView.setLayoutParams(FILL);
		mWebView.loadUrl(mUrl);

		mContent.addView(mWebView);
	}

	private class TysdoWebViewClient extends WebViewClient {

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			mListener.onError(description);
			dismiss();
		}
	}
}
