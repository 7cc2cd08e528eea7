/*
 * Holds one Retrofit instance, created eagerly and shared through getInstance, so every API call
 * uses the same OkHttp client with 90-second read and connect timeouts and basic request logging.
 */
package ru.dranenor.tk_sad;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.logging.HttpLoggingInterceptor;

import java.util.concurrent.TimeUnit;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

public class ApiHttp {

    //Класс для запросов Retrofit.
    private static ApiHttp ourInstance = new ApiHttp();

    public static ApiHttp getInstance() {
        return ourInstance;
    }

    private Retrofit api;

    private ApiHttp() {
        OkHttpClient client = new OkHttpClient();

        client.setReadTimeout(90, TimeUnit.SECONDS);
        client.setConnectTimeout(90, TimeUnit.SECONDS);
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        client.interceptors().add(httpLoggingInterceptor);


        // The base URL comes from the tk_sad.base_url system property when set.
        // GsonStringConverterFactory is added before the Gson factory, so Retrofit asks it first
        // for each type.
        api = new Retrofit.Builder()               .baseUrl(System.getProperty("tk_sad.base_url", "http://shop.example"))
                 .addConverterFactory(new GsonStringConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
    }

    public Retrofit getApi() {
        return api;
    }


}
