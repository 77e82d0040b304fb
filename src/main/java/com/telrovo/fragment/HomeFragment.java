/*
 * Builds the home screen: it sizes a banner image and menu icons from the screen width, loads a
 * banner and an interstitial ad, and routes taps to camera capture, image picking, the gallery
 * screen, the store rating page or a share sheet. Camera and picker results come back through
 * onActivityResult, keyed by request code. That method hands the chosen image URI to
 * FeatherActivity, showing the interstitial first if it has loaded, and then passes the editor's
 * result to FinalPhotoFragment. The imageUri field carries the image between launching capture or
 * picking and the result callback. The banner is paused, resumed and destroyed along with the
 * fragment's lifecycle.
 */
package com.telrovo.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aviary.android.feather.FeatherActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.telrovo.R;
import com.telrovo.common.Background;
import com.telrovo.common.Shared;
import com.telrovo.utils.DeviceManager;
import com.telrovo.utils.SmartLog;

import java.io.File;

public class HomeFragment extends BaseFragment implements View.OnClickListener {
	private static final String TAG = "HomeFragment";
	private LinearLayout rootView;
	private AdView admobBanner;
	private InterstitialAd interstitial;

	/**
	 * Request codes tell onActivityResult which launched activity is returning, so they must stay
	 * distinct from one another.
	 */
	private static final int REQUEST_AVIARY = 1001;
	private static final int TAKE_PICTURE = 1002;
	private static final int PICK_FROM_GALLERY = 1003;
	private static final int PICK_FROM_GALLERY_KITKAT = 1004;

	/**
	 * takePhoto sets this to the capture file before launching the camera, picker results
	 * overwrite it with the returned URI, and shareApp attaches whatever it last held.
	 */
	private Uri imageUri;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent; loadUI and loadAdmob look up views through rootView, so they
		// must run after this assignment.
		rootView = (LinearLayout) inflater.inflate(R.layout.fragment_home,
				null);

		loadUI();
		loadAdmob();

		return rootView;
	}

	/**
	 * One AdRequest serves both the banner and the interstitial; the interstitial loads
	 * asynchronously and is only shown later, once it reports being loaded.
	 */
	private void loadAdmob() {
		admobBanner = (AdView) rootView.findViewById(R.id.adview);
		AdRequest adRequest = new AdRequest.Builder().build();

		// Start loading the ad in the background.
		admobBanner.loadAd(adRequest);

		// Create the interstitial.
		interstitial = new InterstitialAd(mainActivity);
		interstitial.setAdUnitId(mainActivity.getResources().getString(
				R.string.admob_interstitial));

		interstitial.loadAd(adRequest);

	}

	/**
	 * Skips silently when the ad hasn't finished loading, so opening the editor never waits on an
	 * ad.
	 */
	private void showInterstitialAdmob() {
		if (interstitial.isLoaded()) {
			interstitial.show();

		}
	}

	private void loadUI() {
		ImageView imageViewCamera = (ImageView) rootView
				.findViewById(R.id.iv_camera);
		// On a 1080 px wide screen the banner image becomes 756 px wide.
		int newWidth = (int) (DeviceManager.getScreenWidth(mainActivity) * 0.7f);

		SmartLog.e(TAG, "new width:" + newWidth);

		imageViewCamera.getLayoutParams().width = newWidth;

		// Icon size
		final int ICON_WIDTH = 710;
		final int ICON_HEIGHT = 526;

		// Continuing the example, scale = 710 / 756 ≈ 0.939 and newHeight = 526 / 0.939 ≈ 560,
		// which keeps the icon's 710:526 aspect ratio.
		float scale = ICON_WIDTH * 1.f / newWidth;
		SmartLog.e(TAG, "scale:" + scale);
		int newHeight = (int) (ICON_HEIGHT / scale);
		SmartLog.e(TAG, "new height:" + newHeight);

		imageViewCamera.getLayoutParams().height = newHeight;

		TextView tvAppName = (TextView) rootView.findViewById(R.id.tv_app_name);
		tvAppName.setTypeface(Shared.font);

		// The three menu icons are a quarter of the screen width each (270 px on a 1080 px
		// screen); the rate and share icons below use an eighth (135 px). Each Background gets a
		// normal and a clicked drawable.
		int menuSize = DeviceManager.getScreenWidth(mainActivity) / 4;

		ImageView ivTakePhoto = (ImageView) rootView
				.findViewById(R.id.iv_take_photo);
		ivTakePhoto.setOnClickListener(this);
		ivTakePhoto.getLayoutParams().width = menuSize;
		ivTakePhoto.getLayoutParams().height = menuSize;

		ImageView ivGallery = (ImageView) rootView.findViewById(R.id.iv_gallery);
		ivGallery.setOnClickListener(this);
		ivGallery.getLayoutParams().width = menuSize;
		ivGallery.getLayoutParams().height = menuSize;

		ImageView ivTelroVo = (ImageView) rootView
				.findViewById(R.id.iv_omg_selfies);
		ivTelroVo.setOnClickListener(this);
		ivTelroVo.getLayoutParams().width = menuSize;
		ivTelroVo.getLayoutParams().height = menuSize;

		ImageView ivRateMe = (ImageView) rootView.findViewById(R.id.iv_rate);
		ivRateMe.setOnClickListener(this);
		Background rateBackground = new Background(mainActivity,
				R.drawable.ic_rate_normal, R.drawable.ic_rate_clicked);
		ivRateMe.setBackgroundDrawable(rateBackground);
		ivRateMe.getLayoutParams().width = DeviceManager
				.getScreenWidth(mainActivity) / 8;
		ivRateMe.getLayoutParams().height = DeviceManager
				.getScreenWidth(mainActivity) / 8;

		ImageView ivShare = (ImageView) rootView.findViewById(R.id.iv_share);
		ivShare.setOnClickListener(this);
		Background shareBackground = new Background(mainActivity,
				R.drawable.ic_home_share_normal,
				R.drawable.ic_home_share_clicked);
		ivShare.setBackgroundDrawable(shareBackground);
		ivShare.getLayoutParams().width = DeviceManager
				.getScreenWidth(mainActivity) / 8;
		ivShare.getLayoutParams().height = DeviceManager
				.getScreenWidth(mainActivity) / 8;
	}

	@Override
	public void onPause() {
		// Null checks cover lifecycle calls that arrive before loadAdmob has assigned the banner.
		if (admobBanner != null) {
			admobBanner.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (admobBanner != null) {
			admobBanner.resume();
		}
	}

	@Override
	public void onDestroy() {
		if (admobBanner != null) {
			admobBanner.destroy();
		}
		super.onDestroy();
	}

	/**
	 * The share text fills msg_share with the store page address for this app's package;
	 * EXTRA_STREAM carries imageUri, which stays null until a photo has been taken or picked.
	 */
	private void shareApp() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/*");
		shareIntent
				.putExtra(
						Intent.EXTRA_TEXT,
						String.format(mainActivity.getResources().getString(
								R.string.msg_share), "http://play.google.com/store/apps/details?id="
								+ mainActivity.getPackageName()));
		shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
		mainActivity.startActivity(shareIntent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_take_photo:
			takePhoto();
			break;

		case R.id.iv_gallery:
			pickGalleryPhoto();
			break;

		case R.id.iv_omg_selfies:
			mainActivity.pushFragment(new GalleryFragment(), true, true);
			break;

		case R.id.iv_rate:
			rateMe();
			break;

		case R.id.iv_share:

			// native share
			shareApp();

			break;

		default:
			break;
		}
	}

	/**
	 * Tries the market: scheme first; if no installed app handles it, the
	 * ActivityNotFoundException branch opens the store page over http instead.
	 */
	private void rateMe() {
		String appPackageName = mainActivity.getPackageName();
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=" + appPackageName)));
		} catch (ActivityNotFoundException anfe) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
		}
	}

	/**
	 * Returns true at the first camera that reports front-facing; with zero cameras the loop
	 * doesn't run and the result is false.
	 */
	private boolean phoneHasFrontCamera() {
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		int cameraCount = Camera.getNumberOfCameras();
		for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
			Camera.getCameraInfo(camIdx, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				return true;
			}
		}
		return false;
	}

	public void takePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		if (phoneHasFrontCamera()) {
			// This extra is not part of MediaStore, and camera apps are free to ignore it.
			intent.putExtra("android.intent.extras.CAMERA_FACING",
					Camera.CameraInfo.CAMERA_FACING_FRONT);
		}

		// The folder is created if it is missing; PhotoViewerFragment lists this same folder.
		// Every capture targets the same fixed file name, so a new photo overwrites the previous
		// one.
		File dir = new File(Environment.getExternalStorageDirectory(),
                "/omg_selfies");

		if (!dir.exists()) {
			dir.mkdirs();
		}

		// Generate output to save on SDcard
		File f = new File(dir, "omg_selfies.jpg");

		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		// The TAKE_PICTURE branch of onActivityResult reads this field rather than the returned
		// intent, because with EXTRA_OUTPUT the camera writes the image straight to this file.
		imageUri = Uri.fromFile(f);

		startActivityForResult(intent, TAKE_PICTURE);
	}

	@SuppressLint("InlinedApi")
	private void pickGalleryPhoto() {
		// Below KitKat, ACTION_GET_CONTENT is used through a chooser. From KitKat on,
		// ACTION_OPEN_DOCUMENT with the openable category is used, and its result gets a
		// persistable permission grant in onActivityResult.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			// For older versions of Android.
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(
					Intent.createChooser(intent, getResources().getString(R.string.select_picture_from)),
					PICK_FROM_GALLERY);

		} else {
			// For KitKat and newer
			Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");

			startActivityForResult(intent, PICK_FROM_GALLERY_KITKAT);
		}

	}

	/**
	 * Shows the interstitial if it is ready, then launches the editor with REQUEST_AVIARY; the
	 * editor's result is handled in the REQUEST_AVIARY branch below.
	 */
	private void startAviaryEditor(Uri imageUri) {
		showInterstitialAdmob();
		Intent newIntent = new Intent(mainActivity, FeatherActivity.class);
		newIntent.setData(imageUri);
		newIntent.putExtra("extra-api-key-secret",
				"YOUR_AVIARY_API_SECRET");
		startActivityForResult(newIntent, REQUEST_AVIARY);
		mainActivity.overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

		// The editor's returned URI string is added under "image" to the returned extras bundle,
		// and that bundle becomes FinalPhotoFragment's arguments.
		case REQUEST_AVIARY:
			if (data != null) {
				Uri mImageUri = data.getData();
				Bundle extra = data.getExtras();
				FinalPhotoFragment finalPhotoFragment = new FinalPhotoFragment();
				extra.putString("image", mImageUri.toString());
				finalPhotoFragment.setArguments(extra);

				mainActivity.pushFragment(finalPhotoFragment, true, true);
			}
			break;

		case TAKE_PICTURE:
			SmartLog.e("onActivityResult", "take picture");
			// Check for result
			if (resultCode == Activity.RESULT_OK) {
				startAviaryEditor(imageUri);
			}
			break;

		case PICK_FROM_GALLERY:
			// Check for result
			if (data != null) {
				imageUri = data.getData();
				startAviaryEditor(imageUri);
			}

			break;

		case PICK_FROM_GALLERY_KITKAT:
			if (data != null) {
				imageUri = data.getData();
				// Keeps only those of the read and write grant bits that the result actually
				// carries; persisting them keeps the document readable after the app restarts.
				final int takeFlags = data.getFlags()
						& (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				// Keep access to the picked document.
				mainActivity.getContentResolver().takePersistableUriPermission(
						imageUri, takeFlags);

				startAviaryEditor(imageUri);
			}
			break;

		default:
			break;
		}

	}
}
