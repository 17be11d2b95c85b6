/*
 * Receives a Picasso bitmap and writes it as a JPEG named after fileName in the app's external
 * files area. onBitmapLoaded builds the folder path and shrinks the bitmap while its byte count is
 * large. It then lowers JPEG quality while the encoded data exceeds 1024 KB, decodes the result
 * and writes it to the file. The failure and prepare callbacks do nothing.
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

/**
 * Picasso target that saves a loaded chapter image under the novel and chapter folder. It follows
 * the same scale and compress steps as SaveContentImageRunnable but never retries.
 */
final class ChapterContentImageTarget implements Target {
    /**
     * Supplies the activity for getExternalFilesDir and, on file errors, globalValue.loadingView.
     */
    private final NovelChapterFragment fragment;
    private final String chapterId;
    private final String rootDir;
    private final String novelId;
    /**
     * Base name only; ".jpg" is appended when the file is created.
     */
    private final String fileName;

    ChapterContentImageTarget(NovelChapterFragment fragment,
                           String rootDir,
                           String novelId,
                           String chapterId,
                           String fileName) {
        this.fragment = fragment;
        this.rootDir = rootDir;
        this.novelId = novelId;
        this.chapterId = chapterId;
        this.fileName = fileName;
    }

    @Override
    public void onBitmapLoaded(Bitmap imageBitmap, Picasso.LoadedFrom from) {
        Log.d("NovelChapterContent", "20180417 saveContentMedia_ifError 1");
        // 在這使用bitmap
        String loc = rootDir + "/NovelContentImage/"
                + novelId
                + "/" + chapterId + "/";
        // For example, rootDir "/r", novelId "12" and chapterId "3" give
        // "/r/NovelContentImage/12/3/". A null activity throws here, outside the try, and the
        // exception propagates to the caller.
        File filePath = new File(fragment.getActivity().getExternalFilesDir(loc).getPath() + "/");
        Log.d("NovelChapterContent", "20180417 saveContentMedia_ifError 2");
        if (!filePath.exists()) {
            // mkdir creates only the last path level.
            filePath.mkdir();
        }
        // The same loc is resolved again, so saveFile sits in the folder checked above.
        File saveFile = new File(fragment.getActivity().getExternalFilesDir(loc).getPath() + "/", fileName + ".jpg");
        FileOutputStream fileOutputStream;
        BufferedOutputStream bufferedOutputStream = null;
        Log.d("NovelChapterContent", "20180417 saveContentMedia_ifError 3");
        try {
            // The file is created or truncated before the null check, so a null bitmap leaves an
            // empty .jpg behind.
            fileOutputStream = new FileOutputStream(saveFile);
            bufferedOutputStream =
                    new BufferedOutputStream(fileOutputStream);

            if (imageBitmap != null) {

                Matrix matrix = new Matrix();
                // Scaling both sides by 0.8 leaves 64% of the pixels, and so 64% of the byte
                // count, per pass.
                matrix.setScale(0.8f, 0.8f);

                // 圖片過大時，每次縮小為原尺寸的 80%
                Log.d("NovelChapterContent", "20180615 result.getByteCount(): " + imageBitmap.getByteCount());
                // The loop stops once getByteCount() is below 8 * 1024 * 1025 bytes. At 4 bytes
                // per pixel, a 4000x3000 image (48,000,000 bytes) becomes 3200x2400 (30,720,000
                // bytes) after one pass.
                while (((imageBitmap.getByteCount() / 8) / 1024) > 1024){
                    Log.d("NovelChapterContent", "20180615 result.getByteCount(): " + imageBitmap.getByteCount());
                    // Filtering is on, so each scaled copy is smoothed, and every pass works on
                    // the newest copy.
                    imageBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, imageBitmap.getWidth(), imageBitmap.getHeight(), matrix,true);
                }

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // The first loop pass compresses again at 100 before options falls to 90, so
                // quality first drops, to 90, on the second pass.
                int options = 100;
                imageBitmap.compress(Bitmap.CompressFormat.JPEG,100, bytes);
                Log.d("NovelChapterContent", "20180615 bytes.toByteArray().length: " + bytes.toByteArray().length);
                // Quality steps 100, 90, and so on down to 20. The loop ends when options reaches
                // 10, so 20 is the lowest quality tried.
                while ( (bytes.toByteArray().length/1024) > 1024  &&  options > 10 ) {  //循環判斷如果壓縮後圖片是否大於1024kb,大於繼續壓縮
                    // reset empties the buffer so each pass measures only its own output.
                    bytes.reset();
                    imageBitmap.compress(Bitmap.CompressFormat.JPEG, options, bytes);
                    options -= 10;
                }
                ByteArrayInputStream isBm = new ByteArrayInputStream(bytes.toByteArray());
                Bitmap newImageBitmap = BitmapFactory.decodeStream(isBm, null, null);

                // The file is re-encoded at quality 100 from the decoded pixels, so the loss from
                // the loop above is kept.
                newImageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bufferedOutputStream);
                // Only the decoded copy is recycled, after it has been written.
                newImageBitmap.recycle();
                // Pushes the buffered bytes to the file; the close in finally would also flush.
                bufferedOutputStream.flush();
                bufferedOutputStream.hashCode();
            }

        } catch (FileNotFoundException ex) {
            // Only file and IO failures hide loadingView; other exceptions are just printed.
            fragment.globalValue.loadingView.setVisibility(View.GONE);
            ex.printStackTrace();
            Log.d("NovelChapterContent", "20180417 saveContentMedia_ifError 4");

        } catch (IOException ex) {
            fragment.globalValue.loadingView.setVisibility(View.GONE);
            ex.printStackTrace();
            Log.d("NovelChapterContent", "20180417 saveContentMedia_ifError 5");
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Closing the buffered stream also closes the FileOutputStream beneath it.
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        Log.d("NovelChapterContent", "20180417 saveContentMedia_ifError 6");
    }

    /**
     * A failed load saves nothing and leaves the loading views untouched.
     */
    @Override
    public void onBitmapFailed(Drawable errorDrawable) {

    }

    /**
     * Nothing is prepared, because this target only writes a file.
     */
    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {

    }
}
