/*
 * Runs a paged image search against ConstantsTysdo.URL_IMAGE_SEARCH, fills a paging grid with the
 * results, and opens a tapped result in AdjustmentPhotoEditionMaterial; an OK result from that
 * screen ends this one with RESULT_OK. A search starts from the keyboard's search key, from typing
 * that pauses for two seconds, from picking a size in the dialog, or from the grid asking for more
 * items. Each request fetches 8 results at offset i * 8 and then increments i, and the paging
 * paths stop at ten pages. Whenever the results are cleared, searchGeneration is bumped so
 * responses still in flight are dropped. The lifecycle methods open and close an Appboy session
 * and register the slideup manager while the activity is resumed.
 */
package br.com.vallavel.tysdo.activities;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.vallavel.tysdo.R;
import br.com.vallavel.tysdo.listadapters.ImageResultArrayAdapter;
import br.com.vallavel.tysdo.models.ImageResult;

import com.appboy.Appboy;
import com.appboy.ui.slideups.AppboySlideupManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.paging.gridview.PagingGridView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageSearchActivity extends ActivityBase {
    /**
     * Request code for the editing screen; onActivityResult finishes this activity when that code
     * comes back with RESULT_OK.
     */
    private static final int CROP_REQUEST = 1890;

    private EditText etQuery;
    private PagingGridView gvImageResult;
    private ArrayList<ImageResult> imageResults;
    private ImageResultArrayAdapter imageAdapter;
    private RelativeLayout btSearch;
    private RelativeLayout btnClose;

    private AlertDialog levelDialog;
    private Handler handlerFriends;
    /**
     * Number of pages requested for the current query, which is also the index of the next page,
     * so the next offset is i * 8.
     */
    private int i = 0;
    /**
     * Bumped whenever the results are cleared; a response is added only if the value captured when
     * its request was sent still matches.
     */
    private int searchGeneration = 0;

    /**
     * Sent as imgsz in each request; it holds the text of the entry last picked in the size
     * dialog.
     */
    private String size = "large";

    /**
     * Count of delayed messages from text edits that have not yet been handled; the search runs
     * only when it drops back to zero.
     */
    protected int mauricio_count = 0;
    /**
     * Set when onStart opens a new session, and consumed by the next onResume.
     */
    private boolean mRefreshData = false;

    @Override
    protected void configureActionBar() {

        super.configureActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setIcon(getResources().getDrawable(R.drawable.fundo));
        getSupportActionBar().setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_image_search);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        /**
         * Opens a session with Appboy; a refresh of
         * in-app messages is requested if a new one started.
         */
        if (Appboy.getInstance(this).openSession(this))
        {
        	mRefreshData = true;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        /**
         * Register an instance of your activity with
         * the AppboySlideupManager.
         */
        AppboySlideupManager.getInstance().registerSlideupManager(this);
        
        if(mRefreshData)
        {
        	/**
             * Call requestSlideupRefresh() during
             * Activity#onResume.
             */  
        	Appboy.getInstance(this).requestSlideupRefresh();
        	mRefreshData = false;
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        /**
         * Unregister your activity from AppboySlideupManager.
         */
        AppboySlideupManager.getInstance().unregisterSlideupManager(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        /**
         * Close the current session with Appboy.
         */
        Appboy.getInstance(this).closeSession(this);
    }

    /**
     * The layout, in place before setupViews looks up its views; ImageSearchActivityMaterial's
     * holds a toolbar too.
     */
    protected void setContentViewSearch() {
        setContentView(R.layout.activity_search);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentViewSearch();

        setupViews();
        configureViews();

        imageResults = new ArrayList<ImageResult>();
        imageAdapter = new ImageResultArrayAdapter(this, imageResults){
            // Example: after the first request i is 1, and drawing position 0 gives 0 / 8 + 1 = 1,
            // so page two is requested; that raises i to 2, so redrawing position 0 requests
            // nothing more.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The first item of the newest page (0, 8, 16, ...) requests the next page once, up
                // to ten pages, alongside the paging listener below.
                if (position % 8 == 0 && position / 8 + 1 == i && i < 10) {
                    onImageSearch(btSearch);
                }
                return super.getView(position, convertView, parent);
            }
        };

        // Each delayed empty message decrements the counter; the search runs once typing has settled
        handlerFriends = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                mauricio_count--;
                // Example: three quick keystrokes post three messages; the first two bring the
                // count to 2 and then 1, and only the last one, two seconds after the final
                // keystroke, reaches 0 and refreshes.
                if (mauricio_count == 0) {
                    refresh();
                }
            }
        };

        gvImageResult.setAdapter(imageAdapter);
        // onLoadMoreItems below decides whether a request is actually sent.
        gvImageResult.setHasMoreItems(true);
        gvImageResult.setPagingableListener(new PagingGridView.Pagingable() {
            @Override

            public void onLoadMoreItems() {
                // From the eleventh call on, no request is sent and loading ends with false.
                if(i < 10){
                    onImageSearch(btSearch);
                }else{
                    gvImageResult.onFinishLoading(false, null);
                }
            }
        });

        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            String searchString = extras.getString(Intent.EXTRA_TEXT);

            if (searchString != null) {
                // The text watcher is already attached, so this also starts a search after the
                // two-second delay.
                etQuery.setText(searchString);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, a cancelled edit included, leaves the search screen open.
        if ((requestCode == CROP_REQUEST) && (resultCode == RESULT_OK)) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Must run after the content view is set, because configureViews and onCreate use these fields
     * straight away.
     */
    public void setupViews() {

        etQuery = (EditText) findViewById(R.id.searchBox);


        gvImageResult = (PagingGridView) findViewById(R.id.gvImageResult);

        btSearch = (RelativeLayout) findViewById(R.id.btnSearch);
        btnClose = (RelativeLayout) findViewById(R.id.btnClose);
    }

    public void configureViews() {

        btSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button does not search by itself; picking a size in the dialog calls
                // refresh.
                callSizeDialog();
            }
        });

        etQuery.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mauricio_count++;
                // A null Runnable gives a message with no callback, so Handler dispatches it to
                // handleMessage above after two seconds.
                handlerFriends.postDelayed(null, 2000);
            }
        });
        etQuery.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                try {
                    // event can be null for other action ids; the resulting exception is caught
                    // and the action is reported as unhandled.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                        onImageSearch(btSearch);
                        return true;
                    }
                } catch (Exception e) {
                }
                return false;
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing the text also fires the watcher, so a refresh follows two seconds
                // later; with an empty query it only clears again.
                etQuery.setText("");
                imageAdapter.clear();
                i = 0;
                // Makes any response still in flight for the old query be dropped.
                searchGeneration++;
            }
        });

        gvImageResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adaptor, View parent, int position, long rowId) {
                // Depends on grid positions matching imageResults, the list the adapter was built
                // with.
                ImageResult imageResult = imageResults.get(position);
                Intent intent = new Intent(ImageSearchActivity.this, AdjustmentPhotoEditionMaterial.class);

                intent.putExtra("url_photo_to_edition", imageResult.getFullUrl());
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                intent.putExtra("fixed", false);

                startActivityForResult(intent, CROP_REQUEST);

            }
        });
    }

    /**
     * Sends one page request for the current text, or nothing when the text is empty, in which
     * case i stays the same. Example: with i = 2 the offset is start=16, and i becomes 3.
     */
    public void onImageSearch(View v) {
        String query = etQuery.getText().toString();

        if (!query.equalsIgnoreCase("")) {
            AsyncHttpClient client = new AsyncHttpClient();
            String url = ConstantsTysdo.URL_IMAGE_SEARCH + "?v=1.0&rsz=8&start=" + i * 8 + "&v=1.0&q=" + Uri.encode(query) + "&hl=pt-br&as_sitesearch=google.com&safe=active&imgtype=photo&imgsz="+size+"";
            // i moves on before the response arrives, so the paging checks count the page as
            // requested while it is still loading.
            i++;
            // Captured now so that the response can be compared against searchGeneration once it
            // arrives.
            final int generation = searchGeneration;
            client.get(url, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONObject response) {
                    JSONArray imageJsonResults = null;

                    try {
                        // Expects the results under responseData.results; a missing key throws
                        // JSONException, which is logged, and nothing is added.
                        imageJsonResults = response.getJSONObject("responseData").getJSONArray("results");
                        if (generation == searchGeneration) {
                            imageAdapter.addAll(ImageResult.fromJSONArray(imageJsonResults));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Loading ends on success and on both failure paths, passing true so the grid
                    // can ask for more.
                    gvImageResult.onFinishLoading(true, null);
                }

                @Override
                public void onFailure(Throwable throwable, JSONObject errorResponse) {
                    gvImageResult.onFinishLoading(true, null);
                }

                @Override
                public void onFailure(Throwable throwable, String errorResponse) {
                    gvImageResult.onFinishLoading(true, null);
                }
            });
        }
    }

    /**
     * Starts the query again from page zero, discarding the shown results and any responses still
     * in flight.
     */
    public void refresh() {
        i = 0;
        searchGeneration++;

        imageAdapter.clear();
        onImageSearch(null);
    }

    /**
     * Lists image_size_array with no entry preselected; a tap stores the entry's text as size,
     * reruns the search and closes the dialog. Only the first seven entries are mapped, so a tap
     * on a later one keeps the previous size but still refreshes.
     */
    public void callSizeDialog(){

        final CharSequence[] items = getResources().getTextArray(R.array.image_size_array);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.edtEditarTamanho));
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch(item){
                    case 0:
                        size = items[0].toString();
                        break;
                    case 1:
                        size = items[1].toString();
                        break;
                    case 2:
                        size = items[2].toString();
                        break;
                    case 3:
                        size = items[3].toString();
                        break;
                    case 4:
                        size = items[4].toString();
                        break;
                    case 5:
                        size = items[5].toString();
                        break;
                    case 6:
                        size = items[6].toString();
                        break;
                }

                refresh();
                levelDialog.dismiss();
            }
        });
        levelDialog = builder.create();
        levelDialog.show();
    }

}
