/*
 * Base activity for picking a profile photo: a click opens a dialog with camera, gallery and image
 * search, and each option is started for a result. onActivityResult turns the camera's MediaStore
 * entry or the gallery stream into a local file path, shows it in photoHolder through
 * displayProgressImage, and showImage then opens the adjustment screen with a 1:1 aspect. That
 * screen's CROP_REQUEST result is read back from TysdoApplication.cropPath. The static
 * capturedImageURI and pathPhotoSelected carry state from a request to its result. photoHolder and
 * progressPerfil must be assigned before results arrive, because displayProgressImage uses them
 * directly.
 */
package br.com.vallavel.tysdo.activities;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.vallavel.tysdo.R;
import br.com.vallavel.tysdo.app.TysdoApplication;
import br.com.vallavel.tysdo.utils.Utils;

import com.vallavel.framework.utils.ImageUtil;
import com.vallavel.framework.utils.MyUtils;
import com.vallavel.framework.utils.dialogs.DialogUtil;
import com.vallavel.framework.utils.io.IOUtil;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class PhotoBaseActivityMaterial extends vallaVelFrameworkAbsActivityMaterial implements View.OnClickListener {
	protected boolean isCircular = false;
	protected RelativeLayout layoutCinza;
	protected ImageView img, photoHolder;
	private ProgressBar progress;
	/**
	 * Request codes tell the three flows apart in onActivityResult; CROP_REQUEST is used by both
	 * image search and the adjustment screen, so both results go through the same branch.
	 */
	private final static int CAMERA_REQUEST = 1888;
	private final static int CROP_REQUEST = 1890;
	private final static int GALLERY_REQUEST = 1889;
	/**
	 * Static, so it is shared by every instance. The camera branch of onActivityResult reads it
	 * back to find the file the camera wrote. onCreate clears it only on a fresh start.
	 */
	private static Uri capturedImageURI;
	private Dialog custom;
	protected static String pathPhotoSelected;
	/**
	 * Target size applied to photoHolder's layout params after a successful load, only when
	 * isCircular is false.
	 */
	protected int width = 0;
	protected int height = 0;
	protected static ProgressBar progressPerfil;
	private int counter = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null bundle means a fresh start, so a URI left in the static field by an earlier
		// instance is dropped; on recreation the saved URI is restored so the camera result can
		// still find its file.
		if (savedInstanceState == null)
			capturedImageURI = null;
		else if (savedInstanceState.getParcelable("capturedImageURI") != null)
			capturedImageURI = savedInstanceState.getParcelable("capturedImageURI");

	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that the camera branch of onActivityResult still has its target URI if the
		// activity is recreated while the camera app is in front.
		outState.putParcelable("capturedImageURI", capturedImageURI);
	}
	
	protected void configureActionBar()
	{
	}
	/**
	 * Replaces whatever fragment is in the container resourceID with fr; commit is asynchronous,
	 * so the fragment is not attached yet when this returns.
	 */
	public void changeFragment(Fragment fr, int resourceID)
	{
		FragmentManager fragmentManager = getSupportFragmentManager();
	    fragmentManager
	    .beginTransaction()
	    .replace(resourceID, fr)
	    .commit();
	}

	@Override
	public void onClick (DialogInterface dialog, int which) {
		
	}

	@Override
	protected void initViews() {
		img = (ImageView) findViewById(R.id.img);
		progress = (ProgressBar) findViewById(R.id.progress);
	}

	@Override
	protected void loadData() {
	}

	@Override
	protected void configureViews() {
		
	}
	/**
	 * Cria bitmap a partir de uma view
	 * @param view View que será usada na criacao da bitmap
	 * @return bitmap com o desenho da view
	 */
	
	protected Bitmap createDrawableFromView(View view) {
		DisplayMetrics displayMetrics = MyUtils.getDisplayMetrics(this);
		view.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		// The raw pixel counts are passed as measure specs; their mode bits are zero, so this is
		// an UNSPECIFIED measure and the view takes its own preferred size.
		view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
		view.layout(0, 0, displayMetrics.widthPixels,
				displayMetrics.heightPixels);
		view.buildDrawingCache();
		// ARGB_8888 keeps transparency; the view draws straight into this new bitmap through the
		// canvas, so the bitmap's size is the measured size.
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
				view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}

	@Override
	public void finish() {
		super.finish();

	}
	
	
	/**
	 * Looks up the option views inside the dialog layout, so this must run after custom is created
	 * in onClick(View).
	 */
	private void configureSelectPhotoDialog() {
		TextView takeCamera = (TextView)custom.findViewById(R.id.photo_camera);
		TextView chooseGallery = (TextView)custom.findViewById(R.id.photo_gallery);
		TextView imageSearch = (TextView)custom.findViewById(R.id.photo_search);

		imageSearch.setOnClickListener(new View.OnClickListener (){
			@Override
			public void onClick(View v) {
				custom.dismiss();
				Intent imageSearchAdjustment = new Intent(PhotoBaseActivityMaterial.this, ImageSearchActivityMaterial.class);
				startActivityForResult (imageSearchAdjustment, CROP_REQUEST);
			}
		});
		
		takeCamera.setOnClickListener(new View.OnClickListener(){
			@Override 
			public void onClick(View v) {
				custom.dismiss();
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.TITLE, "TysdoPhotoUser.png");
				// A MediaStore row is inserted first so that EXTRA_OUTPUT makes the camera write
				// the full-size photo to that URI; the URI is kept for onActivityResult to resolve
				// or delete.
				capturedImageURI = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageURI);
				startActivityForResult(cameraIntent, CAMERA_REQUEST);
			}
		});
		
		chooseGallery.setOnClickListener(new View.OnClickListener(){
			@Override 
			public void onClick(View v) {
				custom.dismiss();
				Intent fotoIntent = new Intent();
				fotoIntent.setType("image/*");
				fotoIntent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(fotoIntent, GALLERY_REQUEST); 
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Camera success: the inserted MediaStore URI is resolved to a filesystem path, previewed,
		// and then passed to showImage, which starts the adjustment screen.
		if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
			String realPath = IOUtil.getRealPathFromURI(this, capturedImageURI);
			Log.i("PHOTO_REQUEST", "Camera Path: " + realPath);
			pathPhotoSelected = realPath;
			
			String path = "file://"+ realPath;
			displayProgressImage(path, photoHolder, progressPerfil);
			
			pathPhotoSelected = realPath;
			showImage(realPath);
		} else if (requestCode == CAMERA_REQUEST && capturedImageURI != null) {
			// Camera cancelled: the MediaStore row inserted before launch is removed so that no
			// empty entry stays behind.
			getContentResolver().delete(capturedImageURI, null, null);
			capturedImageURI = null;
		} else if (requestCode == GALLERY_REQUEST && resultCode == RESULT_OK
				&& data != null && data.getData() != null) {
			File fl;
			Bitmap b = null;
			try {

				if (b != null)
					b.recycle();

				// The picked content may not be a file path, so it is decoded and saved again as a
				// PNG in app-private storage; if the content cannot be decoded, the bitmap is null
				// and handling ends without showing anything.
				InputStream in = getContentResolver().openInputStream(
						data.getData());
				b = BitmapFactory.decodeStream(in);
				in.close();
				if (b == null)
					return;
				
				
				// The current time in milliseconds gives each pick its own file name.
				String name =  "bitmap" + new Date().getTime();
				fl = new File(getFilesDir(), name);

					if (fl.exists()) {
										fl.delete();
					}
					
					// openFileOutput writes into the same getFilesDir() directory as fl, so
					// pathSDCARD below points to this file; PNG ignores the quality value 100.
					FileOutputStream fileOut = openFileOutput(name, MODE_PRIVATE);
					b.compress(Bitmap.CompressFormat.PNG, 100, fileOut);
					fileOut.close();
					b.recycle();
					
				String pathSDCARD = getFilesDir() + "/" + name;
				
				showImage(pathSDCARD);

			} catch (IOException e) {
				// A read or write failure is only logged, and no image is shown.
				e.printStackTrace();
			}
		}else if(requestCode == CROP_REQUEST && resultCode == RESULT_OK)
		{
			// The adjustment and search screens return their output path through the application's
			// static cropPath, not through the result intent.
			pathPhotoSelected = TysdoApplication.cropPath;
			if(Utils.validateString(pathPhotoSelected))
			{
				// Once this ImageUtil call has loaded the file, the listener loads it again
				// through displayProgressImage, which also applies the size and visibility rules.
				ImageLoadingListener listnerImage = new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						displayProgressImage(imageUri, photoHolder, progressPerfil);
						super.onLoadingComplete(imageUri, view, loadedImage);						
					}
				};
				ImageUtil.displayProgressImage(
						"file://"+ pathPhotoSelected, 
						photoHolder, 
						progressPerfil, 
						listnerImage);
				
				
			}
		}
		
	}

	public static Uri getImageUri(Context inContext, Bitmap inImage) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		inImage.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		// Inserts the bitmap into the shared MediaStore images with the title "Title"; the
		// returned content URI string is parsed into a Uri.
		String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(),
				inImage, "Title", null);
		return Uri.parse(path);
	}

	/**
	 * Shows the preview, then passes the file path to the adjustment screen with a 1:1 aspect
	 * request; that screen's result comes back as CROP_REQUEST.
	 */
	public void showImage(String path) {
		pathPhotoSelected = path;
		displayProgressImage("file://"+ path,photoHolder, progressPerfil);
		
		pathPhotoSelected = path;

		File filenew = new File(pathPhotoSelected);

		Integer.parseInt(String.valueOf(filenew.length()/1024));
		
		Intent imageEdit = new Intent(PhotoBaseActivityMaterial.this, AdjustmentPhotoEditionMaterial.class);
		imageEdit.putExtra("url_photo_to_edition",pathPhotoSelected);
		imageEdit.putExtra("aspectX",1);
		imageEdit.putExtra("aspectY",1);
		
		startActivityForResult(imageEdit, CROP_REQUEST);
		// Cleared once the intent holds the path; the CROP_REQUEST branch fills it again from
		// cropPath.
		pathPhotoSelected = null;
		
	}

	public void displayProgressImage(final String imageUri, final ImageView imageView, final ProgressBar progress)
	{
		if(imageUri != null)
		{
			
			imageView.setImageResource(R.drawable.placeholder);
			
			// The image is loaded into photoHolder whatever imageView is passed; every call in
			// this class passes photoHolder.
			ImageUtil.loadUrlImageWithCallback(this, imageUri, photoHolder, new com.squareup.picasso.Callback() {
				
				@Override
				public void onSuccess() {
					progress.setVisibility(View.INVISIBLE);
					imageView.setVisibility(View.VISIBLE);	
					if(!isCircular)
					{
						// Circular photos keep their layout size; other photos get the width and
						// height fields.
						photoHolder.getLayoutParams().width = width;
						photoHolder.getLayoutParams().height = height; 
					}
					photoHolder.setVisibility(View.VISIBLE);
					photoHolder.refreshDrawableState();
					progressPerfil.setVisibility(View.INVISIBLE);
					counter = 0;
				}
				
				@Override
				public void onError() {
					
					progress.setVisibility(View.INVISIBLE);
					// On failure the view is hidden with GONE, so it takes no layout space.
					imageView.setVisibility(View.GONE);
					progressPerfil.setVisibility(View.INVISIBLE);
				}
			});
		}else{
			// A null URI hides the image and its spinner without loading anything.
			imageView.setVisibility(View.GONE);
			progressPerfil.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View arg0) {
		// A new dialog is built on every click, and its option listeners are attached before it is
		// shown.
		custom = DialogUtil.createDialogCustom(PhotoBaseActivityMaterial.this, R.layout.dialog_select_photo, 
				getApplicationContext().getResources().getString(R.string.photo));
		
		configureSelectPhotoDialog();
		custom.show();
	}
}
