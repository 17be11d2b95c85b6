/*
 * Fallback for when a cover cannot be downloaded or saved. It decodes the bundled default cover
 * and writes it as BookCover.jpg under <folderName>/BookCover/<bookId>/, using the same shrink
 * steps as BookDataLoader. It then rebuilds the local-book, per-type and recently-read arrays in
 * globals from the DB and installs fresh shelf adapters. run() only posts this work to the UI
 * thread. It starts no further loader, so failures here end with printed traces.
 */
package com.galmebex.ccstore;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;

import com.galmebex.ccstore.db.BookRecord;
import com.galmebex.ccstore.gt.R;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class DefaultCoverLoader implements Runnable
{
    final SecondBookCaseCloudAdapter adapter;
    /**
     * Account key, used as the top cover folder and as the DB filter for the rebuild.
     */
    final String folderName;
    /**
     * Book whose cover folder is written; both callers pass globals.bookId.
     */
    final String bookId;

    DefaultCoverLoader(SecondBookCaseCloudAdapter adapter, String folderName, String bookId)
    {
        this.adapter = adapter;
        this.folderName = folderName;
        this.bookId = bookId;
    }

    @Override
    public final void run()
    {
        // Nothing runs on the starting thread. Decoding, compression, file I/O and DB reads all
        // run on the UI thread.
        adapter.activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Log.d("SecondBookCaseCloudAdapter", "20180529 下載圖片異常，採用預設圖片");
                    Bitmap[] result = new Bitmap[]{null};

                    // decodeResource scales the drawable for the screen density, so the byte count
                    // below depends on the device. A null bitmap skips the write, but the rebuild
                    // still runs.
                    result[0] = BitmapFactory.decodeResource(adapter.activity.getResources(), R.drawable.defaultcover);

                    String coverFolder = folderName + "/BookCover/" + bookId + "/";

                    // If getExternalFilesDir returns null, getPath throws. The outer catch then
                    // prints the trace, and no rebuild happens.
                    File folder = new File(adapter.activity.getExternalFilesDir(coverFolder).getPath() + "/");

                    if (!folder.exists())
                    {
                        folder.mkdir();
                    }

                    // The file name is the same as in BookDataLoader, so this replaces any cover
                    // saved there earlier.
                    File file = new File(adapter.activity.getExternalFilesDir(coverFolder).getPath() + "/", "BookCover.jpg");

                    try
                    {
                        FileOutputStream fileOutputStream = new FileOutputStream(file);

                        BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);

                        if (result[0] != null)
                        {
                            Matrix matrix = new Matrix();
                            matrix.setScale(0.8f, 0.8f);

                            Log.d("SecondBookCaseCloudAdapter", "20180615 result.getByteCount(): " + result[0].getByteCount());
                            final int size = 512;
                            // Each pass scales by 0.8 per side, keeping 64% of the pixels, until
                            // byteCount/8/1024 is at most 512. For example, a value of 900 becomes
                            // 576 after one pass and 368 after two.
                            while (result[0].getByteCount() / 8 / 1024 > size)
                            {
                                Log.d("SecondBookCaseCloudAdapter", "20180615 result.getByteCount(): " + result[0].getByteCount());
                                result[0] = Bitmap.createBitmap(result[0], 0, 0, result[0].getWidth(), result[0].getHeight(), matrix, true);
                            }

                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();

                            result[0].compress(Bitmap.CompressFormat.JPEG, 100, bytes);

                            Log.d("SecondBookCaseCloudAdapter", "20180615 bytes.toByteArray().length: " + bytes.toByteArray().length);

                            int sizes = 100;
                            // Re-encodes at quality 100, 100, 90 and so on down to 20 while the
                            // buffer stays above 512 KB, then stops whatever the size.
                            while (bytes.toByteArray().length / 1024 > size)
                            {
                                if (sizes > 10)
                                {
                                    bytes.reset();
                                    result[0].compress(Bitmap.CompressFormat.JPEG, sizes, bytes);
                                    sizes = sizes - 10;
                                }
                                else
                                {
                                    break;
                                }
                            }

                            ByteArrayInputStream isBitmap = new ByteArrayInputStream(bytes.toByteArray());

                            // The stored file is a new quality-100 encoding of this decoded
                            // bitmap.
                            result[0] = BitmapFactory.decodeStream(isBitmap, null, null);

                            result[0].compress(Bitmap.CompressFormat.JPEG, 100, bos);

                            bos.flush();
                            bos.hashCode();
                        }
                    }
                    catch (Exception e)
                    {
                        // A failed write only hides the progress view and prints the trace.
                        // Execution continues into the rebuild with whatever file exists.
                        adapter.globals.progressView.setVisibility(View.GONE);
                        e.printStackTrace();
                    }

                    try
                    {
                        FileInputStream streamIn = new FileInputStream(file);
                        Bitmap bitmap = BitmapFactory.decodeStream(streamIn);
                        Log.d("SecondBookCaseCloudAdapter", "end");
                    }
                    catch (FileNotFoundException e)
                    {
                        e.printStackTrace();
                    }

                    // From here on the code matches BookDataLoader. Each global list is recreated
                    // empty, filled from the account's local records, and split by contentType
                    // "1", "2" and "3".
                    List<BookRecord> productItems = adapter.globals.productDao.findLocalByAccount(folderName);

                    Log.d("size", productItems.size() + "");

                    adapter.globals.localBookJson = new JSONArray();
                    adapter.globals.localBookIds = new String[productItems.size()];

                    adapter.globals.chapterTypeOneJson = new JSONArray();
                    adapter.globals.chapterTypeTwoJson = new JSONArray();
                    adapter.globals.chapterTypeThreeJson = new JSONArray();

                    try
                    {
                        // A JSON error stops this loop and leaves the later localBookIds entries
                        // null. Records with another contentType appear only in localBookJson.
                        for (int i = 0; i < productItems.size(); i++)
                        {
                            adapter.globals.localBookJson.put(new JSONObject(productItems.get(i).jsonObjectString));
                            adapter.globals.localBookIds[i] = productItems.get(i).isPurchase;

                            if (productItems.get(i).contentType.equals("1"))
                            {
                                adapter.globals.chapterTypeOneJson.put(new JSONObject(productItems.get(i).jsonObjectString));
                            }
                            else if (productItems.get(i).contentType.equals("2"))
                            {
                                adapter.globals.chapterTypeTwoJson.put(new JSONObject(productItems.get(i).jsonObjectString));
                            }
                            else if (productItems.get(i).contentType.equals("3"))
                            {
                                adapter.globals.chapterTypeThreeJson.put(new JSONObject(productItems.get(i).jsonObjectString));
                            }
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    // Recently read records refill readingBookJson and readingBookIds, in the
                    // order the query returns them.
                    List<BookRecord> productItems_Reading = adapter.globals.productDao.findRecentlyRead(folderName);

                    Log.d("size", "productItems_Reading " + productItems_Reading.size());

                    adapter.globals.readingBookJson = new JSONArray();
                    adapter.globals.readingBookIds = new String[productItems_Reading.size()];

                    try
                    {
                        for (int i = 0; i < productItems_Reading.size(); i++)
                        {
                            adapter.globals.readingBookJson.put(new JSONObject(productItems_Reading.get(i).jsonObjectString));
                            adapter.globals.readingBookIds[i] = productItems_Reading.get(i).isPurchase;
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    // New adapters are installed rather than notified, so they read the lists just
                    // rebuilt.
                    LinearLayoutManager linearManager = new LinearLayoutManager(adapter.context);
                    linearManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    adapter.globals.readingRecycler.setLayoutManager(linearManager);
                    ReadingProgressAdapter adapter4 = new ReadingProgressAdapter(adapter.activity, adapter.context, "PHONE_TYPE");
                    adapter.globals.readingRecycler.setAdapter(adapter4);

                    if (adapter.globals.readingBookJson.length() == 0)
                    {
                        adapter.globals.readingEmptyView.setVisibility(View.GONE);
                    }
                    else
                    {
                        adapter.globals.readingEmptyView.setVisibility(View.VISIBLE);
                    }

                    // Only "list" and "grid" rebuild listRecycler. The grid has 5 columns on
                    // tablets and 3 otherwise.
                    if (adapter.globals.showType.equals("list"))
                    {
                        LinearLayoutManager linearManager2 = new LinearLayoutManager(adapter.context);
                        adapter.globals.listRecycler.setLayoutManager(linearManager2);
                        SecondBookCaseLocalAdapter adapter2 = new SecondBookCaseLocalAdapter(adapter.activity, adapter.context);
                        adapter.globals.listAdapter = adapter2;
                        adapter.globals.listRecycler.setAdapter(adapter2);
                    }
                    else if (adapter.globals.showType.equals("grid"))
                    {
                        GridLayoutManager gridManager = null;

                        if (adapter.globals.isTablet == true)
                        {
                            gridManager = new GridLayoutManager(adapter.context, 5);
                        }
                        else
                        {
                            gridManager = new GridLayoutManager(adapter.context, 3);
                        }

                        adapter.globals.listRecycler.setLayoutManager(gridManager);
                        SecondBookCaseGridAdapter adapter3 = new SecondBookCaseGridAdapter(adapter.activity, adapter.context);
                        adapter.globals.gridAdapter = adapter3;
                        adapter.globals.listRecycler.setAdapter(adapter3);
                    }
                }
                catch (Exception e)
                {
                    // Failures here only print the trace. No other loader is started, and the
                    // progress view keeps its current state.
                    e.printStackTrace();
                }
            }
        });
    }
}
