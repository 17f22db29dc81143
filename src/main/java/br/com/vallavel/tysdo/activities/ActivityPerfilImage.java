/*
 * Full-screen zoomable viewer for one profile photo whose URL arrives in the "photoUrl" intent
 * extra. onCreate hands the URL to ImageUtil.displayProgressImage with a listener; when that first
 * load completes, the listener compares the bitmap with the screen size from Utils.getScreenInfo.
 * A larger bitmap is loaded again into a Target at dimensions scaled down by decreaseSizes, while
 * one that fits is loaded again straight into the PhotoView with a callback. Failures in that
 * second load fall back to displayProgressImage without the listener. Appboy sessions and slideups
 * follow the onStart/onStop and onResume/onPause pairs.
 */
package br.com.vallavel.tysdo.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ProgressBar;

import br.com.vallavel.tysdo.R;
import br.com.vallavel.tysdo.utils.Utils;

import com.appboy.Appboy;
import com.appboy.ui.slideups.AppboySlideupManager;
import com.vallavel.framework.utils.ImageUtil;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import uk.co.senab.photoview.PhotoView;

public class ActivityPerfilImage extends ActivityBase {

	private PhotoView img_perfil;
	/**
	 * Stays "" when the intent has no extras; when extras exist but lack the key, getString gives
	 * null instead.
	 */
	private String photoUrl = "";
	private ProgressBar progress;

	private boolean mRefreshData = false;

    @Override
    public void onStart() {
        super.onStart();

        // True only when a new session was opened; onResume then requests one slideup refresh.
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

    public void onStop() {
        super.onStop();

        Appboy.getInstance(this).closeSession(this);
    }

	@Override
	protected void configureActionBar() {
		super.configureActionBar();

		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(getResources().getDrawable(R.drawable.icone_procurar));
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.actionbar_logo);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_perfil_image);
		configureActionBar();
		// initViews must precede the loads below, which use img_perfil and progress, and
		// initExtrasVariables must fill photoUrl before it is displayed.
		initViews();
		initExtrasVariables();
		initVariables();

		// Index 0 is compared with widths and index 1 with heights below.
		final int[] sizes = Utils.getScreenInfo(this);
		final Target target = new Target() {

			@Override
			public void onPrepareLoad(Drawable arg0) {
			}

			@Override
			public void onBitmapLoaded(Bitmap bmp, Picasso.LoadedFrom arg1) {
				img_perfil.setImageBitmap(bmp);
				progress.setVisibility(View.GONE);
			}

			@Override
			public void onBitmapFailed(Drawable arg0) {
				progress.setVisibility(View.GONE);
				// The fallback passes no listener, so a failed scaled load cannot start another
				// resize pass.
				ImageUtil.displayProgressImage(photoUrl, img_perfil, progress);
			}
		};

		ImageLoadingListener listnerImage = new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				// The first-loaded image is replaced by the placeholder and the spinner shown
				// while the second load runs.
				img_perfil.setImageResource(R.drawable.placeholder);
				progress.setVisibility(View.VISIBLE);
				// Example: on a 720x1280 screen a 1440x1600 bitmap exceeds the width, so it is
				// reloaded at 720x800.
				if ((loadedImage.getHeight() > sizes[1])
						|| (loadedImage.getWidth() > sizes[0])) {
					float[] newSizes = decreaseSizes(loadedImage.getWidth(),
							loadedImage.getHeight());
					// Adding 0.5 before the int cast rounds the positive sizes to the nearest
					// pixel instead of truncating.
					ImageUtil.loadUrlImage(ActivityPerfilImage.this, imageUri,
							target, (int) (newSizes[0] + 0.5),
							(int) (newSizes[1] + 0.5));
				} else {
					// Não precisa redimensionar
					ImageUtil.loadUrlImageWithCallback(
							ActivityPerfilImage.this, imageUri, img_perfil,
							new Callback() {

								@Override
								public void onSuccess() {
									progress.setVisibility(View.GONE);
								}

								@Override
								public void onError() {
									ImageUtil.displayProgressImage(photoUrl,
											img_perfil, progress);
								}
							});
				}
				super.onLoadingComplete(imageUri, view, loadedImage);
			}
		};

		ImageUtil.displayProgressImage(photoUrl, img_perfil, progress,
				listnerImage);

	}

	/***
	 * Monta as Views
	 */
	private void initViews() {
		img_perfil = (PhotoView) findViewById(R.id.imgPhotoPerfil);
		progress = (ProgressBar) findViewById(R.id.progress);
	}

	/***
	 * Inicia as variaveis necessarias
	 */
	private void initVariables() {
	}

	/***
	 * Trata as variaveis que vem do Intent
	 */
	private void initExtrasVariables() {
		Intent i = getIntent();
		Bundle extras = i.getExtras();
		if (extras != null) {
			photoUrl = extras.getString("photoUrl");
		}
	}

	/**
	 * Diminui tamanho da imagem para que caiba na tela
	 *
	 * @param width
	 *            largura da imagem
	 * @param height
	 *            altura da imagem
	 * @return tamanhos novos, de acordo com o fator de diminuicao
	 */
	private float[] decreaseSizes(float width, float height) {
		// The -1 values are always overwritten; an image that already fits is returned with its
		// own width and height.
		float factor = -1;
		float[] smallSizes = { -1, -1 };
		int[] screenInfo = Utils.getScreenInfo(this);
		if ((height > screenInfo[1]) || (width > screenInfo[0])) {
			float factorHeight = height / screenInfo[1];
			float factorWidth = width / screenInfo[0];
			// o maior fator garante que as duas dimensoes caibam na tela
			if (factorHeight > factorWidth)
				factor = factorHeight;
			else
				factor = factorWidth;
			// Example: 1440x1600 on a 720x1280 screen gives factors 2 (width) and 1.25 (height);
			// dividing both by 2 yields 720x800, keeping the aspect ratio.
			width /= factor;
			height /= factor;
		}
		smallSizes[0] = width;
		smallSizes[1] = height;
		return smallSizes;
	}
}
