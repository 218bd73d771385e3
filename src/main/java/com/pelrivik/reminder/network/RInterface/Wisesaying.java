/*
 * Declares one bodiless POST endpoint whose response Gson parses into RWisesaying.
 */
package com.pelrivik.reminder.network.RInterface;

import com.pelrivik.reminder.model.Response.RWisesaying;

import retrofit2.Call;
import retrofit2.http.POST;

public interface Wisesaying {
    @POST("/ws_wisesaying/get_wisesaying_s")
    Call<RWisesaying> getWisesaying();
}
