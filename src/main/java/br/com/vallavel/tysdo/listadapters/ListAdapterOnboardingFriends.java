/*
 * Builds each row of an onboarding friend-suggestion list from one of three layouts: header,
 * footer, or item. The item layout is filled in one of three ways, for contacts, for Facebook, or
 * for the default case. getView inflates a fresh row on every call and never reuses convertView.
 * It writes the list position into the item, fills the views and tags the follow and invite
 * controls with the item. setNames shortens names to limits read from integer resources. The
 * session is read only in the header branch, to decide which Facebook button to show.
 */
package br.com.vallavel.tysdo.listadapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.vallavel.tysdo.R;
import br.com.vallavel.tysdo.TysdoSession;
import br.com.vallavel.tysdo.constants.ConstantsJSONOnboardingFriends;
import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import br.com.vallavel.tysdo.itens.ItensOnboardingFriends;
import br.com.vallavel.tysdo.utils.Utils;

import com.facebook.widget.LoginButton;
import com.vallavel.framework.utils.ImageUtil;

import java.util.Arrays;
import java.util.List;

/**
 * Adapter whose rows come from a header, item or footer layout, chosen per item by its header and
 * footer flags.
 */
public class ListAdapterOnboardingFriends extends ArrayAdapter<ItensOnboardingFriends> {
    private Context context;
    private int layoutResourceId;
    private int layoutHeaderResourceId;
    private int layoutFooterResourceId;
    private List<ItensOnboardingFriends> items;
    /**
     * Created once per adapter and consulted only when a header row is built.
     */
    TysdoSession session;

    public ListAdapterOnboardingFriends(Context context, int layoutHeaderResourceId, int layoutResourceId, int layoutFooterResourceId, List<ItensOnboardingFriends> items) {
        super(context, layoutResourceId, items);
        this.layoutResourceId = layoutResourceId;
        this.layoutHeaderResourceId = layoutHeaderResourceId;
        this.layoutFooterResourceId = layoutFooterResourceId;
        this.context = context;
        this.items = items;
        this.session = new TysdoSession(context);
    }


    /* Holder */
    public static class OnboradingHolderFriends {
        //header/footer
        boolean header;
        boolean footer;

        ItensOnboardingFriends item;

        TextView username;
        TextView name;
        ImageView image;
        Button btnFollow;
        Button btnFollowing;
        Button fbButton;
        TextView todo;
        TextView done;

        TextView email;
        Button btnInvite;
        LinearLayout btnInvited;
        Button btnOnboardFriendsFb;
        LoginButton mLoginButton;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new holder is made for every row, because rows are never recycled here.
        View row = null;
        OnboradingHolderFriends holder = new OnboradingHolderFriends();
        // The cast requires the adapter's context to be an Activity; any other Context throws
        // ClassCastException here.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();

        holder.item = items.get(position);
        // Stores the position on the shared item object itself, so the item always carries the
        // index of its latest drawn row.
        holder.item.setPosition(position);


        // Header is tested before footer, so an item flagged as both gets the header layout.
        if (holder.item.isHeader()) {//HEADER
            // header
            row = inflater.inflate(layoutHeaderResourceId, parent, false);

            holder.btnOnboardFriendsFb = (Button) row.findViewById(R.id.btnOnboardFriendsFb);
            holder.mLoginButton = (LoginButton)row.findViewById(R.id.btn_LoginFacebook_Inicial);
            // Read permissions are set again each time a header row is inflated, since the
            // LoginButton is always a new view.
            holder.mLoginButton.setReadPermissions(Arrays.asList(ConstantsTysdo.FACEBOOK_READ_PERMS));

            // Exibindo botão de login do fb ou não
            if ( session.getFbToken().equalsIgnoreCase("") ) {
                // With an empty stored token, the plain button is shown and the LoginButton
                // hidden; with a token, both keep the visibility set in the layout.
                holder.btnOnboardFriendsFb.setVisibility(Button.VISIBLE);
                holder.mLoginButton.setVisibility(LoginButton.GONE);
            }

        } else if (holder.item.isFooter()) {//FOOTTER
            // footer
            row = inflater.inflate(layoutFooterResourceId, parent, false);
        } else {

            // The item layout holds the follow, following and name views that all three branches
            // below use.
            row = inflater.inflate(layoutResourceId, parent, false);

            String auxUsername = "";

            // Bound to txtName here; the Facebook branch rebinds it to txtUsername and puts the
            // real name in txtName instead.
            holder.username = (TextView) row.findViewById(R.id.txtName);
            holder.btnFollow = (Button) row.findViewById(R.id.btnFollow);
            holder.btnFollowing = (Button) row.findViewById(R.id.btnFollowing);

            // Contacts is tested before Facebook, so an item marked as both is shown as a contact.
            if (holder.item.isByContacts()) {//Contatos

                auxUsername = setNames(holder.item.getUsername(), false, context.getResources().getInteger(R.integer.username_size_onboarding_contacts));

                holder.btnInvite = (Button) row.findViewById(R.id.btnInvite);
                holder.btnInvite.setTag(holder.item);

                holder.email = (TextView) row.findViewById(R.id.txtEmail);
                holder.email.setText(Utils.shortString(holder.item.getEmail(), context.getResources().getInteger(R.integer.email_size_onboarding_contacts)));

                holder.btnInvited = (LinearLayout) row.findViewById(R.id.btnInvited);
                holder.btnInvited.setTag(holder.item);

                // Exactly one of the four controls is made visible for a known status; any other
                // status leaves every control at its layout visibility.
                if (holder.item.getStatus() == ConstantsJSONOnboardingFriends.STATUS_FOLLOW) {//Seguir

                    holder.btnFollow.setVisibility(Button.VISIBLE);

                } else if (holder.item.getStatus() == ConstantsJSONOnboardingFriends.STATUS_FOLLOWING) {//Seguindo

                    holder.btnFollowing.setVisibility(Button.VISIBLE);

                } else if (holder.item.getStatus() == ConstantsJSONOnboardingFriends.STATUS_INVITE) {//Convidar

                    holder.btnInvite.setVisibility(Button.VISIBLE);

                } else if (holder.item.getStatus() == ConstantsJSONOnboardingFriends.STATUS_INVITED) {//Convidado

                    holder.btnInvited.setVisibility(LinearLayout.VISIBLE);

                }

            } else if (holder.item.isByFacebook()) {//Facebook

                auxUsername = setNames(holder.item.getUsernameTysdo(), true, context.getResources().getInteger(R.integer.username_size_onboarding_facebook));
                // Facebook rows show both the app username, with "@", and the plain name, each cut
                // to its own resource limit.
                String auxName = setNames(holder.item.getUsername(), false, context.getResources().getInteger(R.integer.name_size_onboarding_facebook));

                final ProgressBar progressPhotos = (ProgressBar) row.findViewById(R.id.imagePerfilPro);
                holder.image = (ImageView) row.findViewById(R.id.imagePerfilImg);
                // The item's image URL is passed as both the normal and the small image.
                ImageUtil.loadUrlCircularImage(context, holder.item.getImage(), holder.item.getImage(), "640", holder.image, progressPhotos);


                holder.username = (TextView) row.findViewById(R.id.txtUsername);

                holder.name = (TextView) row.findViewById(R.id.txtName);
                holder.name.setText(auxName);

                if (holder.item.getStatus() == ConstantsJSONOnboardingFriends.STATUS_FOLLOW) {

                    holder.btnFollow.setVisibility(Button.VISIBLE);

                } else if (holder.item.getStatus() == ConstantsJSONOnboardingFriends.STATUS_FOLLOWING) {

                    holder.btnFollowing.setVisibility(Button.VISIBLE);

                }

            } else {//Afinidades

                // The default branch shows the username with "@", cut to the friends name limit,
                // plus the two counters below.
                auxUsername = setNames(holder.item.getUsername(), true, context.getResources().getInteger(R.integer.name_size_onboarding_friends));

                final ProgressBar progressPhotos = (ProgressBar) row.findViewById(R.id.imagePerfilPro);
                holder.image = (ImageView) row.findViewById(R.id.imagePerfilImg);
                ImageUtil.loadUrlCircularImage(context, holder.item.getImage(), holder.item.getImage(), "640", holder.image, progressPhotos);

                holder.todo = (TextView) row.findViewById(R.id.txtBoxDesejam);
                holder.todo.setText(holder.item.getTodo());

                holder.done = (TextView) row.findViewById(R.id.txtBoxFeitos);
                holder.done.setText(holder.item.getDone());

            }

            // Set after the branches, so the text goes to whichever TextView the branch bound
            // last.
            holder.username.setText(auxUsername);

            // Both follow buttons are tagged even when hidden, so a row whose status changes can
            // still be matched to its item.
            holder.btnFollow.setTag(holder.item);
            holder.btnFollowing.setTag(holder.item);

        }

        // Header and footer rows get a holder too, but only item is set in it.
        row.setTag(holder);
        return row;
    }

    /**
     * Corta o username ou name de acordo com o tamanho definido
     */
    private String setNames(String username, boolean at, int SIZE_LIMIT) {
        // Example: "maria", at=true, limit 3 gives "@ma...". The length test and the cut both count
        // the "@", so "abc" with limit 3 returns "@ab...".
        String shownName = "";

        // An empty username returns "" without an "@"; a null username throws NullPointerException
        // here.
        if (username.length() != 0) {
            if (at) {
                shownName = "@" + username;
            } else {
                shownName = username;
            }

            // Names at or under the limit come back unchanged, e.g. "@ab" with limit 3.
            if (shownName.length() > SIZE_LIMIT) {
                shownName = shownName.substring(0, SIZE_LIMIT);
                shownName = shownName + "...";
            }
        }

        return shownName;
    }


}
