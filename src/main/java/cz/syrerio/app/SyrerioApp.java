package cz.syrerio.app;

import android.app.Application;

import androidx.room.Room;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import cz.syrerio.app.service.repository.local.DBConstant;
import cz.syrerio.app.service.repository.local.LocalDB;
import cz.syrerio.app.service.repository.remote.ApiClient;
import cz.syrerio.app.utils.AppConst;

import timber.log.Timber;

/**
 * The application: holds the one local database and sets up logging and image loading.
 */
public class SyrerioApp extends Application {
    private static SyrerioApp sInstance;

    private LocalDB mLocalDB;

    public static SyrerioApp getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so code reached from the setup below can call getInstance(). It is null until
        // onCreate runs.
        sInstance = this;

        // The DebugTree is planted in every build type, not only in debug builds.
        Timber.plant(new Timber.DebugTree());

        // Picasso loads through the app's one HTTP client, so it reaches the same servers as the API.
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this)
                    .downloader(new OkHttp3Downloader(ApiClient.getHttpClient()))
                    .build());
        } catch (IllegalStateException e) {
            // Picasso keeps its singleton for the whole process, so a second application in the same
            // process (as under Robolectric) keeps the first one.
            Timber.w(e);
        }

        // Room opens the database file on first use, not here. Without allowMainThreadQueries, DAO
        // calls made on the main thread throw.
        mLocalDB = Room.databaseBuilder(this, LocalDB.class, DBConstant.DB_NAME).build();
    }

    public LocalDB getLocalDB() {
        return mLocalDB;
    }

    public String getApplicationId() {
        return getPackageName();
    }

    public String getFileProviderAuthority() {
        return getApplicationId() + AppConst.FILE_PROVIDER_AUTHORITY_SUFFIX;
    }
}
