package com.priberix.pop.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Downloads an image with Picasso and writes it as a JPEG into the PopShare folder on external
 * storage.
 */
public class SaveImageMoudle {
	private Context mContext;

	private Bitmap bitmap;
	private boolean saveSucc;

	public SaveImageMoudle(Context context) {
		this.mContext = context;

	}

	/**
	 * 从网络抓去图片
	 *
	 * @param url
	 * @param saveImageCallBack
	 */
	public void saveImageByURL(final String url,
							   final SaveImageCallBack saveImageCallBack) {
		// The download blocks, so it runs on a new thread. The callback also runs on that thread,
		// not the main thread; a failed download reports false.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Bitmap bitmap = getBitmap(url);
				if (bitmap != null) {
					boolean saveSucc = saveImageToGallery(mContext, bitmap);
					saveImageCallBack.onSaved(saveSucc);
				} else {
					saveImageCallBack.onSaved(false);
				}
			}
		}).start();
	}


	/**
	 * Picasso:第三方的方法，用通过url抓去图片
	 * @param imageUrl
	 * @return
	 */
	public Bitmap getBitmap(String imageUrl) {
		Bitmap picture = null;
		try {
			// Picasso get() is synchronous and must not run on the main thread. On IOException
			// this returns null.
			picture = Picasso.with(mContext).load(imageUrl).get();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return picture;
	}

	public interface SaveImageCallBack {
		/**
		 * 保存结果 true成功 false失败
		 *
		 * @param succ
		 */
		public void onSaved(boolean succ);
	}

	/**
	 * 保存图片到相册
	 *
	 * @param context
	 * @param bmp
	 * @return true 成功 false失败
	 */
	public boolean saveImageToGallery(Context context, Bitmap bmp) {
		// 首先保存图片
		String appDir = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ File.separator + "PopShare";
		File appDirFile = new File(appDir);
		if (!appDirFile.exists()) {
			// Only one directory level is created, so the external storage root must already
			// exist.
			appDirFile.mkdir();
		}
		boolean savedResult = false;
		// The millisecond timestamp gives each save a new file name, e.g.
		// pop_share1500000000000.jpg.
		String fileName = "pop_share" + System.currentTimeMillis() + ".jpg";
		File file = new File(appDirFile, fileName);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			try {
				savedResult = bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
			} finally {
				fos.close();
			}

			Uri uri = Uri.fromFile(file);
			// Asks the media scanner to index the new file so it appears in the gallery.
			context.sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		// The result is that of compress. IOException returns false before reaching this point.
		if (savedResult) {
			return true;
		} else {
			return false;
		}
	}
}
