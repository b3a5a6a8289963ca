/*
 * Plain JVM tests, without the Robolectric runner, of the models' JSON parsers, User's JSON
 * export, the natural ordering of Movie and Notification, and the phone check in Sms. movieJson
 * and notificationJson build complete objects that the other tests reuse. assertEveryKeyRequired
 * drops one key at a time from a full object to show that each parser returns null instead of a
 * partly filled model.
 */
package isee.vitrin.tvl.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;

import org.json.JSONObject;
import org.junit.Test;

/** The JSON parsers the controllers rest on, and the orderings the screens sort by. */
public class ModelsTest {

    /**
     * Only id and age vary, because age is what the movie ordering test sorts on.
     */
    static JSONObject movieJson(int id, int age) throws Exception {
        return new JSONObject().put("id", id).put("englishName", "Film " + id).put("persianName", "فیلم")
                .put("year", "2010").put("nationality_id", 1).put("type_id", 1).put("info", "i")
                .put("imdbRate", "7.1").put("userRate", "8").put("cover", "c").put("homeItem", "h")
                .put("pack", "p").put("link_720", "l7").put("link_4k", "l4").put("link_1080", "l1")
                .put("link_480", "l4").put("dubbingLink", "d").put("imdbLink", "il").put("duration", "90")
                .put("age", age).put("price", 0).put("trailer", "t").put("status", "s").put("numLikes", 3)
                .put("Nationality", "Iran").put("Type", "Film");
    }

    /**
     * Only id varies; flag is 1 and highlight "1" in every object built here.
     */
    static JSONObject notificationJson(int id) throws Exception {
        return new JSONObject().put("id", id).put("title", "t").put("message", "m").put("date", "d")
                .put("item", "i").put("detailType", "Text").put("details", "x").put("linkType", "Url")
                .put("link", "l").put("storeName", "bazar").put("uri", "u").put("target", "Tscobox")
                .put("highlight", "1").put("flag", 1);
    }

    /** The whole object parses; without any one of its keys the parser gives null. */
    static void assertEveryKeyRequired(JSONObject full, Function<JSONObject, Object> parser) throws Exception {
        // The full object must parse first, or a parser that always returned null would pass the
        // loop below.
        assertNotNull(parser.apply(full));
        for (Iterator<String> keys = full.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Each case starts from a fresh copy, so exactly one key is missing and removals never
            // pile up.
            JSONObject missing = new JSONObject(full.toString());
            missing.remove(key);
            assertNull("without " + key, parser.apply(missing));
        }
    }

    @Test
    public void everyParserNeedsEveryKey() throws Exception {
        // movieJson has 26 keys, so the movie parser runs 27 times: once whole and once without
        // each key.
        assertEveryKeyRequired(movieJson(1, 12), Movie::getMovieFromJsonObject);
        assertEveryKeyRequired(notificationJson(1), Notification::getNotificationFromJsonObject);
        // The user parser reads the name from "fullname".
        assertEveryKeyRequired(new JSONObject().put("id", 4).put("fullname", "Ali").put("phone", "09120000000")
                .put("password", "pw").put("email", "e").put("gender", "male").put("birthday", "1370/1/2"),
                User::getUserFromJsonObject);
        assertEveryKeyRequired(new JSONObject().put("id", 2).put("pname", "اکشن").put("ename", "Action")
                .put("image", "g.png").put("code", 1), Genre::getGenreFromJsonObject);
        assertEveryKeyRequired(new JSONObject().put("id", 1).put("movie_id", 2).put("seasonNumber", 1)
                .put("title", "s").put("numberOfParts", 3).put("homeItem", "h").put("pack", "p")
                .put("cover", "c").put("info", "i").put("price", 0), Season::getSeasonFromJsonObject);
        assertEveryKeyRequired(new JSONObject().put("id", 1).put("season_id", 2).put("part", 1)
                .put("title", "e").put("homeItem", "h").put("pack", "p").put("cover", "c").put("link_4k", "a")
                .put("link_1080", "b").put("link_720", "c").put("link_480", "d").put("info", "i").put("price", 0)
                .put("seasonNumber", 1), Episode::getEpisodeFromJsonObject);
        // The history parser is given only "user_id" and "duration", and both are required.
        assertEveryKeyRequired(new JSONObject().put("user_id", 1).put("duration", 5),
                MovieHistory::getMovieHidtoryFromJson);
    }

    @Test
    public void userRoundTripsThroughItsJson() throws Exception {
        User user = new User();
        user.setName("Ali");
        user.setPhone("09120000000");
        user.setPassword("pw");
        user.setEmail("a@b.c");
        user.setGender("male");
        user.setBirthday("1370/1/2");
        // getJsonfromUser leaves out "id" for a user that has none yet; the id is added before
        // parsing back because the parser needs every key.
        JSONObject json = User.getJsonfromUser(user);
        assertFalse("a user not added yet has no id", json.has("id"));
        json.put("id", 9);
        User back = User.getUserFromJsonObject(json);
        assertEquals("Ali", back.getName());
        assertEquals("1370/1/2", back.getBirthday());
        assertEquals(Integer.valueOf(9), back.getId());
    }

    @Test
    public void moviesSortByAgeAndNotificationsById() throws Exception {
        List<Movie> movies = new ArrayList<>(Arrays.asList(Movie.getMovieFromJsonObject(movieJson(1, 18)),
                Movie.getMovieFromJsonObject(movieJson(2, 3)), Movie.getMovieFromJsonObject(movieJson(3, 12))));
        // Movies order by ascending age: ages 18, 3 and 12 for ids 1, 2 and 3 sort to ids 2, 3, 1.
        Collections.sort(movies);
        assertEquals(Arrays.asList(2, 3, 1), Arrays.asList(movies.get(0).getId(), movies.get(1).getId(), movies.get(2).getId()));

        List<Notification> notes = new ArrayList<>(Arrays.asList(
                Notification.getNotificationFromJsonObject(notificationJson(7)),
                Notification.getNotificationFromJsonObject(notificationJson(2)),
                Notification.getNotificationFromJsonObject(notificationJson(30))));
        // Notifications order by ascending id: 7, 2 and 30 sort to 2, 7, 30.
        Collections.sort(notes);
        assertEquals(Arrays.asList(2, 7, 30), Arrays.asList(notes.get(0).getId(), notes.get(1).getId(), notes.get(2).getId()));
    }

    @Test
    public void onlyElevenDigitMobileNumbersAreValid() {
        // Only 11 characters starting with "09" pass: 10 or 12 digits fail, an "08" start fails, a
        // trailing letter fails, and null gives false rather than an exception.
        assertTrue(Sms.IsValidPhone("09123456789"));
        assertFalse(Sms.IsValidPhone("0912345678"));
        assertFalse(Sms.IsValidPhone("091234567890"));
        assertFalse(Sms.IsValidPhone("08123456789"));
        assertFalse(Sms.IsValidPhone("0912345678a"));
        assertFalse(Sms.IsValidPhone(null));
    }
}
