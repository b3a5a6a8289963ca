/*
 * Fetches movie, series, season and episode data from a REST server over HTTP, turns the JSON
 * array replies into model lists, and sends watch-time logs. The constructor builds every endpoint
 * from the base URL, choosing one of two query styles. Each public method starts an AsyncTask and
 * calls get(), so the calling thread waits for the network result. Any exception along the way
 * becomes a null return, or a printed stack trace for the log call. Tasks read the enclosing
 * instance's endpoint fields and the static query fragments shared by all instances.
 */
package isee.vitrin.tvl.controllers;

import android.content.Context;
import android.os.AsyncTask;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import isee.vitrin.tvl.models.Episode;
import isee.vitrin.tvl.models.Movie;
import isee.vitrin.tvl.models.Season;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MovieController {
    public String BASE_URL;
    /**
     * Each endpoint root is the base URL plus a path segment, and is set once in the constructor.
     */
    private String SERIES_API_URL;
    private String MOVIE_API_URL;
    private String GET_MOVIE_API_URL;
    private String MOVIELOG_API_URL;
    private String GENRE_API_URL;

    /**
     * These fragments are static, so each constructor call rewrites them for every
     * MovieController; the most recently built instance decides the URL style for all of them.
     */
    private static String ID_SERACH_QUERY;
    private static String TYPE_SERACH_QUERY;
    private static String NATIONALITY_SERACH_QUERY;
    private static String POPULAR_SERACH_QUERY="popular";

    /**
     * Only the constructor's second branch assigns the season and episode fragments.
     */
    private static String GET_SEASON_QUERY;
    private static String GET_EPISODE_QUERY;
    private static String GENRE_SERACH_QUERY;
    private Context context;

    /**
     * Segments such as "movies/" are appended straight to BASE, so BASE needs its trailing slash.
     * With the path style, getMovieByType(3) requests BASE + "movies/findByTID/3".
     */
    public MovieController(Context c, String BASE) {
        BASE_URL = BASE;
        this.context = c;
        MOVIE_API_URL = BASE + "movies/";
        SERIES_API_URL = BASE + "series/";
        MOVIELOG_API_URL = BASE + "logger/";
        GENRE_API_URL = BASE + "Genre/";
        // This is an exact string match. A base that differs only by a trailing slash or by letter
        // case takes the else branch (path style).
        if(BASE_URL.equals("http://203.0.113.10:8080/TSCO/")) {
            ID_SERACH_QUERY = "findById?id=";
            TYPE_SERACH_QUERY = "findByTID?tid=";
            NATIONALITY_SERACH_QUERY = "findByNID?tid=";
            POPULAR_SERACH_QUERY="popular";
            GENRE_SERACH_QUERY="findByGID?gid=";
        }
        else{
            ID_SERACH_QUERY = "findByID/";
            TYPE_SERACH_QUERY = "findByTID/";
            NATIONALITY_SERACH_QUERY = "findByNID/";
            GET_SEASON_QUERY="getSeasons/";
            GET_EPISODE_QUERY="getEpisodes/";
            POPULAR_SERACH_QUERY="popular";
            // This replaces the logger URL set above, so in this branch log requests go to BASE +
            // "logger/movieUser/".
            MOVIELOG_API_URL = BASE + "logger/movieUser/" ;
            GENRE_SERACH_QUERY="findByGID/";

        }
    }

    /**
     * Blocks until the by-id lookup finishes, and returns null on any failure, including an empty
     * result array.
     */
    public Movie getSelectedMovie(Integer movie){
        try {
            return new getSelectedMovieTask().execute(movie).get();
        } catch (Exception e) {
            return null;
        }
    }
    /**
     * Requests MOVIE_API_URL + "all" and returns every movie that the model parser accepts.
     */
    public List<Movie> getAllMovies(){
        try {
            return new getAllMoviesTask().execute().get();
        } catch (Exception e) {
            return null;
        }
    }
    /**
     * sid is appended to the series getSeasons path, and the result lists the seasons the server
     * returns for that id.
     */
    public List<Season> getMovieSeason(Integer sid){
        try {
            return new getSeasonTask().execute(sid).get();
        } catch (Exception e) {
            return null;
        }
    }
    /**
     * Follows the same pattern as getMovieSeason, but the id goes to the episode path.
     */
    public List<Episode> getSeasonEpisodes(Integer sid){
        try {
            return new getEpisodeTask().execute(sid).get();
        } catch (Exception e) {
            return null;
        }
    }    public List<Movie> getRecommendMovie(){
         // Fetches the full movie list, but RecommandTask keeps only a random-length prefix of it.
         try {
            return new RecommandTask().execute(MOVIE_API_URL + "all").get();
        } catch (Exception e) {
            return null;
        }
    }
    /**
     * Waits for the log request to finish, then discards the task's true/false result; failures
     * are only printed.
     */
    public void MovieWatchLog(Integer mid,Integer uid,Integer duration){
        try {
              new MovieLogTask().execute(mid,uid,duration).get();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
    /**
     * command is appended raw to the movies path, so "popular" requests MOVIE_API_URL + "popular".
     */
    public List<Movie> getPrepareMovies(String command){
        try {
            return new PrepareMovieTask().execute(MOVIE_API_URL + command).get();
        } catch (Exception e) {
            return null;
        }
    }
    /**
     * The type, nationality and genre lookups differ only in their query fragment. Type 5 becomes
     * movies/findByTID/5 in the path style and movies/findByTID?tid=5 in the query style.
     */
    public List<Movie> getMovieByType(Integer type){
        try {
            return new PrepareMovieTask().execute(MOVIE_API_URL + TYPE_SERACH_QUERY + type).get();
        } catch (Exception e) {
            return null;
        }
    }
    public List<Movie> getMoviesByNationality(Integer nationality){
        try {
            return new PrepareMovieTask().execute(MOVIE_API_URL + NATIONALITY_SERACH_QUERY + nationality).get();
        } catch (Exception e) {
            return null;
        }
    }
    public List<Movie> getMoviByGenre(Integer genre){
        try {
            return new PrepareMovieTask().execute(MOVIE_API_URL + GENRE_SERACH_QUERY + genre).get();
        } catch (Exception e) {
            return null;
        }
    }
    /**
     * Returns the movies listed at the popular endpoint, using popularTask.
     */
    public List<Movie> getPopularMovie(Integer genre){
        try {
            return new popularTask().execute(0).get();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Each list task follows the same steps: a new OkHttpClient, a synchronous GET, parsing the
     * body as a JSON array, then keeping the entries that parse to non-null. A network error, a
     * null body or a non-array body throws, and the task yields null rather than an empty list.
     */
    private class getAllMoviesTask extends AsyncTask<Object, Object, List<Movie>> {
        @Override
        protected List<Movie> doInBackground(Object... params) {
            try {
                List<Movie> movies = new ArrayList<>();
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(MOVIE_API_URL + "all")
                        .build();
                Response response = client.newCall(request).execute();
                String res = response.body().string();

                JSONArray array = new JSONArray(res);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    // Entries the parser rejects (null) are skipped, so the list can be shorter
                    // than the array.
                    Movie m = Movie.getMovieFromJsonObject(obj);
                    if (m != null) {
                        movies.add(m);
                    }

                }
                return movies;
            } catch (Exception e) {
                return null;
            }
        }
    }
    public class getSelectedMovieTask extends AsyncTask<Integer, Object, Movie> {
        @Override
        protected Movie doInBackground(Integer... params) {
            try {
                OkHttpClient client = new OkHttpClient();
                String url = MOVIE_API_URL + ID_SERACH_QUERY + params[0];
                Request request = new Request.Builder()
                        .url(url)
                        .build();
                Response response = client.newCall(request).execute();
                String res = response.body().string();

                JSONArray array = new JSONArray(res);
                // Only the first element is used; an empty array throws here, and the task returns
                // null.
                JSONObject obj = array.getJSONObject(0);

                Movie m = Movie.getMovieFromJsonObject(obj);
                if (m != null) {
                    return m;
                } else {
                    return null;
                }
            } catch (Exception e) {
                return null;
            }
        }
    }
    /**
     * Builds its URL from SERIES_API_URL rather than the movies root.
     */
    private class getSeasonTask extends AsyncTask<Integer, Object, List<Season>> {
        @Override
        protected List<Season> doInBackground(Integer... params) {
            try {

                List<Season> seasons = new ArrayList<>();
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(SERIES_API_URL + GET_SEASON_QUERY + params[0])
                        .build();
                Response response = client.newCall(request).execute();
                String res = response.body().string();

                JSONArray array = new JSONArray(res);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    Season season = Season.getSeasonFromJsonObject(obj);
                    if (season != null) {
                        seasons.add(season);
                    }

                }
                return seasons;
            } catch (Exception e) {
                return null;
            }
        }
    }
    /**
     * Mirrors getSeasonTask, but uses the episode fragment and the Episode parser.
     */
    private class getEpisodeTask extends AsyncTask<Integer, Object, List<Episode>> {
        @Override
        protected List<Episode> doInBackground(Integer... params) {
            try {

                List<Episode> episodes = new ArrayList<>();
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(SERIES_API_URL + GET_EPISODE_QUERY + params[0])
                        .build();
                Response response = client.newCall(request).execute();
                String res = response.body().string();

                JSONArray array = new JSONArray(res);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    Episode episode = Episode.getEpisodeFromJsonObject(obj);
                    if (episode != null) {
                        episodes.add(episode);
                    }

                }
                return episodes;
            } catch (Exception e) {
                return null;
            }
        }
    } ;

    /**
     * params[0] is the full URL to fetch.
     */
    public  class RecommandTask extends AsyncTask<String, Object, List<Movie>> {
        @Override
        protected List<Movie> doInBackground(String... params) {
            try {
                List<Movie> movies = new ArrayList<>();
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(params[0])
                        .build();
                Response response = client.newCall(request).execute();
                String res = response.body().string();
                JSONArray array = new JSONArray(res);
                int max = array.length();
                // random count of leading items, at least 10, capped below the array length
                int count = (int) (Math.random() * max);
                // With 40 items, a random value of 0.1 gives a count of 4, which is raised to 14,
                // so the first 14 entries are parsed. With 8 items, the count lands between 10 and
                // 17 and is cut to 7, so the last entry is left out. With an empty array the count
                // becomes -1 and the loop does not run.
                if (count < 10) count = count + 10;
                if (count >= array.length()) count = array.length() - 1;
                for (int i = 0; i < count; i++) {
                    JSONObject obj = array.getJSONObject(i);
                    Movie m = Movie.getMovieFromJsonObject(obj);
                    if (m != null) {
                        movies.add(m);
                    }
                }
                return movies;
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Sends the three ids in a GET and reads then discards the body. Any response that arrives
     * counts as TRUE, whatever its status.
     */
    public class  MovieLogTask extends AsyncTask<Integer, Object, Boolean> {
        @Override
        protected Boolean doInBackground(Integer... params) {
            try {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(MOVIELOG_API_URL + "vid=" + params[0] + "&uid=" + params[1] + "&duration=" + params[2])
                        .build();
                Response response = client.newCall(request).execute();
                String res = response.body().string();
                return Boolean.TRUE;
            } catch (Exception e) {
                return Boolean.FALSE;
            }
        }
    }

    /**
     * Shared by getPrepareMovies and by the type, nationality and genre lookups; params[0] is the
     * complete URL.
     */
    public class  PrepareMovieTask extends AsyncTask<String, Object, List<Movie>> {
        @Override
        protected List<Movie> doInBackground(String... params) {
            try {
                List<Movie> movies = new ArrayList<>();
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(params[0])
                        .build();
                Response response = client.newCall(request).execute();
                String res = response.body().string();
                JSONArray array = new JSONArray(res);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    Movie m = Movie.getMovieFromJsonObject(obj);
                    if (m != null) {
                        movies.add(m);
                    }
                }
                return movies;
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Works like PrepareMovieTask, except that the URL is fixed to the movies root plus the
     * popular fragment.
     */
    private class  popularTask extends AsyncTask<Integer, Object, List<Movie>> {
        @Override
        protected List<Movie> doInBackground(Integer... params) {
            try {
                List<Movie> movies = new ArrayList<>();
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(MOVIE_API_URL + POPULAR_SERACH_QUERY)
                        .build();
                Response response = client.newCall(request).execute();
                String res = response.body().string();
                JSONArray array = new JSONArray(res);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    Movie m = Movie.getMovieFromJsonObject(obj);
                    if (m != null) {
                        movies.add(m);
                    }
                }
                return movies;
            } catch (Exception e) {
                return null;
            }
        }
    }
}
