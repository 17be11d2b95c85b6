/*
 * Downloads a book cover with globalValue.downloadBitmapWithTimeout on whatever thread runs this
 * task, then finishes on the UI thread. There it shrinks the bitmap and writes it as BookCover.jpg
 * under the account and folder directory, then calls loadChapterList. If the download fails, the
 * mask view is hidden and the work stops there. If writing fails, the mask is hidden but
 * loadChapterList still runs; only a failure outside the write block skips it.
 */
package com.galmebex.ccstore;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;
import android.view.View;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

final class BookCoverDownloadTask implements Runnable {
	final MainActivity activity;
	final String imageUrl;
	final String account;
	final String folderName;

	BookCoverDownloadTask(final MainActivity activity, final String imageUrl,
			final String account, final String folderName) {
		this.activity = activity;
		this.imageUrl = imageUrl;
		this.account = account;
		this.folderName = folderName;
	}

	@Override
	public final void run() {
		// Declared final so the UI-thread Runnable below can capture it.
		final Bitmap downloaded;
		try {
			downloaded = activity.globalValue
					.downloadBitmapWithTimeout(imageUrl);
		} catch (Exception e) {
			e.printStackTrace();
			activity.runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					activity.globalValue.maskView.setVisibility(View.GONE);
				}
			});
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				try {
					Bitmap result = downloaded;
					// For example, account "GUEST" and folder "123" give the relative path
					// "GUEST/BookCover/123/".
					final String fileDirPath = account + "/BookCover/"
							+ folderName + "/";

					final File folder = new File(
							activity.getExternalFilesDir(fileDirPath).getPath()
									+ "/");
					if (!folder.exists()) {
						folder.mkdir();
					}
					File file = new File(activity.getExternalFilesDir(
							fileDirPath).getPath()
							+ "/", "BookCover.jpg");

					FileOutputStream outStream = null;
					BufferedOutputStream outStream2 = null;
					try {
						// Opening the stream creates or truncates the file, so a null bitmap
						// leaves an empty BookCover.jpg behind.
						outStream = new FileOutputStream(file);
						outStream2 = new BufferedOutputStream(outStream);

						if (result != null) {
							Matrix matrix = new Matrix();
							// Each pass scales both sides by 0.8, which cuts the pixel count, and
							// so the byte count, to about 64%.
							matrix.setScale(0.8f, 0.8f);
							Log.d("MainActivity",
									"20180615 result.getByteCount(): "
											+ result.getByteCount());
							// The loop repeats while the bitmap holds more than 8 MiB (8 × 1024 ×
							// 1024 bytes). At 4 bytes per pixel, 2000×1500 is 12,000,000 bytes
							// (1464 > 1024), so it is scaled once to 1600×1200, which is 7,680,000
							// bytes (937), and the loop stops.
							while (result.getByteCount() / 8 / 1024 > 1024) {
								Log.d("MainActivity",
										"20180615 result.getByteCount(): "
												+ result.getByteCount());
								result = Bitmap.createBitmap(result, 0, 0,
										result.getWidth(), result.getHeight(),
										matrix, true);
							}
							ByteArrayOutputStream bytes = new ByteArrayOutputStream();
							result.compress(Bitmap.CompressFormat.JPEG, 100,
									bytes);
							Log.d("MainActivity",
									"20180615 bytes.toByteArray().length: "
											+ bytes.toByteArray().length);
							int quality = 100;
							// While the JPEG is over 1 MiB, it is re-encoded at quality 100, then
							// 90, and so on down to 20. Once quality reaches 10 the loop breaks,
							// whatever the size.
							while (bytes.toByteArray().length / 1024 > 1024) {
								if (quality > 10) {
									bytes.reset();
									result.compress(Bitmap.CompressFormat.JPEG, quality,
											bytes);
									quality -= 10;
								} else {
									break;
								}
							}

							// The reduced JPEG is decoded and then encoded again at quality 100
							// into the file, so the written size can differ from the size measured
							// above.
							InputStream is = new ByteArrayInputStream(bytes.toByteArray());
							Bitmap bitmap = BitmapFactory.decodeStream(is, null, null);
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream2);// 把bitmap100%高質量壓縮
							bitmap.recycle();
							outStream2.flush();
						}

					} catch (Exception e) {
						e.printStackTrace();
						activity.globalValue.maskView
								.setVisibility(View.GONE);
					}
					// Runs after the write block whether or not it failed.
					activity.loadChapterList(
							activity);
				} catch (Exception e) {
					e.printStackTrace();
					activity.globalValue.maskView.setVisibility(View.GONE);
				}
			}
		});
	}
}
