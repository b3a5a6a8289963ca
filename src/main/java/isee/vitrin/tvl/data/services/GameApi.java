/*
 * Declares two Retrofit GET endpoints relative to the base URL given to RetrofitClientGames, each
 * answered with a JSON array read into a list.
 */
package isee.vitrin.tvl.data.services;

import isee.vitrin.tvl.data.model.GameModel;
import isee.vitrin.tvl.models.FilimoMovie;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface GameApi {
    @GET("games/all")
    Call<List<GameModel>> getGames();

    @GET("movies/getSelectedFilimo")
    Call<List<FilimoMovie>> getFilimoMovies();
}
