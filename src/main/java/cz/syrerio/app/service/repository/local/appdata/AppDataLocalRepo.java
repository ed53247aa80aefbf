package cz.syrerio.app.service.repository.local.appdata;

import cz.syrerio.app.service.model.appdata.AppData;

import io.reactivex.Observable;

/**
 * This repository allow to communicate with app data local storage.
 */
public class AppDataLocalRepo implements IAppDataLocalRepo {
    private AppDataDao appDataDao;

    public AppDataLocalRepo(AppDataDao appDataDao) {
        this.appDataDao = appDataDao;
    }

    /**
     * Check if app data exist by provided app code.
     *
     * @param appCode Application code.
     * @return True if app data exist in local storage.
     */
    @Override
    public boolean appDataExist(int appCode) {
        // This runs the full query and builds the whole AppData object just to test for null, and
        // it blocks the calling thread.
        return appDataDao.get(appCode) != null;
    }

    /**
     * Get application data from local storage.
     *
     * @param appCode Application code.
     * @return App data.
     */
    @Override
    public Observable<AppData> getAppData(int appCode) {
        // fromCallable defers the read until subscription, so it runs on whichever scheduler the
        // subscriber picks. If no row exists, the callable returns null, which RxJava reports as
        // an error, not an empty stream.
        return Observable.fromCallable(() -> appDataDao.get(appCode));
    }

    /**
     * Store app data to local storage.
     *
     * @param appData App data.
     */
    @Override
    public void addAppData(AppData appData) {
        // Stored synchronously on the calling thread; an existing entry with the same id is
        // replaced.
        appDataDao.insert(appData);
    }
}
