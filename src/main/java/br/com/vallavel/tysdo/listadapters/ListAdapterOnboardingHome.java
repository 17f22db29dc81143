/*
 * Builds rows for the onboarding suggestion list from a header, footer or item layout. For item
 * rows, getView inflates a fresh layout, binds its views through initHolderViews and fills the
 * title and image. It then tags the four clickable views with the item. configureHolderViews then
 * routes every click to ActivityOnboardingHomeMaterial.btnAdicionarOnClick with the row's parent
 * layout, the clicked view and a flag: false for the add controls, true for the mark controls.
 * initHolderViews must run before the text, tags and listeners are set, because they all read the
 * holder fields it fills.
 */
package br.com.vallavel.tysdo.listadapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.vallavel.tysdo.R;
import br.com.vallavel.tysdo.activities.ActivityOnboardingHomeMaterial;
import br.com.vallavel.tysdo.itens.ItensOnboarding;

import com.vallavel.framework.utils.ImageUtil;

import java.util.List;

/**
 * Unlike the friends adapter, only item rows get a holder tag; header and footer rows are returned
 * untagged.
 */
public class ListAdapterOnboardingHome extends ArrayAdapter<ItensOnboarding> {
    private Context context;
    private int layoutResourceId;
    private int layoutHeaderResourceId;
    private int layoutFooterResourceId;
    private List<ItensOnboarding> items;

    public ListAdapterOnboardingHome(Context context, int layoutHeaderResourceId, int layoutResourceId, int layoutFooterResourceId, List<ItensOnboarding> items) {
        super(context, layoutResourceId, items);
        this.layoutResourceId = layoutResourceId;
        this.layoutHeaderResourceId = layoutHeaderResourceId;
        this.layoutFooterResourceId = layoutFooterResourceId;
        this.context = context;
        this.items = items;
    }


    /* Holder */
    public static class OnboradingHolder {
        /**
         * Never assigned in this adapter.
         */
        TextView id;
        TextView title;

        // Text view
        TextView name;

        // Botao
        ImageButton btnAdicionar, btnMark;

        // RelativeLayouts
        RelativeLayout rlAdicionar;
        RelativeLayout rlMark;

        // Linear Layouts
        LinearLayout llParent, llSubParent;

        // Imageview
        ImageView image;

        ItensOnboarding item;

        //header/footer
        boolean header;
        boolean footer;

    }

    /**
     * OnboardingHomeHolder populate
     *
     * @param holder
     * @param row
     */
    private void initHolderViews(OnboradingHolder holder, View row) {

        // Looks up every view that getView and configureHolderViews later use; a missing id in the
        // item layout leaves its field null and fails on first use.
        holder.name = (TextView) row.findViewById(R.id.txtBoxTitle);

        // Atribuindo layout e button para checked
        holder.btnAdicionar = (ImageButton) row.findViewById(R.id.btnAdicionar);
        holder.rlAdicionar = (RelativeLayout) row.findViewById(R.id.rlAdicionar);
        holder.btnMark = (ImageButton) row.findViewById(R.id.btnMark);
        holder.rlMark = (RelativeLayout) row.findViewById(R.id.rlMark);

        holder.image = (ImageView) row.findViewById(R.id.imageLeft);

        holder.llParent = (LinearLayout) row.findViewById(R.id.llParent);
        holder.llSubParent = (LinearLayout) row.findViewById(R.id.llSubParent);

    }

    /**
     * OnboardingHomeHolder Buttons onClickListener setup
     *
     * @param holder
     */
    private void configureHolderViews(final OnboradingHolder holder) {
        // Eventos click btnAdicionar
        holder.btnAdicionar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Each listener captures this row's final holder, so the click acts on the views
                // of the row that was clicked.
                ActivityOnboardingHomeMaterial.btnAdicionarOnClick(holder.llParent, holder.btnAdicionar, false);
            }
        });

        // Eventos click da area do btnAdicionar
        holder.rlAdicionar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The surrounding area triggers the same call as the button, passing the area view
                // instead of the button.
                ActivityOnboardingHomeMaterial.btnAdicionarOnClick(holder.llParent, holder.rlAdicionar, false);
            }
        });

        // Eventos click btnMark
        holder.btnMark.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The true flag sets the mark controls apart from the add controls, which pass
                // false.
                ActivityOnboardingHomeMaterial.btnAdicionarOnClick(holder.llParent, holder.btnMark, true);
            }
        });

        // Eventos click da area do btnMark
        holder.rlMark.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ActivityOnboardingHomeMaterial.btnAdicionarOnClick(holder.llParent, holder.rlMark, true);
            }
        });
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = null;
        OnboradingHolder holder = new OnboradingHolder();
        // Requires the context to be an Activity, or the cast throws.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();

        holder.item = items.get(position);
        // Writes the current index into the item, so the model object carries its latest row
        // position.
        holder.item.setPosition(position);


        // Header is tested first, so an item marked as both header and footer uses the header
        // layout.
        if (holder.item.isHeader()) {//HEADER
            // header
            row = inflater.inflate(layoutHeaderResourceId, parent, false);
        } else if (holder.item.isFooter()) {//FOOTTER
            // footer
            row = inflater.inflate(layoutFooterResourceId, parent, false);
        } else {

            // Item rows are inflated fresh on every call; convertView is never reused.
            row = inflater.inflate(layoutResourceId, parent, false);

            // initialize holder
            initHolderViews(holder, row);

            // Title
            holder.name.setText(holder.item.getTitle());

            // The image is loaded asynchronously into the row's left ImageView.
            ImageUtil.loadUrlImage(context, holder.item.getImage(), holder.image);

            // The item is set as the tag of both the button and its area, so either view can be
            // mapped back to the same item.
            holder.btnAdicionar.setTag(holder.item);
            holder.rlAdicionar.setTag(holder.item);

            holder.btnMark.setTag(holder.item);
            holder.rlMark.setTag(holder.item);

            // initialize holder button's event handlers
            configureHolderViews(holder);

            // assign holder to tag
            row.setTag(holder);

        }


        // Header and footer rows come back without a tag and without listeners.
        return row;
    }
}
