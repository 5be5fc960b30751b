/*
 * Loads bitmaps off the UI thread, caching them in memory by position and on disk by URL hash.
 * DisplayImage sets a cached bitmap at once, rounding it when a target size is set; on a miss it
 * shows the default image and pushes a request onto a shared stack. One background thread pops
 * requests, reads the disk file or downloads it, stores the result and posts it to the view
 * through BitmapDisplayer while the view's tag still matches.
 */
package com.welverel.methods;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.welverel.structs.ImageLoaderObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Stack;

public class ImageLoader {
	/**
	 * Keyed by the position string, not the URL, so an entry belongs to a row index; the loader
	 * thread writes it and DisplayImage reads it, both under a lock on this map.
	 */
	private HashMap<String, ImageLoaderObject> cache = new HashMap<String, ImageLoaderObject>();
	private File cacheDir;
	public Bitmap foto_def;
	/**
	 * Rounding applies only when endWidth and endHeight are both non-zero; the three-argument
	 * constructor leaves all of them 0, so its images are shown as loaded.
	 */
	public float upperLeft = 0, upperRight = 0, lowerRight = 0, lowerLeft = 0;
	public int endWidth = 0, endHeight = 0;
	public Context context;

	PhotosQueue photosQueue = new PhotosQueue();
	/**
	 * One thread serves all requests and is started on the first queued photo; a Java thread
	 * cannot be started twice, so once stopThread ends it, queued requests are no longer
	 * processed.
	 */
	PhotosLoader photoLoaderThread = new PhotosLoader();

	public ImageLoader(Context context, String folder, Bitmap aux_foto_def) {
		this.context = context;
		this.foto_def = aux_foto_def;

		photoLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);

		cacheDir = kapitalUtil.getDir(context, folder);
	}

	public ImageLoader(Context context, String folder, Bitmap aux_foto_def,
			float upperLeft, float upperRight, float lowerRight,
			float lowerLeft, int endWidth, int endHeight) {

		foto_def = kapitalUtil.getRoundedCornerBitmap(context, aux_foto_def,
				upperLeft, upperRight, lowerRight, lowerLeft, endWidth,
				endHeight);

		this.upperLeft = upperLeft;
		this.upperRight = upperRight;
		this.lowerRight = lowerRight;
		this.lowerLeft = lowerLeft;
		this.endWidth = endWidth;
		this.endHeight = endHeight;

		this.context = context;

		photoLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);

		cacheDir = kapitalUtil.getDir(context, folder);
	}

	public void DisplayImage(String position, String url, Activity activity,
			ImageView imageView) {
		ImageLoaderObject ilo;
		// The loader thread puts into the cache, so it is read under the same lock.
		synchronized (cache) {
			ilo = cache.get(position);
		}
		if (ilo != null) {
			if (endWidth != 0 && endHeight != 0) {
				imageView.setImageBitmap(kapitalUtil.getRoundedCornerBitmap(
						context, ilo.getBmp(), upperLeft, upperRight,
						lowerRight, lowerLeft, endWidth, endHeight));
			} else {
				imageView.setImageBitmap(ilo.getBmp());
			}
		} else {
			queuePhoto(position, url, activity, imageView);
			imageView.setImageBitmap(foto_def);
		}
	}

	private void queuePhoto(String position, String url, Activity activity,
			ImageView imageView) {
		// Drops older pending requests for the same ImageView, so only its latest request stays
		// queued.
		photosQueue.Clean(imageView);
		PhotoToLoad p = new PhotoToLoad(position, url, imageView);
		synchronized (photosQueue.photosToLoad) {
			// Pushing onto a stack means the newest request is popped first: after requests for
			// positions 1, 2 and 3, position 3 loads first. notifyAll wakes the loader if it is
			// waiting.
			photosQueue.photosToLoad.push(p);
			photosQueue.photosToLoad.notifyAll();
		}

		if (photoLoaderThread.getState() == Thread.State.NEW) {
			photoLoaderThread.start();
		}
	}

	private Bitmap getBitmap(String url) {
		// The same URL always maps to the same file name, so the disk copy is found again whatever
		// position asks for it.
		String filename = String.valueOf(url.hashCode());
		File f = new File(cacheDir, filename);

		Bitmap b = kapitalUtil.decodeFile(f, 90);
		if (b != null)
			return b;

		Bitmap bitmap = null;
		try {
			try (InputStream is = new URL(url).openStream();
					OutputStream os = new FileOutputStream(f)) {
				kapitalUtil.CopyStream(is, os);
			}
			bitmap = kapitalUtil.decodeFile(f, 90);
		} catch (Exception ex) {
			ex.printStackTrace();
			// A partial download is not left in the cache.
			f.delete();
			bitmap = null;
		}

		return bitmap;

	}

	public void stopThread() {
		// A waiting loader leaves run through InterruptedException; a busy one finishes its
		// current request and stops at the Thread.interrupted check.
		photoLoaderThread.interrupt();
	}

	public void clearCache() {
		synchronized (cache) {
			cache.clear();
		}
		File[] files = cacheDir.listFiles();
		for (File f : files)
			f.delete();
	}

	public HashMap<String, ImageLoaderObject> getCache() {
		return cache;
	}

	// Task for the queue
	private class PhotoToLoad {
		public String position;
		public String url;
		public ImageView imageView;

		public PhotoToLoad(String position, String url, ImageView imageView) {
			this.position = position;
			this.url = url;
			this.imageView = imageView;
		}
	}

	class PhotosQueue {
		private Stack<PhotoToLoad> photosToLoad = new Stack<PhotoToLoad>();

		public void Clean(ImageView image) {
			// j only advances when nothing is removed, because a removal shifts the next element
			// into slot j: cleaning view v from [A(v), B(v), C(w)] removes A and B at index 0 and
			// keeps C.
			for (int j = 0; j < photosToLoad.size();) {
				if (photosToLoad.get(j).imageView == image)
					photosToLoad.remove(j);
				else
					++j;
			}
		}
	}

	class PhotosLoader extends Thread {
		public void run() {
			try {
				while (true) {
					// Sleeps until queuePhoto pushes a request and notifies. The check is made under
					// the same lock as the push, so a notify cannot come between the two.
					synchronized (photosQueue.photosToLoad) {
						if (photosQueue.photosToLoad.size() == 0)
							photosQueue.photosToLoad.wait();
					}
					if (photosQueue.photosToLoad.size() != 0) {
						PhotoToLoad photoToLoad;
						synchronized (photosQueue.photosToLoad) {
							photoToLoad = photosQueue.photosToLoad.pop();
						}
						Bitmap bmp = getBitmap(photoToLoad.url);
						ImageLoaderObject ilo = new ImageLoaderObject(
								photoToLoad.url, bmp, cacheDir,
								String.valueOf(photoToLoad.url.hashCode()));
						// A failed load is not cached, so the position shows the default image
						// and is tried again the next time it is displayed.
						if (bmp != null) {
							synchronized (cache) {
								cache.put(photoToLoad.position, ilo);
							}
						}
						// The result is cached either way, but it is posted only if the view's tag
						// equals the request's position; otherwise it is not shown in that view.
						Object tag = photoToLoad.imageView.getTag();

						if (tag != null
								&& ((String) tag)
										.equals(photoToLoad.position)) {
							BitmapDisplayer bd = new BitmapDisplayer(bmp,
									photoToLoad.imageView);
							Activity a = (Activity) photoToLoad.imageView
									.getContext();
							// Views may only be changed on the UI thread, so the bitmap is set
							// through runOnUiThread on the view's activity.
							a.runOnUiThread(bd);
						}
					}
					if (Thread.interrupted())
						break;
				}
			} catch (InterruptedException e) {
			}
		}
	}

	// Used to display bitmap in the UI thread
	class BitmapDisplayer implements Runnable {
		Bitmap bitmap;
		ImageView imageView;

		public BitmapDisplayer(Bitmap b, ImageView i) {
			bitmap = b;
			imageView = i;
		}

		public void run() {
			if (bitmap != null) {
				if (endWidth != 0 && endHeight != 0) {
					imageView.setImageBitmap(kapitalUtil.getRoundedCornerBitmap(
							context, bitmap, upperLeft, upperRight, lowerRight,
							lowerLeft, endWidth, endHeight));
				} else {
					imageView.setImageBitmap(bitmap);
				}
			} else {
				imageView.setImageBitmap(foto_def);
			}
		}
	}
}
