/*
 * Turns camera or picker activity results into upright, size-capped bitmaps. takePhoto and
 * openImagePicker launch the capture or picker activity, and the caller keeps the file URI
 * returned by takePhoto to pass back, with the result, to getBitmapFromResult. Camera results are
 * loaded from that file. Picked content is decoded from its content URI, written to a fixed JPEG
 * in the app's external files folder and reloaded from there. loadRotatedBitmap is the shared last
 * step: it applies the EXIF rotation, shrinks the bitmap below about 8 MB and recompresses it as
 * JPEG below about 1000 KB.
 */
package com.galmebex.ccstore.myeditor;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class EditorToolsUtil {
    private static Activity pendingActivity;

    /**
     * Dispatches on requestCode. Codes 7, 8 and 100 treat mUri as the camera's output file, ask
     * the media scanner to index it and then load it. Codes 6, 9 and 101 take the picked URI from
     * data, so data must not be null for them. Any other code returns null. A result other than
     * RESULT_OK also returns null and shows a toast.
     */
    public static Bitmap getBitmapFromResult(Activity activity, int requestCode, int resultcode, Intent data, Uri mUri){
        Bitmap imageBitmap = null ;

        if (resultcode == Activity.RESULT_OK) {
            Intent mediaScanIntent;
            switch (requestCode) {
                case 7:
                    mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, mUri);
                    activity.sendBroadcast(mediaScanIntent);
                    imageBitmap = loadRotatedBitmap(activity, mUri);
                    break;
                case 8:
                    mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, mUri);
                    activity.sendBroadcast(mediaScanIntent);
                    imageBitmap = loadRotatedBitmap(activity, mUri);
                    break;
                case 6:
                    Log.d("EditorToolsUtil","isGoogleDriveDocument : " + isGoogleDriveUri(data.getData()));
                    // Picked content is decoded and then saved to a file, because
                    // loadRotatedBitmap reads only file paths. If the decode gives null, the save
                    // fails, and the load of a null URI throws inside its own catch, so the result
                    // is null.
                    imageBitmap = loadRotatedBitmap(activity, saveBitmap(getBitmapFromUri(activity, data.getData()) , activity));
                    break;
                case 100:
                    mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, mUri);
                    activity.sendBroadcast(mediaScanIntent);
                    imageBitmap = loadRotatedBitmap(activity, mUri);
                    break;
                case 9:
                    Log.d("EditorToolsUtil","isGoogleDriveDocument : " + isGoogleDriveUri(data.getData()));
                    imageBitmap = loadRotatedBitmap(activity, saveBitmap(getBitmapFromUri(activity, data.getData()) , activity));
                    break;
                case 101:
                    Log.d("EditorToolsUtil","isGoogleDriveDocument : " + isGoogleDriveUri(data.getData()));
                    imageBitmap = loadRotatedBitmap(activity, saveBitmap(getBitmapFromUri(activity, data.getData()) , activity));
                    break;
            }
        }else {
            Toast.makeText(activity, "沒有拍到照片", Toast.LENGTH_LONG).show();
        }
        return imageBitmap;
    }

    /**
     * Only URIs whose string starts with "content" are decoded; anything else returns null. A URI
     * string shorter than seven characters throws from substring.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static Bitmap getBitmapFromUri(Activity activity, Uri data) {
        Bitmap uriToBitmap  = null;
        Log.d(" VerSion SDK_INT ",Build.VERSION.SDK_INT+"");
        Log.d(" VerSion KITKAT ",Build.VERSION_CODES.KITKAT+"");
        Log.d(" VerSion LOLLIPOP ",Build.VERSION_CODES.LOLLIPOP+"");
        Log.d(" VerSion JELLY_BEAN ",Build.VERSION_CODES.JELLY_BEAN+"");

        String filePath = data.toString().substring(0, 7);
        if (filePath.equals("content")) {
            // API 22+ decodes the stream directly and applies the image orientation. Older
            // versions resolve the DATA column to a file path and load that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                ContentResolver resolver = activity.getContentResolver();
                try {
                    InputStream stream = resolver.openInputStream(data);
                    uriToBitmap = BitmapFactory.decodeStream(stream);
                    // getUriRotation opens its own stream or query, separate from the stream
                    // decoded above.
                    int rotate = getUriRotation(activity, data);
                    if (uriToBitmap != null && rotate != 0) {
                        Matrix matrix = new Matrix();
                        matrix.setRotate(rotate);
                        uriToBitmap = Bitmap.createBitmap(uriToBitmap, 0, 0, uriToBitmap.getWidth(), uriToBitmap.getHeight(), matrix, true);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                if ("content".equals(data.getScheme())) {
                    uriToBitmap = loadRotatedBitmap(activity, Uri.parse("file://" + getFilePathFromUri(activity ,data)));
                }
            }
        }
        return uriToBitmap;
    }

    /**
     * Decodes the file at the URI's path, rotates it to match its EXIF orientation, shrinks it and
     * recompresses it. An undecodable file makes getWidth throw, and the outer catch turns that
     * into a null result. An IOException while reading EXIF keeps whatever bitmap was built up to
     * that point.
     */
    public static Bitmap loadRotatedBitmap(Context ctx, Uri uri) {
        Bitmap loadedBitmap = null;
        ProgressDialog progressDialog = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This bounds-only pass allocates no pixels. Its values do not set a sample size, so
            // the second decode reads the image at full resolution.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(uri.getPath(),options);
            options.inJustDecodeBounds = false;
            loadedBitmap = BitmapFactory.decodeFile(uri.getPath(),options);

            progressDialog = new ProgressDialog(ctx);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

            ExifInterface ei;
            int rotate = 0;

            try {
                ei = new ExifInterface(uri.getPath().toString());
                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);

                rotate = exifRotation(orientation);

                Matrix matrix = new Matrix();
                int width = loadedBitmap.getWidth();
                int height = loadedBitmap.getHeight();
                matrix.setRotate(rotate);
                loadedBitmap = Bitmap.createBitmap(loadedBitmap, 0, 0, width, height, matrix, true);

                Matrix matrix1 = new Matrix();
                matrix1.setScale(0.8f,0.8f);

                Log.d("EditorToolsUtil","result.getByteCount(): "+loadedBitmap.getByteCount());
                // Example: a 4000×3000 ARGB_8888 bitmap is 48,000,000 bytes, which is 5859 by this
                // measure. Each pass scales both sides by 0.8. After four passes the bitmap is
                // about 1638×1228, the measure is about 982, and the loop stops.
                while ((loadedBitmap.getByteCount()/8/1024) > (1024) ){//超過8MB就再縮小為80%
                    Log.d("EditorToolsUtil","result.getByteCount(): "+loadedBitmap.getByteCount());
                    loadedBitmap = Bitmap.createBitmap(loadedBitmap, 0, 0, loadedBitmap.getWidth(), loadedBitmap.getHeight(), matrix1, true);
                }

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                loadedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

                progressDialog.show();
                int options1 = 100;

                Log.d("EditorToolsUtil","bytes.toByteArray().length: "+bytes.toByteArray().length);
                // The qualities tried are 100, 90 and so on down to 20. The loop stops at the
                // first quality whose output is 1000 KB or less, or after 20, because options1
                // then reaches 10.
                while ((bytes.toByteArray().length/1024) > 1000 && options1 > 10) {
                    bytes.reset();
                    loadedBitmap.compress(Bitmap.CompressFormat.JPEG, options1, bytes);
                    options1 -= 10;
                }

                // Decoding the JPEG bytes returns a bitmap that carries the compression loss, so
                // the result matches the size-checked data.
                loadedBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(bytes.toByteArray()), null, null);
                progressDialog.dismiss();
            } catch (IOException e) {
                e.printStackTrace();
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return  loadedBitmap;
    }


    /**
     * Writes the bitmap as a quality-100 JPEG under the fixed name SaveImage.jpg, so each call
     * overwrites the last file. Returns the file's URI, or null if writing fails, including when
     * pImg is null.
     */
    public static Uri saveBitmap(Bitmap pImg, Activity activity) {
        Uri uri = null;
        File file;

        File parenFile = new File(activity.getExternalFilesDir("/SaveImage/").getPath() + "/");
        if (!parenFile.exists()){
            // mkdir creates only the last folder level.
            parenFile.mkdir();
        }

        file = new File(activity.getExternalFilesDir("/SaveImage/").getPath() + "/", "SaveImage.jpg");

        try {
            FileOutputStream fileOut = new FileOutputStream(file);
            pImg.compress(Bitmap.CompressFormat.JPEG, 100, fileOut);
            fileOut.flush();
            fileOut.close();
            uri = Uri.fromFile(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }

    public static void openImagePicker(Activity activity, final int requestCode) {
        pendingActivity = activity;

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    private static boolean isGoogleDriveUri(Uri uri) {
        // Compares only the URI authority with a fixed string. In the code shown, the result is
        // used only for logging.
        return "com.google.android.apps.docs.storage".equals(uri.getAuthority());
    }

    /**
     * Only the three plain rotations are handled. Mirrored orientations give 0.
     */
    private static int exifRotation(int orientation) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
        }
        return 0;
    }

    /**
     * On API 24 and later, reads the EXIF orientation tag from the content stream, since
     * ExifInterface accepts a stream only from that level. Older versions query the media store
     * ORIENTATION column, which already holds degrees. A failure or a missing row gives 0.
     */
    private static int getUriRotation(Activity activity, Uri data) {
        int rotate = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            InputStream in = null;
            try {
                in = activity.getContentResolver().openInputStream(data);
                rotate = exifRotation(new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            Cursor cursor = null;
            try {
                cursor = activity.getContentResolver().query(data,
                        new String[] {MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    rotate = cursor.getInt(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) cursor.close();
            }
        }
        return rotate;
    }

    /**
     * The camera writes to EXTRA_OUTPUT, a new file named "p" plus the current time in
     * milliseconds plus ".PNG". The caller must keep the returned URI and pass it as mUri to
     * getBitmapFromResult, because the result intent need not carry it.
     */
    public static Uri takePhoto(Activity activity, final int requestCode) {
        File parenFile = new File(activity.getExternalFilesDir("/SaveImage/").getPath() + "/");
        if (!parenFile.exists()){
            parenFile.mkdir();
        }

        String name = activity.getExternalFilesDir("/SaveImage/").getPath();
        // Set image file name
        String filename = "p" + System.currentTimeMillis() + ".PNG";

        // Target file in the app's external files folder
        Uri mUri = Uri.parse("file://" + name + "/" + filename);

        // Set intent to capture image and return control to calling application
        Intent getPic = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        getPic.putExtra(MediaStore.EXTRA_OUTPUT, mUri);

        // Start activity for result
        activity.startActivityForResult(getPic, requestCode);

        return mUri ;
    }

    /**
     * Returns the media store DATA column for the URI. Returns null when the provider gives no row
     * or lacks the column, or when the query throws.
     */
    private static String getFilePathFromUri(Activity activity ,Uri uri){
        String path = null;

        String project = MediaStore.Images.ImageColumns.DATA;
        Cursor cursor = null;

        try {
            cursor = activity.getContentResolver().query(uri, new String [] {project}, null, null, null);
            if(cursor!=null && cursor.moveToFirst()){
                path = cursor.getString(cursor.getColumnIndexOrThrow(project));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor!=null) cursor.close();
        }

        return path;
    }

}
