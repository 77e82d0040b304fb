package com.telrovo.fragment;

import android.app.Activity;
import android.app.Fragment;

import com.telrovo.activity.MainActivity;

/**
 * Gives each screen the MainActivity that hosts it, set on attach, before onCreateView runs.
 */
public class BaseFragment extends Fragment {
	protected MainActivity mainActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mainActivity = (MainActivity) activity;
	}
}
