package br.com.vallavel.tysdo.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.Time;
import android.util.Log;
import android.view.Display;
import android.view.View;

import br.com.vallavel.tysdo.R;

import com.devspark.appmsg.AppMsg;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.vallavel.framework.utils.log.AppLogUtil;
import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

public class Utils {
	private static final String tag = Utils.class.getSimpleName();

	/**
	 * Method do convert DIP to Pixel
	 * */
	public static int dpToPx(int dp) {
		// Truncates toward zero. At density 1.5, 10 dp gives 15 px and 3 dp gives 4 px.
		int value = (int) (dp * Resources.getSystem().getDisplayMetrics().density);
		return value;
	}

	/**
	 * Method do convert Pixel to DIP
	 * */
	public static int pxToDp(int px) {
		int value = (int) (px / Resources.getSystem().getDisplayMetrics().density);
		return value;
	}

	public static void LongLog(String TAG, String veryLongString) {
		int maxLogSize = 1000;
		// Splits into 1000-character chunks: 2500 characters log as 0-1000, 1000-2000 and
		// 2000-2500. When the length is an exact multiple of 1000, the last pass logs an empty
		// string.
		for (int i = 0; i <= veryLongString.length() / maxLogSize; i++) {
			int start = i * maxLogSize;
			int end = (i + 1) * maxLogSize;
			end = end > veryLongString.length() ? veryLongString.length() : end;
			Log.v(TAG, veryLongString.substring(start, end));
		}
	}


	/**
	 * Method to show dialog.
	 * 
	 * @param title
	 *            title dialog
	 * @param isCancelable
	 *            cancelable dialog
	 * @param messageTask
	 *            message dialog
	 * @return the setting with new properties dialog.
	 */
	public static ProgressDialog showProgressCustom(Context context,
			Drawable icon, String title, boolean isCancelable,
			String messageTask) {
		ProgressDialog progress = new ProgressDialog(context);

		progress.setIcon(icon);
		progress.setTitle(title);
		progress.setCancelable(isCancelable);
		progress.setMessage(messageTask);

		return progress;
	}

	public static Bundle createBundleShareFacebook(final Context con,
			final String description, final String link,
			final String caption, final String pictures) {
		String name = con.getResources().getString(R.string.app_name);
		Bundle bundleParams = new Bundle();
		bundleParams.putString("name", name);
		bundleParams.putString("caption", caption);
		bundleParams.putString("description", description);
		bundleParams.putString("link", link);
		bundleParams.putString("picture", pictures);

		return bundleParams;
	}

	/**
	 * Method to convert InputStream to String.
	 * 
	 * @param is
	 *            InputStream
	 * @return String
	 */
	public static String inputStreamToString(final InputStream is) {
		String str = null;

		try {
			final BufferedReader reader = new BufferedReader(
					new InputStreamReader(is));
			// Only the first line is read. The result is null on an empty stream or on any error.
			str = reader.readLine();
		} catch (@SuppressWarnings("unused") Exception e) {
			// Quando nao tem resposta.
		}

		return str;
	}

	/**
	 * Configuracao da imagem
	 * 
	 * @return ImageLoaderConfiguration
	 */
	public static ImageLoaderConfiguration ConfigDefault(final Context ctx) {

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				ctx)
				.defaultDisplayImageOptions(DisplayDefault(0))
				// Resource -> SD Card
				.discCache(
						new LimitedAgeDiskCache(CacheDirDefault(ctx), 30 * 60))
				.discCacheExtraOptions(300, 300, null).discCacheSize(50 * 1024 * 1024)
				.memoryCacheExtraOptions(250, 250)
				.memoryCache(new LruMemoryCache(50 * 1024 * 1024))
				.memoryCacheSize(50 * 1024 * 1024)
				.memoryCacheSizePercentage(13).writeDebugLogs().threadPriority(Thread.MAX_PRIORITY)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new WeakMemoryCache())
				.build();

		return config;
	}

	/**
	 * Default display options, using the given image while loading, for
	 * empty URIs and on failure.
	 * 
	 * @return DisplayImageOptions
	 */
	public static DisplayImageOptions DisplayDefault(int drawable) {

		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(drawable).showImageForEmptyUri(
						drawable).showImageOnFail(drawable)
				.cacheOnDisc(true).cacheInMemory(true)
				.resetViewBeforeLoading(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();

		return defaultOptions;
	}

	/**
	 * Metodo para verificar se existe cache
	 * 
	 * @return File
	 */
	private static File CacheDirDefault(Context ctx) {
		File cacheDir;
		String state = Environment.getExternalStorageState();

		// Quando existe externalStorage
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			cacheDir = new File(Environment.getExternalStorageDirectory(),
					"minhaapp/cache");

		} else {
			cacheDir = ctx.getCacheDir(); // Cache interna
		}

		cacheDir.mkdirs();
		return cacheDir;
	}

	/**
	 * Método de escalonar a imagem para o tamanho máximo informado
	 * 
	 * @return Bitmap
	 */
	public static Bitmap scaleImage(String path, int maxLargura,
			int maxAltura) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only the dimensions, so no pixel memory is allocated before the
		// sample size is chosen.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		int bmpLargura = options.outWidth;
		int bmpAltura = options.outHeight;

		int scale = 1;
		if (maxLargura > 0 && maxAltura > 0) {
			// Integer division. A 4000x3000 image with a 1000x1000 maximum gives min(4, 3) = 3. An
			// image smaller than the maximum gives 0, which the decoder treats as no subsampling.
			scale = (int) (Math
					.min(bmpLargura / maxLargura, bmpAltura / maxAltura));
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = scale;
		options.inPurgeable = true;

		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Metodo obter a data formato dd/mm/yyyy
	 */
	public static String DefineHorario() {
		Time now = new Time();
		now.setToNow();
		String simple = now.toString();
		// Time.toString starts with yyyyMMdd, so the first eight characters are reordered into
		// dd/MM/yyyy.
		simple = simple.substring(0, 8);

		return simple.substring(6, 8) + "/" + simple.substring(4, 6) + "/"
				+ simple.substring(0, 4);
	}

	/**
	 * Metodo para validar uma String
	 * 
	 * @param string
	 *            String para ser validade
	 * 
	 * @return True - se nao for nula, vazia ou igual ao texto "null" - False - se for
	 *         nula, vazia ou igual ao texto "null".
	 */
	public static boolean validateString(String string) {
		// "null" is rejected in any letter case. Whitespace-only strings such as " " pass.
		return string != null && !string.equalsIgnoreCase("null")
				&& !string.equalsIgnoreCase("") ? true : false;
	}

	/**
	 * Metodo que retorna sub-string até um determinado tamanho Exemplo: ASDAE
	 * ASDAE (tam-size 4) retorna: ASDA...
	 * 
	 * @param auxString
	 *            String
	 * @param tamMax
	 *            int tamanho máximo da string
	 * @return String
	 */
	public static String shortString(String auxString, int tamMax) {
		// The result can be tamMax + 3 characters long. A null string throws, and a negative
		// tamMax throws on substring.
		if (auxString.length() > tamMax) {
			auxString = auxString.substring(0, tamMax);
			auxString += "...";
		}
		return auxString;
	}

	/**
	 * Metodo que retorna resolução do seu Dispositivo retorna: - 0 (indice)
	 * largura -1 (indice) altura
	 *
	 * @param activity
	 *            Activity
	 * @return int[]
	 */
	@TargetApi(13)
	public static int[] getScreenInfo(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		Point size = new Point();

		// getSize exists only from HONEYCOMB_MR2. Older versions use the separate width and height
		// getters. Index 0 is width and index 1 is height.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			display.getSize(size);
		} else {
			size.x = display.getWidth();
			size.y = display.getHeight();
		}

		int largura = size.x;
		int altura = size.y;
		int[] array = { largura, altura };

		return array;
	}

	public static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8192);
		StringBuilder sb = new StringBuilder();

		String line;
		try {
			while ((line = reader.readLine()) != null) {
				// Every line, including the last, gets a trailing "\n". The stream is closed even
				// when reading fails.
				sb.append(line + "\n");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	}

	/**
	 * Method to get {@link Bitmap} image Uri
	 * 
	 * @param inImage
	 *            Bitmap image
	 * @return Uri of the image
	 */
	public static Uri getImageUri(Bitmap inImage, Context context, Bitmap.CompressFormat format, int quality, String title) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		inImage.compress(format, quality, bytes);

		String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), inImage, title, null);
		
		Uri uri = Uri.parse(path);

		return uri;
	}

	public static String getRealPathFromURI(Activity activity, Uri contentUri) {
		String realPath;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = activity.managedQuery(contentUri, proj, null, null, null);
			int column_index = cursor .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			realPath = cursor.getString(column_index);
		} catch (Exception ex) {
			// Any failure, such as a null cursor or a missing DATA column, falls back to the URI's
			// own path.
			realPath = contentUri.getPath();
		}
		
		return realPath;
	}
	
	/**
	 * Method to get {@link Bitmap} image Uri
	 * 
	 * @param inContext
	 *            Context of your activity
	 * @param inImage
	 *            Bitmap image
	 * @return Uri of the image
	 */
	public static Uri getImageUri(Context inContext, Bitmap inImage) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

		String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
		Uri uri = Uri.parse(path);

		return uri;
	}
	
	public static String getRealPathFromURI(Uri contentUri, Context context) {
		Cursor cursor = context.getContentResolver().query(contentUri, null,
				null, null, null);
		try {
			cursor.moveToFirst();
			int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			return cursor.getString(idx);
		} finally {
			cursor.close();
		}
	}
	
	/**
	 * To make a view visible
	 * @param v the view
	 */
	public static void visibleView(View v, boolean isVisible){
		int visibility = isVisible? View.VISIBLE : View.GONE;
		try {
			// A null view is ignored instead of failing.
			v.setVisibility(visibility);
		} catch (NullPointerException e) {
			/*Catch it for when the View has not been inflated*/
		}
	}

	public static void showAppMsg(Activity activity, CharSequence msg, int customColor, int layout) {
		// Shown for 1500 ms. When the custom layout yields no message, the default layout is used
		// instead.
		AppMsg.Style temp = new AppMsg.Style(1500, customColor);

		// Use custom animations for this AppMsg.
		boolean customAnimations = true;

		AppMsg appMsg = AppMsg.makeText(activity, msg, temp, layout);
		if (appMsg == null) {
			appMsg = AppMsg.makeText(activity, msg, temp);
		}

		if (customAnimations) {
			appMsg.setAnimation(R.anim.slide_in_left, R.anim.slide_out_right);
		}

		appMsg.show();
	}

	/**
	 * Get device's ram size (in kilobytes) by reading first row of /proc/meminfo
	 * @return device's ram size in kB
	 */
	public static int getDeviceRAMSize() {
		try {
			RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
			String load = reader.readLine();
			reader.close();
			// A first line like "MemTotal: 1024 kB" becomes "MemTotal:1024kB", and the digits
			// between ':' and the first 'k' are parsed. Only IOException gives 0. A line in
			// another shape throws from substring or parseInt.
			load = load.replace(" ", "");
			String totalMemorySize = load.substring(load.indexOf(":") + 1, load.indexOf("k"));
			return Integer.parseInt(totalMemorySize);

		} catch (IOException e) {
			AppLogUtil.e("GET_DEVICE_RAM_Size", e.getMessage());
		}
		return 0;
	}

	public static void trackScreenAnalytics(Activity activity, String screenName) {
        Tracker easyTracker = EasyTracker.getInstance(activity);
        // The screen name must be set on the tracker before the app view is sent, or the hit goes
        // out without it.
        easyTracker.set("&cd", screenName);
        easyTracker.send(MapBuilder.createAppView().build());
    }
}
