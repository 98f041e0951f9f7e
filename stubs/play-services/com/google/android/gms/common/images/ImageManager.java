/*
 * Stand-in for Google Play services' ImageManager: decodes the image at the uri and hands it to the
 * listener on the main looper, or null when it can't be read.
 */
package com.google.android.gms.common.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;

public final class ImageManager {

	public interface OnImageLoadedListener {
		void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable);
	}

	private final Context mContext;

	private ImageManager(Context context) {
		mContext = context;
	}

	public static ImageManager create(Context context) {
		return new ImageManager(context);
	}

	public void loadImage(OnImageLoadedListener listener, Uri uri) {
		Drawable drawable = null;
		try (InputStream in = mContext.getContentResolver().openInputStream(uri)) {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (bitmap != null)
				drawable = new BitmapDrawable(mContext.getResources(), bitmap);
		} catch (Exception e) {
			Log.w("ImageManager", "Cannot read " + uri + ": " + e);
		}
		Drawable loaded = drawable;
		new Handler(Looper.getMainLooper()).post(() -> listener.onImageLoaded(uri, loaded, true));
	}
}
