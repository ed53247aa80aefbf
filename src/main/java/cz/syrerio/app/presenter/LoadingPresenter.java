/*
 * Drives the loading screen for one application id. It checks whether app data is already stored,
 * fetches fresh app data from the backend, falls back to the stored copy when that fails,
 * downloads the images missing from the images folder, stores the result and opens the next
 * screen. Each step is asynchronous and starts the next from its completion callback, so the chain
 * run, getAppData or downloadAppData, getRemoteAppData, getLocalAppData, downloadImages,
 * saveLocalAppData, onSaveLocalAppdata must keep that order. The same class also handles the
 * answer when login is called from the loading screen.
 */
package cz.syrerio.app.presenter;

import android.os.AsyncTask;
import android.view.View;

import cz.syrerio.app.R;
import cz.syrerio.app.service.image.ImageDownloadManager;
import cz.syrerio.app.service.login.LoginInteractor;
import cz.syrerio.app.service.model.ApiResponse;
import cz.syrerio.app.service.model.appdata.Advertisement;
import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.service.model.appdata.Image;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.service.model.info.Info;
import cz.syrerio.app.service.repository.local.LocalDB;
import cz.syrerio.app.service.repository.local.appdata.AppDataLocalRepo;
import cz.syrerio.app.service.repository.remote.appmanager.AppManagerRemoteRepo;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.ILoadingView;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import timber.log.Timber;

public class LoadingPresenter implements LoginInteractor.OnLoginListener {

    /**
     * Progress bar scale. The three step constants below add up to it exactly.
     */
    private static final int LOADING_MAX = 10000;
    private static final int LOADING_PERCENT_MAX = 100;
    private static final int STEP_LOADING_NEW_DATA = 1000;
    private static final int STEP_LOADING_CHECK_IMAGES = 500;
    /**
     * This share is split evenly between the images in downloadImages. Integer division can lose a
     * few units, so the bar is set straight to LOADING_MAX when the download ends.
     */
    private static final int STEP_DOWNLOADING_IMAGES = LOADING_MAX - STEP_LOADING_NEW_DATA - STEP_LOADING_CHECK_IMAGES; // 8500

    private File mImagesPath;
    /**
     * Set when the backend call fails or answers without data. downloadImages reads it to decide
     * whether data with an empty name must end in the first-download error.
     */
    private boolean mDownloadRemoteAppDataError;
    private ILoadingView mLoadingView;
    private LocalDB mLocalDB;
    /**
     * Holds every Rx subscription, so onDestroy can cancel all of them at once.
     */
    private CompositeDisposable mCompositeDisposable;
    private SharedPreferencesManager mSharedPreferencesManager;

    private final LoginInteractor mLoginInteractor;
    /**
     * App data passed to login. It is kept so both login callbacks can hand it to the next screen.
     */
    private AppData mLoggedInAppData = null;

    public LoadingPresenter(ILoadingView loadingView, SharedPreferencesManager sharedPreferencesManager, LocalDB localDB, File imagesPath) {
        mLoadingView = loadingView;
        mSharedPreferencesManager = sharedPreferencesManager;
        mLocalDB = localDB;
        mImagesPath = imagesPath;
        mCompositeDisposable = new CompositeDisposable();
        mLoginInteractor = new LoginInteractor();
    }

    /**
     * Entry point of the loading flow. iAmNew is only compared against null: any non-null value
     * makes getRemoteAppData report a new install to the backend.
     */
    public void run(int aplikaceId, final Integer iAmNew) {
        if (getView() != null)
            getView().setMaxLoadingProgress(LOADING_MAX);

        // The existence check is a blocking database call, so it runs in AppDataAsyncTask. Its
        // result picks getAppData or downloadAppData.
        AppDataLocalRepo appDataLocalRepo = new AppDataLocalRepo(mLocalDB.appDataDao());

        // test zda lokalne existuje appData pro tuto aplikaci
        new AppDataAsyncTask(this, appDataLocalRepo, aplikaceId, iAmNew).execute();
    }

    public void login(String username, String password, AppData appData) {
        mLoggedInAppData = appData;
        mCompositeDisposable.add(mLoginInteractor.login(appData.getId(), username, password, this));
    }

    public void onDestroy() {
        mCompositeDisposable.dispose();
        mLoadingView = null;
    }

    /**
     * First start for this id. An AppData built from the id alone is stored before the download,
     * so getLocalAppData has a row to load if the backend fails. Whether the insert succeeds or
     * not, the flow continues with getRemoteAppData.
     */
    private void downloadAppData(int aplikaceId, Integer iAmNew) {

        // vytvori lokalni appData sablonu (prazdnou - defaultni hodnoty) a ulozi do lokalni DB
        AppData appData = new AppData(aplikaceId);

        AppDataLocalRepo appDataLocalRepo = new AppDataLocalRepo(mLocalDB.appDataDao());
        // The order of observeOn and subscribeOn does not matter here: the insert runs on the io
        // scheduler and the callbacks run on the main thread.
        mCompositeDisposable.add(Completable.fromAction(() -> appDataLocalRepo.addAppData(appData))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        () -> getRemoteAppData(aplikaceId, iAmNew),
                        e -> onAddNewLocalAppDataError(e, aplikaceId, iAmNew)
                ));
    }

    /**
     * Stored data exists. It is read first only to theme the loading screen (progress color and
     * image), then the remote download starts. A failed read is logged and does not stop the flow.
     */
    private void getAppData(int aplikaceId, Integer iAmNew) {
        // nactu si lokalni data pro hezci loading
        AppDataLocalRepo appDataLocalRepo = new AppDataLocalRepo(mLocalDB.appDataDao());
        mCompositeDisposable.add(appDataLocalRepo.getAppData(aplikaceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        localAppData -> {
                            // nastavi mi loading obrazek a loading progress color
                            if (getView() != null) {
                                getView().setLoadingProgressColor(ColorUtils.parseColor(localAppData.getMenuColor()));
                                getView().setLoadingImageVisibility(View.VISIBLE);
                                getView().setLoadingImage(localAppData.getLoadingImage());
                            }

                            getRemoteAppData(aplikaceId, iAmNew);
                        },
                        e -> {
                            onLocalAppDataError(e, null);
                            getRemoteAppData(aplikaceId, iAmNew);
                        }
                ));

    }

    // pine na server informaci o tom, ze novy uzivatel nainstaloval aplikaci
    private void addNewAppInstall(int aplikaceId) {

        // The result is only logged. An error never changes the loading flow.
        AppManagerRemoteRepo appManagerRemoteRepo = new AppManagerRemoteRepo();
        mCompositeDisposable.add(appManagerRemoteRepo.addNewAppInstall(aplikaceId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        this::checkAppInstallResponse,
                        e -> onAddNewAppInstallError(e, aplikaceId)
                ));
    }

    private void checkAppInstallResponse(ApiResponse<Info> ar) {
        if (ar.data != null)
            Timber.i("New app install: %s", ar.data.getMessage());
    }

    // stahne si appData z backendu
    private void getRemoteAppData(int aplikaceId, Integer iAmNew) {

        // pokud se jedna o noveho uzivatele, posle to na server
        if (iAmNew != null)
            addNewAppInstall(aplikaceId);

        // nactu si appData z remote
        AppManagerRemoteRepo appManagerRemoteRepo = new AppManagerRemoteRepo();

        // nactu si status "logged in" z shared preferences a odeslu ho na backend
        String loggedIn = mSharedPreferencesManager.getWebLoggedIn();

        // Both outcomes end in getLocalAppData. A response with data passes it on; an empty
        // response or an error passes null, and the error flag is set first so downloadImages sees
        // it.
        mCompositeDisposable.add(appManagerRemoteRepo.getAppData(aplikaceId, loggedIn)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        response -> {
                            // A refused answer carries no data and counts as a failed download.
                            if (response.data == null)
                                mDownloadRemoteAppDataError = true;
                            getLocalAppData(aplikaceId, response.data);
                        },
                        e -> onRemoteAppDataError(e, aplikaceId)
                ));
    }

    // nactu si lokalni data z lokalni DB a pokracuji stahovanim obrazku
    private void getLocalAppData(int aplikaceId, AppData remoteAppData) {

        // With fresh remote data, its loading image is shown before the stored row is read.
        if (remoteAppData != null) {
            getView().setLoadingImageVisibility(View.VISIBLE);
            getView().setLoadingImage(remoteAppData.getLoadingImage());
        }

        if (getView() != null) {
            // First phase done: 1000 of 10000, shown as LOADING_PERCENT_MAX / 10 = 10 percent.
            getView().addToLoadingProgress(STEP_LOADING_NEW_DATA);
            getView().setLoadingText(R.string.loading_new_data, LOADING_PERCENT_MAX / 10);
        }

        // The stored row is read in both branches below. Only the branch without remote data uses
        // it. When remote data is present, the read result is ignored and the remote data goes on
        // even if the read fails.
        Observable<AppData> observable = new AppDataLocalRepo(mLocalDB.appDataDao()).getAppData(aplikaceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        Disposable disposable;

        if (remoteAppData == null) {
            // stahovani remote dat se nepovedlo, pouziji lokalni data
            disposable = observable.subscribe(
                    appData -> downloadImages(aplikaceId, appData),
                    e -> {
                        // Neither remote nor local data: the same outcome as an empty template.
                        onLocalAppDataError(e, null);
                        if (getView() != null)
                            getView().onFirstDownloadAppDataError();
                    }
            );
        } else {
            disposable = observable.subscribe(
                    appData -> downloadImages(aplikaceId, remoteAppData),
                    e -> {
                        onLocalAppDataError(e, remoteAppData);
                        downloadImages(aplikaceId, remoteAppData);
                    }
            );
        }

        mCompositeDisposable.add(disposable);
    }

    /**
     * Stores the final app data. The flow then goes on to onSaveLocalAppdata whether or not the
     * insert succeeded.
     */
    private void saveLocalAppData(AppData appData) {
        AppDataLocalRepo appDataLocalRepo = new AppDataLocalRepo(mLocalDB.appDataDao());
        mCompositeDisposable.add(Completable.fromAction(() -> appDataLocalRepo.addAppData(appData))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(() -> onSaveLocalAppdata(appData),
                        e -> {
                            // The data was downloaded; the app starts with it even if it could not
                            // be stored.
                            Timber.e(e);
                            onSaveLocalAppdata(appData);
                        })
        );
    }

    private void downloadImages(int appId, final AppData appData) {

        // The id is overwritten with the requested application id, so the saved data carries it
        // whatever the server or the stored row held.
        appData.setId(appId);

        // pokud jsem nestahnul remote appData a zaroven mi chybi lokalni appData, tak
        // uzivateli oznamim chybu
        if (mDownloadRemoteAppDataError && appData.getName().equals("")) {
            // Reached when the remote download failed and the loaded data has an empty name. The
            // user gets the first-download error, and no images are fetched or saved.
            if (getView() != null)
                getView().onFirstDownloadAppDataError();
            return;
        }

        if (getView() != null) {
            getView().addToLoadingProgress(STEP_LOADING_CHECK_IMAGES);
            // Second phase: 1000 + 500 = 1500 of 10000, shown as 100 * 1500 / 10000 = 15 percent.
            getView().setLoadingText(R.string.loading_check_images,
                    LOADING_PERCENT_MAX * (STEP_LOADING_NEW_DATA + STEP_LOADING_CHECK_IMAGES) / LOADING_MAX);
        }

        // pripravi do seznamu vsechny obrazky, ktere mam stahnout (obrazky, ktere neexistuji)
        ArrayList<String> images = getImagesToDownload(appData, false);

        Timber.i("Images to download: %s", String.valueOf(images.size()));

        // progress bar zobrazuje statusy dle poctu stahovanych obrazku
        int step = images.size() == 0 ? STEP_DOWNLOADING_IMAGES : STEP_DOWNLOADING_IMAGES / images.size();
        // Per-image share of 8500. For example, 3 images give 8500 / 3 = 2833 each, so the total
        // ends at 1500 + 3 * 2833 = 9999. An empty list takes the whole 8500, which avoids
        // dividing by zero.
        final int finalStep = step; // potreba jest finalni promenna, aby mohla byt pouzita v observeru

        ImageDownloadManager.getInstance().addTask(
                new ImageDownloadManager.ImageDownloadTask(this, ImageDownloadManager.Task.DOWNLOAD,
                        images, mImagesPath.getPath(), new ImageDownloadManager.Callback() {
                    // Running total for the percent text. It starts after the first two phases, at
                    // 1500.
                    int stepSum = STEP_LOADING_NEW_DATA + STEP_LOADING_CHECK_IMAGES;

                    @Override
                    public void onNext(String imageUrl) {
                        Timber.i("Downloaded: %s", imageUrl);

                        if (getView() != null) {
                            getView().addToLoadingProgress(finalStep);

                            // The total only grows while a view is attached. For example, after 2
                            // of 3 images it is 1500 + 5666 = 7166, shown as 71 percent.
                            stepSum += finalStep;

                            getView().setLoadingText(R.string.loading_new_images,
                                    LOADING_PERCENT_MAX * stepSum / LOADING_MAX);
                        }
                    }

                    @Override
                    public void onSuccess(ImageDownloadManager.ImageDownloadTask imageDownloadTask) {
                        Timber.i("Downloading images finished");

                        if (getView() != null) {
                            // The bar is set to the full 10000 instead of being added to. This
                            // covers the units lost to integer division and the empty-list case.
                            getView().setLoadingProgress(LOADING_MAX);
                            getView().setLoadingText(R.string.loading_start_app, LOADING_PERCENT_MAX);
                        }

                        // ulozim do DB vsechny parsovane hodnoty
                        saveLocalAppData(appData);
                    }

                    @Override
                    public void onFailure(ImageDownloadManager.ImageSaveFailureReason reason) {
                        // The app starts without the missing images; they are listed again at the
                        // next start.
                        Timber.e("Downloading images failed: %s", reason);
                        // This calls the callback's own one-argument onSuccess, not the
                        // presenter's login onSuccess. A failed batch therefore still goes on to
                        // saving and starting the app.
                        onSuccess(null);
                    }
                }));
    }

    private void onAddNewAppInstallError(Throwable e, int aplikaceId) {
        Timber.e(e);
    }

    private void onAddNewLocalAppDataError(Throwable e, int aplikaceId, Integer iAmNew) {
        Timber.e(e);
        // Without the template the remote download still runs; only the fallback to it is lost.
        getRemoteAppData(aplikaceId, iAmNew);
    }

    private void onRemoteAppDataError(Throwable e, int aplikaceId) {
        // The remote fetch threw. The flag is set and the flow falls back to the stored data.
        mDownloadRemoteAppDataError = true;

        getLocalAppData(aplikaceId, null);
    }

    private void onLocalAppDataError(Throwable e, AppData remoteAppData) {
        Timber.e(e);
    }

    private void onSaveLocalAppdata(AppData appData) {
        Timber.i("Starting app: %s", appData.getName());

        if (getView() != null) {
            // Picks the next screen by priority: a non-empty pin code first, then a login page,
            // then a custom intro page, otherwise the main screen. Only the first match is
            // started.
            if (appData.getPinCode() != null && !appData.getPinCode().isEmpty())
                getView().startPinCodeActivity(appData);
            else if (appData.getLoginPage())
                getView().startLoginActivity(appData);
            else if (appData.getCustomIntroPage() != null)
                getView().startIntroActivity(appData);
            else
                getView().startMainActivity(appData);
        }
    }

    /**
     * Lists image names from every image field: background, menu header, logo, loading image,
     * popup and banner ads, section images and section ads. With jenSloucit false, a name is
     * listed only if no file of that name exists in mImagesPath; with true, every non-empty name
     * is listed. Names are not de-duplicated, so an image used in two places appears twice.
     * getSections() must not return null, unlike the ad fields, which are checked.
     */
    private ArrayList<String> getImagesToDownload(AppData remoteAppData, boolean jenSloucit) {
        ArrayList<String> obrDownload = new ArrayList<>();

        // stahnu obrazky z background pole
        downloadImage(remoteAppData.getBgImage(), obrDownload, jenSloucit);

        // stahnu obrazky z menu
        downloadImage(remoteAppData.getMenuHeaderImage(), obrDownload, jenSloucit);
        downloadImage(remoteAppData.getLogo(), obrDownload, jenSloucit);
        downloadImage(remoteAppData.getLoadingImage(), obrDownload, jenSloucit);

        // stahnu obrazky z hlavni banner reklamy (popup reklama)
        if (remoteAppData.getAdvertisement() != null)
            downloadImage(remoteAppData.getAdvertisement().getImage(), obrDownload, jenSloucit);

        // stahnu obrazky z bannerAdvertisements
        if (remoteAppData.getBanners() != null) {
            for (Advertisement bannerAdvertisement : remoteAppData.getBanners()) {
                downloadImage(bannerAdvertisement.getImage(), obrDownload, jenSloucit);
            }
        }

        // stahnu obrazky ze sectionSet
        ArrayList<Section> sections = remoteAppData.getSections();
        for (int j = 0; j < sections.size(); j++) {

            Section section = sections.get(j);

            for (int k = 0; k < section.getImages().size(); k++) {
                Image image = section.getImages().get(k);

                // Section images repeat downloadImage's rules inline: the content must be
                // non-empty and, unless jenSloucit, must have no existing file.
                if (jenSloucit) {
                    if (image.getContent() != null && !image.getContent().equals("")) {
                        obrDownload.add(image.getContent());
                    }
                } else {
                    if (image.getContent() != null && !new File(mImagesPath, image.getContent()).exists()) {
                        if (image.getContent() != null && !image.getContent().equals("")) {
                            obrDownload.add(image.getContent());
                        }
                    }
                }
            }


            // stahnu obrazky ze sectionAdvertisement
            if (section.getAdvertisement() != null) {
                downloadImage(section.getAdvertisement().getImage(), obrDownload, jenSloucit);
            }
        }
        return obrDownload;
    }

    /**
     * Adds imageName to the list unless it is null or empty, or, when jenSloucit is false, a file
     * with that name already exists in mImagesPath.
     */
    private void downloadImage(String imageName, ArrayList<String> obrDownload, boolean jenSloucit) {
        if (imageName != null) {
            if (!new File(mImagesPath, imageName).exists() || jenSloucit) {
                if (!imageName.equals("")) {
                    obrDownload.add(imageName);
                }
            }
        }
    }

    /**
     * Returns null after onDestroy. Callbacks that may arrive later check for null before touching
     * the view.
     */
    private ILoadingView getView() {
        return mLoadingView;
    }

    @Override
    public void onSuccess(String username, String password, ApiResponse<Info> loginResponse) {
        // A successful login answer opens the main screen with the app data stored by login(). Any
        // other answer shows a login error.
        if (loginResponse.success) {
            getView().startMainActivity(mLoggedInAppData);
        } else {
            getView().onLoginError(mLoggedInAppData);
        }
    }

    @Override
    public void onError(Throwable e) {
        // A failed login call blocks entry only when the device is online. Offline, the app opens
        // the main screen anyway.
        if (getView().isOnline())
            getView().onLoginError(mLoggedInAppData);
        else
            getView().startMainActivity(mLoggedInAppData);
    }

    /**
     * Checks on a background thread whether app data for the id is stored. Then, on the main
     * thread, it continues the presenter's flow with getAppData if the data exists or
     * downloadAppData if it does not.
     */
    private static class AppDataAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private WeakReference<LoadingPresenter> mLoadingPresenterWeakReference;
        private AppDataLocalRepo mAppDataLocalRepo;
        private int mAppCode;
        private Integer mIAmNew;

        AppDataAsyncTask(LoadingPresenter loadingPresenter, AppDataLocalRepo appDataLocalRepo, int appCode, Integer iAmNew) {
            mLoadingPresenterWeakReference = new WeakReference<>(loadingPresenter);
            mAppDataLocalRepo = appDataLocalRepo;
            mAppCode = appCode;
            mIAmNew = iAmNew;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return mAppDataLocalRepo.appDataExist(mAppCode);
        }

        @Override
        protected void onPostExecute(Boolean existsAppData) {
            // The presenter is held weakly; once it is collected there is nothing left to load for.
            LoadingPresenter loadingPresenter = mLoadingPresenterWeakReference.get();
            if (loadingPresenter == null) {
                return;
            }
            if (existsAppData) {
                loadingPresenter.getAppData(mAppCode, mIAmNew);
            } else {
                loadingPresenter.downloadAppData(mAppCode, mIAmNew);
            }
        }
    }
}
