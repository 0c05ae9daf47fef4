package network;

import app.agency.SessionPrefs;

import co.brivedex.imis.net.DivarApi;
import co.brivedex.imis.net.FileApi;
import co.brivedex.imis.net.PayeshApi;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One OkHttp client and the Retrofit services of the agency's server (PayeshApi), its file API
 * (FileApi) and Divar (DivarApi). Base URLs come from the system properties imis.payesh.url,
 * imis.file.url and imis.divar.url. Calls to the agency's servers carry the user's login token as
 * "Authorization: Bearer ..." unless the call sets that header itself; Divar calls never do.
 */
public final class ApiService {
    private final PayeshApi payeshApi;
    private final FileApi fileApi;
    private final DivarApi divarApi;

    public ApiService(SessionPrefs prefs, Interceptor interceptorOrNull) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (interceptorOrNull != null) {
            builder.addInterceptor(interceptorOrNull);
        }
        OkHttpClient client = builder.build();
        // Shares the client's connections and threads; the token is added before the interceptor
        // above sees the request.
        OkHttpClient.Builder agencyBuilder = client.newBuilder();
        agencyBuilder.interceptors().add(0, chain -> {
            Request request = chain.request();
            String token = prefs.getToken();
            if (!token.isEmpty() && request.header("Authorization") == null) {
                request = request.newBuilder().header("Authorization", "Bearer " + token).build();
            }
            return chain.proceed(request);
        });
        OkHttpClient agencyClient = agencyBuilder.build();
        payeshApi = retrofit(payeshUrl(), agencyClient).create(PayeshApi.class);
        fileApi = retrofit(System.getProperty("imis.file.url", "https://files.realty.example/"), agencyClient)
                .create(FileApi.class);
        divarApi = retrofit(System.getProperty("imis.divar.url", "https://api.divar.example/"), client)
                .create(DivarApi.class);
    }

    /** The agency server's base URL, ending in "/". */
    public static String payeshUrl() {
        return System.getProperty("imis.payesh.url", "https://api.realty.example/");
    }

    private static Retrofit retrofit(String baseUrl, OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public PayeshApi getPayeshApi() {
        return payeshApi;
    }

    public FileApi getFileApi() {
        return fileApi;
    }

    public DivarApi getDivarApi() {
        return divarApi;
    }
}
