/*
 * Lazily builds one shared Retrofit with a Gson converter for GameApi, separate from
 * RetrofitClient so the games service can use its own base URL.
 */
package isee.vitrin.tvl.data.services;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClientGames {
    private static RetrofitClientGames instance;
    private GameApi myApi;

    private RetrofitClientGames(String baseUrl) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        myApi = retrofit.create(GameApi.class);
    }

    public static RetrofitClientGames getInstance(String baseUrl) {
        try {
            // The first successful call fixes the base URL for good; later arguments are ignored.
            // If building throws, for example on a malformed URL, null comes back instead.
            if (instance == null)
                instance = new RetrofitClientGames(baseUrl);

        } catch (Exception e) {
        }
        return instance;
    }

    public GameApi getMyApi() {
        return myApi;
    }
}
