package com.welritro.android.widget.extendgridview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.welritro.android.widget.focusview.SelnoliaFocusLayout;
import com.welritro.android.widget.focusview.SelnoliaMoveViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The horizontal, looping and paging grids, driven like ExtendGridViewTest drives its grid, GridItem and OrderLinearLayout. */
@RunWith(RobolectricTestRunner.class)
public class GridVariantsTest {
	private Activity mActivity;

	private Activity activity() {
		SelnoliaMoveViewManager.release();
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		return mActivity;
	}

	private void show(AdapterView grid, WidgetAdapter adapter) {
		grid.setAdapter(adapter);
		grid.setShoudRequestInFirstTime(true);
		mActivity.setContentView(grid);
		frames();
	}

	private void frames() {
		for (int i = 0; i < 15; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			mActivity.getWindow().getDecorView().draw(new Canvas());
		}
	}

	private void key(AdapterView grid, int code) {
		grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		frames();
	}

	private static View card(AdapterView grid, int index) {
		return grid.mFocusFindHashMap.get(index).mView;
	}

	@Test
	public void spaceXIsTheHorizontalPitchAndSpaceYTheVertical() {
		ExtendHorizontalGridView horizontal = new ExtendHorizontalGridView(activity());
		horizontal.setRows(2);
		horizontal.setColumns(4);
		horizontal.setSpaceX(500);
		horizontal.setSpaceY(250);
		show(horizontal, new ExtendGridAdapter(mActivity, 20));
		assertEquals(500, card(horizontal, 2).getLeft() - card(horizontal, 0).getLeft());
		assertEquals(250, card(horizontal, 1).getTop() - card(horizontal, 0).getTop());

		LoopExtendHorizontalGridView loop = new LoopExtendHorizontalGridView(activity());
		loop.setRows(2);
		loop.setColumns(4);
		loop.setSpaceX(500);
		loop.setSpaceY(250);
		show(loop, new LoopExtendGridAdapter(mActivity, 20));
		assertEquals(500, card(loop, 2).getLeft() - card(loop, 0).getLeft());
		assertEquals(250, card(loop, 1).getTop() - card(loop, 0).getTop());

		LoopPageGridView page = new LoopPageGridView(activity());
		page.setRows(2);
		page.setColumns(3);
		page.setSpaceY(250);
		show(page, new LoopPageGridAdapter(mActivity, 12, 3));
		assertEquals(250, card(page, 1).getTop() - card(page, 0).getTop());
	}

	@Test
	public void steppingBackFromTheFirstCardBeforeZeroCrossesTheLine() {
		// without line swapping the first card of row 0 (column 0) keeps the focus
		LoopExtendGridView grid = new LoopExtendGridView(activity());
		grid.setSwapLineFlag(false);
		show(grid, new LoopExtendGridAdapter(mActivity, 20));
		key(grid, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(0, grid.getSelectPosition());

		LoopExtendHorizontalGridView strip = new LoopExtendHorizontalGridView(activity());
		strip.setRows(2);
		strip.setSwapLineFlag(false);
		show(strip, new LoopExtendGridAdapter(mActivity, 20));
		key(strip, KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(0, strip.getSelectPosition());

		// the page grid scrolls a line back for the card before the first of line -1
		LoopPageGridView page = new LoopPageGridView(activity());
		page.setColumns(3);
		page.setOffsetMove(1);
		show(page, new LoopPageGridAdapter(mActivity, 12, 3));
		key(page, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(-3, page.getSelectPosition());
		card(page, -4).requestFocus();
		frames();
		assertEquals(-4, page.getSelectPosition());
		View focused = card(page, -4);
		assertEquals(SelnoliaMoveViewManager.sWidth / 2, (focused.getLeft() + focused.getRight()) / 2);
	}

	@Test
	public void pageGridKeysWithNothingFoundThatWayStillWork() {
		LoopPageGridView page = new LoopPageGridView(activity());
		page.setRows(1);
		page.setColumns(3);
		show(page, new LoopPageGridAdapter(mActivity, 12, 1));
		key(page, KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(0, page.getSelectPosition());
		key(page, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(1, page.getSelectPosition());
		key(page, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(0, page.getSelectPosition());
	}

	@Test
	public void orderLayoutStillDrawsWhenChildrenBeforeTheFocusedOneAreRemoved() {
		OrderLinearLayout layout = new OrderLinearLayout(activity());
		for (int i = 0; i < 3; i++) {
			layout.addView(new Button(mActivity));
		}
		mActivity.setContentView(layout);
		frames();
		layout.getChildAt(2).requestFocus();
		layout.removeViews(0, 2);
		frames();
		assertEquals(1, layout.getChildCount());
	}

	@Test
	public void focusedInnerLayoutIsCentredOnTheScreen() {
		GridItem item = new GridItem(activity(), null);
		SelnoliaFocusLayout inner = new SelnoliaFocusLayout(mActivity);
		item.addView(inner, new RelativeLayout.LayoutParams(200, 100));
		FrameLayout root = new FrameLayout(mActivity);
		root.addView(item, new FrameLayout.LayoutParams(600, 100));
		mActivity.setContentView(root);
		frames();
		inner.requestFocus();
		assertEquals(SelnoliaMoveViewManager.sWidth / 2 - 100, item.getTranslationX(), 0f);
	}
}
