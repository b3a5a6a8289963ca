/*
 * Lazily builds one shared Retrofit with a Gson converter and hands out its Api implementation
 * through getInstance and then getMyApi.
 */
package isee.vitrin.tvl.data.services;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
    private static RetrofitClient instance;
    private Api myApi;

    private RetrofitClient(String baseUrl) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        myApi = retrofit.create(Api.class);
    }

    public static RetrofitClient getInstance(String baseUrl) {
        try {
            // Only the first successful call's baseUrl is used; later calls return the same
            // instance whatever URL they pass. If Retrofit rejects the URL, the exception is
            // dropped and null is returned.
            if (instance == null)
                instance = new RetrofitClient(baseUrl);

        } catch (Exception e) {
        }
        return instance;
    }

    public Api getMyApi() {
        return myApi;
    }
}
