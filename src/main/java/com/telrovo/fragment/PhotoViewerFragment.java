package com.telrovo.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.aviary.android.feather.FeatherActivity;
import com.telrovo.R;
import com.telrovo.adapter.FullScreenImageAdapter;
import com.telrovo.common.Background;
import com.telrovo.data.OMGPhoto;
import com.telrovo.utils.SmartLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Screen for photo viewer and edit
 */
public class PhotoViewerFragment extends BaseFragment implements View.OnClickListener {
	private FrameLayout rootView;
	private ViewPager viewPager;

	/**
	 * The adapter holds this same instance; getPhotoUrls clears and refills it rather than
	 * replacing it, so the adapter keeps seeing the current contents.
	 */
	private List<OMGPhoto> photos;
	private FullScreenImageAdapter adapter;
	private static final int REQUEST_AVIARY = 1001;

	private Button buttonEdit;
	private Button buttonShare;
	private Button buttonDelete;

	private String imageUrl;
	private Uri imageUri;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = (FrameLayout) inflater.inflate(
				R.layout.fragment_photo_viewer, null);
		loadUI();

		return rootView;
	}

	private void loadUI() {

		getPhotoUrls();

		viewPager = (ViewPager) rootView.findViewById(R.id.pager);

		// Defaults to 0 when "pos" is absent; it indexes the reversed list, so page 0 is the last
		// file in listing order.
		int position = getArguments().getInt("pos", 0);

		adapter = new FullScreenImageAdapter(mainActivity, photos);

		viewPager.setAdapter(adapter);

		// displaying selected image first
		viewPager.setCurrentItem(position);

		buttonEdit = (Button) rootView.findViewById(R.id.btn_edit);
		Background saveBackground = new Background(mainActivity,
				R.drawable.ic_edit, R.drawable.ic_edit_clicked);
		buttonEdit.setBackgroundDrawable(saveBackground);
		buttonEdit.setOnClickListener(this);

		buttonShare = (Button) rootView.findViewById(R.id.btn_share);
		Background shareBackground = new Background(mainActivity,
				R.drawable.ic_share_rect, R.drawable.ic_share_clicked_rect);
		buttonShare.setBackgroundDrawable(shareBackground);
		buttonShare.setOnClickListener(this);

		buttonDelete = (Button) rootView.findViewById(R.id.btn_delete);
		Background deleteBackground = new Background(mainActivity,
				R.drawable.ic_delete, R.drawable.ic_delete_clicked);
		buttonDelete.setBackgroundDrawable(deleteBackground);
		buttonDelete.setOnClickListener(this);

		getPhotoUrls();
	}

	/** List all link to photo in external storage **/
	private void getPhotoUrls() {

		// Reuses the existing list when there is one, so the reference held by the adapter stays
		// valid.
		if (photos == null) {
			photos = new ArrayList<OMGPhoto>();
		} else {
			photos.clear();
		}

		String targetPath = Environment.getExternalStorageDirectory()
				.toString() + "/omg_selfies";

		File targetDirector = new File(targetPath);
		File[] files = targetDirector.listFiles();
		// listFiles returns null when the folder is missing or unreadable
		if (files != null) {
			for (File file : files) {
				String fileName = file.getName();
				// URLs are file:// plus the path, which deletePhoto strips again. Change both
				// together.
				String filePath = "file://" + targetPath + "/"
						+ fileName;

				SmartLog.e("path", filePath);

				OMGPhoto omgphoto = new OMGPhoto(filePath, false);

				photos.add(omgphoto);
			}
		}

		// Reverses whatever order listFiles returned; for example, a listing of a, b, c is shown
		// as c, b, a.
		Collections.reverse(photos);
	}

	private void sharePhoto() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);

		// Uses the page currently shown, so the share always matches the visible image.
		String imageUrl = photos.get(viewPager.getCurrentItem()).getUrl();
		imageUri = Uri.parse(imageUrl);

		// The intent carries both the image stream and the share text with the store page address.
		shareIntent.setType("image/*");

		shareIntent.putExtra(
				Intent.EXTRA_TEXT,
				String.format(mainActivity.getResources().getString(
						R.string.msg_share), "http://play.google.com/store/apps/details?id="
						+ mainActivity.getPackageName()));

		shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

		mainActivity.startActivity(shareIntent);
	}

	private void deletePhoto() {
		AlertDialog dialog = new AlertDialog.Builder(mainActivity).create();
		dialog.setTitle(mainActivity.getResources().getString(
				R.string.delete_photo_title));
		dialog.setMessage(mainActivity.getResources().getString(
				R.string.delete_photo_message));

		dialog.setButton("YES", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// delete photo
				imageUrl = photos.get(viewPager.getCurrentItem()).getUrl();
				String path = imageUrl.replace("file://", "");
				SmartLog.e("path", path);

				File file = new File(path);
				// The result is only logged; the fragment is popped whether or not the delete
				// succeeded.
				boolean success = file.delete();
				SmartLog.e("delete", "" + success);

				mainActivity.popFragment();
			}
		});
		// setButton2 fills the second button slot; NO only dismisses the dialog.
		dialog.setButton2("NO", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	/**
	 * The editor opens the image on the page currently shown and returns its result under
	 * REQUEST_AVIARY.
	 */
	private void editPhoto() {
		Intent newIntent = new Intent(mainActivity, FeatherActivity.class);
		imageUrl = photos.get(viewPager.getCurrentItem()).getUrl();
		imageUri = Uri.parse(imageUrl);

		newIntent.setData(imageUri);
		newIntent.putExtra("extra-api-key-secret",
				"YOUR_AVIARY_API_SECRET");
		startActivityForResult(newIntent, REQUEST_AVIARY);

		mainActivity.overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_share:
			sharePhoto();
			break;

		case R.id.btn_delete:
			deletePhoto();
			break;

		case R.id.btn_edit:
			editPhoto();
			break;

		default:
			break;
		}

	}

}
