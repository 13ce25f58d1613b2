/*
 * Shows a remote image sized to the view, with a per-size disk cache and a shared download queue.
 * setImageWithName waits for the first pre-draw when the size is not yet known, then preLoadImage
 * builds a key from name, measured size, aspect type and black-and-white flag. It shows the cached
 * file at once if present, otherwise a bundled asset, a placeholder or transparency, and then
 * loadImage downloads on a worker thread into the cache directory. The key also names the cache
 * file, is the action of the local broadcast sent when the download completes, and is the entry in
 * the static loadingMap, so only one thread fetches a given key. Helpers load a plain URL or a
 * static map, crop to a circle, and decode assets with subsampling.
 */
package com.dorvidex.customclass;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.dorvidex.pclfire.MainFragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

public class ReusedImageView extends ImageView implements Serializable {
	private static final long serialVersionUID = -8692198886913352224L;
	/**
	 * Shared by all instances; listed once from the asset root on the first call to
	 * setImageWithName, and preLoadImage checks names against it.
	 */
	static List<String> assetsArray;
	/**
	 * Holds either the prefix "url=<encoded name>&w=" or the full size-specific key; it is
	 * compared to skip repeat loads and to drop results that arrive after the view was rebound.
	 */
	private String imageIdentifier;
	private String photoToLoad;
	/**
	 * -1 means not yet measured; after the first pre-draw the values are kept and reused for every
	 * later name.
	 */
	private int imageWidth = -1, imageHeight = -1;
	private ViewTreeObserver.OnPreDrawListener preDrawListener;
	public boolean isBlackWhite;
	/**
	 * Receiver registered under the current key so this view hears when that key's download
	 * finishes; swapped out at the start of each loadImage and on detach.
	 */
	CustomBroadCastReceiver messageReceiver = null;
	private boolean rounded;


	public ReusedImageView(Context context) {
		super(context);
	}

	public ReusedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ReusedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	public void setImageWithName(final String passedImageName) {
		setImageWithName(passedImageName, -1);
	}

	public void setImageWithName(final String passedImageName, final int placeHolderId) {
		setImageWithName(passedImageName, placeHolderId, false);
	}

	/**
	 * Blanking both identifiers makes the next setImageWithName load even if it names the image
	 * shown before.
	 */
	public void setLocalImage(int resource) {
		imageIdentifier = "";
		photoToLoad = "";
		setImageResource(resource);
	}


	public void setImageWithName(final String passedImageName, final int placeHolderId, final boolean rounded) {

		final String imageName = passedImageName == null ? "" : passedImageName;
		this.rounded = rounded;
		try {
			// Only the prefix is compared here, so the same name already bound at any size is
			// skipped; e.g. "a b.png" gives "url=a+b.png&w=".
			String tempIdentifier = "url=" + URLEncoder.encode(imageName, "UTF-8") + "&w=";
			if (imageIdentifier == null || !imageIdentifier.contains(tempIdentifier)) {
				if (assetsArray == null) {
					assetsArray =  Arrays.asList(getContext().getResources().getAssets().list(""));
				}
				imageIdentifier = tempIdentifier;
				// Without a measured size the key cannot be built, so loading waits for the first
				// pre-draw.
				if (imageHeight == -1 || imageWidth == -1) {
					// Only one pending listener is kept; a later call before the first draw
					// replaces it, so the latest name is the one loaded.
					if (preDrawListener != null) {
						getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
					}
					preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
						@Override
						public boolean onPreDraw() {
							getViewTreeObserver().removeOnPreDrawListener(this);
							preDrawListener = null;
							try {

								imageWidth = getMeasuredWidth();
								imageHeight = getMeasuredHeight();
								// The size is stored even when zero, so later calls go straight to
								// preLoadImage; only a positive size starts a load from here.
								if (imageWidth > 0 && imageHeight > 0) {
									preLoadImage(imageName, placeHolderId);
								}
							} catch (Exception ignored) {}
							// Returning true lets the pending draw go ahead.
							return true;
						}
					};
					getViewTreeObserver().addOnPreDrawListener(preDrawListener);
				} else {
					preLoadImage(imageName, placeHolderId);
				}
			}
		} catch (Exception ignored) {}
	}

	public void preLoadImage(String imageName, int placeHolderId) {
		try {
			String aspectType = "fit";
			if (getScaleType() == ScaleType.CENTER_CROP) {
				aspectType = "fill";
			}
			// For "logo.png" at 200x100, fit, black and white, the key is
			// "url=logo.png&w=200&h=100&aspect_type=fit&bw=1"; it is also the cache file name.
			String newIdentifier = "url=" + URLEncoder.encode(imageName, "UTF-8") + "&w=" + imageWidth + "&h=" + imageHeight + "&aspect_type=" + aspectType;
			if (isBlackWhite) {
				newIdentifier = newIdentifier + "&bw=1";
			}

			photoToLoad = UniversalMethods.setupImageURL(imageName, imageWidth, imageHeight, aspectType, isBlackWhite);
			// An identical key, ignoring case, means this image is already shown or loading, so
			// nothing more is done.
			if (imageIdentifier == null || !imageIdentifier.equalsIgnoreCase(newIdentifier)) {
				imageIdentifier = newIdentifier;

				final File file = new File(getContext().getCacheDir(), imageIdentifier);
				if (file.exists()) {
					MainFragmentActivity.loadingMap.remove(imageIdentifier);
					// A file of 10 bytes or less is not used; the code falls through to the
					// placeholder and the download step, which deletes it.
					if (file.length() > 10) {
						if (rounded) {
							setImageBitmap(getRoundedCornerBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()), imageWidth, false));
						} else {
							setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
						}
						return;
					}

				}

				// After the cache, the order is bundled asset, then placeholder, then transparent;
				// a download is still started afterwards for any non-empty name.
				if (assetsArray.contains(imageName)) {
					setImageBitmap(createBitmapFromAsset(getContext(), imageName, imageWidth, imageHeight));
				} else if (placeHolderId != -1) {
					if (rounded) {
						// The menu placeholder is resolved per business; if the context is not
						// MainFragmentActivity the cast fails and the id stays empty. Resizing is
						// skipped for it.
						if (placeHolderId == UniversalMethods.getMenuPlaceholderInt()) {
							String businessId = "";
							try {
								MainFragmentActivity main = (MainFragmentActivity) getContext();
								businessId = main.business.theId;
							} catch (Exception ignore) {
							}
							setImageBitmap(getRoundedCornerBitmap(UniversalMethods.loadPlaceholder(getContext(), UniversalMethods.getMenuPlaceholderName(businessId), businessId), imageWidth, true));
						} else {
							Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), placeHolderId);
							setImageBitmap(getRoundedCornerBitmap(mBitmap, imageWidth, false));
						}
					} else
						if (placeHolderId == UniversalMethods.getMenuPlaceholderInt()) {
							String businessId = "";
							try {
								MainFragmentActivity main = (MainFragmentActivity) getContext();
								businessId = main.business.theId;
							} catch (Exception ignore) {
							}
							setImageBitmap(UniversalMethods.loadPlaceholder(getContext(), UniversalMethods.getMenuPlaceholderName(businessId), businessId));
						} else {
							setImageResource(placeHolderId);
						}
				} else {
					setImageResource(android.R.color.transparent);
				}
				// An empty name leaves only the placeholder or transparency shown.
				if (imageName.length() > 0) {
					loadImage();
				}
			}
		} catch (Exception ex) {
			Timber.d(ex,"ERROR PRELOADING");
		}
	}


	public void loadImage() {

		// Both values are captured now, so the worker thread works on the image requested at call
		// time even if the view is rebound meanwhile.
		final String actualImageIdentifier = photoToLoad;
		final String currentImageIdentifier = imageIdentifier;

		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// The receiver for any earlier key is dropped first, so a stale download cannot
				// update this view.
				messageReceiver = CustomBroadCastReceiver.detachBroadcastReceiver(getContext(), messageReceiver);
				final File file = new File(getContext().getCacheDir(), currentImageIdentifier);
				// The file may have appeared since preLoadImage, for example when another view
				// finished the same key.
				if (file.exists()) {
					MainFragmentActivity.loadingMap.remove(currentImageIdentifier);
					if (file.length() > 10) {
						((Activity) getContext()).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// A view bound to another image since this thread started keeps that image.
								if (!currentImageIdentifier.equals(imageIdentifier)) {
									return;
								}
								if (rounded) {
									setImageBitmap(getRoundedCornerBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()), imageWidth, false));
								} else {
									setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
								}
							}
						});
					} else {
						file.delete();
					}
				} else {
					// Registered before the download check, so this view is told of completion
					// whether this thread or another one fetches the key.
					messageReceiver = CustomBroadCastReceiver.createAttachBroadcastReceiver(messageReceiver, getContext(), ReusedImageView.this, "ReusedImageView", currentImageIdentifier);

					// The first thread to see no entry marks the key and downloads; other views
					// for the same key only wait for the broadcast.
					if (MainFragmentActivity.loadingMap.get(currentImageIdentifier) == null) {
						MainFragmentActivity.loadingMap.put(currentImageIdentifier, "loading");

						InputStream is = null;
						OutputStream os = null;
						try {

							// The request path is photoToLoad, not the cache key.
							URL url = new URL(UniversalMethods.getImagesURL(actualImageIdentifier) + actualImageIdentifier);

							is = url.openStream();
							os = new FileOutputStream(file);
							byte[] b = new byte[2048];
							int length;
							int total = 0;
							while ((length = is.read(b)) != -1) {
								os.write(b, 0, length);
								total += length;
							}

							// An empty response is unmarked and deleted so a later load retries.
							if (total == 0) {
								MainFragmentActivity.loadingMap.remove(currentImageIdentifier);
								file.delete();
							} else {
								((Activity) getContext()).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// The action is the key; its loadingMap entry stays until
										// a later lookup finds the file and removes it.
										LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(currentImageIdentifier));
									}
								});
							}
						} catch (Exception ex) {
							// A partial file is deleted and the key unmarked so it is neither
							// treated as cached nor blocked as in progress.
							file.delete();
							MainFragmentActivity.loadingMap.remove(currentImageIdentifier);
							Timber.d( ex,"REUSE: FAILED TO DOWNLOAD IMAGE TO DISK");
						} finally {
							if (is != null) {
								try {
									is.close();
								} catch (Exception ignored) {}
							}
							if (os != null) {
								try {
									os.close();
								} catch (Exception ignored) {}
							}
						}

					}
				}
			}
		});
		t.start();
	}


	public void setImageWithURL(String url) {
		// The whole response is decoded on a worker thread and set on the UI thread; any failure
		// leaves the current image unchanged.
		if (imageIdentifier == null || !imageIdentifier.equalsIgnoreCase(url)) {
			final String fUrl = url;
			Thread t = new Thread(new Runnable() {
				public void run() {
					InputStream in = null;
					try {
						in = new URL(fUrl).openStream();
						final Bitmap bitmap = BitmapFactory.decodeStream(in);
						((Activity) getContext()).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								setImageBitmap(bitmap);
							}
						});
					} catch (Exception e) {
					} finally {
						if (in != null) {
							try {
								in.close();
							} catch (Exception ignored) {}
						}
					}
				}
			});
			t.start();
		}
	}


	public void loadStaticMap(final String address, final String latitude, final String longitude) {
		ViewTreeObserver vto = getViewTreeObserver();
		// The map size must match the measured view, so the URL is built at the first pre-draw; a
		// 300x200 view asks for "size=300x200".
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				getViewTreeObserver().removeOnPreDrawListener( this );
				try {
					int imageWidth = getMeasuredWidth();
					int imageHeight = getMeasuredHeight();
					String url;
					// An address takes precedence over coordinates; the same point is used for
					// both the center and the red marker.
					if (address != null){
						String updatedAddress = URLEncoder.encode(address, "UTF-8");
						url = "http://maps.googleapis.com/maps/api/staticmap?center=" + updatedAddress + "&zoom=15&size=" + imageWidth + "x" + imageHeight + "&sensor=true&markers=color:red|" + updatedAddress;
					} else{
						url = "http://maps.googleapis.com/maps/api/staticmap?center=" + latitude + "," + longitude + "&zoom=15&size=" + imageWidth + "x" + imageHeight + "&sensor=true&markers=color:red|" + latitude + "," + longitude;
					}
					setImageWithURL(url);
				} catch ( Exception ignored ) {}
				return true;
			}
		} );
	}


	/**
	 * Returns a square bitmap with the image clipped to a circle, or null for a null bitmap or any
	 * failure. With resizing, bmp 400x200 and imageWidth 100 give ratio 2, a 200x100 thumbnail and
	 * source rect (50,0,150,100) drawn into 100x100. With skipResize the side is the bitmap width
	 * and the square is centered vertically.
	 */
	public Bitmap getRoundedCornerBitmap(Bitmap bmp, int imageWidth, boolean skipResize) {
		try {
			if (bmp != null) {

				int w = imageWidth, h = imageWidth;
				int bw = bmp.getWidth(), bh = bmp.getHeight();
				Bitmap sbmp;
				if (skipResize || (bmp.getWidth() == w && bmp.getHeight() == w)) {
					w = bmp.getWidth();
					h = bw = bmp.getWidth();
					sbmp = bmp;
				} else {
					// find the smallest dimension of the image and use that to calc new size.
					float largestSmallDimen = Math.min(bmp.getWidth(), bmp.getHeight());
					float ratio = largestSmallDimen / w;
					sbmp = ThumbnailUtils.extractThumbnail(bmp, (int) (bmp.getWidth() / ratio), (int) (bmp.getHeight() / ratio));
					bw = (int) (bmp.getWidth() / ratio);
					bh = (int) (bmp.getHeight() / ratio);

				}

				Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(output);
				final Paint paint = new Paint();
				int x = (bw - w) / 2;
				int y = (bh - h) / 2;
				final Rect rect1 = new Rect(x, y, x + w, y + h);
				final Rect rect2 = new Rect(0, 0, w, h);
				paint.setAntiAlias(true);
				paint.setFilterBitmap(true);
				paint.setDither(true);
				// The circle is drawn first as a mask; with SRC_IN the bitmap is kept only where
				// the circle's pixels are opaque, so the circle color itself never shows.
				canvas.drawARGB(0, 0, 0, 0);
				paint.setColor(Color.parseColor("#BAB399"));
				canvas.drawCircle(w / 2, h / 2, w / 2, paint);
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
				canvas.drawBitmap(sbmp, rect1, rect2, paint);
				return output;
			}
		} catch (Exception ignored) {}
		return null;
	}


	public static Bitmap createBitmapFromAsset(Context context, String image, int targetWidth, int targetHeight) {
		Bitmap bitmap;
		InputStream ims = null;
		try {
			ims = context.getAssets().open(image);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the dimensions; the stream is consumed, so it is reopened
			// for the real decode.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(ims, null, options);

			// The dimension farther from its target decides the scale.
			Boolean scaleByHeight = Math.abs(options.outHeight - targetHeight) >= Math.abs(options.outWidth - targetWidth);

			// Images under 40,000 pixels are decoded at full size.
			if (options.outHeight * options.outWidth * 2 >= 80000) {
				int sampleSize = scaleByHeight ? options.outHeight / targetHeight : options.outWidth / targetWidth;
				// Rounds down to a power of two: 800x600 with target 200x100 scales by width,
				// 800/200 = 4, so 4 and a 200x150 result; 6 would also give 4. An asset smaller
				// than the target gives 0, which the decoder treats as 1.
				sampleSize = (int) Math.pow(2d, Math.floor(Math.log(sampleSize) / Math.log(2d)));
				options.inSampleSize = (sampleSize);
			}

			options.inJustDecodeBounds = false;
			ims.close();
			ims = context.getAssets().open(image);
			bitmap = BitmapFactory.decodeStream(ims, null, options);

			ims.close();
		} catch (IOException ex) {
			bitmap = null;
			if (ims != null) {
				try {
					ims.close();
				} catch (Exception ignored) {}
			}
		}
		return bitmap;
	}

	@Override
	protected void onDetachedFromWindow() {

		// Drops the receiver and any pending pre-draw listener so a detached view is not updated
		// or leaked; the image it was waiting for is loaded when the view is bound again.
		messageReceiver = CustomBroadCastReceiver.detachBroadcastReceiver(getContext(), messageReceiver);
		if (preDrawListener != null) {
			getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
			preDrawListener = null;
			imageIdentifier = null;
		}
		super.onDetachedFromWindow();
	}
}
