/*
 * Copies the comma-separated downloaded files of a VideoHistoryModel into the public DCIM gallery,
 * and removes them from it. syncGalley chooses the path by SDK level. On Q and above it inserts a
 * MediaStore row placed in DCIM and streams the bytes through the ContentResolver. Below Q,
 * recursionSync walks the files one at a time: it first removes any old DCIM copy through
 * deleteFromMediaStore, then syncOneFile copies the file and registers it with
 * insertVideoToMediaStore or insertImageToMediaStore. Each file logs an analytics event, and
 * unless bAutoSync is set the user sees one summary toast.
 */
package com.belraria.videodownloader.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.belraria.videodownloader.R;
import com.belraria.videodownloader.vo.VideoHistoryModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.Date;

public class MediaStoreUtils {
    /**
     * For each source path, deletes that file and the DCIM file of the same name, then rescans
     * both paths so the gallery drops stale entries; the scan result is ignored. An exception
     * stops the loop at that file and is only printed.
     */
    public static void deleteFromMediaStore(Context context, VideoHistoryModel videoHistoryModel) {
        try {
            // The pattern "[,]" is a character class matching one comma, so "a.mp4,b.jpg" yields
            // two paths.
            String[] arrPath = videoHistoryModel.local_file_path.split("[,]");
            File fileDcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            for (String sourcePath : arrPath) {
                // This builds the same DCIM name that recursionSync and syncGalley give the
                // gallery copy, so the copy made by a sync is the one removed here.
                String pathToDelete = fileDcim.getAbsolutePath() + File.separator + Utility.getLastFileName(sourcePath, true);
                FileUtils.delete(sourcePath);
                FileUtils.delete(pathToDelete);
                MediaScannerConnection.scanFile(context, new String[]{sourcePath, pathToDelete}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the duration metadata in milliseconds, converted by Utility.getSafeLong. Any failure
     * to open or read the file gives 0, which insertVideoToMediaStore treats as unknown and leaves
     * DURATION unset.
     */
    public static long getVideoTime(String filePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            return Utility.getSafeLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            Log.e("TAG", "MediaMetadataRetriever exception " + e);
        } finally {
            // Releasing in finally frees the retriever on both the success and the failure path.
            // Its own exception is swallowed so that the value already chosen is still returned.
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
        return 0;
    }

    /**
     * Fills the columns that images and videos share from the file on disk: its name for title and
     * display name, its absolute path in DATA, and its length in SIZE, which is 0 if the file does
     * not exist. Both date columns get the same currentDate.
     */
    public static ContentValues initCommonContentValues(String filePath, long currentDate) {
        ContentValues values = new ContentValues();
        File file = new File(filePath);
        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, currentDate);
        values.put(MediaStore.MediaColumns.DATE_ADDED, currentDate);
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.SIZE, file.length());

        return values;
    }

    /**
     * Registers an existing file in the external Images collection and returns whether the insert
     * produced a URI. A width or height of 0 or less is left out, so the zeros passed by
     * syncOneFile leave both unset.
     */
    public static boolean insertImageToMediaStore(Context context, String filePath, long currentDate, int width, int height) {
        ContentValues values = initCommonContentValues(filePath, currentDate);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, currentDate);
        values.put(MediaStore.Images.Media.DATE_ADDED, currentDate);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, currentDate);
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
        if (width > 0) {
            values.put(MediaStore.Images.ImageColumns.WIDTH, width);
        }
        if (height > 0) {
            values.put(MediaStore.Images.ImageColumns.HEIGHT, height);
        }
        // The MIME type is always image/jpeg, whatever the file extension is.
        values.put("mime_type", "image/jpeg");
        Uri uri = context.getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return uri != null;
    }

    /**
     * Video counterpart of insertImageToMediaStore. Duration, width and height are added only when
     * they are positive, and the MIME type is always video/mp4.
     */
    public static boolean insertVideoToMediaStore(Context context, String filePath, long currentDate, int width, int height, long duration) {
        ContentValues values = initCommonContentValues(filePath, currentDate);
        values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, currentDate);
        values.put(MediaStore.Video.VideoColumns.DATE_ADDED, currentDate);
        values.put(MediaStore.Video.VideoColumns.DATE_MODIFIED, currentDate);
        if (duration > 0) {
            values.put(MediaStore.Video.VideoColumns.DURATION, duration);
        }
        if (width > 0) {
            values.put(MediaStore.Video.VideoColumns.WIDTH, width);
        }
        if (height > 0) {
            values.put(MediaStore.Video.VideoColumns.HEIGHT, height);
        }
        values.put("mime_type", "video/mp4");
        Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        return uri != null;
    }

    /**
     * Used below Android Q. Files are handled one at a time: each step calls the next with nIndex
     * + 1, either directly or from the scan callback once an old DCIM copy has been removed.
     * nOkCount counts files that syncOneFile registered; an exception moves on without counting.
     */
    public static void recursionSync(Context context, String[] arrayFiles, int nIndex, boolean bAutoSync, int nOkCount) {
        // Base case, reached after the last file, or at once when the array is empty. It can run
        // inside the media scanner callback instead of on the caller's thread, so the toast is
        // posted to the UI thread.
        if (nIndex == arrayFiles.length) {
            if (bAutoSync == false) {
                // A context that is not an Activity gets no toast at all, even when bAutoSync is
                // false.
                if (context instanceof Activity) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (nOkCount > 0) {
                                File fileDcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                                // One file shows its full DCIM path; several files show only the
                                // folder. With ["a.mp4","b.jpg"] and nOkCount 1, the toast still
                                // reports success and shows just the folder.
                                if (arrayFiles.length == 1) {
                                    Utility.toastMakeSuccess(context, context.getResources().getString(R.string.gallery_success) + fileDcim.getAbsolutePath() + File.separator + Utility.getLastFileName(arrayFiles[0], true));
                                } else {
                                    Utility.toastMakeSuccess(context, context.getResources().getString(R.string.gallery_success) + fileDcim.getAbsolutePath());
                                }

                            } else {
                                Utility.toastMakeError(context, context.getResources().getString(R.string.unable_sync_gallery));
                            }

                        }
                    });
                }
            }

            return;
        }
        File fileDcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        String filePath = arrayFiles[nIndex];//get the source path

        try {
            String name = Utility.getLastFileName(filePath, true);
            String destPath = fileDcim.getAbsolutePath() + File.separator + name;
            File file = new File(destPath);
            // When a copy of that name already exists in DCIM, it is deleted and unregistered
            // first. This file's sync and the next step happen only inside the scan callback, so
            // the chain continues on the scanner's thread.
            if (file.exists()) {
                deleteFromMediaStore(context, destPath, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        boolean bOk = syncOneFile(filePath, file.getAbsolutePath(), context, bAutoSync);
                        recursionSync(context, arrayFiles, nIndex + 1, bAutoSync, bOk ? nOkCount + 1 : nOkCount);
                    }
                });
            } else {
                boolean bOk = syncOneFile(filePath, file.getAbsolutePath(), context, bAutoSync);
                recursionSync(context, arrayFiles, nIndex + 1, bAutoSync, bOk ? nOkCount + 1 : nOkCount);
            }
        } catch (Exception e) {
            e.printStackTrace();

            if (bAutoSync == true) {
                FirebaseUtils.logEvent(context, "SYNC_FILE_FAILED");
            } else {
                FirebaseUtils.logEvent(context, "LIST_MORE_SYNC2GALLERY_FAILED");
            }

            FirebaseCrashlytics.getInstance().recordException(e);
            recursionSync(context, arrayFiles, nIndex + 1, bAutoSync, nOkCount);
        }
    }

    public static void syncGalley(final Context context, final VideoHistoryModel videoHistoryModel, final boolean bAutoSync) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            ContentResolver resolver = context.getContentResolver();

            int nOkCount = 0;
            String[] arrayFiles = videoHistoryModel.local_file_path.split("[,]");
            for (String sourcePath : arrayFiles) {
                // The input stream is opened first, so a missing source file throws here, before
                // any MediaStore row is inserted.
                try (FileInputStream fis = new FileInputStream(sourcePath)) {

                    ContentValues values = new ContentValues();
                    long time = new Date().getTime();
                    values.put(MediaStore.Images.Media.DATE_ADDED, time);
                    values.put(MediaStore.Images.Media.DATE_MODIFIED, time);
                    values.put(MediaStore.Images.Media.DATE_TAKEN, time);
                    // The gallery file keeps the source's name, the one the success toast shows.
                    values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, Utility.getLastFileName(sourcePath, true));
                    Uri uri;
                    // A path ending in MEDIA_TYPE_MP4 goes into the Video collection; every other
                    // path is treated as a JPEG image.
                    if (sourcePath.endsWith(VideoHistoryModel.MEDIA_TYPE_MP4)) {
                        // RELATIVE_PATH of DCIM places the file at the DCIM root, the same folder
                        // the success toast names.
                        values.put(MediaStore.Files.FileColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
                        values.put(MediaStore.Files.FileColumns.MIME_TYPE, "video/mp4");
                        uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                    } else {
                        values.put(MediaStore.Files.FileColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
                        values.put(MediaStore.Files.FileColumns.MIME_TYPE, "image/jpeg");
                        uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }

                    // Copies through the URI returned by insert, in 1 MiB chunks, until read
                    // signals end of stream with -1.
                    try (OutputStream os = resolver.openOutputStream(uri)) {
                        byte[] buff = new byte[1024 * 1024];
                        int len;
                        while ((len = fis.read(buff)) > 0) {
                            os.write(buff, 0, len);
                        }
                    }

                    fis.close();

                    // Clearing first means the update carries only IS_PENDING = 0. The file counts
                    // as synced only if the update reports at least one changed row.
                    values.clear();
                    values.put(MediaStore.Files.FileColumns.IS_PENDING, 0);
                    int state = resolver.update(uri, values, null, null);
                    if (state > 0) {
                        nOkCount++;
                        // Logging sits in its own try because nOkCount has already been
                        // incremented. A logging failure records a failed event but still counts
                        // the file as synced.
                        try {
                            if (bAutoSync == true) {
                                FirebaseUtils.logEvent(context, "SYNC_FILE_OK");
                            } else {
                                FirebaseUtils.logEvent(context, "LIST_MORE_SYNC2GALLERY_OK");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                            if (bAutoSync == true) {
                                FirebaseUtils.logEvent(context, "SYNC_FILE_FAILED");
                            } else {
                                FirebaseUtils.logEvent(context, "LIST_MORE_SYNC2GALLERY_FAILED");
                            }

                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    } else {
                        if (bAutoSync == true) {
                            FirebaseUtils.logEvent(context, "SYNC_FILE_FAILED");
                        } else {
                            FirebaseUtils.logEvent(context, "LIST_MORE_SYNC2GALLERY_FAILED");
                        }

                        // A zero row count from the update is recorded as a Throwable that carries
                        // the returned count.
                        FirebaseCrashlytics.getInstance().recordException(new Throwable("sync gallary RemoteException:err " + state));
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    if (bAutoSync == true) {
                        FirebaseUtils.logEvent(context, "SYNC_FILE_FAILED");
                    } else {
                        FirebaseUtils.logEvent(context, "LIST_MORE_SYNC2GALLERY_FAILED");
                    }

                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
            // Same toast rules as the base case of recursionSync, but shown directly on the
            // calling thread and for any context type.
            if (bAutoSync == false) {
                if (nOkCount > 0) {
                    File fileDcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    if (arrayFiles.length == 1) {
                        Utility.toastMakeSuccess(context, context.getResources().getString(R.string.gallery_success) + fileDcim.getAbsolutePath() + File.separator + Utility.getLastFileName(arrayFiles[0], true));
                    } else {
                        Utility.toastMakeSuccess(context, context.getResources().getString(R.string.gallery_success) + fileDcim.getAbsolutePath());
                    }

                } else {
                    Utility.toastMakeError(context, context.getResources().getString(R.string.unable_sync_gallery));
                }
            }
        } else {
            // Below Q the work is handed to recursionSync, starting at index 0 with no files
            // counted yet.
            int nOkCount = 0;
            String[] arrayFiles = videoHistoryModel.local_file_path.split("[,]");
            recursionSync(context, arrayFiles, 0, bAutoSync, nOkCount);
        }
    }

    /**
     * Copies the source into destPath and registers the result in MediaStore, then returns whether
     * the insert succeeded and logs an OK or FAILED event to match.
     */
    public static boolean syncOneFile(final String sourcePath, final String destPath, final Context context, final boolean bAutoSync) {
        String registeredPath = destPath;
        File fLocal = new File(sourcePath);
        File fGallary = new File(destPath);

        boolean state;
        boolean bCopyState = Utility.copyFile(fLocal, fGallary, true);
        // If the copy fails, the original source path is registered instead, so the MediaStore row
        // points to a file that exists.
        if(bCopyState == false){
            registeredPath = sourcePath;
        }

        if (sourcePath.endsWith(VideoHistoryModel.MEDIA_TYPE_MP4)) {
            // The duration is read from the source rather than the copy, so it is still available
            // when the copy failed.
            long duration = getVideoTime(sourcePath);

            state = insertVideoToMediaStore(context, registeredPath, new Date().getTime(), 0, 0, duration);
        } else {
            state = insertImageToMediaStore(context, registeredPath, new Date().getTime(), 0, 0);
        }

        if (state == false) {
            if(bAutoSync == true){
                FirebaseUtils.logEvent(context, "SYNC_FILE_FAILED");
            } else {
                FirebaseUtils.logEvent(context, "LIST_MORE_SYNC2GALLERY_FAILED");
            }
        } else {
            if(bAutoSync == true){
                FirebaseUtils.logEvent(context, "SYNC_FILE_OK");
            } else {
                FirebaseUtils.logEvent(context, "LIST_MORE_SYNC2GALLERY_OK");
            }
        }

        return state;
    }

    /**
     * Deletes the file, removes Images rows whose DATA equals filePath, then rescans that path and
     * forwards the scan result to callback. recursionSync waits on that callback. If an exception
     * is thrown before the scan starts, the callback is never called.
     */
    public static void deleteFromMediaStore(Context context, String filePath, final MediaScannerConnection.OnScanCompletedListener callback) {
        try {
            FileUtils.delete(filePath);

            context.getApplicationContext().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{filePath});
            MediaScannerConnection.scanFile(context, new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    callback.onScanCompleted(path, uri);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
