// Stand-in for afinal's FinalBitmap: hands on to Universal Image Loader; see README.
package net.tsz.afinal;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class FinalBitmap {
	private final Resources resources;

	private FinalBitmap(Context context) {
		resources = context.getResources();
	}

	public static FinalBitmap create(Context context) {
		// A new object each call, where afinal's create gives one shared instance.
		return new FinalBitmap(context);
	}

	public void display(View imageView, String uri, Bitmap loadingBitmap, Bitmap loadFailBitmap) {
		// Non-ImageView views throw here; afinal sets their background instead.
		ImageLoader.getInstance().displayImage(uri, (ImageView) imageView, options(loadingBitmap, loadFailBitmap));
	}

	/** The picture is decoded at most imageWidth x imageHeight. */
	public void display(View imageView, String uri, int imageWidth, int imageHeight, Bitmap loadingBitmap,
			Bitmap loadFailBitmap) {
		ImageLoader.getInstance().displayImage(uri, new ImageViewAware((ImageView) imageView),
				options(loadingBitmap, loadFailBitmap), new ImageSize(imageWidth, imageHeight), null, null);
	}

	private DisplayImageOptions options(Bitmap loading, Bitmap fail) {
		BitmapDrawable failDrawable = fail == null ? null : new BitmapDrawable(resources, fail);
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(loading == null ? null : new BitmapDrawable(resources, loading))
				.showImageOnFail(failDrawable).showImageForEmptyUri(failDrawable)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}
}
