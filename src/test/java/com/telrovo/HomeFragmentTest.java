/*
 * Tests the home screen's actions against a content provider registered under the "media"
 * authority, which answers the app's MediaStore calls, and against FeatherActivity created in the
 * same process for the edit step. Each photo comes from the camera or the document picker, then
 * goes through the editor, and the editor's result URI becomes the "image" argument of
 * FinalPhotoFragment. Save, share, rate and share-app are then judged by the intents and toasts
 * they produce. pickPhoto and runEditor read the next started intent, so each must follow the
 * click that starts its activity.
 */
package com.telrovo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;

import com.aviary.android.feather.FeatherActivity;
import com.telrovo.data.OMGPhoto;
import com.telrovo.fragment.FinalPhotoFragment;
import com.telrovo.fragment.GalleryFragment;
import com.telrovo.utils.DeviceManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class HomeFragmentTest extends HostSupport {
	private static final String STORE_LINK = "http://play.google.com/store/apps/details?id=com.telrovo";

	/** The host's MediaStore: rows of a file path, read back by the DATA column and as the file. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Row IDs are list index plus one: the first insert returns id 1, and path() reads index 0
		 * for it.
		 */
		private final List<String> paths = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			paths.add(values.getAsString(MediaStore.Images.Media.DATA));
			// For example, the second insert returns the table URI with /2 appended.
			return ContentUris.withAppendedId(uri, paths.size());
		}

		/** MediaStore.scanFile, which Android calls for a camera intent's file: EXTRA_OUTPUT. */
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, path);
			Bundle out = new Bundle();
			// The scanned path becomes a new row, so the URI the camera receives resolves back to
			// the file through path().
			out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
			return out;
		}

		private String path(Uri uri) {
			// This is the inverse of insert, so id 2 maps to index 1, and nothing removes entries,
			// so an ID keeps pointing at its path.
			return paths.get((int) ContentUris.parseId(uri) - 1);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			// Returns one row with only the DATA column, whatever projection or selection is asked
			// for.
			cursor.addRow(new Object[] { path(uri) });
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Opens the file on disk, so reading the URI gives its current bytes and fails with
			// FileNotFoundException once the file is deleted.
			return ParcelFileDescriptor.open(new File(path(uri)), ParcelFileDescriptor.parseMode(mode));
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}
	}

	private MediaProvider media;

	@Before
	public void setUp() {
		// Registered under "media", the authority of MediaStore URIs, so the app's resolver calls
		// reach this instance, which the tests keep to read paths back.
		media = Robolectric.setupContentProvider(MediaProvider.class, "media");
		startMain();
	}

	/** Runs the editor stand-in on the intent the app started and hands its result back. */
	private Uri runEditor(Uri expectedSource) {
		Intent request = shadowOf(main).getNextStartedActivity();
		assertEquals(FeatherActivity.class.getName(), request.getComponent().getClassName());
		assertEquals(expectedSource, request.getData());
		// create() runs the whole of onCreate, which sets the result and finishes, so the result
		// can be read right away.
		FeatherActivity editor = Robolectric.buildActivity(FeatherActivity.class, request).create().get();
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		// Hands the editor's result intent to MainActivity as if the editor had returned.
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
		return shadowOf(editor).getResultIntent().getData();
	}

	/** Picks a photo as the document picker would and sends it through the editor. */
	private Uri pickPhoto() throws Exception {
		// Written to the cache folder, not omg_selfies, so only a save can add a file to the
		// gallery.
		File photo = writePhoto(new File(main.getCacheDir(), "picked.jpg"));
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, photo.getPath());
		// In a fresh provider this insert is row 1, and the editor later opens it through
		// openFile.
		Uri picked = main.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

		click(R.id.iv_gallery);
		Intent request = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.getAction());
		assertEquals("image/*", request.getType());
		Intent answer = new Intent().setData(picked)
				.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, answer);
		// The app must take a persistable read permission on exactly the picked URI.
		assertEquals(picked, main.getContentResolver().getPersistedUriPermissions().get(0).getUri());
		return runEditor(picked);
	}

	@Test
	public void takePhotoGoesThroughEditorToFinalPhoto() throws Exception {
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		// Registering a front camera is what makes the intent carry facing 1, while without it the
		// extra is absent, as the cancelled-camera test shows.
		ShadowCamera.addCameraInfo(0, front);

		click(R.id.iv_take_photo);
		Intent camera = shadowOf(main).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		assertEquals(1, camera.getIntExtra("android.intent.extras.CAMERA_FACING", 0));
		// Android hands the camera the file: EXTRA_OUTPUT as its MediaStore URI.
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File photo = new File(selfies, "omg_selfies.jpg");
		// Shows that the EXTRA_OUTPUT URI became a provider row whose DATA is
		// omg_selfies/omg_selfies.jpg.
		assertEquals(photo.getPath(), media.path(output));

		writePhoto(photo);
		// With null result data the app must use its own output file, so the editor must receive
		// Uri.fromFile(photo).
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		Uri edited = runEditor(Uri.fromFile(photo));

		assertTrue(shown() instanceof FinalPhotoFragment);
		assertEquals(edited.toString(), shown().getArguments().getString("image"));
		ImageView shownPhoto = (ImageView) view(R.id.iv_final_photo);
		waitFor(() -> shownPhoto.getDrawable() != null);
		// The final photo's width is the screen width minus 5 pixels, so a 320-pixel screen gives
		// 315.
		assertEquals(DeviceManager.getScreenWidth(main) - 5, shownPhoto.getLayoutParams().width);
	}

	@Test
	public void cancelledCameraWithoutFrontCameraStartsNoEditor() {
		click(R.id.iv_take_photo);
		Intent camera = shadowOf(main).getNextStartedActivity();
		assertFalse(camera.hasExtra("android.intent.extras.CAMERA_FACING"));

		shadowOf(main).receiveResult(camera, Activity.RESULT_CANCELED, null);
		// A cancelled camera result must start nothing, the editor included.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void pickedPhotoGoesThroughEditorToFinalPhoto() throws Exception {
		Uri edited = pickPhoto();
		assertTrue(shown() instanceof FinalPhotoFragment);
		assertEquals(edited.toString(), shown().getArguments().getString("image"));
	}

	@Test
	public void saveCopiesPhotoIntoGallery() throws Exception {
		Uri edited = pickPhoto();
		// The edited copy's bytes are read before saving so the saved file can be compared against
		// them.
		byte[] bytes = Files.readAllBytes(new File(media.path(edited)).toPath());

		click(R.id.btn_save);
		assertEquals("Your photo has been saved successfully!", ShadowToast.getTextOfLatestToast());
		File[] saved = selfies.listFiles();
		assertEquals(1, saved.length);
		// The saved name is digits followed by .jpg, and it is the only file in the folder.
		assertTrue(saved[0].getName().matches("\\d+\\.jpg"));
		// Byte equality shows the save copies the file rather than encoding the image again.
		assertArrayEquals(bytes, Files.readAllBytes(saved[0].toPath()));

		assertTrue(shown() instanceof GalleryFragment);
		GridView grid = (GridView) view(R.id.gv_photos);
		waitFor(() -> grid.getAdapter().getCount() == 1);
		// After saving, the gallery opens and lists the new file by its file: URL.
		assertEquals("file://" + saved[0].getPath(), ((OMGPhoto) grid.getAdapter().getItem(0)).getUrl());
	}

	@Test
	public void saveWithoutSourceFileSaysSoAndStays() throws Exception {
		Uri edited = pickPhoto();
		// With the edited file gone, openFile fails, so the save must report failure and keep the
		// final photo shown.
		new File(media.path(edited)).delete();

		click(R.id.btn_save);
		assertEquals("Your photo could not be saved.", ShadowToast.getTextOfLatestToast());
		assertTrue(shown() instanceof FinalPhotoFragment);
	}

	@Test
	public void shareFinalPhotoSendsImageAndStoreLink() throws Exception {
		Uri edited = pickPhoto();
		click(R.id.btn_share);
		Intent share = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/*", share.getType());
		assertEquals(edited, share.getParcelableExtra(Intent.EXTRA_STREAM));
		// The text is msg_share formatted with the store link.
		assertEquals(main.getString(R.string.msg_share, STORE_LINK), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void rateOpensMarketOrElseStoreLink() {
		click(R.id.iv_rate);
		// Without activity checking, the market URI is started as is.
		assertEquals(Uri.parse("market://details?id=com.telrovo"), shadowOf(main).getNextStartedActivity().getData());

		Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_LINK));
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(browser, new ResolveInfo());
		// With checking on, an intent that no activity handles fails to start, so the market
		// intent is refused and the app falls back to the registered store link.
		shadowOf(main.getApplication()).checkActivities(true);
		click(R.id.iv_rate);
		assertEquals(Uri.parse(STORE_LINK), shadowOf(main).getNextStartedActivity().getData());
	}

	@Test
	public void shareAppSendsStoreLink() {
		click(R.id.iv_share);
		Intent share = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/*", share.getType());
		assertEquals(main.getString(R.string.msg_share, STORE_LINK), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void galleryIconOpensGallery() {
		click(R.id.iv_omg_selfies);
		assertTrue(shown() instanceof GalleryFragment);
	}
}
