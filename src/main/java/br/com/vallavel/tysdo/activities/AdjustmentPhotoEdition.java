/*
 * Lets the user crop a photo given by URL or local path and passes the cropped PNG's path back to
 * the caller. onCreate reads the source from the intent and keeps Save disabled. onStart starts a
 * two-stage load: first into the preview ImageView, then into a Picasso Target that fits the
 * bitmap to the screen, shows it in the CropImageView and enables Save. The Appboy session is
 * opened in onStart and closed in onStop.
 */
package br.com.vallavel.tysdo.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import br.com.vallavel.tysdo.R;
import br.com.vallavel.tysdo.app.TysdoApplication;
import br.com.vallavel.tysdo.utils.Utils;

import com.appboy.Appboy;
import com.appboy.ui.slideups.AppboySlideupManager;
import com.edmodo.cropper.CropImageView;
import com.vallavel.framework.utils.ImageUtil;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;

/**
 * Tela de recorte de uma foto.
 */
public class AdjustmentPhotoEdition extends ActivityBase {

    public static final String INDEX = "index";
    public static final String URL_PHOTO_TO_EDITION = "url_photo_to_edition";

    private CropImageView photoToEdition;
    /**
     * Static so other code can reach the preview view. onDestroy clears it only while it still
     * points at this instance's view, since a newer instance's initViews may have replaced it.
     */
    public static ImageView imgPhotoToEdition;
    private ProgressBar photoToEditionProgress;
    private RelativeLayout btnSave;

    /**
     * While true, the crop frame is set to 10:10 and locked once laid out. When false, it starts
     * at the loaded bitmap's own ratio and is not locked.
     */
    private boolean fixed = true;
    /**
     * Latest Target built by displayProgressImage. The image-loader listener reads this field when
     * it starts the second load.
     */
    private Target target;
    private String urlPhoto;

    /**
     * Set when openSession reports a new session, so the next onResume requests one slide-up
     * refresh and then clears it.
     */
    private boolean mRefreshData = false;

    /**
     * Picasso keeps only a weak reference to a Target, so each pending Target is held here until
     * its loaded or failed callback removes it.
     */
    private ArrayList<Target> targetsList = new ArrayList<Target>();

    @Override
    public void onResume() {
        super.onResume();
        AppboySlideupManager.getInstance().registerSlideupManager(this);

        if(mRefreshData){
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
    protected void onDestroy() {
        super.onDestroy();
        if (imgPhotoToEdition != null && imgPhotoToEdition == findViewById(R.id.img_photo_to_edition)) {
            imgPhotoToEdition = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adjustment_photo_edition);
        configureActionBar();
        initViews();
        loadData();
        // A disabled view gets no clicks, so confirmEdition cannot run until onBitmapLoaded has
        // filled the crop view.
        btnSave.setEnabled(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so coming back to the screen restarts the load and rebinds the
        // Save listener.
        configureViews();

        if (Appboy.getInstance(this).openSession(this)) {
            mRefreshData = true;
        }
    }

    @Override
    public void onBackPressed() {
        // Returns RESULT_OK with no "image_cropped" extra and a null cropPath, unlike
        // confirmEdition, which sets both.
        TysdoApplication.cropPath = null;
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void configureActionBar(){
        super.configureActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setIcon(getResources().getDrawable(R.drawable.icone_procurar));
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_crop);
    }

    protected void initViews() {
        photoToEdition = (CropImageView) findViewById(R.id.photo_to_edition);
        imgPhotoToEdition = (ImageView) findViewById(R.id.img_photo_to_edition);
        photoToEditionProgress = (ProgressBar) findViewById(R.id.photo_to_edition_progress);
        btnSave = (RelativeLayout) findViewById(R.id.btnSave);
    }

    protected void configureViews() {
        ImageView imageView = (ImageView) findViewById(R.id.img_photo_to_edition);
        // With no extra, or one Utils.validateString rejects, nothing loads; the crop view stays
        // empty and Save stays disabled.
        if (Utils.validateString(urlPhoto)) {
            if (urlPhoto.contains("http")) {
                displayProgressImage(R.drawable.placeholder,
                        urlPhoto, imageView, photoToEditionProgress);
            } else {
                displayProgressImage(R.drawable.placeholder,
                        "file://" + urlPhoto, imageView, photoToEditionProgress);
            }

        }
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmEdition();
            }
        });
    }

    protected void loadData() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            urlPhoto = getIntent().getExtras().getString(URL_PHOTO_TO_EDITION);
        }
    }

    private Bitmap reduceSize(String path, int reduceFactor){

        File imgFile = new File(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);

        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;

        int factor;
        if(	(imageWidth/reduceFactor>1600)||(imageHeight/reduceFactor>1600)){
            factor = reduceFactor*2;
        }else{
            factor = reduceFactor;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = factor;

        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);

        return myBitmap;

    }

    public void displayProgressImage(int placeholder, String imageUri,
                                     final ImageView imageView, final ProgressBar progress) {

        Utils.getScreenInfo(this);

        target = new Target() {
            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                progress.setVisibility(View.INVISIBLE);

                imageView.setVisibility(View.GONE);
                photoToEditionProgress.setVisibility(View.GONE);
                photoToEdition.setVisibility(View.GONE);

                targetsList.remove(target);
            }

            @Override
            public void onBitmapLoaded(final Bitmap loadedImage, Picasso.LoadedFrom from) {
                progress.setVisibility(View.INVISIBLE);

                imageView.setVisibility(View.GONE);
                photoToEditionProgress.setVisibility(View.GONE);

                // +0.5 before the int cast rounds to nearest, e.g. 540.4 gives 540 and 540.6 gives
                // 541.
                float[] sizes = increaseSizes(loadedImage.getWidth(), loadedImage.getHeight());

                photoToEdition.setImageBitmap(Bitmap.createScaledBitmap(loadedImage, (int) (sizes[0] + 0.5), (int) (sizes[1] + 0.5), false));
                btnSave.setEnabled(true);
                targetsList.remove(this);
				ViewTreeObserver treeOb = photoToEdition.getViewTreeObserver();
				// The aspect ratio is applied once the crop view has been laid out. The listener
				// removes itself after its first run.
				treeOb.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					
					@Override
					public void onGlobalLayout() {
						photoToEdition.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						if(fixed){
							photoToEdition.setAspectRatio(10, 10);
							photoToEdition.setFixedAspectRatio(fixed);
						} else {
							photoToEdition.setAspectRatio(loadedImage.getWidth(), loadedImage.getHeight());
						}
						
					}
				});
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                progress.setVisibility(View.VISIBLE);
            }
        };
        if (imageUri != null) {

            targetsList.add(target);
        }
        // When the preview load completes, this hides the preview and requests the same URI again
        // through ImageUtil.loadUrlImage. It asks for the screen-fitted size and delivers the
        // result to the target field.
        ImageLoadingListener listnerImage = new SimpleImageLoadingListener() {
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                imageView.setVisibility(View.GONE);

                float[] increasedSizes = increaseSizes(loadedImage.getWidth(), loadedImage.getHeight());

                ImageUtil.loadUrlImage(AdjustmentPhotoEdition.this, imageUri, target, (int) (increasedSizes[0] + 0.5), (int) (increasedSizes[1] + 0.5));
                super.onLoadingComplete(imageUri, view, loadedImage);
            }
        };

        ImageUtil.displayProgressImage(imageUri, imageView, progress, listnerImage);
    }

    /**
     * Scales width and height by the smaller of screenHeight/height and screenWidth/width, so the
     * result fits the screen at the same aspect ratio, enlarging small images too. On a 1080x1920
     * screen, 2000x1000 gives ratios 1.92 and 0.54 and so becomes 1080x540; 500x500 gives 3.84 and
     * 2.16 and so becomes 1080x1080.
     */
    private float[] increaseSizes(float width, float height) {
        float[] smallSizes = {-1, -1};
        float heightRatio;
        float widthRatio;

        int[] screenInfo = Utils.getScreenInfo(this);

        heightRatio = (float) screenInfo[1] / height;
        widthRatio = (float) screenInfo[0] / width;


        float scaledWidth;
        float scaledHeight;

        if (heightRatio < widthRatio) {
            scaledWidth = width * heightRatio;
            scaledHeight = height * heightRatio;
        } else {
            scaledWidth = width * widthRatio;
            scaledHeight = height * widthRatio;
        }

        smallSizes[0] = scaledWidth;
        smallSizes[1] = scaledHeight;

        return smallSizes;
    }

    /**
     * Writes the crop as "bitmap_cropped_file_<millis>.png" in app-private storage. Its absolute
     * path becomes the "image_cropped" extra with RESULT_OK and also goes into
     * TysdoApplication.cropPath. On any exception the message is printed and setResult is skipped,
     * but finish still runs, so the screen closes either way.
     */
    private void confirmEdition() {
        try{

            Bitmap croppedImage = photoToEdition.getCroppedImage();

            if(croppedImage==null) System.out.println("croppedImage NULL");

            System.out.println("croppedImage NO NULL");

            String filename = "bitmap_cropped_file_"+new Date().getTime()+".png";
            File file = new File(getFilesDir(), filename);
            if(file.exists()){
                System.out.println("bitmap_cropped_file.png existe eliminando");
                file.delete();
            }

            FileOutputStream streamout;
            // openFileOutput writes into getFilesDir(), which is why urlPhotoCropped is built from
            // that directory and the same name.
            streamout = openFileOutput(filename,MODE_PRIVATE);

            // PNG is lossless, so the quality value 100 does not change the output.
            croppedImage.compress(Bitmap.CompressFormat.PNG, 100, streamout);
            streamout.close();

            croppedImage.recycle();


            Intent intent = new Intent();
            String urlPhotoCropped = getFilesDir()+"/"+filename;

            intent.putExtra("image_cropped", urlPhotoCropped);
            TysdoApplication.cropPath = urlPhotoCropped;

            setResult(RESULT_OK, intent);
    }catch(Exception e){
        System.out.println("confirmEdition err "+e.getMessage());
        System.out.println("confirmEdition err "+e.getCause());
    }
    finish();
    }

    /**
     * Inserts the bitmap into the MediaStore image collection with the title "Title" and returns
     * the Uri parsed from the result. Returns null when Utils.validateString rejects that result.
     */
    public static Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Utils.validateString(path) ? Uri.parse(path) : null;

    }

    public static String getRealPathFromURI(Uri uri, Context context) {
        return Utils.getRealPathFromURI(uri, context);
    }

}
