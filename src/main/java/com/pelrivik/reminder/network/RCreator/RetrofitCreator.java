/*
 * Builds a Retrofit instance for the main reminder API, with Gson converting request and response
 * bodies. Every request passes through an interceptor that adds Accept and App-Check headers
 * before it is sent. In DEBUG_MODE a BODY-level logging interceptor is placed ahead of it, so a
 * logged request shows its headers as they were before App-Check was added, while responses are
 * logged in full.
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

public class RetrofitCreator {
    /**
     * Builds new objects on every call, so each returned Retrofit has its own OkHttpClient and
     * connection pool; a caller that wants reuse must keep the result.
     */
    public static Retrofit createRetrofit() {

        if (Definition.DEBUG_MODE) {
            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

            Interceptor appHeaderInterceptor = new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request original = chain.request();
                    Request request = original.newBuilder()
                            .addHeader("Accept", "Application/JSON")
                            .addHeader("App-Check", "YOUR_APP_CHECK")
                            .build();
                    return chain.proceed(request);
                }
            };

            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(httpLoggingInterceptor)
                    .addInterceptor(appHeaderInterceptor)
                    .build();

            // The reminder.api.url system property overrides the default host; Retrofit rejects a
            // base URL whose path does not end in a slash.
            return new Retrofit.Builder()
                    .baseUrl(System.getProperty("reminder.api.url", "https://timer-api.example/"))
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        } else {
            // The release branch keeps the same header interceptor but adds no logging.
            Interceptor appHeaderInterceptor = new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request original = chain.request();
                    Request request = original.newBuilder()
                            .addHeader("Accept", "Application/JSON")
                            .addHeader("App-Check", "YOUR_APP_CHECK")
                            .build();
                    return chain.proceed(request);
                }
            };

            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(appHeaderInterceptor)
                    .build();

            return new Retrofit.Builder()
                    .baseUrl(System.getProperty("reminder.api.url", "https://timer-api.example/"))
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }

    }
}
