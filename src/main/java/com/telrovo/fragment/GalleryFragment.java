/*
 * Lists the images in the omg_selfies folder on external storage as a grid, with a switch that
 * toggles between opening one photo and selecting several. The photo list is created in loadUI,
 * handed to GalleryAdapter and refilled by a background task. The adapter reads
 * isSingleGridviewMode and calls updateUI when the selection changes. The tools bar with share and
 * delete appears only while at least one photo is selected, and both buttons act on the selected
 * photos.
 */
package com.telrovo.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.telrovo.R;
import com.telrovo.adapter.GalleryAdapter;
import com.telrovo.common.Background;
import com.telrovo.data.OMGPhoto;
import com.telrovo.utils.SmartLog;
import com.telrovo.utils.TaskUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GalleryFragment extends BaseFragment implements View.OnClickListener {
	
	// views
	private LinearLayout rootView;
	private GridView gvPhotos;
	private Switch switchSelectionTypes;
	private Button buttonShare;
	private Button buttonDelete;
	private LinearLayout llTools;
	// data
	private List<OMGPhoto> photos;
	/**
	 * Starts true, matching the CHOICE_MODE_SINGLE that loadUI gives the grid. The adapter reads
	 * it on every cell tap.
	 */
	private boolean isSingleMode = true;
	private GalleryAdapter adapter;
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = (LinearLayout) inflater.inflate(R.layout.fragment_gallery, null);
		
		loadUI();
		// Runs right after loadUI. Loading is asynchronous, so the list is still empty here and
		// the tools bar starts hidden.
		updateUI();
		return rootView;
	}
	
	private void loadUI() {
		// setup the switch button (mode button)
		switchSelectionTypes = (Switch) rootView.findViewById(R.id.switch_select_type);
		// The listener uses gvPhotos, which is assigned later in this method. It only fires on a
		// later toggle, by which time the field is set.
		switchSelectionTypes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					gvPhotos.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
					isSingleMode = false;
				} else {
					gvPhotos.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
					isSingleMode = true;
				}
			}
		});
		
		// setup the gridview
		gvPhotos = (GridView) rootView.findViewById(R.id.gv_photos);
		gvPhotos.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		// On a second onCreateView the existing list is emptied and reused rather than replaced.
		if (photos == null) {
			photos = new ArrayList<OMGPhoto>();
		} else{
			photos.clear();
		}
		adapter = new GalleryAdapter(mainActivity, this, R.layout.list_item_gallery, photos);
		gvPhotos.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		getPhotoUrls();
		
		// setup the tools list
		llTools = (LinearLayout) rootView.findViewById(R.id.ll_tools);

		// setup the share button 
		buttonShare = (Button) rootView.findViewById(R.id.btn_share);
		Background shareBackground = new Background(mainActivity, R.drawable.ic_share_rect, R.drawable.ic_share_clicked_rect);
		buttonShare.setBackgroundDrawable(shareBackground);
		buttonShare.setOnClickListener(this);
		
		// setup the delete button
		buttonDelete = (Button) rootView.findViewById(R.id.btn_delete);
		Background deleteBackground = new Background(mainActivity, R.drawable.ic_delete, R.drawable.ic_delete_clicked);
		buttonDelete.setBackgroundDrawable(deleteBackground);
		buttonDelete.setOnClickListener(this);
	}
	
	public boolean isSingleGridviewMode() {
		return isSingleMode;
	}
	
	public void updateUI() {
		// find the status of all the items in gridview
		int size = photos.size();
		boolean isActive = false;

		for (int i = 0; i < size; i++) {
			if (photos.get(i).isSelected()) {
				isActive = true;
				break;
			}
		}
		
		if (isActive) {
			llTools.setVisibility(View.VISIBLE);
		} else {
			llTools.setVisibility(View.GONE);
		}
	}
	
	private void getPhotoUrls() {
		// method using sdcard	
		TaskUtils loadUrlsTask = new TaskUtils(mainActivity) {
			// Filled off the main thread; the shared list takes it over only in onPostExecute.
			private List<OMGPhoto> found = new ArrayList<OMGPhoto>();
			@Override
			protected Void doInBackground(Void... params) {
				String path = Environment.getExternalStorageDirectory().toString()+"/omg_selfies";
				File dir = new File(path);
				File[] files = dir.listFiles();
				// the folder does not exist until the first photo is saved
				if (files != null) {
					for (File file : files) {
						String name = file.getName();
						name = "file://"+path+"/"+name;
						SmartLog.e("path", name);
						OMGPhoto item = new OMGPhoto(name, false);
						found.add(item);
					}
				}
				// Reverses the order that listFiles returned; an empty list stays empty.
				Collections.reverse(found);
				return super.doInBackground(params);
			}
			@Override
			protected void onPostExecute(Void result) {
				// loadUI has made the list the adapter holds, so it is refilled, not replaced.
				photos.clear();
				photos.addAll(found);
				// Runs on the main thread, and the adapter is told about the new contents only
				// after the list is fully refilled.
				adapter.notifyDataSetChanged();
				super.onPostExecute(result);
			}
		};
		loadUrlsTask.execute();
	}
	
	private void deletePhotos() {
		AlertDialog alertDialog = new AlertDialog.Builder(mainActivity).create();
		alertDialog.setTitle(mainActivity.getResources().getString(R.string.delete_photo_title));
		alertDialog.setMessage(mainActivity.getResources().getString(R.string.delete_photo_message));
		// YES deletes every selected photo's file from storage; NO only dismisses the dialog.
		alertDialog.setButton("YES", new DialogInterface.OnClickListener() {
		    @Override
			public void onClick(DialogInterface dialog, int which) {
		    	// Deleted items are gathered in a separate list and removed after the loop,
		    	// because removing from photos while iterating over it would throw
		    	// ConcurrentModificationException.
		    	List<OMGPhoto> deletedPhotos = new ArrayList<OMGPhoto>();
		    	for (OMGPhoto photo : photos) {
					if (photo.isSelected()) {
						String path = photo.getUrl().replace("file://", "");
						SmartLog.e("path", path);
						File file = new File(path);
						boolean deleted = file.delete();
						// A photo whose file cannot be deleted stays in the list and stays
						// selected.
						if (deleted) {
							deletedPhotos.add(photo);
						}
					}
				}
		    	// delete in adapter
		    	photos.removeAll(deletedPhotos);
				adapter.notifyDataSetChanged();
				// updateUI hides the tools bar when no selected photo remains.
				updateUI();
		    }
		});
		alertDialog.setButton2("NO", new DialogInterface.OnClickListener() {
		    @Override
			public void onClick(DialogInterface dialog, int which) {
		    	dialog.dismiss();
		    }
		});

		alertDialog.show();
	}
	
	private void sharePhotos() {
		Intent intents = new Intent();
		// <== setup the action
		intents.setAction(Intent.ACTION_SEND_MULTIPLE);			

		// <== setup the text info
        intents.putExtra(Intent.EXTRA_TEXT, "Im sharing my OMG Selfie with you" + " http://play.google.com/store/apps/details?id="+mainActivity.getPackageName());	

		// <== setup the mime type, "image/*" represents it contains images
        intents.setType("image/*");												

        // <== prepare the data
        ArrayList<Uri> files = new ArrayList<Uri>();
        int size = photos.size();
        // loop all the selected photos
        for (int i = 0; i < size; i++) {
			if (!photos.get(i).isSelected()) {
				continue;
			}
			String path = photos.get(i).getUrl().replace("file://", "");	// strip the file:// prefix to get the file path
			// Uri.fromFile turns the stripped path back into a file URI for EXTRA_STREAM. The list
			// gets one entry per selected photo, in grid order.
			File anImageFile = new File(path);
			Uri uri = Uri.fromFile(anImageFile);							

			files.add(uri);
		}
        // <== put the data to intent
        intents.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);		
         
        // start the intent
        this.startActivity(intents);		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_share:
			sharePhotos();
			break;
			
		case R.id.btn_delete:
			deletePhotos();
			break;

		default:
			break;
		}
	}
}
