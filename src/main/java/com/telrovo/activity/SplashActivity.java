/*
 * Shows a title-less splash screen, sizes its artwork to the screen width, and after two seconds
 * opens MainActivity and closes itself. The two typefaces it loads are stored in static fields of
 * Shared, and loadUI reads them back from there, so they must be created first.
 */
package com.telrovo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrovo.R;
import com.telrovo.common.Shared;
import com.telrovo.utils.DeviceManager;
import com.telrovo.utils.SmartLog;

public class SplashActivity extends Activity {
	private static final String TAG = "SplashActivity";
	private CountDownTimer countDown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_splash);

		// Must come before loadUI, which applies the fonts held in Shared; otherwise those fields
		// would still be unset when the text views read them.
		createFonts();

		loadUI();

		startHomeScreen();
	}

	private void createFonts() {
		Shared.font = Typeface.createFromAsset(getAssets(), "ABEATBYKAIREGULAR.OTF");
		Shared.handWrittingFont = Typeface.createFromAsset(getAssets(), "AXUREHANDWRITING.OTF");
	}

	private void startHomeScreen(){
		// The interval equals the total time, so only onFinish does any work and onTick stays
		// empty.
		countDown = new CountDownTimer(2000, 2000) {
			@Override
			public void onTick(long millisUntilFinished) {
				
			}

			@Override
			public void onFinish() {
								
				Intent intent = new Intent(SplashActivity.this, MainActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				// Finishing removes the splash from the back stack, so Back on the main screen
				// does not return here.
				finish();
			}
		};
		countDown.start();
	}

	@Override
	protected void onDestroy() {
		// Leaving the splash early, with Back, must not open the main screen afterwards.
		countDown.cancel();
		super.onDestroy();
	}

	private void loadUI() {
		final int ICON_WIDTH = 710;
		final int ICON_HEIGHT = 526;
		final int GIRL_BANNER_WIDTH = 412;
		final int GIRL_BANNER_HEIGHT = 140;
		// setup the custom font
		TextView textviewAppName = (TextView) findViewById(R.id.tv_app_name);
		textviewAppName.setTypeface(Shared.font);

		TextView textviewTagLine = (TextView) findViewById(R.id.tv_tag_line);
		textviewTagLine.setTypeface(Shared.handWrittingFont);

		// setup the girl banner
		ImageView imageViewGirlBanner = (ImageView) findViewById(R.id.iv_girl_banner);
		int bannerWidth = DeviceManager.getScreenWidth(this);
		// Keeps the banner's aspect ratio at full screen width. On a 1000 px wide screen the scale
		// is 1000/412 ≈ 2.427, so the height is (int)(140 × 2.427) = 339.
		float bannerScale = 1.0f * bannerWidth / GIRL_BANNER_WIDTH;
		int bannerHeight = (int) (GIRL_BANNER_HEIGHT * bannerScale);
		imageViewGirlBanner.getLayoutParams().width = bannerWidth;
		imageViewGirlBanner.getLayoutParams().height = bannerHeight;
		// setup the camera icon
		ImageView imageViewCamera = (ImageView) findViewById(R.id.iv_camera);
		
		int newWidth = (int) (DeviceManager.getScreenWidth(this) * 0.9f); 
		SmartLog.e(TAG, "new width:"+newWidth);
		imageViewCamera.getLayoutParams().width = newWidth;
		// Here the scale is the inverse ratio, original over new, so the height divides by it.
		// With a 1000 px screen the width is 900, the scale is 710/900 ≈ 0.789 and the height is
		// (int)(526 / 0.789) = 666.
		float scale = 1.0f * ICON_WIDTH / newWidth;
		SmartLog.e(TAG, "scale:"+scale);
		int newHeight = (int) (ICON_HEIGHT / scale);
		SmartLog.e(TAG, "new height:"+newHeight);
		imageViewCamera.getLayoutParams().height = newHeight;
	}
}
