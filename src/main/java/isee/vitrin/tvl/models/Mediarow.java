/*
 * Describes one row of media for Gson: titles in two languages, a title icon, and a query, filter
 * and count. Each field is bound to a JSON key by @SerializedName, and all of them start as empty
 * strings.
 */
package isee.vitrin.tvl.models;

import com.google.gson.annotations.SerializedName;

/**
 * Model class for a category of media items.
 */
public class Mediarow {

	/** Media types supported in the MediaRow */
	public enum Type {
		/**
		 * Nothing in this class stores or reads a Type value.
		 */
		MOVIE_COMPLETE, MOVIE, MOVIE_BASE, ICON, SQUARE_BIG
	}

	/**
	 * Gson builds this class through its implicit no-argument constructor, so any of these keys
	 * absent from the JSON leaves its field at the empty-string default rather than null.
	 */
	@SerializedName("title_fa")
	private String mTitle_fa ="";
	@SerializedName("title_en")
	private String mTitle_en = "";
	@SerializedName("title_icon")
	private String mIcon = "";
	@SerializedName("query")
	private String mQuery = "";
	@SerializedName("filter")
	private String mFilter = "";
	/**
	 * Held as a String, not a number.
	 */
	@SerializedName("count")
	private String mCount = "";


	public String getmTitle_fa() {
		return mTitle_fa;
	}

	public void setmTitle_fa(String mTitle_fa) {
		this.mTitle_fa = mTitle_fa;
	}

	public String getmTitle_en() {
		return mTitle_en;
	}

	public void setmTitle_en(String mTitle_en) {
		this.mTitle_en = mTitle_en;
	}

	public String getmIcon() {
		return mIcon;
	}

	public void setmIcon(String mIcon) {
		this.mIcon = mIcon;
	}

	public String getmQuery() {
		return mQuery;
	}

	public void setmQuery(String mQuery) {
		this.mQuery = mQuery;
	}

	public String getmFilter() {
		return mFilter;
	}

	public void setmFilter(String mFilter) {
		this.mFilter = mFilter;
	}

	public String getmCount() {
		return mCount;
	}

	public void setmCount(String mCount) {
		this.mCount = mCount;
	}



}
