package isee.vitrin.tvl.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The media extra the player screen may be given under its own class name. It carries nothing the
 * player reads yet.
 */
public class MediaMetaData implements Parcelable {

    public MediaMetaData() {
    }

    @Override
    public int describeContents() {
        // Nothing in it is a file descriptor, so there are no content flags.
        return 0;
    }

    /**
     * Writes nothing, matching createFromParcel, which reads nothing. A field added later must be
     * written here and read there in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<MediaMetaData> CREATOR = new Creator<MediaMetaData>() {
        @Override
        public MediaMetaData createFromParcel(Parcel in) {
            return new MediaMetaData();
        }

        @Override
        public MediaMetaData[] newArray(int size) {
            return new MediaMetaData[size];
        }
    };
}
