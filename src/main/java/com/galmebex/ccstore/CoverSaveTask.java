/*
 * Downloads a book cover and stores it, shrunk, as BookCover.jpg in the external files directory
 * under baseDir/BookCover/folderName/. The network call happens on the thread running this task,
 * and decoding, writing and fallback run on the UI thread. A successful write ends in
 * checkImageFileExist. A failed download or write hides the loading view and calls downloadImages
 * with the book's imgcover URL instead.
 */
package com.galmebex.ccstore;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;
import android.view.View;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;

final class CoverSaveTask implements Runnable {
    final NovelChapterFragment fragment;
    final String imageUrl;
    final String baseDir;
    final String folderName;

    CoverSaveTask(NovelChapterFragment fragment, String imageUrl, String baseDir, String folderName) {
        this.fragment = fragment;
        this.imageUrl = imageUrl;
        this.baseDir = baseDir;
        this.folderName = folderName;
    }

    @Override
    public final void run() {
        // The download runs on this thread; the rest runs on the UI thread, where loadingView and
        // cacheFile are also touched.
        final Activity activity = fragment.getActivity();
        // Blocks this thread until the bitmap arrives or the call gives up with null.
        final Bitmap downloaded = fragment.globalValue.downloadBitmapWithTimeout(imageUrl);
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                try {
                    Bitmap bookMap = downloaded;
                    if (bookMap == null) {
                        // Throwing sends a null download to the outer catch, which runs the
                        // fallback but skips checkImageFileExist.
                        throw new IOException("cover download returned null");
                    }
                    String folderPath = baseDir + "/BookCover/" + folderName + "/";
                    File folderDir = new File(fragment.getActivity().getExternalFilesDir(folderPath).getPath() + "/");
                    if (!folderDir.exists()) {
                        // mkdir creates only the last directory level, so it succeeds only when
                        // the parents already exist.
                        folderDir.mkdir();
                    }
                    // cacheFile is set on the fragment before writing, so it holds this path even
                    // if the write fails.
                    fragment.cacheFile = new File(fragment.getActivity().getExternalFilesDir(folderPath).getPath() + "/", "BookCover.jpg");
                    try {
                        FileOutputStream out = new FileOutputStream(fragment.cacheFile);
                        BufferedOutputStream bos = new BufferedOutputStream(out);
                        // A null download has already gone to the fallback below, so no empty
                        // BookCover.jpg is left.
                        if (bookMap != null) {
                            Matrix matrix = new Matrix();
                            float scaler = 0.8f;
                            matrix.setScale(scaler, scaler);
                            Log.d("NovelChapterContent", "20180615 result.getByteCount(): " + bookMap.getByteCount());
                            // Scale the bitmap down until its pixel data is small enough
                            while ((bookMap.getByteCount() / 8) / 1024 > 1024) {
                                Log.d("NovelChapterContent", "20180615 result.getByteCount(): " + bookMap.getByteCount());
                                bookMap = Bitmap.createBitmap(bookMap, 0, 0, bookMap.getWidth(), bookMap.getHeight(), matrix, true);
                            }
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            int quality = 100;
                            bookMap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                            Log.d("NovelChapterContent", "20180615 bytes.toByteArray().length: " + baos.toByteArray().length);
                            // Lower the JPEG quality until the encoded image is at most 1 MB
                            while ((baos.toByteArray().length / 1024) > 1024 && quality > 10) {
                                baos.reset();
                                bookMap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                                quality -= 10;
                            }
                            // The file receives the reduced JPEG measured above.
                            baos.writeTo(bos);
                            bos.flush();
                            bos.hashCode();
                            bos.close();
                        }
                    } catch (Exception e) {
                        // A write error hides the loading view and falls back to downloadImages,
                        // then still reaches checkImageFileExist below.
                        e.printStackTrace();
                        fragment.globalValue.loadingView.setVisibility(View.GONE);
                        try {
                            NovelChapterFragment.downloadImages(fragment, fragment.globalValue.bookId, baseDir, fragment.globalValue.bookDetailJson.get("imgcover").toString());
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }
                    }
                    // Reached after a successful write or after the inner fallback.
                    fragment.checkImageFileExist(MyGlobalValue.getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                    fragment.globalValue.loadingView.setVisibility(View.GONE);
                    try {
                        NovelChapterFragment.downloadImages(fragment, fragment.globalValue.bookId, baseDir, fragment.globalValue.bookDetailJson.get("imgcover").toString());
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                }
            }
        });
    }
}
