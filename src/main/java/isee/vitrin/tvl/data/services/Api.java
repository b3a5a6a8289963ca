/*
 * Retrofit interface of four GET endpoints, each relative to the base URL given to RetrofitClient
 * and parsed as a BaseChannelModel; only getEvents carries LiveItemModel items.
 */
package isee.vitrin.tvl.data.services;

import isee.vitrin.tvl.data.model.BaseChannelModel;
import isee.vitrin.tvl.data.model.ItemModel;
import isee.vitrin.tvl.data.model.LiveItemModel;

import retrofit2.Call;
import retrofit2.http.GET;

public interface Api {
    @GET("live/channels/live/get.json")
    Call<BaseChannelModel<ItemModel>> getLives();

    @GET("tsco/channels/manual/get.json")
    Call<BaseChannelModel<ItemModel>> getManuals();

    @GET("shop/channels/recent/get.json")
    Call<BaseChannelModel<ItemModel>> getProducts();

    @GET("live/channels/event/get.json")
    Call<BaseChannelModel<LiveItemModel>> getEvents();
}
