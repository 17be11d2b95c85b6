/*
 * Downloads one chapter image and stores it as a JPEG in the app's external files directory, at
 * storageDir/NovelContentImage/bookId/chapterId/imageName.jpg. The bitmap is scaled by 0.8 in each
 * dimension while its byte count is large. It is then compressed at falling JPEG quality while the
 * output is over 1 MB. A null download or any unexpected exception hands the same arguments to
 * tryAgainProcess, while file errors in the writing block only hide the progress view.
 */
package com.galmebex.ccstore;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;
import android.view.View;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

final class NovelImageSaveRunnable implements Runnable {

    public final void run() {
        try
        {
            Log.d("MainActivity", "20180417 進入 mutiThread");
            Bitmap bitmap = activity.globalValue.downloadBitmapWithTimeout(imageUrl);
            if(bitmap == null)
                throw new IOException("image download returned null");
            String dirPath = storageDir + "/NovelContentImage/" + bookId + "/" + chapterId + "/";
            Log.d("MainActivity", "20180417 filePath : " + dirPath);
            // getExternalFilesDir can return null when shared storage is unavailable; the
            // resulting exception reaches the outer catch and tryAgainProcess.
            File file = new File(activity.getExternalFilesDir(dirPath).getPath() + "/");
            if(!file.exists())
                file.mkdir();
            file = new File(activity.getExternalFilesDir(dirPath).getPath() + "/", imageName + ".jpg");
            try
            {
                // A failed download has already gone to tryAgainProcess, so no empty file is
                // left.
                FileOutputStream fileOut = new FileOutputStream(file);
                BufferedOutputStream out = new BufferedOutputStream(fileOut);
                if(bitmap != null)
                {
                    Matrix matrix = new Matrix();
                    matrix.setScale(0.8F, 0.8F);
                    // The size loop stops once getByteCount()/8/1024 is at most 1024, roughly 8 MB
                    // of pixels. Example: 4000x3000 at 4 bytes per pixel is 48,000,000 bytes,
                    // giving 5859, and four 0.8 passes bring it to about 1638x1229, giving 982.
                    Log.d("MainActivity", "20180615 result.getByteCount(): " + bitmap.getByteCount());
                    // scale the bitmap down while it is too large
                    for(; bitmap.getByteCount() / 8 / 1024 > 1024; bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true))
                        Log.d("MainActivity", "20180615 result.getByteCount(): " + bitmap.getByteCount());

                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, bytes);
                    Log.d("MainActivity", "20180615 bytes.toByteArray().length: " + bytes.toByteArray().length);
                    // lower the JPEG quality step by step while the data is over 1 MB
                    for(int i = 100; bytes.toByteArray().length / 1024 > 1024 && i > 10; i -= 10)
                    {
                        // The first pass recompresses at 100, the same as above, then at 90, 80
                        // and so on. The loop ends after quality 20 or sooner, once the data is at
                        // most 1 MB, so quality never drops below 20.
                        bytes.reset();
                        bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, i, bytes);
                    }

                    // The file receives the byte array measured above.
                    bytes.writeTo(out);
                    bitmap.recycle();
                    out.flush();
                    out.hashCode();
                    out.close();
                }
            }
            catch(FileNotFoundException e)
            {
                Log.d("MainActivity", "20180927 GGG : " + (activity.globalValue.progressView.getVisibility() == View.VISIBLE));
                // File errors only hide the progress view; unlike the outer catch, they do not
                // call tryAgainProcess.
                activity.globalValue.progressView.setVisibility(View.GONE);
                e.printStackTrace();
            }
            catch(IOException e)
            {
                Log.d("MainActivity", "20180927 GGG : " + (activity.globalValue.progressView.getVisibility() == View.VISIBLE));
                activity.globalValue.progressView.setVisibility(View.GONE);
                e.printStackTrace();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            // tryAgainProcess receives the same book, chapter, directory, name and URL this task
            // was built with.
            activity.tryAgainProcess(bookId, chapterId, storageDir, imageName, imageUrl);
        }
        return;
    }

    NovelImageSaveRunnable(MainActivity activity, String imageUrl, String storageDir, String bookId, String chapterId, String imageName) {
        this.activity = activity;
        this.imageUrl = imageUrl;
        this.storageDir = storageDir;
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.imageName = imageName;
    }

    final MainActivity activity;
    final String imageUrl;
    final String storageDir;
    final String bookId;
    final String chapterId;
    final String imageName;
}
