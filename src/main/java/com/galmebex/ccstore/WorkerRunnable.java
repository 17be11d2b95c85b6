/*
 * Downloads a book cover through the fragment's globals helper on the calling thread, then on the
 * UI thread shrinks it and writes it as BookCover.jpg in the external files folder for
 * baseDir/BookCover/bookId. The bitmap is scaled by 0.8 per pass until it passes a size test, then
 * re-encoded as JPEG at falling quality until it fits 512 KB, and that JPEG is decoded and written
 * at quality 100. If the download gave no bitmap, or an exception escapes the inner handlers,
 * Picasso loads the same URL and its callback writes that bitmap unscaled to the same file. Write
 * failures in either path hide the globals loading view.
 */
package com.galmebex.ccstore;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

final class WorkerRunnable implements Runnable {
    /**
     * Used for its activity (UI thread and external files folder), its context for Picasso, and
     * its globals (downloader and loading view); all are read again when the posted work runs.
     */
    private final HomeFragment fragment;
    private final String url;
    private final String baseDir;
    private final String bookId;

    WorkerRunnable(HomeFragment fragment, String url, String baseDir, String bookId) {
        this.fragment = fragment;
        this.url = url;
        this.baseDir = baseDir;
        this.bookId = bookId;
    }

    @Override
    public void run() {
        // The download runs on this thread; everything below it, the file writes too, runs on the UI thread.
        final Activity activity = fragment.getActivity();
        // May be null; that case is turned into the Picasso fallback below rather than handled
        // here.
        final Bitmap downloaded = fragment.globals.downloadBitmapWithTimeout(url);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap image = downloaded;
                    // Throwing here jumps straight to the outer catch, so a failed download always
                    // takes the Picasso path and nothing is written first.
                    if (image == null) {
                        throw new IOException("No bitmap downloaded");
                    }
                    // Example: baseDir "u1" and bookId "42" give the relative name
                    // u1/BookCover/42/. getExternalFilesDir resolves it under the app's external
                    // files folder and creates it. A null result, when storage is unavailable,
                    // throws here and so also falls back to Picasso.
                    final String DIR_PREFIX = baseDir + "/BookCover/" + bookId + "/";
                    File cDir = new File(fragment.getActivity().getExternalFilesDir(DIR_PREFIX).getPath() + "/");
                    if (!cDir.exists()) {
                        cDir.mkdir();
                    }
                    File coverFile = new File(fragment.getActivity().getExternalFilesDir(DIR_PREFIX).getPath() + "/", "BookCover.jpg");
                    try {
                        // Opening the stream creates or truncates the file. A null image never
                        // reaches this point.
                        FileOutputStream fo = new FileOutputStream(coverFile);
                        BufferedOutputStream bo = new BufferedOutputStream(fo);
                        if (image != null) {
                            /*********
                             * 壓縮圖片
                             *********/
                            Matrix m = new Matrix();
                            m.setScale(0.8f, 0.8f);
                            Log.d("HomeFragment", "20180615 result.getByteCount(): " + image.getByteCount());
                            // The test is getByteCount()/8/1024 > 512. Example at 4 bytes per
                            // pixel: 1200x1600 is 7,680,000 bytes (937), so it is scaled to
                            // 960x1280 (600). That is scaled again to 768x1024 (384), which stops
                            // the loop. Each pass makes a new scaled bitmap with filtering.
                            while (image.getByteCount() / 8 / 1024 > 512) {
                                Log.d("HomeFragment", "20180615 result.getByteCount(): " + image.getByteCount());
                                image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), m, true);
                            }
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            int quality = 100;
                            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                            Log.d("HomeFragment", "20180615 bytes.toByteArray().length: " + baos.toByteArray().length);
                            // Quality is lowered after each encode, so the first pass in the loop
                            // encodes at 100 again. Later passes use 90, 80 and so on. The lowest
                            // quality ever encoded is 20, because reaching 10 ends the loop
                            // whatever the size.
                            while (baos.toByteArray().length / 1024 > 512 && quality > 10) {
                                baos.reset();
                                image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                                quality -= 10;
                            }
                            InputStream in = new ByteArrayInputStream(baos.toByteArray());
                            // The reduced JPEG bytes are decoded back into a bitmap and re-encoded
                            // at quality 100 into the file. So the file holds those pixels, not
                            // the bytes measured by the loop.
                            Bitmap changeImg = BitmapFactory.decodeStream(in, null, null);

                            changeImg.compress(Bitmap.CompressFormat.JPEG, 100, bo);
                            bo.flush();
                            bo.hashCode();
                        }
                    } catch (FileNotFoundException e) {
                        // Each failure only hides the loading view and logs. The read-back step
                        // below still runs on whatever the file holds.
                        fragment.globals.loadingView.setVisibility(View.GONE);
                        e.printStackTrace();
                    } catch (IOException e) {
                        fragment.globals.loadingView.setVisibility(View.GONE);
                        e.printStackTrace();
                    } catch (Exception e) {
                        fragment.globals.loadingView.setVisibility(View.GONE);
                        e.printStackTrace();
                    }

                    try {
                        // Decodes the written file and discards the result. A missing file only
                        // logs, and the outer catch is not reached.
                        InputStream is = new FileInputStream(coverFile);
                        BitmapFactory.decodeStream(is);
                        Log.d("HomeFragment", "end");
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Fallback for a null download or an escaped exception. Picasso fetches the
                    // URL again and delivers the bitmap to this Target.
                    Picasso.with(fragment.getContext())
                            .load(url)
                            .into(new Target() {
                                @Override
                                public void onPrepareLoad(Drawable arg0) {
                                }

                                @Override
                                public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom arg1) {
                                    final String DIR_PREFIX = baseDir + "/BookCover/" + bookId + "/";
                                    File cDir = new File(fragment.getActivity().getExternalFilesDir(DIR_PREFIX).getPath() + "/");
                                    if (!cDir.exists()) {
                                        cDir.mkdir();
                                    }
                                    File coverFile = new File(fragment.getActivity().getExternalFilesDir(DIR_PREFIX).getPath() + "/", "BookCover.jpg");
                                    try {
                                        FileOutputStream fo = new FileOutputStream(coverFile);
                                        BufferedOutputStream bo = new BufferedOutputStream(fo);
                                        if (bitmap != null) {
                                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bo);
                                            bo.flush();
                                            bo.hashCode();
                                        }
                                    } catch (FileNotFoundException e) {
                                        fragment.globals.loadingView.setVisibility(View.GONE);
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        fragment.globals.loadingView.setVisibility(View.GONE);
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        fragment.globals.loadingView.setVisibility(View.GONE);
                                        e.printStackTrace();
                                    }

                                    try {
                                        InputStream is = new FileInputStream(coverFile);
                                        BitmapFactory.decodeStream(is);
                                        Log.d("HomeFragment", "end");
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onBitmapFailed(Drawable arg0) {
                                }
                            });
                }
            }
        });
    }
}
