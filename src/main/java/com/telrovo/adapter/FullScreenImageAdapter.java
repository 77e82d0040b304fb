/*
 * Feeds a ViewPager one ImageView per entry of the photo list. instantiateItem builds the page,
 * starts loading the photo's URL into it and returns the view itself as the page key, which
 * isViewFromObject matches by identity and destroyItem removes again.
 */
package com.telrovo.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telrovo.data.OMGPhoto;

import java.util.List;

/**
 * Pages through photos, one full-screen ImageView each.
 */
public class FullScreenImageAdapter extends PagerAdapter {
	private Activity activity;
	/**
	 * The list is stored as passed in, so its current size is the page count.
	 */
	private List<OMGPhoto> photos;

	public FullScreenImageAdapter(Activity activity, List<OMGPhoto> photos) {
		this.activity = activity;
		this.photos = photos;
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(activity);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Goes through the ImageLoader singleton that MainActivity.onCreate initialises, so the
		// drawable arrives after the page is returned.
		ImageLoader.getInstance().displayImage(photos.get(position).getUrl(), imageView);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
