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
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

// 下載書封並儲存至本地
final class SecondBookCaseFragment$43 implements Runnable
{
    final SecondBookCaseFragment this$0;
    final String val$bookId;
    final String val$customName;
    final String val$title;

    SecondBookCaseFragment$43(SecondBookCaseFragment secondbookcasefragment, String s, String s1, String s2)
    {
        this.this$0 = secondbookcasefragment;
        this.val$bookId = s;
        val$customName = s1;
        val$title = s2;
    }

    @Override
    public final void run()
    {
        // The download, scaling and file write all run inside runOnUiThread, so the whole job
        // happens on the main thread.
        this$0.getActivity().runOnUiThread(new Runnable() {

            @Override
            public final void run()
            {
                // Any exception that escapes this block, including a failed download, goes to the
                // Picasso fallback below, which loads val$bookId as the image source.
                try {
                    Bitmap bm = this$0.globalValue.downloadBitmapWithTimeout(val$bookId);
                    File sdFile;
                    String key;
                    // The cover is stored at <external
                    // files>/<customName>/BookCover/<title>/BookCover.jpg. There is one file per
                    // customName and title, and a later run overwrites it.
                    key = val$customName + "/BookCover/"+ val$title + "/";
                    sdFile = new File(this$0.getActivity().getExternalFilesDir(key).getPath() + "/");
                    if (!sdFile.exists()) {
                        sdFile.mkdir();
                    }
                    sdFile = new File(this$0.getActivity().getExternalFilesDir(key).getPath() + "/","BookCover.jpg");


                    try {
                        FileOutputStream stream = new FileOutputStream(sdFile);
                        BufferedOutputStream filter_stream = new BufferedOutputStream(stream);

                        try {
                            // With a null bitmap nothing is written, but the stream is already
                            // open, so BookCover.jpg may be left empty.
                            if (bm != null) {
                                float ratio = 0.8f;
                                Matrix matrix = new Matrix();
                                matrix.setScale(ratio, ratio);


                                // Each pass scales both sides by 0.8, which cuts getByteCount to
                                // 64%. At 4 bytes per pixel, 1000x1500 gives 6,000,000 bytes, or
                                // 732 by the /8/1024 test. One pass to 800x1200 (3,840,000 bytes,
                                // 468) ends the loop.
                                Log.d("SecondBookCase", "20180615 result.getByteCount(): " + bm.getByteCount());
                                // 逐步縮小 bm 直到大小符合

                                while (bm.getByteCount()/8/1024 > 512)
                                {
                                    Log.d("SecondBookCase", "20180615 result.getByteCount(): " + bm.getByteCount());
                                    bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(),  matrix, true);
                                }
                                // The first pass repeats quality 100, then q steps down by 10. The
                                // lowest quality tried is 20, and the loop stops there even if the
                                // output is still over 512 KB.
                                int q = 100;
                                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                                //压缩bitmap到输出流中
                                bm.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                                Log.d("SecondBookCase", "20180615 bytes.toByteArray().length: " + bytes.toByteArray().length);
                                // 逐步降低品質直到大小符合
                                while ( (bytes.toByteArray().length / 1024) > 512 && q > 10)
                                {
                                    bytes.reset();
                                    bm.compress(Bitmap.CompressFormat.JPEG, q, bytes);
                                    q -= 10;
                                }
                                // The file gets a fresh quality-100 encode of the decoded bytes,
                                // so its size is not the size the loop above measured.
                                ByteArrayInputStream stream2 = new ByteArrayInputStream(bytes.toByteArray());
                                Bitmap bitmap = BitmapFactory.decodeStream(stream2, null, null);
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, filter_stream);

                                filter_stream.flush();
                                filter_stream.hashCode();
                            }
                        } catch (Exception e) {
                            // loadingView is hidden only on these failure paths; success leaves it
                            // as it was.
                            this$0.globalValue.loadingView.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    }catch(FileNotFoundException e) {
                        this$0.globalValue.loadingView.setVisibility(View.GONE);
                        e.printStackTrace();
                    }catch (IOException e) {
                        this$0.globalValue.loadingView.setVisibility(View.GONE);
                        e.printStackTrace();
                    }catch (Exception e) {
                        this$0.globalValue.loadingView.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                    try
                    {
                        // The file is read back only so the log line runs. The decoded bitmap is
                        // discarded, and a missing file is only printed.
                        BitmapFactory.decodeStream(new FileInputStream(sdFile));
                        Log.d("SecondBookCase", "end");
                    }
                    catch (FileNotFoundException e2)
                    {
                        e2.printStackTrace();
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    // The fallback uses the same path and file name as above. The Picasso bitmap
                    // is written at quality 100 with no scaling or size limit.
                    Target target = new Target()
                    {

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {}

                        @Override
                        public void onBitmapLoaded(Bitmap bm, Picasso.LoadedFrom from)
                        {
                            String key;
                            key = val$customName + "/BookCover/"+ val$title + "/";
                            File sdFile = new File(this$0.getActivity().getExternalFilesDir(key).getPath() + "/");
                            if (!sdFile.exists()) {
                                sdFile.mkdir();
                            }
                            sdFile = new File(this$0.getActivity().getExternalFilesDir(key).getPath() + "/","BookCover.jpg");


                            try {
                                FileOutputStream stream = new FileOutputStream(sdFile);
                                BufferedOutputStream filter_stream = new BufferedOutputStream(stream);

                                try {
                                    if (bm != null) {
                                        bm.compress(Bitmap.CompressFormat.JPEG, 100, filter_stream);
                                        filter_stream.flush();
                                        filter_stream.hashCode();
                                    }
                                } catch (Exception e) {
                                    this$0.globalValue.loadingView.setVisibility(View.GONE);
                                    e.printStackTrace();
                                }
                            }catch(FileNotFoundException e) {
                                this$0.globalValue.loadingView.setVisibility(View.GONE);
                                e.printStackTrace();
                            }catch (IOException e) {
                                this$0.globalValue.loadingView.setVisibility(View.GONE);
                                e.printStackTrace();
                            }catch (Exception e) {
                                this$0.globalValue.loadingView.setVisibility(View.GONE);
                                e.printStackTrace();
                            }
                            try
                            {
                                BitmapFactory.decodeStream(new FileInputStream(sdFile));
                                Log.d("SecondBookCase", "end");
                            }
                            catch (FileNotFoundException e2)
                            {
                                e2.printStackTrace();
                            }
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {}
                    };

                    Picasso.with(this$0.getContext()).load(val$bookId).into(target);
                }
            }
        });
    }
}
