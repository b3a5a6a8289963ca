/*
 * Checks that a VideoContent built from a Movie survives a Bundle written to a Parcel and read
 * back, with the id 7 returned as the string "7" and the Persian name and link_720 returned as
 * title and URL.
 */
package isee.vitrin.tvl.models;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoContentTest {

    @Test
    public void aVideoCrossesABundleWhole() {
        Movie movie = new Movie();
        movie.setId(7);
        movie.setPersian_name("مارمولک");
        movie.setLink_720("http://127.0.0.1/videos/7.mp4");
        Bundle bundle = new Bundle();
        bundle.putParcelable("video", new VideoContent(movie));
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        // Reading starts at the parcel's current position, which after writing is the end, so it
        // is rewound first.
        parcel.setDataPosition(0);
        Bundle read = parcel.readBundle(VideoContent.class.getClassLoader());
        VideoContent video = read.getParcelable("video");
        assertEquals("7", video.getVideoId());
        assertEquals("مارمولک", video.getTitle());
        assertEquals("http://127.0.0.1/videos/7.mp4", video.getVideoUrl());
        parcel.recycle();
    }
}
