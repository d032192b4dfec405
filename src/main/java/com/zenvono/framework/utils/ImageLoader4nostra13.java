package com.zenvono.framework.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 * The app's image loader: Universal Image Loader with its disc cache in
 * Android/data/&lt;package&gt;/files/cache/image, the folder the settings screen clears.
 */
public class ImageLoader4nostra13 {
	private static ImageLoader4nostra13 instance = new ImageLoader4nostra13();

	public static ImageLoader4nostra13 getInstance() {
		return instance;
	}

	public static ImageLoader getImageLoader() {
		return ImageLoader.getInstance();
	}

	/**
	 * @param memoryCacheSize bytes of the memory cache, 0 for the library's default
	 * @param discCacheSize bytes of the disc cache, 0 for no limit
	 */
	public static void initImageLoaderConfig(Context context, int memoryCacheSize, int discCacheSize) {
		File cacheDir = StorageUtils.getOwnCacheDirectory(context,
				"Android/data/" + context.getPackageName() + "/files/cache/image");
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context)
				.defaultDisplayImageOptions(options(0));
		if (discCacheSize > 0) {
			builder.discCache(new TotalSizeLimitedDiscCache(cacheDir, discCacheSize));
		} else {
			builder.discCache(new UnlimitedDiscCache(cacheDir));
		}
		if (memoryCacheSize > 0) {
			builder.memoryCacheSize(memoryCacheSize);
		}
		getImageLoader().init(builder.build());
	}

	private static DisplayImageOptions options(int placeholder) {
		return new DisplayImageOptions.Builder().showStubImage(placeholder).showImageForEmptyUri(placeholder)
				.showImageOnFail(placeholder).cacheInMemory(true).cacheOnDisc(true).build();
	}

	public void displayImage(String url, ImageView imageView) {
		getImageLoader().displayImage(url, imageView);
	}

	/**
	 * @param placeholder resource shown while loading and when there is no picture
	 */
	public void displayImage(String url, ImageView imageView, int placeholder) {
		getImageLoader().displayImage(url, imageView, options(placeholder));
	}
}
