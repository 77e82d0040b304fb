/*
 * Binds a list of OMGPhoto items to grid cells, each a square image loaded by Universal Image
 * Loader with memory and disk caching plus a checkbox that mirrors the item's selected flag. The
 * list is the same instance the owning GalleryFragment fills and empties, so the adapter reads it
 * directly and the fragment calls notifyDataSetChanged after changing it. A tap either opens the
 * photo in a PhotoViewerFragment or toggles its selection, depending on the fragment's mode, and
 * selection changes are reported back through updateUI.
 */
package com.telrovo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.telrovo.R;
import com.telrovo.activity.MainActivity;
import com.telrovo.data.OMGPhoto;
import com.telrovo.fragment.GalleryFragment;
import com.telrovo.fragment.PhotoViewerFragment;
import com.telrovo.view.SquareImageView;

import java.util.List;

public class GalleryAdapter extends ArrayAdapter<OMGPhoto> {
	
	/**
	 * Stored on each inflated cell with setTag, so recycled cells skip the findViewById lookups.
	 */
	static class ViewHolder {
		SquareImageView ivPhoto;
		CheckBox checkBox;
	}

	private List<OMGPhoto> data = null;
	private int layoutId;
	private Context context;
	private ImageLoader imageLoader;
	DisplayImageOptions options;
	private GalleryFragment fragment;

	public GalleryAdapter(Context context, GalleryFragment fragment, int layoutId, List<OMGPhoto> data) {
		super(context, layoutId, data);
		this.context = context;
		this.fragment = fragment;
		this.layoutId = layoutId;
		this.data = data;
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true).build();
	}

	@Override
	public int getCount () {
		return data.size();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled cell is available, so a new one is inflated;
		// otherwise the holder stored on the recycled cell is reused.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(layoutId, parent, false);
			holder = new ViewHolder();
			holder.ivPhoto = (SquareImageView) convertView.findViewById(R.id.iv_photo);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		imageLoader.displayImage(data.get(position).getUrl(), holder.ivPhoto, options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {}
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			}
			@Override
			public void onLoadingCancelled(String imageUri, View view) {}
		});
		
		// The listener is replaced before setChecked below. On a recycled cell, the check change
		// then writes to the item at this position, not to the item the cell showed before.
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				data.get(position).setSelected(isChecked);
			}
		});
		
		holder.checkBox.setChecked(data.get(position).isSelected());
		
		// The checkbox appears only for selected items. Unselected cells hide it but keep its
		// space, since an INVISIBLE view is still laid out.
		if (data.get(position).isSelected()) {
			holder.checkBox.setVisibility(View.VISIBLE);
		} else {
			holder.checkBox.setVisibility(View.INVISIBLE);
		}
		
		// handling click listener
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The mode comes from the fragment's switch: single mode opens the photo on its
				// own screen, and multiple mode toggles the item's selection.
				if (fragment.isSingleGridviewMode()) {
					Bundle bundle = new Bundle();
					// The viewer gets the photo URL under "image" and the position under "pos".
					// The context must be a MainActivity for the cast used in the push.
					PhotoViewerFragment photoViewer  = new PhotoViewerFragment();
					bundle.putString("image", data.get(position).getUrl());
					bundle.putInt("pos", position);
					photoViewer.setArguments(bundle);
					((MainActivity)context).pushFragment(photoViewer, true, true);
				} else {
					boolean selectedValue = data.get(position).isSelected();
					// toggle the status
					data.get(position).setSelected(!selectedValue);
					// Redrawing shows or hides the checkbox for the new state, and updateUI lets
					// the fragment show its tools bar while anything is selected.
					notifyDataSetChanged();
					fragment.updateUI();
				}
			}
		});
		return convertView;
	}
}
