package cz.syrerio.app.service.repository.remote.rss;

import cz.syrerio.app.service.model.rss.RSSFeed;
import cz.syrerio.app.service.repository.remote.ApiClient;
import cz.syrerio.app.service.repository.remote.ApiInterface;

import io.reactivex.Observable;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

/**
 * Downloads an RSS 2.0 feed, read with the SimpleXML converter.
 */
public class RSSRemoteRepo {

    /**
     * @param path     Feed URL up to and including the last "/".
     * @param fileName Last path segment of the feed URL.
     */
    public Observable<RSSFeed> getRSSFeed(String path, String fileName) {
        // Deferred, so an unusable base URL reaches the subscriber's onError.
        return Observable.defer(() -> new Retrofit.Builder()
                .baseUrl(path)
                .client(ApiClient.getHttpClient())
                .addConverterFactory(SimpleXmlConverterFactory.createNonStrict())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiInterface.class)
                .getRSSFeed(fileName));
    }
}
