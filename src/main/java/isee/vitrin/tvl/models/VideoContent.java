/*
 * Carries one video's display and playback data between Android components as a Parcelable. It is
 * built from a Movie by mapping info, the 720 link, type, Persian name, id and two images onto its
 * own fields, and getMovie maps them back into a Movie. The Parcel constructor and writeToParcel
 * must keep the same field order, because Parcel values are read back by position.
 */
package isee.vitrin.tvl.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Data object that holds the information related to a video content.
 */
public class VideoContent implements Parcelable {

	@SerializedName("description")
	private String mDescription;
	@SerializedName("source")
	private String mVideoUrl;
	@SerializedName("preview")
	private String mPreviewVideoUrl;
	@SerializedName("category")
	private String mCategory;
	@SerializedName("title")
	private String mTitle;
	@SerializedName("videoId")
	private String mVideoId;
	@SerializedName("card")
	private String mCardImageUrl;
	@SerializedName("background")
	private String mBgImageUrl;

	/**
	 * Always 0 in this class and not written to the parcel; an unparceled copy also gets 0 from
	 * this initializer.
	 */
	private int mAspectRatio = 0;
	/**
	 * Set through setProgramId and carried through the parcel; in this class only toString reads
	 * it.
	 */
	private long mProgramId;

	/**
	 * Reads in the exact order writeToParcel writes: id, title, description, background, card,
	 * video URL, preview URL, category, then program id.
	 */
	private VideoContent(Parcel in) {
		mVideoId = in.readString();
		mTitle = in.readString();
		mDescription = in.readString();
		mBgImageUrl = in.readString();
		mCardImageUrl = in.readString();
		mVideoUrl = in.readString();
		mPreviewVideoUrl = in.readString();
		mCategory = in.readString();
		mProgramId = in.readLong();
	}

	/**
	 * Both mVideoUrl and mPreviewVideoUrl take link_720. A null movie id becomes the string "null"
	 * through String.valueOf.
	 */
	public VideoContent(Movie movie) {
		mDescription = movie.getInfo();
		mVideoUrl = movie.getLink_720();
		mPreviewVideoUrl = movie.getLink_720();
		mCategory = movie.getType();
		mTitle = movie.getPersian_name();
		mVideoId = String.valueOf(movie.getId());
		mCardImageUrl = movie.getHome_item();
		mBgImageUrl = movie.getCover();
		mAspectRatio = 0;
	}

	public void setProgramId(long programId) {
		this.mProgramId = programId;
	}

	public String getVideoId() {
		return mVideoId;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDescription() {
		return mDescription;
	}

	public String getVideoUrl() {
		return mVideoUrl;
	}

	public String getPreviewVideoUrl() {
		return mPreviewVideoUrl;
	}

	public String getCardImageUrl() {
		return mCardImageUrl;
	}

	/**
	 * Returns null when the stored cover string is not valid URI syntax, e.g. one containing a
	 * space.
	 */
	public URI getBackgroundImageURI() {
		try {
			return new URI(mBgImageUrl);
		} catch (URISyntaxException e) {
			return null;
		}
	}

	public int getAspectRatio() {
		return mAspectRatio;
	}

	/**
	 * Raw Creator, public as Parcelable lookup requires of the CREATOR field.
	 */
	public static final Creator CREATOR = new Creator() {
		@Override
		public VideoContent createFromParcel(Parcel in) {
			return new VideoContent(in);
		}

		@Override
		public VideoContent[] newArray(int size) {
			return new VideoContent[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mVideoId);
		dest.writeString(mTitle);
		dest.writeString(mDescription);
		dest.writeString(mBgImageUrl);
		dest.writeString(mCardImageUrl);
		dest.writeString(mVideoUrl);
		dest.writeString(mPreviewVideoUrl);
		dest.writeString(mCategory);
		dest.writeLong(mProgramId);
	}

	/**
	 * Rebuilds a Movie holding only the fields this class keeps; all other Movie fields, age
	 * included, stay null. If mVideoId does not parse as an int, e.g. "null" from a movie without
	 * an id, parseInt throws and the method returns null.
	 */
	public Movie getMovie() {
		Movie movie;
		try {
			movie = new Movie();
			movie.setInfo(mDescription);
			movie.setLink_720(mVideoUrl);
			movie.setLink_720(mPreviewVideoUrl);
			movie.setType(mCategory);
			movie.setPersian_name(mTitle);
			movie.setId(Integer.parseInt(mVideoId));
			movie.setHome_item(mCardImageUrl);
			movie.setCover(mBgImageUrl);
		} catch (Exception e) {
			return null;
		}
		return movie;
	}

	public String toString() {
		return "VideoContent{mDescription=\'" + this.mDescription + '\'' + ", mVideoUrl=\'" + this.mVideoUrl + '\''
				+ ", mPreviewVideoUrl=\'" + this.mPreviewVideoUrl + '\'' + ", mCategory=\'" + this.mCategory + '\''
				+ ", mTitle=\'" + this.mTitle + '\'' + ", mVideoId=\'" + this.mVideoId + '\'' + ", mCardImageUrl=\'"
				+ this.mCardImageUrl + '\'' + ", mBgImageUrl=\'" + this.mBgImageUrl + '\'' + ", mAspectRatio="
				+ this.mAspectRatio + ", mProgramId=" + this.mProgramId + '}';
	}
}
