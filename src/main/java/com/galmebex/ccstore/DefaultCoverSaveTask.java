/*
 * Writes the app's bundled defaultcover drawable as BookCover.jpg under
 * baseDir/BookCover/folderName/ in the external files directory, using the same
 * shrink-and-compress steps as CoverSaveTask. All work is posted to the UI thread and no network
 * call is made. Unlike CoverSaveTask there is no fallback, and a failure is printed and the
 * loading view hidden. checkImageFileExist runs after any write attempt, including a failed one,
 * but not when setting up the folder or file fails.
 */
package com.galmebex.ccstore;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;
import android.view.View;

import com.galmebex.ccstore.gt.R;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

final class DefaultCoverSaveTask implements Runnable {
    final NovelChapterFragment fragment;
    final String baseDir;
    final String folderName;
    
    DefaultCoverSaveTask(NovelChapterFragment novelChapterFragment, String baseDir, String folderName) {
        this.fragment = novelChapterFragment;
        this.baseDir = baseDir;
        this.folderName = folderName;
    }

    @Override
    public final void run() {
        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                try {
                    // Decoding the resource takes the place of the download; the rest mirrors
                    // CoverSaveTask.
                    Bitmap bookMap = BitmapFactory.decodeResource(fragment.getActivity().getResources(), R.drawable.defaultcover);
                    String folderPath = baseDir + "/BookCover/" + folderName + "/";
                    File folderDir = new File(fragment.getActivity().getExternalFilesDir(folderPath).getPath() + "/");
                    if (!folderDir.exists()) {
                        // mkdir creates only the final level, so the parent directories must
                        // already exist.
                        folderDir.mkdir();
                    }
                    // cacheFile is assigned before writing, so the fragment holds this path
                    // whether or not the write succeeds.
                    fragment.cacheFile = new File(fragment.getActivity().getExternalFilesDir(folderPath).getPath() + "/", "BookCover.jpg");
                    try {
                        FileOutputStream out = new FileOutputStream(fragment.cacheFile);
                        BufferedOutputStream bos = new BufferedOutputStream(out);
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
                            // The file receives the chosen JPEG.
                            baos.writeTo(bos);
                            bos.flush();
                            bos.hashCode();
                            bos.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A write failure is only logged and the loading view hidden;
                        // checkImageFileExist below still runs.
                        fragment.globalValue.loadingView.setVisibility(View.GONE);
                    }
                    fragment.checkImageFileExist(MyGlobalValue.getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                    fragment.globalValue.loadingView.setVisibility(View.GONE);
                }
            }
        });
    }
}
