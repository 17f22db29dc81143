/*
 * Shows a profile photo full screen in a zoomable PhotoView, taking its URL from the "photoUrl"
 * intent extra. A first load through ImageUtil.displayProgressImage runs with a listener. When
 * that load completes, the listener compares the bitmap with the screen size. A larger photo is
 * reloaded through Picasso at the size decreaseSizes gives, into a Target. Any other photo is
 * reloaded at full size straight into the view with a callback. The lifecycle methods open and
 * close an Appboy session and register the slideup manager, and the first resume after a new
 * session asks for a slideup refresh.
 */
package br.com.vallavel.tysdo.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;

import br.com.vallavel.tysdo.R;
import br.com.vallavel.tysdo.utils.Utils;

import com.appboy.Appboy;
import com.appboy.ui.slideups.AppboySlideupManager;
import com.vallavel.framework.utils.ImageUtil;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import uk.co.senab.photoview.PhotoView;

public class ActivityPerfilImageMaterial extends ActivityBaseMaterial {
	private Toolbar toolbar;
	private PhotoView img_perfil;
	private ProgressBar progress;
	private String photoUrl = "";
	/**
	 * Set in onStart only when openSession reports a new session, then read and cleared by the
	 * next onResume, so the slideup refresh runs once for each session opened.
	 */
	private boolean mRefreshData = false;

	
	// Lifecycle.
	@Override
	public void onStart() {
		super.onStart();
		if (Appboy.getInstance(this).openSession(this)) {
			mRefreshData = true;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		AppboySlideupManager.getInstance().registerSlideupManager(this);
		if (mRefreshData) {
			Appboy.getInstance(this).requestSlideupRefresh();
			mRefreshData = false;
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		AppboySlideupManager.getInstance().unregisterSlideupManager(this);
	}
	@Override
	public void onStop() {
		super.onStop();
		Appboy.getInstance(this).closeSession(this);
	}
	
	@Override
	protected void configureActionBar() {
		super.configureActionBar();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_perfil_image_material);

		toolbar = (Toolbar) findViewById(R.id.app_bar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.icone_procurar));
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.actionbar_logo_material);

		configureActionBar();
		
		initViews();
		// This has to run before the load at the end of onCreate, because it fills photoUrl; with
		// no extras at all, photoUrl stays "".
		initExtrasVariables();
		initVariables();
		
		// Index 0 is compared with widths and index 1 with heights, here and in decreaseSizes.
		final int[] sizes = Utils.getScreenInfo(this);
		// Gets the downscaled bitmap; if Picasso cannot produce it, the URL is loaded again
		// through displayProgressImage without the listener, so the chain does not start over.
		final Target target = new Target() {
		    @Override public void onPrepareLoad(Drawable arg0) { }
		    @Override public void onBitmapFailed(Drawable arg0) { 
		    	progress.setVisibility(View.GONE);
		    	ImageUtil.displayProgressImage(photoUrl, img_perfil, progress);
		    }
		    @Override public void onBitmapLoaded(Bitmap arg0, Picasso.LoadedFrom arg1) {
	    		img_perfil.setImageBitmap(arg0);
	    		progress.setVisibility(View.GONE);
		    }
		};
		
		final ImageLoadingListener listnerImage = new SimpleImageLoadingListener() {
		    @Override 
	        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) { 
		    	// The first bitmap is swapped for the placeholder and the spinner is shown again
		    	// while the second load runs.
		    	img_perfil.setImageResource(R.drawable.placeholder);
		    	progress.setVisibility(View.VISIBLE);
		    	// Images larger than the screen are reloaded at a reduced size
		    	if (loadedImage.getHeight() > sizes[1] || loadedImage.getWidth() > sizes[0]) {
			    	float[] newSize = decreaseSizes(loadedImage.getWidth(), loadedImage.getHeight());
			    	// Adding .5 before the cast rounds to the nearest pixel, so 1439.6 becomes
			    	// 1440 instead of 1439.
			    	ImageUtil.loadUrlImage(ActivityPerfilImageMaterial.this, imageUri, target, (int)(newSize[0]+.5), (int)(newSize[1]+.5));
		    	} else {
		    		ImageUtil.loadUrlImageWithCallback(ActivityPerfilImageMaterial.this, imageUri, img_perfil, new com.squareup.picasso.Callback() {

						@Override
						public void onSuccess() {
							progress.setVisibility(View.GONE);
						}

						@Override
						public void onError() {
							ImageUtil.displayProgressImage(photoUrl, img_perfil, progress);
						}
					});
		    	}
	            super.onLoadingComplete(imageUri, view, loadedImage); 
	        } 
		};
		// Starts the chain; nothing above runs until this first load completes.
		ImageUtil.displayProgressImage(photoUrl, img_perfil, progress, listnerImage);
	}
	
	private void initViews() {
		img_perfil = (PhotoView) findViewById(R.id.imgPhotoPerfil);
		progress = (ProgressBar) findViewById(R.id.progress);
	}
	private void initVariables() {
	}
	private void initExtrasVariables() {
		Intent i = getIntent();
		Bundle extras = i.getExtras();
		if (extras != null) {
			// If the extras lack the key, getString returns null and photoUrl becomes null.
			photoUrl = extras.getString("photoUrl");
		}
	}
	/**
	 * Divides both sides by the larger overshoot ratio, so both sides fit the screen and the
	 * aspect ratio is kept. For a 1080x1920 screen, 2160x2880 gives ratios 2 and 1.5, and the
	 * result is 1080x1440. A photo that already fits comes back unchanged.
	 */
	private float[] decreaseSizes(float w, float h) {
		float[] smallSizes = new float[]{-1, -1};
		int[] screenInfo = Utils.getScreenInfo(this);
		if (h > screenInfo[1] || w > screenInfo[0]) {
			float resHeight = h/screenInfo[1];
			float resWidth = w/screenInfo[0];
			// Equal ratios take the width branch, which gives the same result.
			if (resHeight > resWidth) {
				w /= resHeight;
				h /= resHeight;
			}
			else {
				w /= resWidth;
				h /= resWidth;
			}
		}
		smallSizes[0] = w;
		smallSizes[1] = h;
		return smallSizes;
	}
}
