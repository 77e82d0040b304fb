/*
 * Stand-in for the photo editor SDK's editing screen, which no registry serves. It edits nothing:
 * it saves the image at the intent's data URI unchanged as a new JPEG file, adds that file to
 * MediaStore.Images and answers RESULT_OK with the new MediaStore URI, or RESULT_CANCELED when
 * there is no image to read.
 */
package com.aviary.android.feather;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

public class FeatherActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri source = getIntent().getData();
		setResult(RESULT_CANCELED);
		if (source != null) {
			try {
				File output = new File(getFilesDir(), "edited_" + System.currentTimeMillis() + ".jpg");
				try (InputStream in = getContentResolver().openInputStream(source)) {
					Files.copy(in, output.toPath());
				}
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, output.getAbsolutePath());
				values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
				Uri edited = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				if (edited != null) {
					Intent result = new Intent();
					result.setData(edited);
					// The caller adds to the result's extras, so there must be some.
					result.putExtra("path", output.getAbsolutePath());
					setResult(RESULT_OK, result);
				}
			} catch (Exception e) {
				// unreadable image: the result stays RESULT_CANCELED
			}
		}
		finish();
	}
}
