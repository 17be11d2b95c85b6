package com.galmebex.ccstore;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.galmebex.ccstore.myutil.PageTypes.PageType;
import com.galmebex.ccstore.myutil.FragmentUtils.FragmentSwitcher;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a book cover, saves it as BookCover.jpg under the book's folder, then navigates from
 * fromPage to toPage. Navigation also happens when the download yields no bitmap.
 */
final class MyGlobalValue$17 extends AsyncTask {
	
	final MyGlobalValue globalValue;
	final String folderName;
	final String bookId;
	final PageType fromPage;
	final PageType toPage;
	final Fragment fragment;		
	
    MyGlobalValue$17(MyGlobalValue globalValue, String folderName, String bookId, PageType fromPage, PageType toPage, Fragment fragment) {
        this.globalValue = globalValue;
        this.folderName = folderName;
        this.bookId = bookId;
        this.fromPage = fromPage;
        this.toPage = toPage;
        this.fragment = fragment;		
    }

    /**
     * Reads only the first URL. Returns null when an IOException is thrown while connecting or
     * reading.
     */
    private static Bitmap downloadBitmap(String... as) {
        Bitmap bitmap = null;
        String s;
        try {
            s = as[0];
            HttpURLConnection httpurlconnection = (HttpURLConnection) (new URL(s)).openConnection();
            httpurlconnection.setDoInput(true);
            httpurlconnection.connect();
            InputStream inputstream = httpurlconnection.getInputStream();
            Bitmap bitmap1;
            bitmap1 = BitmapFactory.decodeStream(inputstream); bitmap = MyGlobalValue.compressBitmap(bitmap1);
            inputstream.close();
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
        }
        return bitmap;
    }

    @Override
    protected final Object doInBackground(Object aobj[]) {
        // Runs on the background thread. The result is handed to onPostExecute on the UI thread.
        return downloadBitmap((String[]) aobj);
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Bitmap bitmap = (Bitmap) obj;
                
        String sTemp = "";
        
        if(bitmap != null) {
            sTemp = folderName + "/BookCover/" + bookId + "/";
            File folder = new File(MyGlobalValue.getActivity().getExternalFilesDir(sTemp).getPath() + "/");
            if (!folder.exists()) {
                folder.mkdir();
            }
            // The saved path is <external files
            // dir>/<folderName>/BookCover/<bookId>/BookCover.jpg, and an existing file there is
            // overwritten.
            File file = new File(MyGlobalValue.getActivity().getExternalFilesDir(sTemp).getPath() + "/", "BookCover.jpg");
            try {
                FileOutputStream os = new FileOutputStream(file);
                BufferedOutputStream stream = new BufferedOutputStream(os);
                if (bitmap != null) {
                    Matrix matrix = new Matrix();
                    matrix.setScale(0.8f, 0.8f);
                    Log.d("myGlobalValue","20180615 result.getByteCount(): " + bitmap.getByteCount());
                    // Each pass scales width and height by 0.8, so memory drops to 0.64 of the
                    // previous pass until byteCount/8/1024 is at most 512. At 4 bytes per pixel,
                    // 2000x2000 (16,000,000 bytes, 1953) goes to 1600, then 1280, and stops at
                    // 1024x1024 (4,194,304 bytes, exactly 512).
                    while ((int)bitmap.getByteCount()/8/1024 > 512) {
                        Log.d("myGlobalValue","20180615 result.getByteCount(): " + bitmap.getByteCount());
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    }

                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    int options = 100;
                    Log.d("myGlobalValue","20180615 bytes.toByteArray().length: " + out.toByteArray().length);
                    // The qualities tried are 100, then 90 down to 20. The loop stops once the
                    // output is at most 512 KB, or after quality 20, because options then reaches
                    // 10.
                    while (out.toByteArray().length / 1024 > 512 && options > 10) {  //循环判断压缩后图片是否大于512kb,大于继续压缩
                        out.reset();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, options, out);
                        options -= 10;
                    }
                    // Decoding the compressed bytes carries the reduced JPEG quality into the
                    // bitmap that is written to the file.
                    ByteArrayInputStream isBm = new ByteArrayInputStream(out.toByteArray());
                    bitmap = BitmapFactory.decodeStream(isBm, null, null);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    stream.flush();
                    stream.hashCode();

                    // Navigation follows only a completed write. If any step throws, the loading
                    // view is hidden and the page stays.
                    if(fromPage != null) {
                        if (fromPage == PageType.BookInformationAuthorData && toPage == PageType.BookInformation) {
                            Log.d("20180730", "20180730 BookInformation.class.getName() : " + BookInformationFragment.class.getName());
                            ((BookInformationFragment) globalValue.fragmentManager.findFragmentByTag(BookInformationFragment.class.getName())).reload();
                            globalValue.loadingView.setVisibility(View.GONE);
                            globalValue.fragmentManager.popBackStack();
                        } else {
                            Log.d("MyGlobalValue", "20180903 1");
                            FragmentSwitcher.switchPage(MyGlobalValue.getActivity(), fromPage, fragment, toPage);
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                globalValue.loadingView.setVisibility(View.GONE);
                e.printStackTrace();
            } catch (IOException e) {
                globalValue.loadingView.setVisibility(View.GONE);
                e.printStackTrace();
            } catch (Exception e) {
                globalValue.loadingView.setVisibility(View.GONE);
                e.printStackTrace();
            }
        }
        else {
            Log.d("MyGlobaValue","20181127 Bitmap is null");

            // Without a bitmap no file is written, but navigation proceeds the same as after a
            // save.
            if(fromPage != null) {
                if (fromPage == PageType.BookInformationAuthorData && toPage == PageType.BookInformation) {
                    Log.d("20180730", "20180730 BookInformation.class.getName() : " + BookInformationFragment.class.getName());
                    ((BookInformationFragment) globalValue.fragmentManager.findFragmentByTag(BookInformationFragment.class.getName())).reload();
                    globalValue.loadingView.setVisibility(View.GONE);
                    globalValue.fragmentManager.popBackStack();
                } else {
                    Log.d("MyGlobalValue", "20180903 1");
                    FragmentSwitcher.switchPage(MyGlobalValue.getActivity(), fromPage, fragment, toPage);
                }
            }
        }
    }    
}
