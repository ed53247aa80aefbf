/*
 * Runs image downloads and folder deletions on a shared thread pool and reports back on the main
 * thread. A task carries a tag, a list of relative URLs, a target folder and a weakly held
 * Callback. addTask registers it in mCallbacks, keyed by tag, and rejects another task with the
 * same tag while one is in flight. ImageDownloadRunnable fetches each image through Picasso, saves
 * it under the folder and calls postSuccess or postFailure, which post the callback and free the
 * tag. ImageDownloadManager is a lazily created single instance.
 */
package cz.syrerio.app.service.image;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.InvalidParameterException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class ImageDownloadManager {

    private static ImageDownloadManager sInstance;
    private static final Object LOCK = new Object();

    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    private ThreadPoolExecutor mThreadPoolExecutor;

    /**
     * Keyed by task, so by tag; the value holds the callback strongly until the task ends, which
     * keeps the task's weak reference resolvable while it runs.
     */
    private Map<ImageDownloadTask, Callback> mCallbacks;

    private ImageDownloadManager() {
        if (sInstance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
        mCallbacks = Collections.synchronizedMap(new HashMap<>());

        int cores = Runtime.getRuntime().availableProcessors();
        // Fixed size of twice the core count; the unbounded queue means extra tasks wait rather
        // than being refused.
        mThreadPoolExecutor = new ThreadPoolExecutor(cores * 2, cores * 2, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    }

    /**
     * Double-checked creation under LOCK; the constructor's check stops a second instance from
     * being built by reflection or by code in this class.
     */
    public static ImageDownloadManager getInstance() {
        if (sInstance == null) {
            synchronized (LOCK) {
                if (sInstance == null) {
                    sInstance = new ImageDownloadManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Duplicates are decided by tag alone, so a task whose tag is still registered is dropped with
     * only a log line and its callback never hears of it.
     */
    public void addTask(ImageDownloadTask task) {
        synchronized (mCallbacks) {
            if (mCallbacks.containsKey(task)) {
                Timber.e("Have another task to process with same Tag. Rejecting");
                return;
            }
            // Registered before the task runs, so the removal in postSuccess and postFailure, on a
            // worker thread, always comes after it.
            mCallbacks.put(task, task.callback.get());
        }
        mThreadPoolExecutor.execute(new ImageDownloadRunnable(task));
    }

    private class ImageDownloadRunnable implements Runnable {

        ImageDownloadTask mImageDownloadTask;

        ImageDownloadRunnable(ImageDownloadTask task) {
            mImageDownloadTask = task;
            if (task == null) {
                throw new InvalidParameterException("Task is null");
            }
        }

        @Override
        public void run() {
            // DELETE reports success whatever deleteFolder managed, since deleteFolder only logs
            // its errors.
            switch (mImageDownloadTask.task) {
                case DOWNLOAD:
                    downloadImages(mImageDownloadTask);
                    break;
                case DELETE:
                    deleteFolder(new File(mImageDownloadTask.folderPath));
                    postSuccess(mImageDownloadTask);
                    break;
            }
        }

        private void downloadImages(final ImageDownloadTask task) {

            // Stops at the first failed URL, leaving earlier files saved. For urls ["a/b.png",
            // "c.jpg"] it fetches the base URL plus "a/b.png", saves it as <folder>/a/b.png, then
            // does the same for "c.jpg".
            for (String url : task.urls) {
                Bitmap image = downloadBitmap("https://www.images-host.example/" + url);
                Callback callback = task.callback.get();

                // onNext is posted for each URL before its result is checked, so it also fires for
                // the URL that then fails.
                if (callback != null) {
                    mMainHandler.post(() -> callback.onNext(url));
                }

                if (image == null) {
                    postFailure(mImageDownloadTask, ImageSaveFailureReason.NETWORK);
                    return;
                }

                if (!saveBitmapImage(image, mImageDownloadTask.folderPath, url)) {
                    postFailure(task, ImageSaveFailureReason.FILE);
                    return;
                }
            }

            postSuccess(task);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof ImageDownloadRunnable) {
                return mImageDownloadTask.equals(((ImageDownloadRunnable) obj).mImageDownloadTask);
            }

            return super.equals(obj);
        }
    }

    /**
     * Case-sensitive: "x.PNG" gives "PNG", which getCompressFormatFromFileName then maps to JPEG.
     * A name without a dot gives "".
     */
    private static String getExtension(String fileName) {
        String ext = "";
        if (fileName != null && !fileName.isEmpty()) {
            int i = fileName.lastIndexOf(".");

            if (i != -1 && i < fileName.length()) {
                ext = fileName.substring(i + 1);
            }
        }
        return ext;
    }

    /**
     * mkdir makes only the last level, so the target folder's parent must already exist. The name
     * may contain subfolders, e.g. "gallery/2/pic.png" gives the inner folder "gallery/2", made
     * with mkdirs.
     */
    private static boolean saveBitmapImage(Bitmap image, String path, String filename) {
        final File folder = new File(path);
        if (!folder.exists()) {
            if (!folder.mkdir()) {
                return false;
            }
        }
        // A name without a '/' has no inner folder and is saved in the folder itself.
        String innerFolderPath = filename.substring(0, Math.max(filename.lastIndexOf('/'), 0));
        File innerFolder = new File(path, innerFolderPath);
        File file = new File(path, filename);
        // Refuses names such as "../x.png" whose canonical path ends up outside the target folder.
        if (!isInsideFolder(folder, file)) {
            return false;
        }
        if (!innerFolder.exists()) {
            innerFolder.mkdirs();
        }

        try {
            file.createNewFile();
            try (FileOutputStream ostream = new FileOutputStream(file)) {
                // Quality 80 applies to JPEG and WEBP; PNG output is lossless and ignores it. A
                // failed write deletes the partial file and returns false.
                image.compress(getCompressFormatFromFileName(file.getName()), 80, ostream);
            }
            return true;
        } catch (Exception e) {
            file.delete();
            Timber.e(e);
            return false;
        }
    }

    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            // The trailing separator stops a sibling such as /data/imgs2/a.png from passing as
            // inside /data/imgs.
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            Timber.e(e);
            return false;
        }
    }

    /**
     * Depth-first: files are deleted directly, and a folder only once its content is gone, since
     * File.delete removes only empty folders.
     */
    private void deleteFolder(File folder) {
        try {
            if (folder.isDirectory()) {
                if (folder.list().length == 0) {
                    folder.delete();
                } else {
                    for (String name : folder.list()) {
                        deleteFolder(new File(folder, name));
                    }
                    if (folder.list().length == 0) {
                        folder.delete();
                    }
                }
            } else {
                folder.delete();
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Fits the image inside maxWidth by maxHeight keeping its ratio; a 400x200 image with max
     * 100x100 has ratio 2 against 1, so the height becomes 100 / 2 = 50, giving 100x50. A zero or
     * negative limit returns the image unchanged.
     */
    private static Bitmap resizeBitmap(Bitmap image, int maxWidth, int maxHeight) {
        if (maxHeight > 0 && maxWidth > 0) {
            int width = image.getWidth();
            int height = image.getHeight();
            float ratioBitmap = (float) width / height;
            float ratioMax = (float) maxWidth / maxHeight;

            float finalWidth = maxWidth;
            float finalHeight = maxHeight;
            if (ratioMax > ratioBitmap) {
                finalWidth = maxHeight * ratioBitmap;
            } else {
                finalHeight = maxWidth / ratioBitmap;
            }
            return Bitmap.createScaledBitmap(image, (int) finalWidth, (int) finalHeight, true);
        } else {
            return image;
        }
    }

    private static Bitmap.CompressFormat getCompressFormatFromFileName(String fileName) {
        String extension = getExtension(fileName);
        switch (extension) {
            case Extensions.PNG:
                return Bitmap.CompressFormat.PNG;
            case Extensions.WEBP:
                return Bitmap.CompressFormat.WEBP;
            default:
                return Bitmap.CompressFormat.JPEG;
        }
    }

    /**
     * Picasso's get() loads synchronously and must run off the main thread, as it does here on a
     * pool thread. NO_CACHE and NO_STORE skip the memory cache both ways, and any error returns
     * null, reported as NETWORK.
     */
    private Bitmap downloadBitmap(String url) {
        try {
            RequestCreator requestCreator = Picasso.get().load(Uri.parse(url));
            requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
            return requestCreator.get();
        } catch (Exception e) {
            Timber.e(e);
            return null;
        }
    }

    /**
     * The callback is posted, but the tag is removed at once on the worker, so a new task with the
     * same tag can be accepted before onSuccess runs. If the callback has been collected, nothing
     * is posted.
     */
    private void postSuccess(final ImageDownloadTask task) {
        Callback callback = task.callback.get();
        if (callback != null) {
            mMainHandler.post(() -> callback.onSuccess(task));
        }

        mCallbacks.remove(task);
    }

    private void postFailure(ImageDownloadTask task, final ImageSaveFailureReason error) {
        Callback callback = task.callback.get();
        if (callback != null) {
            mMainHandler.post(() -> callback.onFailure(error));
        }

        mCallbacks.remove(task);
    }

    /**
     * Equality and hash use only the tag, which must be non-null; two tasks with equal tags count
     * as the same task whatever their URLs or folder.
     */
    public static class ImageDownloadTask {
        private Object tag;

        Task task;
        List<String> urls;
        WeakReference<Callback> callback;
        String folderPath;

        public ImageDownloadTask(Object tag, Task task, List<String> urls, String folderPath, Callback callback) {
            this.tag = tag;
            this.task = task;
            this.urls = urls;
            this.folderPath = folderPath;
            this.callback = new WeakReference<>(callback);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof ImageDownloadTask) {
                return tag.equals(((ImageDownloadTask) obj).tag);
            }
            return super.equals(obj);
        }

        @Override
        public int hashCode() {
            return tag.hashCode();
        }
    }

    public enum ImageSaveFailureReason {
        NETWORK, FILE
    }

    public enum Task {
        DOWNLOAD, DELETE
    }

    /**
     * Every method is called on the main thread. onNext gets the relative URL of each image as it
     * is processed, and exactly one of onSuccess or onFailure ends a task.
     */
    public interface Callback {
        void onSuccess(ImageDownloadTask task);

        void onFailure(ImageSaveFailureReason error);

        void onNext(String image);
    }

    /**
     * Lowercase extensions that select PNG or WEBP output; every other extension is saved as JPEG.
     */
    public interface Extensions {
        String PNG = "png";
        String WEBP = "webp";
    }
}
