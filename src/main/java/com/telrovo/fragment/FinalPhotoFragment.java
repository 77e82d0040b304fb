/*
 * Shows a finished photo, passed as a URI string under the "image" argument, scaled to nearly the
 * screen width, with save and share buttons sized from the screen width. Saving resolves the URI
 * to a file path through MediaStore, copies the file into the omg_selfies folder on external
 * storage and then swaps this screen for the gallery. Sharing hands the URI to another app through
 * a send intent. imageUri is set in loadUI and read by savePhoto.
 */
package com.telrovo.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.telrovo.R;
import com.telrovo.common.Background;
import com.telrovo.utils.DeviceManager;
import com.telrovo.utils.SmartLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class FinalPhotoFragment extends BaseFragment implements View.OnClickListener{
	
	// views
	private FrameLayout rootView;
	private ImageView ivFinalPhoto;
	private ImageView buttonSave;
	private ImageView buttonShare;
	// data
	private Uri imageUri;
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = (FrameLayout) inflater.inflate(R.layout.fragment_final_photo, null);
		
		loadUI();
		return rootView;
	}

	private void loadUI() {
		
		// setup the photo imageview
		ivFinalPhoto = (ImageView) rootView.findViewById(R.id.iv_final_photo);
		// The arguments must hold a string under "image"; Uri.parse throws on a null string.
		String imageUrl = getArguments().getString("image");
		imageUri = Uri.parse(imageUrl);
		SmartLog.e("test", imageUrl);
		ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true).build();
		imageLoader.displayImage(imageUrl, ivFinalPhoto, options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				int originalWidth = loadedImage.getWidth();
				int originalHeight = loadedImage.getHeight();
				// The size can only be set once the bitmap has loaded, because its dimensions are
				// unknown until then. For example, a 1080 px screen and a 2000 × 1500 image give a
				// width of 1075, a scale of 0.5375 and a height of (int)(1500 × 0.5375) = 806.
				int newWidth = DeviceManager.getScreenWidth(mainActivity) - 5;
				float scale = newWidth * 1.0f / originalWidth;
				int newHeight = (int) (originalHeight * scale);
				ivFinalPhoto.getLayoutParams().width = newWidth;
				ivFinalPhoto.getLayoutParams().height = newHeight;
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
		
		// setup the save button
		buttonSave = (ImageView) rootView.findViewById(R.id.btn_save);
		// The Background shows the clicked drawable while the button is pressed. Both buttons are
		// squares one eighth of the screen width, which is 135 px on a 1080 px screen.
		Background saveBackground = new Background(mainActivity, R.drawable.ic_save_normal, R.drawable.ic_save_clicked);
		buttonSave.setBackgroundDrawable(saveBackground);
		buttonSave.setOnClickListener(this);
		buttonSave.getLayoutParams().width = DeviceManager.getScreenWidth(mainActivity) / 8;
		buttonSave.getLayoutParams().height = DeviceManager.getScreenWidth(mainActivity) / 8;
		// setup the share button
		buttonShare = (ImageView) rootView.findViewById(R.id.btn_share);
		Background shareBackground = new Background(mainActivity, R.drawable.ic_share_normal, R.drawable.ic_share_clicked);
		buttonShare.setBackgroundDrawable(shareBackground);
		buttonShare.setOnClickListener(this);
		buttonShare.getLayoutParams().width = DeviceManager.getScreenWidth(mainActivity) / 8;
		buttonShare.getLayoutParams().height = DeviceManager.getScreenWidth(mainActivity) / 8;
	}
	
	private void sharePhoto() {
		Intent share = new Intent(Intent.ACTION_SEND);
		// Parses the "image" argument into imageUri again, so the stream sent is the same image
		// loadUI showed; the store link is formatted into the msg_share string as the accompanying
		// text.
		String imageUrl = getArguments().getString("image");
		imageUri = Uri.parse(imageUrl);
		share.setType("image/*");
		share.putExtra(Intent.EXTRA_TEXT, String.format(mainActivity.getResources().getString(R.string.msg_share), "http://play.google.com/store/apps/details?id=" + mainActivity.getPackageName()));
		share.putExtra(Intent.EXTRA_STREAM, imageUri);
		mainActivity.startActivity(share);
	}
	
	/**
	 * Reads the MediaStore DATA column, which holds the file path, from the first row returned for
	 * the URI. managedQuery and startManagingCursor tie the cursor to the activity's lifecycle.
	 */
	private String getPath(Uri uri) {
		   String[] projection = { MediaStore.Images.Media.DATA };
		   Cursor cursor = mainActivity.managedQuery(uri, projection, null, null, null);
		   mainActivity.startManagingCursor(cursor);
		   int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		   cursor.moveToFirst();
		   return cursor.getString(column_index);
	}
	
	@SuppressWarnings("resource")
	private boolean copyFile(String sourceImagePath, String destinationImagePath) {
	     SmartLog.e("copy file", sourceImagePath);
	     SmartLog.e("copy file", destinationImagePath);
		 // Copies only when external storage is writable and the source exists; answers whether
		 // the photo was saved.
		 try {
			 File sdcard = Environment.getExternalStorageDirectory();
			 if (sdcard.canWrite()) {
				    File source = new File(sourceImagePath);
				    File destination = new File(destinationImagePath);
				    if(source.exists()) {
				        // The folder is missing until the first capture or save makes it.
				        destination.getParentFile().mkdirs();
				        // Both channels are closed whether or not the transfer succeeds.
				        try (FileChannel src = new FileInputStream(source).getChannel();
				             FileChannel dst = new FileOutputStream(destination).getChannel()) {
				            // Requests src.size() bytes from the source, written into the new file
				            // starting at its position 0.
				            dst.transferFrom(src, 0, src.size());
				        }
				        SmartLog.e("copy file", "OK");
				        Toast.makeText(mainActivity, "Your photo has been saved successfully!", Toast.LENGTH_LONG).show();
				        return true;
				     } else {
				    	 SmartLog.e("error", "Source not existing");
				     }
			 }
		 } catch(Exception ex) {
			 // Any exception, such as one caused by a null source path from getPath, is logged and
			 // the method returns false.
			 SmartLog.e("copy file", ex.getMessage());
		 }
		 return false;
	 }
	
	private void savePhoto() {
		// When imageUri is null nothing is copied, and the method goes on to open the gallery.
		if (imageUri != null) {
			String imagePath = getPath(imageUri);
			SmartLog.e("save photo", imagePath);
			// The file name is the current time in milliseconds plus .jpg, inside the omg_selfies
			// folder that GalleryFragment lists, so the copy shows up in the gallery.
			String desFile = Environment.getExternalStorageDirectory() + "/omg_selfies/"+System.currentTimeMillis()+".jpg";
			// On a failed copy the method returns here and the user stays on this screen; copyFile
			// itself shows the success toast.
			if (!copyFile(imagePath, desFile)) {
				Toast.makeText(mainActivity, "Your photo could not be saved.", Toast.LENGTH_LONG).show();
				return;
			}
		} else {
			SmartLog.e("save photo", "Plese check the image uri");
		}
		// The gallery replaces this screen once the photo is saved.
		mainActivity.popFragment();
		mainActivity.pushFragment(new GalleryFragment(), true, true);
		
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			savePhoto();
			break;
		case R.id.btn_share:
			sharePhoto();
			break;
		default:
			break;
		}
	}
}
