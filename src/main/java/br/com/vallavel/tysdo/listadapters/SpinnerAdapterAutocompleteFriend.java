/*
 * Backs a friend autocomplete field by implementing ListAdapter directly, with its own
 * DataSetObservable for change notices. An empty query restores the list given at construction. A
 * query of two or more characters, while online, runs a search request on an AsyncTask, and
 * ContactFilter blocks until it finishes. getData parses the reply into array_ItensFriends, from
 * which up to SEVER_SIDE_BATCH_SIZE items are copied before that list is cleared. publishResults
 * swaps mFilteredContactList and notifies observers. getView recycles rows through Holder.
 */
package br.com.vallavel.tysdo.listadapters;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.vallavel.tysdo.R;
import br.com.vallavel.tysdo.TysdoServices;
import br.com.vallavel.tysdo.TysdoSession;
import br.com.vallavel.tysdo.itens.ItensFriends;

import com.vallavel.framework.utils.ImageUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpinnerAdapterAutocompleteFriend implements ListAdapter, Filterable {
    private static class Holder {

        public TextView txt_friend_username;
        public ImageView img_amigo_photo;
        public ProgressBar progressBar;

    }

    /**
     * Caps how many parsed results are copied per search; the request itself asks for 10.
     */
    protected static final int SEVER_SIDE_BATCH_SIZE = 20;

    private LayoutInflater mInflater;
    private List<ItensFriends> mContactList;
    private List<ItensFriends> mFilteredContactList;
    private Filter mFilter;

    /**
     * Observers registered by the list view are told of changes through this object.
     */
    private DataSetObservable mDataSetObservable = new DataSetObservable();

    private Context context;


    /**
     * init runs first and sets the inflater and both list references, so getCount works right
     * after construction.
     */
    public SpinnerAdapterAutocompleteFriend(Context context, List<ItensFriends> contactList, TysdoSession session) {
        init(context, contactList);

        this.context = context;
        // The session field's "= null" initializer runs before this constructor body, so this
        // assignment is the value that remains.
        this.session = session;

        // getData replaces this list on every parse, so this empty list only covers the time
        // before the first search.
        array_ItensFriends = new ArrayList<ItensFriends>();
    }


    private TysdoSession session = null;
    private ArrayList<ItensFriends> array_ItensFriends;


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View viewToUse = null;
        Holder holder;

        // A new row is inflated only when there is no recycled view; otherwise the Holder stored
        // in its tag is reused.
        if (convertView == null) {

            viewToUse = mInflater.inflate(R.layout.item_autocomplete_friend, null);

            holder = new Holder();
            holder.img_amigo_photo = (ImageView) viewToUse.findViewById(R.id.img_amigo_photo);
            holder.txt_friend_username = (TextView) viewToUse.findViewById(R.id.txt_friend_username);
            //Progress bar de carregamento de image
            holder.progressBar = (ProgressBar) viewToUse.findViewById(R.id.progressUserPhoto);

            viewToUse.setTag(holder);

        } else {
            viewToUse = convertView;
            holder = (Holder) viewToUse.getTag();
        }

        ItensFriends contact = getItem(position);

        holder.txt_friend_username.setText(contact.user_username);

        ImageView image = holder.img_amigo_photo;
        // The normal and small photo URLs are both passed for the circular image.
        ImageUtil.loadUrlCircularImage(context, contact.photo_normal, contact.photo_small, "640", image, holder.progressBar);


        return viewToUse;
    }

    @Override
    public Filter getFilter() {

        // The filter is created lazily on first request and then shared.
        if (mFilter == null) {
            mFilter = new ContactFilter();
        }
        return mFilter;

    }

    @Override
    public int getCount() {

        // Counts the filtered list, which is the constructor's list until the first filter result
        // arrives.
        return mFilteredContactList.size();

    }

    @Override
    public ItensFriends getItem(int position) {

        return mFilteredContactList.get(position);

    }

    @Override
    public long getItemId(int position) {

        return position;

    }

    private void init(Context context, List<ItensFriends> contactList) {

        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mContactList = contactList;
        // Both fields point to the same list object at first.
        mFilteredContactList = contactList;

    }

    @Override
    public boolean areAllItemsEnabled() {

        return true;

    }

    @Override
    public boolean isEnabled(int position) {

        return true;

    }

    @Override
    public boolean isEmpty() {

        return (getCount() == 0);

    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

        mDataSetObservable.registerObserver(observer);

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

        mDataSetObservable.unregisterObserver(observer);

    }

    @Override
    public boolean hasStableIds() {

        // Ids are positions, and filtering replaces the list, so no id stays tied to one friend.
        return false;

    }

    @Override
    public int getItemViewType(int position) {

        return 0;

    }

    @Override
    public int getViewTypeCount() {

        return 1;

    }

    public void notifyDataSetChanged() {

        mDataSetObservable.notifyChanged();

    }

    public void notifyDataSetInvalidated() {

        mDataSetObservable.notifyInvalidated();

    }

    private class ContactFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults filterResults = new FilterResults();

            // A null or empty query returns the full original list, with no request.
            if (constraint == null || constraint.length() == 0) {

                // No filter implemented we return all the list
                filterResults.values = mContactList;
                filterResults.count = mContactList.size();

            } else {
                String lastToken = constraint.toString().toLowerCase();

                // == Get data from server

                List<ItensFriends> results = new ArrayList<ItensFriends>();

                // Offline, or with a one-character query such as "a", results stays empty, and
                // publishResults then invalidates the list.
                if (TysdoServices.isOnline(context) && (lastToken.length() > 1)) {

                    try {
                        // performFiltering runs on the Filter's worker thread, and get() blocks
                        // that thread until doInBackground returns; any exception is caught below
                        // and leaves results empty.
                        results = new AsyncTask<String, Void, List<ItensFriends>>() {

                            protected void onPreExecute() {

                            }

                            ;

                            String queryFriends = "";
                            // The offset is always 0, so each search fetches only the first page.
                            int offSetFriends = 0;
                            int limit = 10;

                            @Override
                            protected ArrayList<ItensFriends> doInBackground(String... params) {
                                queryFriends = params[0];

                                ArrayList<ItensFriends> entries_temp = new ArrayList<ItensFriends>();

                                // Query text is encoded so it cannot alter the other URL parameters
                                String encodedQuery;
                                try {
                                    encodedQuery = URLEncoder.encode(queryFriends, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    // If UTF-8 is unavailable, the raw query text is used.
                                    encodedQuery = queryFriends;
                                }

                                String url = ConstantsTysdo.URL + "/users/search.json?query=" + encodedQuery
                                        + "&offset=" + offSetFriends + "&followers=1&limit=" + limit;
                                List<NameValuePair> nameValuePair = null;
                                nameValuePair = new ArrayList<NameValuePair>(
                                        1);
                                // The auth token goes in the POST body, not in the URL.
                                nameValuePair.add(new BasicNameValuePair("auth_token", session.getToken()));

                                // The reply is not taken from this call's return value: the next
                                // step parses TysdoServices.aux, so that field must hold this
                                // request's response by then.
                                TysdoServices.postRequest(url, nameValuePair);

                                // Pega dados do servidor
                                getData(TysdoServices.aux);

                                // Copies min(size, 20) items, e.g. 7 parsed friends give 7
                                // entries, and the loop skips the remaining indexes.
                                for (int i = 0; i < SEVER_SIDE_BATCH_SIZE; i++) {
                                    if ((array_ItensFriends.size() > 0) && (i < array_ItensFriends.size())) {
                                        ItensFriends item = array_ItensFriends.get(i);
                                        entries_temp.add(item);
                                    } else {
                                        continue;
                                    }
                                }
                                // Cleared so a later failed parse cannot return this search's
                                // friends again.
                                array_ItensFriends.clear();

                                return entries_temp;

                            }

                            ;

                            protected void onPostExecute(List<ItensFriends> feedList) {

                                super.onPostExecute(feedList);

                            }

                            ;

                            @Override
                            protected void onCancelled() {

                            }

                            ;

                        }.execute(lastToken).get();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }//end if isOnline

                filterResults.values = results;
                filterResults.count = results.size();

            }

            return filterResults;

        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {

            // Replaces the list that getCount and getItem read before observers are notified.
            mFilteredContactList = (List<ItensFriends>) results.values;

            // With zero results, observers are told the data is invalid rather than changed.
            if (results.count > 0) {

                notifyDataSetChanged();

            } else {

                notifyDataSetInvalidated();

            }

        }

    }

    /**
     * Preenche array_ItensFriends a partir da resposta JSON do servidor
     *
     * @param resposta
     */
    protected void getData(String resposta) {

        try
        {
            // A reply that is not valid JSON, or that lacks "items", throws JSONException; it is
            // caught below and array_ItensFriends is left as it was.
            JSONObject obj_success = new JSONObject(resposta);

            JSONArray arr_items = obj_success.getJSONArray("items");
            // A new list is made for each parse, so earlier results are dropped.
            array_ItensFriends = new ArrayList<ItensFriends>();
            for (int i = 0; i < arr_items.length(); i++) {

                ItensFriends newItem = new ItensFriends();

                JSONObject item_obj = arr_items.getJSONObject(i);

                newItem.following = item_obj.getBoolean("following");

                JSONObject user = item_obj.getJSONObject("user");

                newItem.nome = user.getString("name");
                newItem.user_lastname = user.getString("lastname");
                // The "@" prefix is added here, so the usernames shown in getView already carry
                // it.
                newItem.username = "@" + user.getString("username");
                newItem.user_username = "@" + user.getString("username");

                JSONArray picture = user.getJSONArray("picture");

                // Expects the picture array in the order normal, small, thumb, mini; fewer than
                // four entries throws, keeping only the friends parsed before that one.
                newItem.photo_normal = picture.getJSONObject(0).getString("normal");
                newItem.photo_small = picture.getJSONObject(1).getString("small");
                newItem.photo_thumb = picture.getJSONObject(2).getString("thumb");
                newItem.photo_mini = picture.getJSONObject(3).getString("mini");

                array_ItensFriends.add(newItem);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


}
