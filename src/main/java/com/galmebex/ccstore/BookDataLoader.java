/*
 * Saves a book's cover as BookCover.jpg under <folderName>/BookCover/<bookId>/ in the app's
 * external files, shrinking it first. It then rebuilds the local-book, per-type and recently-read
 * arrays in globals from the DB. Finally it installs fresh adapters on the shelf RecyclerViews so
 * the new book shows up. When the cover is missing or a step fails, DefaultCoverLoader is started
 * to save the bundled default cover and repeat the rebuild.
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

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started on a new thread by AddToShelfCallback. The cover is downloaded on that thread; the rest
 * is posted to the UI thread, so the file write, DB queries and view rebuilds run there.
 */
final class BookDataLoader implements Runnable
{
    final SecondBookCaseCloudAdapter adapter;
    final String coverUrl;
    /**
     * Account key, used as the top folder for the cover and as the DB filter for the rebuild.
     */
    final String folderName;
    final String bookId;

    BookDataLoader(SecondBookCaseCloudAdapter adapter, String coverUrl, String folderName, String bookId)
    {
        this.adapter = adapter;
        this.coverUrl = coverUrl;
        this.folderName = folderName;
        this.bookId = bookId;
    }

    @Override
    public final void run()
    {
        // Blocking download, done here before anything is posted to the UI thread.
        final Bitmap cover = adapter.globals.downloadBitmapWithTimeout(coverUrl);
        adapter.activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {

                try
                {
                    // One-element holder whose bitmap is replaced by each scaling pass and by the
                    // final re-decode.
                    Bitmap[] result = new Bitmap[]{null};

                    result[0] = cover;
                    // No cover: the outer catch starts DefaultCoverLoader, which saves the default
                    // cover and rebuilds the views.
                    if (result[0] == null)
                    {
                        throw new IOException("cover download returned null");
                    }

                    // Matches the imgcoverPath account + "/BookCover/" that AddToShelfCallback
                    // stores, with the book id as a subfolder.
                    String coverFolder = folderName + "/BookCover/" + bookId + "/";

                    // The nested path is resolved under the app's external files. A null return
                    // when storage is unavailable throws on getPath and reaches the outer catch.
                    File folder = new File(adapter.activity.getExternalFilesDir(coverFolder).getPath() + "/");

                    if (!folder.exists())
                    {
                        folder.mkdir();
                    }

                    // The file name is fixed, so saving again for the same account and book
                    // overwrites the earlier cover.
                    File file = new File(adapter.activity.getExternalFilesDir(coverFolder).getPath() + "/", "BookCover.jpg");

                    try
                    {
                        // Opening the stream creates or truncates BookCover.jpg.
                        FileOutputStream fileOutputStream = new FileOutputStream(file);

                        BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);

                        if (result[0] != null)
                        {
                            Matrix matrix = new Matrix();
                            matrix.setScale(0.8f, 0.8f);

                            Log.d("SecondBookCaseCloudAdapter", "20180615 result.getByteCount(): " + result[0].getByteCount());
                            final int size = 512;
                            // Each pass scales the bitmap to 80% per side until byteCount/8/1024
                            // is at most 512. For example, 1000×1500 at 4 bytes per pixel is
                            // 6,000,000 bytes, giving 732. One pass makes it 800×1200, which is
                            // 3,840,000 bytes, giving 468, and the loop stops.
                            while (result[0].getByteCount() / 8 / 1024 > size)
                            {
                                Log.d("SecondBookCaseCloudAdapter", "20180615 result.getByteCount(): " + result[0].getByteCount());
                                result[0] = Bitmap.createBitmap(result[0], 0, 0, result[0].getWidth(), result[0].getHeight(), matrix, true);
                            }

                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();

                            result[0].compress(Bitmap.CompressFormat.JPEG, 100, bytes);

                            Log.d("SecondBookCaseCloudAdapter", "20180615 bytes.toByteArray().length: " + bytes.toByteArray().length);

                            int sizes = 100;
                            // While the JPEG buffer is over 512 KB, it is re-encoded at quality
                            // 100, 90 and so on down to 20, then the loop gives up. The first pass
                            // repeats quality 100 because sizes is lowered only after compressing.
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

                            // The file gets a new quality-100 encoding of this decoded bitmap, not
                            // the reduced buffer itself. Its size can therefore differ from the
                            // length measured above.
                            result[0] = BitmapFactory.decodeStream(isBitmap, null, null);

                            result[0].compress(Bitmap.CompressFormat.JPEG, 100, bos);

                            bos.flush();
                            bos.hashCode();
                        }
                    }
                    catch (Exception e)
                    {
                        // A failed write also starts DefaultCoverLoader, but execution still
                        // continues into the rebuild below, so the views are rebuilt twice. The
                        // loader starts only when bookDetailJson has an imgcover key, because get
                        // throws otherwise.
                        adapter.globals.progressView.setVisibility(View.GONE);

                        try
                        {
                            adapter.globals.bookDetailJson.get("imgcover");
                            new Thread(new DefaultCoverLoader(adapter, folderName, adapter.globals.bookId)).start();
                        }
                        catch (JSONException e1)
                        {
                            e1.printStackTrace();
                        }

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

                    // Rebuilds the local-book globals for this account from the DB. Records are
                    // grouped by contentType "1", "2" or "3", which AddToShelfCallback fills
                    // from contenttype. Other values appear only in localBookJson.
                    List<BookRecord> productItems = adapter.globals.productDao.findLocalByAccount(folderName);

                    Log.d("size", productItems.size() + "");

                    // Every list is replaced with a new empty one before filling. A JSON error
                    // partway through leaves only the earlier records, with the remaining
                    // localBookIds entries null.
                    adapter.globals.localBookJson = new JSONArray();
                    adapter.globals.localBookIds = new String[productItems.size()];

                    adapter.globals.chapterTypeOneJson = new JSONArray();
                    adapter.globals.chapterTypeTwoJson = new JSONArray();
                    adapter.globals.chapterTypeThreeJson = new JSONArray();

                    try
                    {
                        for (int i = 0; i < productItems.size(); i++)
                        {
                            adapter.globals.localBookJson.put(new JSONObject(productItems.get(i).jsonObjectString));
                            // isPurchase holds the value AddToShelfCallback received from the
                            // cloud adapter's tapped row.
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

                    // Recently read records for the same account refill readingBookJson and
                    // readingBookIds, in the order the query returns them.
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

                    // New adapters are built rather than notified, so they read the global lists
                    // replaced above. The reading list gets a horizontal layout.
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

                    // showType picks the shelf layout. A value other than "list" or "grid" leaves
                    // listRecycler as it was.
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

                        // The grid has 5 columns on tablets and 3 otherwise.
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
                    // Besides the null-cover case, a failing folder lookup or a failure in the
                    // rebuild also lands here. As in the inner catch, the loader starts only if
                    // bookDetailJson has imgcover.
                    e.printStackTrace();

                    try
                    {
                        adapter.globals.bookDetailJson.get("imgcover");
                        new Thread(new DefaultCoverLoader(adapter, folderName, adapter.globals.bookId)).start();
                    }
                    catch (JSONException e1)
                    {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }
}
