/*
 * Downloads an image, shrinks it and writes it as fileName.jpg under
 * NovelContentImage/novelId/chapterId below rootDir, inside the app's external files area. The
 * bitmap is first scaled down in 80% steps until its pixel data is under about 8 MB. It is then
 * JPEG-compressed at falling quality until the result is under 1024 KB or quality reaches 20.
 * Errors before the file is opened call NovelChapterFragment.saveContentMediaIfError with the same
 * arguments.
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

/**
 * Downloads one chapter image and saves it as a JPEG under the novel and chapter folder. Failures
 * before the file is opened, a failed download among them, trigger a retry; failures after it do
 * not.
 */
final class SaveContentImageRunnable implements Runnable {

    private final NovelChapterFragment fragment;
    private final String chapterId;
    private final String rootDir;
    private final String novelId;
    private final String fileName;
    private final String imageUrl;

    SaveContentImageRunnable(NovelChapterFragment fragment,
                             String imageUrl,
                             String rootDir,
                             String novelId,
                             String chapterId,
                             String fileName) {
        this.fragment = fragment;
        this.imageUrl = imageUrl;
        this.rootDir = rootDir;
        this.novelId = novelId;
        this.chapterId = chapterId;
        this.fileName = fileName;
    }

    @Override
    public final void run() {
        try {
            Log.d("NovelChapterContent", "20180417 進入 mutiThread");

            // Runs on the calling thread. A failed download or a null activity falls to the outer
            // catch and schedules a retry.
            Bitmap imageBitmap = fragment.globalValue.downloadBitmapWithTimeout(imageUrl);
            if (imageBitmap == null) {
                throw new IOException("image download returned null");
            }
            String loc = rootDir + "/NovelContentImage/"
                    + novelId
                    + "/" + chapterId + "/";
            Log.d("NovelChapterContent", "20180417 filePath : " + loc);
            // getExternalFilesDir returns null when external storage is not available. The
            // NullPointerException this causes comes before the file is opened, so it also leads
            // to the retry.
            File filePath = new File(fragment.getActivity().getExternalFilesDir(loc).getPath() + "/");
            if (!filePath.exists()) {
                // mkdir creates only the last level of the path.
                filePath.mkdir();
            }
            File saveFile = new File(fragment.getActivity().getExternalFilesDir(loc).getPath() + "/", fileName + ".jpg");
            FileOutputStream fileOutputStream;
            BufferedOutputStream bufferedOutputStream = null;

            try {
                // The file is created or truncated here.
                fileOutputStream = new FileOutputStream(saveFile);
                bufferedOutputStream =
                        new BufferedOutputStream(fileOutputStream);

                if (imageBitmap != null) {

                    Matrix matrix = new Matrix();
                    matrix.setScale(0.8f, 0.8f);

                    // 圖片過大時，每次縮小為原尺寸的 80%
                    Log.d("NovelChapterContent", "20180615 result.getByteCount(): " + imageBitmap.getByteCount());
                    // The test is byteCount/8/1024 > 1024, so scaling stops once the pixel data is
                    // below about 8 MB. Example at 4 bytes per pixel: 2000x2000 is 16,000,000
                    // bytes (1953 > 1024) and 1600x1600 is 10,240,000 (1250). At 1280x1280 it is
                    // 6,553,600 (800), and the loop ends.
                    while (((imageBitmap.getByteCount() / 8) / 1024) > 1024){
                        Log.d("NovelChapterContent", "20180615 result.getByteCount(): " + imageBitmap.getByteCount());
                        imageBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, imageBitmap.getWidth(), imageBitmap.getHeight(), matrix,true);
                    }

                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    int options = 100;
                    // The loop below repeats quality 100 once, then tries 90, 80 and so on. Its
                    // last pass is at quality 20, because it stops once options is no longer above
                    // 10, even if the result is still over 1024 KB.
                    imageBitmap.compress(Bitmap.CompressFormat.JPEG,100, bytes);
                    Log.d("NovelChapterContent", "20180615 bytes.toByteArray().length: " + bytes.toByteArray().length);
                    while ( (bytes.toByteArray().length/1024) > 1024  &&  options > 10 ) {  //循環判斷如果壓縮後圖片是否大於1024kb,大於繼續壓縮
                        // reset discards the previous attempt, so bytes holds only the latest
                        // encoding.
                        bytes.reset();
                        imageBitmap.compress(Bitmap.CompressFormat.JPEG, options, bytes);
                        options -= 10;
                    }
                    // The file receives the reduced JPEG measured above.
                    bytes.writeTo(bufferedOutputStream);
                    bytes.close();
                    bufferedOutputStream.flush();
                    bufferedOutputStream.hashCode();
                }

            } catch (FileNotFoundException ex) {
                // FileNotFoundException and IOException are handled here by hiding the loading
                // view, so they never reach the outer retry.
                fragment.globalValue.loadingView.setVisibility(View.GONE);
                ex.printStackTrace();
            } catch (IOException ex) {
                fragment.globalValue.loadingView.setVisibility(View.GONE);
                ex.printStackTrace();
            } catch (Exception ex) {
                // Other exceptions after the file is opened are only printed; the loading view
                // stays and no retry is made.
                ex.printStackTrace();
            } finally {
                // Closing in finally releases the file even when compression fails. The null check
                // covers a FileOutputStream constructor that threw.
                if (bufferedOutputStream != null) {
                    try {
                        bufferedOutputStream.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            NovelChapterFragment.saveContentMediaIfError(fragment,
                    novelId, chapterId, rootDir, fileName, imageUrl);

        }
    }
}
