/*
 * Lets the user pick a photo by camera, by gallery or by image search through a dialog opened from
 * onClick(View), and handles every outcome in onActivityResult. A camera result's path is resolved
 * from capturedImageURI, while a gallery pick is decoded and copied as a PNG into app storage;
 * both then go to showImage, which previews the file and opens AdjustmentPhotoEditionMaterial
 * under CROP_REQUEST. The image-search screen returns under that same code. An OK crop result
 * reads its path from TysdoApplication.cropPath and loads it into photoHolder while progressPerfil
 * is shown. capturedImageURI, pathPhotoSelected and progressPerfil are static and so shared by
 * every instance, and displayProgressImage needs photoHolder and progressPerfil to be non-null.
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
import android.support.v7.app.ActionBar;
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
import com.squareup.picasso.Callback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class PhotoBaseActivity extends vallaVelFrameworkAbsActivity implements android.view.View.OnClickListener {


    protected ImageView img;
    protected ImageView photoHolder;

    /* Photos */
    protected static ProgressBar progressPerfil;
    protected RelativeLayout layoutCinza;
    protected ActionBar actionBar;
    private Dialog custom;

    private static final int CAMERA_REQUEST = 1888;
    private static final int GALLERY_REQUEST = 1889;
    /**
     * Matches ImageSearchActivity's code; both the search screen and showImage's editing screen
     * come back under it.
     */
    private static final int CROP_REQUEST = 1890;

    /**
     * Set just before the camera launches and read when its result arrives. onCreate clears it
     * on a fresh start and keeps it when the activity is recreated.
     */
    private static Uri capturedImageURI;
    /**
     * Static path of the chosen photo; showImage clears it after opening the editor, and an OK
     * crop result sets it from TysdoApplication.cropPath.
     */
    protected static String pathPhotoSelected;

    private ProgressBar progress;

    /**
     * When this is false, a successful load resizes photoHolder to width by height, which both
     * start at 0.
     */
    protected boolean isCircular = false;
    protected int width = 0;
    protected int height = 0;
    private int i = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // configureActionBar works on this field, so the lookup must come first.
        actionBar = getSupportActionBar();
        configureActionBar();

        initViews();

        // Reset URI
        if (savedInstanceState == null) {
            // A fresh start forgets any URI left by an earlier instance; on recreation the saved
            // URI is restored so a camera result that arrives afterwards can still be read.
            capturedImageURI = null;
        } else if (savedInstanceState.getParcelable("capturedImageURI") != null) {
            capturedImageURI = savedInstanceState.getParcelable("capturedImageURI");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets a camera result be handled even if the activity was recreated while the camera app
        // was in front.
        outState.putParcelable("capturedImageURI", capturedImageURI);
    }

    protected void configureActionBar() {

        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setCustomView(R.layout.actionbar_title);

    }

    /**
     * Replaces whatever fragment is in the resourceID container; commit schedules the change
     * instead of applying it at once.
     */
    public void changeFragment(Fragment fragment, int resourceID) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(resourceID, fragment)
                .commit();

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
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
     * Renders a view off-screen into a bitmap: the view gets wrap-content params, is measured and
     * laid out at the display size, then drawn onto an ARGB_8888 bitmap.
     */
    protected Bitmap createDrawableFromView(View view) {
        // Define a largura e altura do objeto
        DisplayMetrics displayMetrics = MyUtils.getDisplayMetrics(PhotoBaseActivity.this);

        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        // Define o tamanho do objeto
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);

        view.buildDrawingCache();

        // The bitmap takes the measured size, which can differ from the display-sized layout
        // bounds set above.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Needs custom to hold the dialog just built by onClick; each option dismisses it before
     * starting its activity for a result.
     */
    private void configureSelectPhotoDialog() {

        TextView takeCamera = (TextView) custom.findViewById(R.id.photo_camera);
        TextView chooseGallery = (TextView) custom.findViewById(R.id.photo_gallery);
        TextView imageSearch = (TextView) custom.findViewById(R.id.photo_search);

        imageSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                custom.dismiss();

                Intent intent = new Intent(PhotoBaseActivity.this, ImageSearchActivityMaterial.class);
                // Its result comes back under CROP_REQUEST, so onActivityResult handles it like an
                // edited photo.
                startActivityForResult(intent, CROP_REQUEST);

            }
        });

        takeCamera.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                custom.dismiss();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, "TysdoPhotoUser.png");
                // A MediaStore row is created first so the camera writes its full-size picture to
                // that URI; the path is resolved when the result arrives.
                capturedImageURI = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageURI);
                startActivityForResult(intent, CAMERA_REQUEST);
            }
        });
        chooseGallery.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                custom.dismiss();
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, GALLERY_REQUEST);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == CAMERA_REQUEST) && (resultCode == RESULT_OK)) {
            // Resolves the MediaStore URI saved before the camera launched into a file path.
            String imagePath = IOUtil.getRealPathFromURI(this, capturedImageURI);
            Log.i("PHOTO_REQUEST", "Camera Path: " + imagePath);

            // Armazena o caminho da foto selecionada
            pathPhotoSelected = imagePath;

            // Coloca o progress
            displayProgressImage("file://" + imagePath, photoHolder, progressPerfil);

            pathPhotoSelected = imagePath;

            showImage(imagePath);

        } else if (requestCode == CAMERA_REQUEST && capturedImageURI != null) {
            // A camera run that did not return OK deletes the row inserted before launch, so no
            // empty entry stays in the media store.
            getContentResolver().delete(capturedImageURI, null, null);
            capturedImageURI = null;
        } else if (requestCode == GALLERY_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {

            int i = 0;
            Bitmap bitmap = null;

            try {
                if (i != 0) {
                    bitmap.recycle();
                }

                InputStream stream = getContentResolver().openInputStream(data.getData());

                // decodeStream returns null for content it cannot decode, and that case stops
                // here.
                bitmap = BitmapFactory.decodeStream(stream);

                stream.close();

                if (bitmap == null) {
                    return;
                }

                // A millisecond timestamp names the copy, so repeated picks get separate files in
                // app-private storage.
                String filename = "bitmap" + new Date().getTime();

                File file = new File(getFilesDir(), filename);
                if(file.exists())
                    file.delete();

                FileOutputStream streamout = openFileOutput(filename, Context.MODE_PRIVATE);
                try {
                    // The copy is a plain file whose path showImage can pass on; the quality value
                    // does not affect PNG output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, streamout);
                } finally {
                    streamout.close();
                }

                // The decoded bitmap is freed once written; from here only the file is used.
                bitmap.recycle();

                // The same location that openFileOutput wrote to.
                String picturePath = getFilesDir() + "/" + filename;

                showImage(picturePath);

            } catch (IOException e) {
                // Open, read and write failures are only logged; nothing is shown and no editor
                // opens.
                e.printStackTrace();
            }
        }
        else if ((requestCode == CROP_REQUEST) && (resultCode == RESULT_OK)) {

            // Caminho da imagem a ser carregada
            pathPhotoSelected = TysdoApplication.cropPath;

            if (Utils.validateString(pathPhotoSelected)) {

                // After ImageUtil's own load completes, displayProgressImage loads the same URI
                // again, which hides the progress and applies the sizing.
                ImageLoadingListener listnerImage = new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        displayProgressImage(imageUri, photoHolder, progressPerfil);
                        super.onLoadingComplete(imageUri, view, loadedImage);
                    }
                };

                ImageUtil.displayProgressImage("file://" + pathPhotoSelected, photoHolder, progressPerfil, listnerImage);
            }

        }
    }

    /**
     * Writes the bitmap into MediaStore under the title Title and returns the string it gives
     * back, parsed as a Uri.
     */
    public static Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Previews the file and at once opens AdjustmentPhotoEditionMaterial on it; the edited result
     * comes back under CROP_REQUEST, whose path is taken from TysdoApplication.cropPath because
     * pathPhotoSelected is cleared here after the launch.
     */
    public void showImage(String picturePath) {

        // Armazena o caminho da foto selecionada
        pathPhotoSelected = picturePath;

        // Coloca o progress
        displayProgressImage("file://" + picturePath, photoHolder, progressPerfil);
        pathPhotoSelected = picturePath;

        File filenew = new File(pathPhotoSelected);
        Integer.parseInt(String.valueOf(filenew.length() / 1024));

        Intent intent = new Intent(this, AdjustmentPhotoEditionMaterial.class);
        intent.putExtra("url_photo_to_edition", pathPhotoSelected);

        // Envia a proporção da foto selecionada
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        startActivityForResult(intent, CROP_REQUEST);

        pathPhotoSelected = null;
    }

    /**
     * Shows the placeholder, then loads imageUri through ImageUtil with a callback. The image goes
     * into photoHolder, while the placeholder and visibility changes go to imageView; every call
     * in this class passes photoHolder and progressPerfil, so these are the same views.
     */
    public void displayProgressImage(String imageUri, final ImageView imageView, final ProgressBar progress) {

        if(imageUri!=null){

            imageView.setImageResource(R.drawable.placeholder);

            ImageUtil.loadUrlImageWithCallback(this, imageUri, photoHolder, new Callback() {
                @Override
                public void onSuccess() {
                    progress.setVisibility(View.INVISIBLE);
                    imageView.setVisibility(View.VISIBLE);
                    // Unless the holder is circular, it is resized to the width and height fields
                    // before being shown.
                    if (!isCircular){
                        photoHolder.getLayoutParams().width = width;
                        photoHolder.getLayoutParams().height =height;
                    }
                    photoHolder.setVisibility(View.VISIBLE);
                    photoHolder.refreshDrawableState();

                    progressPerfil.setVisibility(View.INVISIBLE);
                    i = 0;
                }

                @Override
                public void onError() {
                    progress.setVisibility(View.INVISIBLE);
                    imageView.setVisibility(View.GONE);
                    progressPerfil.setVisibility(View.INVISIBLE);
                }
            });

        }else{
            // A null URI hides the image and the progress bar instead of loading anything.
            imageView.setVisibility(View.GONE);
            progressPerfil.setVisibility(View.INVISIBLE);

        }
    }


    @Override
    public void onClick(View v) {

        // A new dialog is built on each click and replaces custom; configureSelectPhotoDialog must
        // run next so its options get listeners before it is shown.
        custom = DialogUtil.createDialogCustom(PhotoBaseActivity.this, R.layout.dialog_select_photo, getApplicationContext().getResources().getString(R.string.photo));
        configureSelectPhotoDialog();
        custom.show();
    }
}
