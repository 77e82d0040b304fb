package com.telrovo.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.telrovo.R;
import com.telrovo.fragment.HomeFragment;

/**
 * Hosts every screen as a fragment in one container, starting with the home screen.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Every fragment and adapter displays its photos through this singleton.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

		if (savedInstanceState == null) {
			pushFragment(new HomeFragment(), false, false);
		}
	}

	/**
	 * Replaces the shown screen with the given fragment, optionally keeping the old one on the
	 * back stack and animating the change.
	 */
	public void pushFragment(Fragment fragment, boolean addToBackStack, boolean animate) {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.container, fragment);
		if (addToBackStack) {
			transaction.addToBackStack(null);
		}
		if (animate) {
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		}
		transaction.commit();
	}

	/**
	 * Goes back one step on the back stack.
	 */
	public void popFragment() {
		getFragmentManager().popBackStack();
	}
}
