package cz.syrerio.app.service.repository.remote;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit API on one shared OkHttpClient. When the Java system property
 * "syrerio.server" names a server (e.g. "http://127.0.0.1:8089/"), requests to the API host and the
 * image host go to that server instead, with the same path and query.
 */
public class ApiClient {

    /**
     * Date format of every date in the server JSON.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Listed in REDIRECTED_HOSTS, so image URLs built by getImageUrl follow the server override
     * too.
     */
    private static final String IMAGE_HOST_URL = "https://www.images-host.example/";
    private static final String SERVER_PROPERTY = "syrerio.server";
    private static final String[] REDIRECTED_HOSTS = {"api.example", "www.images-host.example"};

    /**
     * One Gson for all JSON; dates in any format other than DATE_FORMAT fail to parse.
     */
    private static final Gson sGson = new GsonBuilder().setDateFormat(DATE_FORMAT).create();
    private static OkHttpClient sHttpClient;

    /**
     * Every API built here shares the one client and its redirect interceptor.
     */
    protected ApiInterface create(String baseUrl) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(getHttpClient())
                .addConverterFactory(GsonConverterFactory.create(sGson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        return retrofit.create(ApiInterface.class);
    }

    /**
     * URL of an image on the image host, from its server-relative name.
     */
    public static String getImageUrl(String name) {
        return IMAGE_HOST_URL + name;
    }

    public static synchronized OkHttpClient getHttpClient() {
        // Built once under the class lock. Picasso, the API and the RSS feeds all use this same
        // instance.
        if (sHttpClient == null) {
            sHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(chain -> chain.proceed(redirect(chain.request())))
                    .build();
        }
        return sHttpClient;
    }

    /**
     * The property is read on every request, so it may be set after the client was built.
     */
    private static Request redirect(Request request) {
        String server = System.getProperty(SERVER_PROPERTY);
        // An unparsable property value is treated as unset, and the request passes unchanged.
        HttpUrl target = server != null ? HttpUrl.parse(server) : null;
        HttpUrl url = request.url();

        if (target == null) return request;

        for (String host : REDIRECTED_HOSTS) {
            // Only an exact host match is redirected; subdomains are not.
            if (host.equals(url.host())) {
                HttpUrl.Builder builder = url.newBuilder()
                        .scheme(target.scheme())
                        .host(target.host())
                        .port(target.port());

                // A server URL with a path ("http://host/base/") prefixes the request path.
                String prefix = target.encodedPath();
                if (prefix.length() > 1) {
                    builder.encodedPath(prefix.substring(0, prefix.length() - (prefix.endsWith("/") ? 1 : 0)) + url.encodedPath());
                }

                return request.newBuilder().url(builder.build()).build();
            }
        }

        return request;
    }
}
