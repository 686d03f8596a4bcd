package com.welritro.android.widget.extendgridview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.welritro.android.widget.R;
import com.welritro.android.widget.focusview.SelnoliaMoveViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ExtendGridViewTest {
	private Activity mActivity;
	private ExtendGridView mGrid;
	private ExtendGridAdapter mAdapter;

	/** 3 列 5 行、每步移动 1 行的网格，count 张卡片，焦点在第一张 */
	private void grid(int count) {
		grid(count, 0);
	}

	/** 同上，但在首次测量之前先把焦点移到 start */
	private void grid(int count, int start) {
		SelnoliaMoveViewManager.release();
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		mGrid = new ExtendGridView(mActivity);
		mAdapter = new ExtendGridAdapter(mActivity, count);
		mGrid.setAdapter(mAdapter);
		mGrid.goToPosition(start);
		mGrid.setShoudRequestInFirstTime(true);
		mActivity.setContentView(mGrid);
		frames();
	}

	private void frames() {
		for (int i = 0; i < 15; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			mActivity.getWindow().getDecorView().draw(new Canvas());
		}
	}

	private boolean key(int code) {
		boolean used = mGrid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		mGrid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		frames();
		return used;
	}

	private String selected() {
		return ((TextView) mGrid.getSelectItem().findViewById(R.id.iv)).getText().toString();
	}

	private View card(String label) {
		for (int i = 0; i < mGrid.getChildCount(); i++) {
			View v = mGrid.getChildAt(i);
			if (label.equals(((TextView) v.findViewById(R.id.iv)).getText().toString())) return v;
		}
		return null;
	}

	@Test
	public void focusTakenByTheGridBetweenChangeAndLayoutGoesToTheHeldCard() {
		grid(30);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		// focus is on another view when the data changes, as on the launcher's tiles
		Button other = new Button(mActivity);
		((ViewGroup) mGrid.getParent()).addView(other, 1, 1);
		other.requestFocus();
		mGrid.setFocusable(true);
		mGrid.setShoudRequestInFirstTime(false);
		mAdapter.notifyDataSetChanged();
		// a key moves focus into the grid before the layout has brought its cards back
		mGrid.requestFocus();
		assertTrue(mGrid.isFocused());
		frames();
		assertTrue(mGrid.getSelectItem().isFocused());
		assertEquals(1, mGrid.getSelectPosition());
	}

	@Test
	public void rowEndMovesToNextLineOnlyWithSwapLine() {
		grid(30);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		mGrid.setSwapLineFlag(false);
		assertFalse(key(KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals(2, mGrid.getSelectPosition());

		mGrid.setSwapLineFlag(true);
		assertTrue(key(KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals("index 3", selected());
		assertTrue(mGrid.getSelectItem().isFocused());
		assertTrue(key(KeyEvent.KEYCODE_DPAD_LEFT));
		assertEquals("index 2", selected());
	}

	@Test
	public void positionMovedBeforeTheFirstMeasureIsKept() {
		grid(30, 7);
		assertEquals(7, mGrid.getSelectPosition());
		assertEquals("index 7", selected());
		assertTrue(mGrid.getSelectItem().isFocused());
	}

	@Test
	public void downIntoShortLastRowLandsOnLastCard() {
		grid(10);
		mGrid.goToPosition(7);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(9, mGrid.getSelectPosition());
		assertTrue(mGrid.getSelectItem().isFocused());
	}

	@Test
	public void downAtWindowEdgeScrollsOneRowAndLoadsTheNextRow() {
		grid(30);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		int rowTwoTop = mGrid.getSelectItem().getTop();
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		int rowThreeTop = mGrid.getSelectItem().getTop();
		assertNull(card("index 18"));
		// 焦点在窗口倒数第二行时再向下：窗口滚一行，焦点卡片停在同一高度
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals("index 12", selected());
		assertEquals(rowThreeTop, mGrid.getSelectItem().getTop());
		assertEquals(rowTwoTop, card("index 9").getTop());
		assertNotNull(card("index 18"));
	}

	@Test
	public void editSwapExchangesWithNeighbourRowAndIgnoresMissingOne() {
		grid(30);
		mGrid.replaceUpWithAnimation();
		assertTrue(mGrid.isNormalState());

		int top = mGrid.getSelectItem().getTop();
		mGrid.replaceDownWithAnimation();
		assertFalse(mGrid.isNormalState());
		frames();
		assertTrue(mGrid.isNormalState());
		assertEquals(3, mGrid.getSelectPosition());
		assertEquals("index 0", selected());
		assertTrue(mGrid.getSelectItem().isFocused());
		assertEquals(top, card("index 3").getTop());
	}

	@Test
	public void deletingTheLastCardMovesFocusToTheNewLastCard() {
		grid(10);
		mGrid.goToPosition(9);
		mAdapter.deleteData(9);
		mGrid.removeIndexWithAnimation(9);
		frames();
		assertTrue(mGrid.isNormalState());
		assertEquals(9, mAdapter.getCount());
		assertEquals(8, mGrid.getSelectPosition());
		assertEquals("index 8", selected());
		assertNull(card("index 9"));
	}

	@Test
	public void insertingPastTheEndAppendsAndFocusesTheNewCard() {
		grid(10);
		mGrid.addIndexWithAnimation(mAdapter.addData(10));
		frames();
		assertTrue(mGrid.isNormalState());
		assertEquals(10, mGrid.getSelectPosition());
		assertEquals("index 999", selected());
		assertTrue(mGrid.getSelectItem().isFocused());
	}
}
