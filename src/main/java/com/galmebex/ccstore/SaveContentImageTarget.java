/*
 * Saves an image delivered by Picasso as a JPEG in the app's external files area, in one folder
 * per book and chapter. When the bitmap arrives, it is scaled down until its pixel data is small
 * enough. It is then compressed at falling JPEG quality until the bytes are near 1 MiB, decoded
 * again and written to the file. Load failures and the placeholder callback do nothing, so a
 * failed load writes no file.
 */
package com.galmebex.ccstore;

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
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

final class SaveContentImageTarget implements Target {
    final MainActivity activity;
    final String rootDir;
    final String bookId;
    final String chapterId;
    final String fileName;

    SaveContentImageTarget(MainActivity activity, String rootDir, String bookId, String chapterId, String fileName) {
        this.activity = activity;
        this.rootDir = rootDir;
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.fileName = fileName;
    }

    @Override
    public final void onBitmapLoaded(Bitmap result, Picasso.LoadedFrom from) {

        Log.d("MainActivity", "20180417 saveContentMedia_ifError 1");

        // Built from rootDir, bookId and chapterId, so the image lands in NovelContentImage, then
        // a bookId folder, then a chapterId folder, under that root.
        String toPath = rootDir + "/NovelContentImage" + "/" + bookId + "/" + chapterId + "/";

        File f = new File(activity.getExternalFilesDir(toPath).getPath() + "/");
        Log.d("MainActivity", "20180417 saveContentMedia_ifError 2");
        if (!f.exists()) {
            f.mkdir();
        }

        File imageFile = new File(activity.getExternalFilesDir(toPath).getPath() + "/", fileName + ".jpg");

        Log.d("MainActivity", "20180417 saveContentMedia_ifError 3");

        try {
            // Opening the stream creates or truncates the file, so a null bitmap still leaves an
            // empty .jpg behind.
            FileOutputStream fos = new FileOutputStream(imageFile);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            if (result != null) {

                Matrix matrix = new Matrix();
                matrix.setScale(0.8f, 0.8f);

                Log.d("MainActivity", "20180615 result.getByteCount(): " + result.getByteCount());

                Bitmap resizeBmp = result;

                // shrink the bitmap by 80% steps until it is small enough
                while (((resizeBmp.getByteCount() / 8) / 1024) > 1024) {
                    Log.d("MainActivity", "20180615 result.getByteCount(): " + resizeBmp.getByteCount());
                    resizeBmp = Bitmap.createBitmap(resizeBmp, 0, 0, resizeBmp.getWidth(), resizeBmp.getHeight(), matrix, true);
                }

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                resizeBmp.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

                Log.d("MainActivity", "20180615 bytes.toByteArray().length: " + bytes.toByteArray().length);
                int optionResizeRatio = 100;
                // Quality drops by 10 per pass while the JPEG exceeds 1024 KiB. The first pass
                // repeats quality 100 and the last tries 20, because the loop ends once the ratio
                // reaches 10.
                while (((bytes.toByteArray().length) / 1024) > 1024 && optionResizeRatio > 10) {
                    bytes.reset();

                    resizeBmp.compress(Bitmap.CompressFormat.JPEG, optionResizeRatio, bytes);

                    optionResizeRatio -= 10;
                }

                InputStream is = new ByteArrayInputStream(bytes.toByteArray());
                // The bitmap written below is decoded from these bytes and encoded again at
                // quality 100.
                resizeBmp = BitmapFactory.decodeStream(is, null, null);

                resizeBmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                // Only this decoded copy is recycled; the bitmap Picasso passed in is left alone.
                resizeBmp.recycle();
                bos.flush();
            }
            bos.close();
        } catch (FileNotFoundException e) {
            // On an open or write error, the progress bar is hidden and the stack trace printed.
            activity.globalValue.progressBar.setVisibility(View.GONE);
            e.printStackTrace();

            Log.d("MainActivity", "20180417 saveContentMedia_ifError 4");
        } catch (IOException e) {
            activity.globalValue.progressBar.setVisibility(View.GONE);
            e.printStackTrace();

            Log.d("MainActivity", "20180417 saveContentMedia_ifError 5");
        }

        Log.d("MainActivity", "20180417 saveContentMedia_ifError 6");
    }

    @Override
    public final void onBitmapFailed(Drawable errorDrawable) {

    }

    @Override
    public final void onPrepareLoad(Drawable placeHolderDrawable) {

    }
}
