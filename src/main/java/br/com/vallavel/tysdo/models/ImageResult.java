package br.com.vallavel.tysdo.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One hit of the image search: the URL of the full image and of its thumbnail.
 */
public class ImageResult {

	private String fullUrl;
	private String thumbUrl;

	/**
	 * Reads "url" for the full image (falling back to "unescapedUrl") and "tbUrl" for the
	 * thumbnail.
	 */
	private ImageResult(JSONObject json) throws JSONException {
		this.fullUrl = json.has("url") ? json.getString("url") : json.getString("unescapedUrl");
		this.thumbUrl = json.getString("tbUrl");
	}

	public String getFullUrl() {
		return fullUrl;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	/**
	 * Builds one result per entry of the "results" array; an entry without the URLs is skipped.
	 */
	public static List<ImageResult> fromJSONArray(JSONArray array) {
		List<ImageResult> results = new ArrayList<ImageResult>();
		for (int i = 0; i < array.length(); i++) {
			try {
				results.add(new ImageResult(array.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return results;
	}
}
