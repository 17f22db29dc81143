/*
 * Grid adapter with paging that shows one image thumbnail per cell. It keeps the caller's list
 * itself, not a copy, so addAll and clear change that list and then refresh the grid. Each cell
 * reuses a recycled ImageView when given one and starts an image load from the item's thumbnail
 * URL.
 */
package br.com.vallavel.tysdo.listadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import br.com.vallavel.tysdo.R;
import br.com.vallavel.tysdo.models.ImageResult;

import com.vallavel.framework.utils.ImageUtil;
import com.paging.gridview.PagingBaseAdapter;

import java.util.List;

public class ImageResultArrayAdapter extends PagingBaseAdapter<ImageResult> {
	Context context;
	List<ImageResult> images;

	public ImageResultArrayAdapter(Context context, List<ImageResult> images) {
		this.context = context;
		this.images = images;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageResult imageInfo = this.getItem(position);
		ImageView ivImage;
		// No view to recycle yet, so inflate a new cell; the layout's root must be an ImageView,
		// or the cast fails.
		if (convertView == null) {
			ivImage = (ImageView) LayoutInflater.from(context).inflate(
					R.layout.item_image_result, parent, false);
		} else {
			ivImage = (ImageView) convertView;
			// A recycled view still shows its old picture; clearing it keeps the previous
			// thumbnail from showing until the new one loads.
			ivImage.setImageResource(android.R.color.transparent);
		}
		ImageUtil.loadUrlImage(context, imageInfo.getThumbUrl(), ivImage);
		return ivImage;
	}

	@Override
	public int getCount() {
		return this.images.size();
	}

	@Override
	public ImageResult getItem(int i) {
		// Yields images.get(i) in both branches; an index outside 0..size-1 throws.
		return images.get(i) != null ? images.get(i) : null;
	}

	@Override
	public long getItemId(int i) {
		// Every item reports id 0, so ids cannot tell items apart.
		return 0;
	}

	public void addAll(List<ImageResult> results) {
		images.addAll(results);
		notifyDataSetChanged();
	}

	public void clear() {
		images.clear();
		notifyDataSetChanged();
	}
}
