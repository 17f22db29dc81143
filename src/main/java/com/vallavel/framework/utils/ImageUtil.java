/*
 * Loads remote images into Android views and transforms bitmaps in memory. The loadUrlImage and
 * loadUrlImageWithCallback families use Picasso, and each reads the static
 * TysdoApplication.isRAMBig flag: when it is false the request skips Picasso's memory cache, so
 * decoded images are not kept in RAM. The displayImage family goes through the Universal Image
 * Loader singleton, which must have been initialised with ImageLoader.init before any call.
 * displayProgressImage, loadUrlCircularImage and displayImageBlurred wrap it with listeners that
 * toggle a ProgressBar and post-process the bitmap using the local blur, circle-crop and
 * downsampled-decode helpers.
 */
package com.vallavel.framework.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import br.com.vallavel.tysdo.R;
import br.com.vallavel.tysdo.TysdoAndroidUtils;
import br.com.vallavel.tysdo.TysdoBoxBlurFilter;
import br.com.vallavel.tysdo.app.TysdoApplication;
import br.com.vallavel.tysdo.utils.Utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class ImageUtil {

	public static void loadUrlImage(Context context, String urlImage, int placeholder, int imageError,
			ImageView imageView) {
		// The fixed placeholder is shown at once, before the request is queued; Picasso then shows
		// the caller's placeholder while loading and imageError if the load fails.
		imageView.setImageResource(R.drawable.placeholder);
		if (!TysdoApplication.isRAMBig) {
			Picasso.with(context).load(urlImage).skipMemoryCache().placeholder(placeholder).error(imageError)
					.into(imageView);
		} else {
			Picasso.with(context).load(urlImage).placeholder(placeholder).error(imageError).into(imageView);
		}
	}

	public static void loadUrlImage(Context context, String urlImage, ImageView imageView) {
		imageView.setImageResource(R.drawable.placeholder);
		if (!TysdoApplication.isRAMBig) {
			Picasso.with(context).load(urlImage).skipMemoryCache().placeholder(R.drawable.placeholder).into(imageView);
		} else {
			Picasso.with(context).load(urlImage).placeholder(R.drawable.placeholder).into(imageView);
		}

	}

	/**
	 * No view is involved here, so nothing is set up front; Picasso hands the placeholder to the
	 * Target's onPrepareLoad and the bitmap to onBitmapLoaded.
	 */
	public static void loadUrlImage(Context context, String urlImage, Target target) {
		if (!TysdoApplication.isRAMBig) {
			Picasso.with(context).load(urlImage).skipMemoryCache().placeholder(R.drawable.placeholder).into(target);
		} else {
			Picasso.with(context).load(urlImage).placeholder(R.drawable.placeholder).into(target);
		}

	}

	/**
	 * resize plus centerCrop scales the image until it covers the requested box and trims the
	 * overflow, so with 300 by 200 any source ends up exactly 300x200.
	 */
	public static void loadUrlImage(Context context, String urlImage, Target target, int resizeWidth, int resizeHeight) {
		if (!TysdoApplication.isRAMBig) {
			Picasso.with(context).load(urlImage).skipMemoryCache()
			.placeholder(R.drawable.placeholder).resize(resizeWidth, resizeHeight).centerCrop().into(target);
		} else {
			Picasso.with(context).load(urlImage).placeholder(R.drawable.placeholder)
			.resize(resizeWidth, resizeHeight).centerCrop().into(target);
		}
	}
	
	/**
	 * fit() defers the request until the ImageView has been measured and then resizes the image to
	 * the view's bounds.
	 */
	public static void loadUrlImage(final Context context, final String urlImage, final ImageView imageView, boolean fit) {
		imageView.setImageResource(R.drawable.placeholder);
		if (!TysdoApplication.isRAMBig) {
			Picasso.with(context).load(urlImage).skipMemoryCache().placeholder(R.drawable.placeholder).fit().into(imageView);
		} else {
			Picasso.with(context).load(urlImage).placeholder(R.drawable.placeholder).fit().into(imageView);
		}
	}

	public static void loadUrlCircularImage(final Context context, String urlImage,String urlImageSmall, final String AVATAR_SIZE_LARGE,
			final ImageView imageView, final ProgressBar progress) {
		// The blank avatar is also set as background, so it shows through the transparent corners
		// left by convertToCircular.
		imageView.setImageResource(R.drawable.avatar_blank);
		imageView.setBackgroundResource(R.drawable.avatar_blank);

		// The small URL replaces the large one before the null check, so when the flag is false a
		// null urlImageSmall ends the call with only the blank avatar shown.
		if (!TysdoApplication.isRAMBig) {
			urlImage = urlImageSmall;
		}
		if (urlImage == null || imageView == null) {
			return;
		}
		// For a URL ending in "?width=200", the value after "width=" is "200", so
		// "&height=200" is appended and the request asks for a square image.
		if (urlImage.contains("width") && !urlImage.contains("height")) {
			try {
				int start = urlImage.indexOf("=", urlImage.indexOf("width")) + 1;
				int end = urlImage.indexOf("&", start);
				String height = urlImage.substring(start, end < 0 ? urlImage.length() : end);
				urlImage += "&height=" + height;
			} catch (Exception e) {
			}
		} else if (urlImage.contains("facebook") && !urlImage.contains("width") && !urlImage.contains("height")) {
			try {
				// A facebook picture URL with no size gets both dimensions from AVATAR_SIZE_LARGE;
				// with "300" the suffix is "?width=300&height=300", asking for a square avatar.
				urlImage += "?width=" + AVATAR_SIZE_LARGE + "&height=" + AVATAR_SIZE_LARGE;
			} catch (Exception e) {
			}
		}

		// The loader first puts the decoded bitmap into the view; onLoadingComplete then replaces
		// it with the circular copy, while each of the other callbacks only hides the spinner.
		displayImage(R.drawable.avatar_blank, urlImage, imageView, true, 0, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				progress.setVisibility(View.VISIBLE);
				super.onLoadingStarted(imageUri, view);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				progress.setVisibility(View.INVISIBLE);
				if (loadedImage != null) {
					// convertToCircular returns null if drawing fails, and the null check here
					// only guards the loader's bitmap, not that result.
					imageView.setImageBitmap(convertToCircular(loadedImage));
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				progress.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				progress.setVisibility(View.INVISIBLE);
			}

		});

	}

	public static void loadUrlImageWithCallback(final Context context, String urlImage, final ImageView imageView,
			final ProgressBar progress) {
		// The spinner is shown before the request and set to GONE on both success and error, so it
		// never outlives the load.
		progress.setVisibility(View.VISIBLE);
		imageView.setImageResource(R.drawable.placeholder);
		Callback picassoCallback = new Callback() {
			@Override
			public void onSuccess() {
				progress.setVisibility(View.GONE);
			}

			@Override
			public void onError() {
				progress.setVisibility(View.GONE);
			}
		};

		if (!TysdoApplication.isRAMBig) {
			Picasso.with(context).load(urlImage).skipMemoryCache().placeholder(R.drawable.placeholder)
					.into(imageView, picassoCallback);
		} else {
			Picasso.with(context).load(urlImage).placeholder(R.drawable.placeholder).into(imageView, picassoCallback);
		}

	}

	public static void loadUrlImageWithCallback(int placeholder, final Context context, String urlImage,
			final ImageView imageView, final ProgressBar progress) {
		progress.setVisibility(View.VISIBLE);
		// The view starts with the fixed placeholder, while the caller's placeholder is the one
		// Picasso shows during the load.
		imageView.setImageResource(R.drawable.placeholder);
		Callback picassoCallback = new Callback() {
			@Override
			public void onSuccess() {
				progress.setVisibility(View.GONE);
			}

			@Override
			public void onError() {
				progress.setVisibility(View.GONE);
			}
		};

		if (!TysdoApplication.isRAMBig) {
			Picasso.with(context).load(urlImage).skipMemoryCache().placeholder(placeholder).into(imageView,
					picassoCallback);
		} else {
			Picasso.with(context).load(urlImage).placeholder(placeholder).into(imageView, picassoCallback);
		}

	}

	/**
	 * The caller's Callback is handed straight to Picasso, so any progress or error UI is up to
	 * the caller.
	 */
	public static void loadUrlImageWithCallback(Context context, String urlImage, ImageView imageView,
			Callback callback) {
		imageView.setImageResource(R.drawable.placeholder);

		if (!TysdoApplication.isRAMBig) {
			Picasso.with(context).load(urlImage).skipMemoryCache().placeholder(R.drawable.placeholder)
					.into(imageView, callback);
		} else {
			Picasso.with(context).load(urlImage).placeholder(R.drawable.placeholder).into(imageView, callback);
		}
	}

	public static Bitmap blurrEffectImageBitmap(Bitmap src, float radius) {
		int w = src.getWidth();
		int h = src.getHeight();
		// A radius of 0 means "use the default", so a caller passing 0 gets a 4.5 blur.
		if (radius == 0) {
			radius = 4.5f;
		}
		BlurrFilter blurrFilter = new BlurrFilter();
		blurrFilter.setRadius(radius);

		// The blur works on a flat int pixel array; width and height are passed along so the
		// filter can index rows of that array.
		int[] intPixels = MyUtils.bitmapToIntArray(src);

		intPixels = blurrFilter.filter(intPixels, w, h);

		// RGB_565 stores no alpha, so any transparency in the source is lost and the result uses
		// two bytes per pixel.
		Bitmap dest = Bitmap.createBitmap(intPixels, w, h, Bitmap.Config.RGB_565);

		return dest;

	}

	public static Drawable blurrEffectImageDrawable(Context context, Bitmap src, float radius) {
		Bitmap dest = blurrEffectImageBitmap(src, radius);

		// Wrapping with the context's Resources lets the drawable take the screen density into
		// account.
		return new BitmapDrawable(context.getResources(), dest);
	}

	/**
	 * Faz o scalling do bitmap para um gerenciavel tamanho para jogar na heap
	 * 
	 * @param filePath
	 *            - caminho fisico
	 * @param width
	 *            - largura
	 * @param height
	 *            - altura
	 * @return Bitmap com o bitmap ja scalonado
	 */

	public static Bitmap scaleImage(String filePath, int width, int height) {
		// Get the dimensions of the bitmap
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeFile reads only the header and fills outWidth and
		// outHeight without allocating pixels.
		bmOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, bmOptions);
		int currentWidth = bmOptions.outWidth;
		int currentHeight = bmOptions.outHeight;

		// Determine how much to scale down the image
		int scaleFactor = 1;
		if (width > 0 && height > 0) {
			// For a 2000x1500 file and a 500x500 target, min(4, 3) gives 3; the decoder rounds
			// inSampleSize down to a power of two, so it decodes at 1000x750. Integer division
			// gives 0 when the file is smaller than the target, and values below 1 act as 1, so
			// the full size is decoded.
			scaleFactor = Math.min(currentWidth / width, currentHeight / height);
		}

		// The flag must be cleared before the second decode, or decodeFile would again return no
		// bitmap.
		bmOptions.inJustDecodeBounds = false;

		// Decode the image file into a Bitmap sized to fill the view
		bmOptions.inSampleSize = scaleFactor;
		bmOptions.inPurgeable = true;
		Bitmap src = BitmapFactory.decodeFile(filePath, bmOptions);

		return src;

	}

	public static Bitmap decodeUri(String filePath) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);

		// A fixed sample size of 4 loads a quarter of each dimension, so a 4000x3000 photo becomes
		// 1000x750 and uses a sixteenth of the memory.
		int divider = 4;
		options.inSampleSize = divider;
		options.inJustDecodeBounds = false;

		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
		return bitmap;
	}

	public static Bitmap convertToCircular(Bitmap bitmap) {
		String tag = Utils.class.getSimpleName();
		Bitmap output = null;
		try {
			// ARGB_8888 keeps an alpha channel, so everything outside the drawn circles stays
			// transparent.
			output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

			// CLAMP with no matrix leaves the bitmap at its own coordinates, so the circle shows
			// the centre of the source image.
			BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

			Paint paint = new Paint();
			paint.setShader(shader);
			paint.setAntiAlias(true);

			Paint paintBorder = new Paint();
			paintBorder.setAntiAlias(true);
			paintBorder.setColor(Color.WHITE);

			int borderWidth = 5;

			Canvas c = new Canvas(output);

			// The radius comes from the smaller side so the circle fits. For a 200x100 bitmap the
			// centre is (100, 50), the white disc has radius 50 and the image disc 45, leaving a 5
			// pixel white ring.
			if (bitmap.getHeight() < bitmap.getWidth()) {
				// desenha a borda em branco
				c.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getHeight() / 2, paintBorder);
				// desenha a imagem circular
				c.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getHeight() / 2 - borderWidth, paint);
			} else {
				// desenha a borda em branco
				c.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paintBorder);
				// desenha a imagem circular
				c.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2 - borderWidth, paint);
			}
			return output;
		} catch (Exception e) {
			Log.e(tag, "Erro image" + e.getLocalizedMessage());
		} catch (OutOfMemoryError e) {
		}

		// Reached after any Exception, which is logged, or an OutOfMemoryError, which is
		// swallowed; callers get null in both cases.
		return null;
	}

	// ************************************************
	// UNIVESAL IMAGE LOADER
	// ************************************************

	public static void displayProgressImage(String imagem, ImageView imgProva, final ProgressBar progressBar) {
		// Passes a null listener, so each forwarding call in the next overload sits in a try that
		// swallows the exception that results.
		if (imagem != null) {
			displayProgressImage(imagem, imgProva, progressBar, null);
		}
	}

	public static void displayProgressImage(String imagem, ImageView imgProva, final ProgressBar progressBar,
			final ImageLoadingListener listner) {
		if (imagem != null) {

			// The spinner is shown when loading starts and hidden on completion or failure; each
			// event is then forwarded to the caller's listener.
			displayImage(R.drawable.placeholder, imagem, imgProva, true, 0, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					if (progressBar != null) {
						progressBar.setVisibility(View.VISIBLE);
					}
					try {
						listner.onLoadingStarted(imageUri, view);
					} catch (Exception e) {
					}
					super.onLoadingStarted(imageUri, view);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if (progressBar != null) {
						progressBar.setVisibility(View.INVISIBLE);
					}
					try {
						listner.onLoadingComplete(imageUri, view, loadedImage);
					} catch (Exception e) {
					}

				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					if (progressBar != null) {
						progressBar.setVisibility(View.INVISIBLE);
					}
					try {
						listner.onLoadingFailed(imageUri, view, failReason);
					} catch (Exception e) {
					}
				}
			});
		}
	}

	public static void displayProgressImage(int placerHolder, String imagem, ImageView imgProva,
			final ProgressBar progressBar, final ImageLoadingListener listner) {
		if (imagem != null) {

			// Same wrapping as above but with a caller-chosen placeholder; only start and
			// completion are overridden here.
			displayImage(placerHolder, imagem, imgProva, true, 0, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					progressBar.setVisibility(View.VISIBLE);
					try {
						listner.onLoadingStarted(imageUri, view);
					} catch (Exception e) {
					}
					super.onLoadingStarted(imageUri, view);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					progressBar.setVisibility(View.INVISIBLE);
					try {
						listner.onLoadingComplete(imageUri, view, loadedImage);
					} catch (Exception e) {
					}

				}
			});
		}
	}


	/**
	 * Display image from url
	 */
	public static void displayImage(int drawableResource, String uri, ImageView imageview,
			boolean iscallBackAfterCache, long decodingTime, ImageLoadingListener listner) {
		ImageLoader imageLoader = ImageLoader.getInstance();

		// A null uri leaves the view with whatever image it already had; the placeholder comes
		// only through the DisplayImageOptions built by Utils.DisplayDefault.
		if (uri != null) {
			imageLoader.displayImage(uri, imageview, Utils.DisplayDefault(drawableResource), listner);
		}
	}

	/**
	 * Display image from url
	 */
	public static void displayImage(String uri, ImageView imageview, boolean iscallBackAfterCache, long decodingTime,
			ImageLoadingListener listner) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions options = Utils.DisplayDefault(R.drawable.placeholder);

		if (uri != null) {
			imageLoader.displayImage(uri, imageview, options, listner);
		}
	}

	public static void displayImageBlurred(String urlImage, final ImageView imageView) {
		if (urlImage != null) {
			// The loader shows the sharp image first; onLoadingComplete then replaces it with a
			// blurred copy.
			displayImage(urlImage, imageView, true, 0, new SimpleImageLoadingListener() {

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					blurrEffectImageBitmap(loadedImage, 40.0f);

					// Radius 40 gives a far stronger blur than the 4.5 default of
					// blurrEffectImageBitmap.
					int w = loadedImage.getWidth();
					int h = loadedImage.getHeight();

					float radius = 40.0f;
					TysdoBoxBlurFilter blurrFilter = new TysdoBoxBlurFilter();
					blurrFilter.setRadius(radius);

					int[] intPixels = TysdoAndroidUtils.bitmapToIntArray(loadedImage);

					intPixels = blurrFilter.filter(intPixels, w, h);

					// As in blurrEffectImageBitmap, the output is RGB_565, so the blurred image
					// has no alpha channel.
					Bitmap dest = Bitmap.createBitmap(intPixels, w, h, Bitmap.Config.RGB_565);

					imageView.setImageBitmap(dest);
				}
			});
		}
	}
}
