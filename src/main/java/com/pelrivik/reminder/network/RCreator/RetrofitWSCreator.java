/*
 * Creates the Retrofit client for the wisesaying service. It mirrors the main API creator and
 * differs from it in its App-Check value and in its base URL property and default. Gson handles
 * the bodies, and every request gets Accept and App-Check headers from an application interceptor.
 */
package com.pelrivik.reminder.network.RCreator;

import com.pelrivik.reminder.manager.Definition;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitWSCreator {
    /**
     * Nothing is cached: each call yields a fresh OkHttpClient and Retrofit, so repeated calls do
     * not share connections.
     */
    public static Retrofit createRetrofit() {

        if (Definition.DEBUG_MODE) {
            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
            // BODY level prints full request and response bodies to the log; it appears only in
            // the DEBUG_MODE branch.
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

            Interceptor appHeaderInterceptor = new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request original = chain.request();
                    Request request = original.newBuilder()
                            .addHeader("Accept", "Application/JSON")
                            .addHeader("App-Check", "YOUR_WISESAYING_APP_CHECK")
                            .build();
                    return chain.proceed(request);
                }
            };

            // Logging is added before the header interceptor, so the logged request lacks the
            // Accept and App-Check headers that are added next.
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(httpLoggingInterceptor)
                    .addInterceptor(appHeaderInterceptor)
                    .build();

            // Setting the reminder.saying.url system property points calls at another host; the
            // property is read again on every call to this method.
            return new Retrofit.Builder()
                    .baseUrl(System.getProperty("reminder.saying.url", "https://wisesaying-api.example/"))
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        } else {
            Interceptor appHeaderInterceptor = new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request original = chain.request();
                    Request request = original.newBuilder()
                            .addHeader("Accept", "Application/JSON")
                            .addHeader("App-Check", "YOUR_WISESAYING_APP_CHECK")
                            .build();
                    return chain.proceed(request);
                }
            };

            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(appHeaderInterceptor)
                    .build();

            return new Retrofit.Builder()
                    .baseUrl(System.getProperty("reminder.saying.url", "https://wisesaying-api.example/"))
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }

    }
}
