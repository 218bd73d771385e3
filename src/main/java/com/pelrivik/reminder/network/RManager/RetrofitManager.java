package com.pelrivik.reminder.network.RManager;

import com.pelrivik.reminder.model.Request.AppInfo;
import com.pelrivik.reminder.model.Request.FCMRegister;
import com.pelrivik.reminder.model.Response.RAppInfo;
import com.pelrivik.reminder.model.Response.RFCMRegister;
import com.pelrivik.reminder.model.Response.RWisesaying;
import com.pelrivik.reminder.network.RCreator.RetrofitCreator;
import com.pelrivik.reminder.network.RCreator.RetrofitWSCreator;
import com.pelrivik.reminder.network.RInterface.Common;
import com.pelrivik.reminder.network.RInterface.Wisesaying;

import retrofit2.Call;

/**
 * Process-wide entry to the two web APIs. Each call asks the creator for a fresh Retrofit, so a
 * changed Definition.DEBUG_MODE or server address applies to the next call. The returned calls are
 * not started: callers enqueue them.
 */
public class RetrofitManager {

    private static RetrofitManager m_instance = null;

    private RetrofitManager() {
    }

    public static synchronized RetrofitManager getInstance() {
        if (m_instance == null)
            m_instance = new RetrofitManager();
        return m_instance;
    }

    public Call<RAppInfo> getAppInfo(AppInfo appInfo) {
        return RetrofitCreator.createRetrofit().create(Common.class).getAppInfo(appInfo);
    }

    public Call<RFCMRegister> registerFCM(FCMRegister fcmRegister) {
        return RetrofitCreator.createRetrofit().create(Common.class).registerFCM(fcmRegister);
    }

    public Call<RWisesaying> getGoodWord() {
        return RetrofitWSCreator.createRetrofit().create(Wisesaying.class).getWisesaying();
    }
}
