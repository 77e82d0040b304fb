/*
 * Drives the gallery screen through MainActivity as a user would, against JPEGs written into the
 * omg_selfies folder that HostSupport sets up for each test. openGallery writes the files, taps
 * the home screen's gallery icon and waits until the grid holds one cell per folder entry, because
 * the listing comes back from background work. select, urls and answer cover multi-selection,
 * reading the adapter's URLs and pressing a dialog button, and each helper idles the main looper
 * so posted work has run before assertions. The tests cover listing order and threading, single
 * and multi mode, share, delete with confirmation, the photo viewer and back navigation.
 */
package com.telrovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Switch;

import com.aviary.android.feather.FeatherActivity;
import com.telrovo.data.OMGPhoto;
import com.telrovo.fragment.GalleryFragment;
import com.telrovo.fragment.HomeFragment;
import com.telrovo.fragment.PhotoViewerFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GalleryFragmentTest extends HostSupport {
	private String url;

	@Before
	public void setUp() {
		// Grid entries are reported as this file: prefix plus the file name, for example url +
		// "a.jpg".
		url = "file://" + selfies + "/";
		startMain();
	}

	/** Puts the named photos into omg_selfies and opens the Gallery once it lists them all. */
	private GridView openGallery(String... names) throws Exception {
		for (String name : names) {
			writePhoto(new File(selfies, name));
		}
		// Counted after writing and only at the top level, so "stuck.jpg/inside.jpg" counts as one
		// entry; with no folder the count is zero and the wait passes at once.
		int count = selfies.exists() ? selfies.list().length : 0;
		click(R.id.iv_omg_selfies);
		GridView grid = (GridView) view(R.id.gv_photos);
		// Both counts are needed, because the adapter count rises when the listing returns, but
		// the GridView creates the child cells used by getChildAt only after layout.
		waitFor(() -> grid.getAdapter().getCount() == count && grid.getChildCount() == count);
		return grid;
	}

	/** Turns multi mode on and taps the given cells. */
	private void select(GridView grid, int... positions) {
		((Switch) view(R.id.switch_select_type)).setChecked(true);
		for (int position : positions) {
			grid.getChildAt(position).performClick();
		}
		// Lets the taps' posted updates, such as the tools bar visibility, take effect before
		// callers assert on them.
		idle();
	}

	private List<String> urls(GridView grid) {
		List<String> urls = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			urls.add(((OMGPhoto) grid.getAdapter().getItem(i)).getUrl());
		}
		return urls;
	}

	private void answer(int button) {
		// The latest dialog is the delete confirmation opened by the click just before this call.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(button).performClick();
		idle();
	}

	@Test
	public void galleryListsPhotosInReverseOrderAndLoadsEachCell() throws Exception {
		GridView grid = openGallery("a.jpg", "b.jpg", "c.jpg");
		List<String> expected = new ArrayList<String>();
		for (File file : selfies.listFiles()) {
			expected.add(url + file.getName());
		}
		// Built from listFiles order and then reversed, so if the listing yields a, b, c the grid
		// must show c, b, a.
		Collections.reverse(expected);
		assertEquals(expected, urls(grid));
		// Each of the three cells must receive a drawable, which shows the loader decoded every
		// written JPEG.
		for (int i = 0; i < 3; i++) {
			ImageView cell = (ImageView) grid.getChildAt(i).findViewById(R.id.iv_photo);
			waitFor(() -> cell.getDrawable() != null);
		}
		assertEquals(View.GONE, view(R.id.ll_tools).getVisibility());
	}

	@Test
	public void listingChangesTheGridOnlyOnTheMainThread() throws Exception {
		writePhoto(new File(selfies, "a.jpg"));
		List<Runnable> background = new ArrayList<Runnable>();
		// Captures the listing task's background runnable instead of running it, so the test
		// decides which thread runs it.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		click(R.id.iv_omg_selfies);
		GridView grid = (GridView) view(R.id.gv_photos);

		Thread listing = new Thread(background.get(0));
		listing.start();
		listing.join();
		// After join the background part has finished, but the grid is still empty because the
		// result is delivered through the main looper, and only idle() applies it.
		assertEquals(0, grid.getAdapter().getCount());
		idle();
		assertEquals(Arrays.asList(url + "a.jpg"), urls(grid));
	}

	@Test
	public void galleryWithoutFolderIsEmpty() throws Exception {
		GridView grid = openGallery();
		assertEquals(0, grid.getAdapter().getCount());
		assertEquals(View.GONE, view(R.id.ll_tools).getVisibility());
	}

	@Test
	public void tapInSingleModeOpensViewerAtThatPhoto() throws Exception {
		GridView grid = openGallery("a.jpg", "b.jpg");
		// Position 1 is tapped so that the viewer is shown to open at that index and not at 0.
		String tapped = urls(grid).get(1);

		grid.getChildAt(1).performClick();
		assertTrue(shown() instanceof PhotoViewerFragment);
		assertEquals(tapped, shown().getArguments().getString("image"));
		ViewPager pager = (ViewPager) view(R.id.pager);
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void multiModeTapTogglesSelectionAndTools() throws Exception {
		GridView grid = openGallery("a.jpg");
		// The switch is turned on before the tap, so the tap toggles selection instead of opening
		// the viewer.
		select(grid, 0);
		CheckBox checkBox = (CheckBox) grid.getChildAt(0).findViewById(R.id.checkbox);
		assertTrue(((OMGPhoto) grid.getAdapter().getItem(0)).isSelected());
		assertTrue(checkBox.isChecked());
		assertEquals(View.VISIBLE, checkBox.getVisibility());
		assertEquals(View.VISIBLE, view(R.id.ll_tools).getVisibility());
		assertTrue(shown() instanceof GalleryFragment);

		grid.getChildAt(0).performClick();
		idle();
		assertFalse(((OMGPhoto) grid.getAdapter().getItem(0)).isSelected());
		// Deselecting hides the checkbox as INVISIBLE, not GONE, so the cell keeps its layout.
		assertEquals(View.INVISIBLE, checkBox.getVisibility());
		assertEquals(View.GONE, view(R.id.ll_tools).getVisibility());
	}

	@Test
	public void shareSendsSelectedPhotosOnly() throws Exception {
		GridView grid = openGallery("a.jpg", "b.jpg", "c.jpg");
		select(grid, 0, 2);

		click(R.id.btn_share);
		Intent share = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
		assertEquals("image/*", share.getType());
		List<Uri> expected = new ArrayList<Uri>();
		// Positions 0 and 2 are in grid order, so the stream list must keep that order and leave
		// out position 1.
		for (int i : new int[] { 0, 2 }) {
			expected.add(Uri.parse(urls(grid).get(i)));
		}
		assertEquals(expected, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void deleteAsksThenYesDeletesSelectedPhotos() throws Exception {
		GridView grid = openGallery("a.jpg", "b.jpg");
		File a = new File(selfies, "a.jpg");
		// The position is looked up because grid order follows the reversed listing, not the file
		// names.
		select(grid, urls(grid).indexOf(url + "a.jpg"));

		click(R.id.btn_delete);
		// The negative answer must change nothing: the file remains and the grid still holds 2
		// entries.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(a.exists());
		assertEquals(2, grid.getAdapter().getCount());

		click(R.id.btn_delete);
		// The positive answer removes only the selected file and its grid entry, and with nothing
		// left selected the tools bar is hidden.
		answer(AlertDialog.BUTTON_POSITIVE);
		assertFalse(a.exists());
		assertTrue(new File(selfies, "b.jpg").exists());
		assertEquals(Arrays.asList(url + "b.jpg"), urls(grid));
		assertEquals(View.GONE, view(R.id.ll_tools).getVisibility());
	}

	@Test
	public void photoThatCannotBeDeletedStaysListed() throws Exception {
		// A folder that holds a file cannot be deleted with File.delete.
		GridView grid = openGallery("stuck.jpg/inside.jpg");
		select(grid, 0);

		click(R.id.btn_delete);
		answer(AlertDialog.BUTTON_POSITIVE);
		// The folder survives File.delete, so it stays listed under its own top-level name.
		assertEquals(Arrays.asList(url + "stuck.jpg"), urls(grid));
	}

	@Test
	public void viewerPagesSharesDeletesAndEdits() throws Exception {
		GridView grid = openGallery("a.jpg", "b.jpg", "c.jpg");
		List<String> urls = urls(grid);
		grid.getChildAt(0).performClick();
		ViewPager pager = (ViewPager) view(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		// Idling after the page change lets the viewer's buttons act on the third photo.
		pager.setCurrentItem(2);
		idle();

		click(R.id.btn_share);
		Intent share = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// A single share from the viewer uses ACTION_SEND with one stream, unlike the gallery's
		// multiple-item share.
		assertEquals(Uri.parse(urls.get(2)), share.getParcelableExtra(Intent.EXTRA_STREAM));

		click(R.id.btn_edit);
		Intent edit = shadowOf(main).getNextStartedActivity();
		assertEquals(FeatherActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(Uri.parse(urls.get(2)), edit.getData());

		click(R.id.btn_delete);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertFalse(new File(Uri.parse(urls.get(2)).getPath()).exists());
		assertTrue(shown() instanceof GalleryFragment);
		GridView shownGrid = (GridView) view(R.id.gv_photos);
		// After deleting, the viewer returns to a GalleryFragment that lists the folder again, so
		// the test waits for 2 entries, which are the first two of the original order.
		waitFor(() -> shownGrid.getAdapter().getCount() == 2);
		assertEquals(urls.subList(0, 2), urls(shownGrid));
	}

	@Test
	public void backReturnsToPreviousScreen() throws Exception {
		openGallery("a.jpg").getChildAt(0).performClick();
		assertTrue(shown() instanceof PhotoViewerFragment);

		// The back key runs Activity.onBackPressed, which Robolectric's shadow replaces with finish().
		Shadow.directlyOn(main, Activity.class, "onBackPressed");
		// One back step pops the viewer's back stack entry and shows the gallery again.
		assertTrue(shown() instanceof GalleryFragment);

		// The next pop returns to the home screen, which was the first fragment shown.
		main.popFragment();
		assertTrue(shown() instanceof HomeFragment);
		assertNotNull(view(R.id.iv_take_photo));
	}
}
