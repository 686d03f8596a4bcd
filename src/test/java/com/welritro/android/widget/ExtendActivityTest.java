package com.welritro.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welritro.android.widget.extendgridview.ExtendGridView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExtendActivityTest {
	private ExtendActivity mActivity;
	private ExtendGridView mGrid;
	private final Bitmap mScreen = Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888);

	/** 推进时钟并绘制：滚动与卡片动画在绘制时（computeScroll）推进 */
	private void frames() {
		for (int i = 0; i < 15; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			mActivity.getWindow().getDecorView().draw(new Canvas(mScreen));
		}
	}

	private void key(int code) {
		mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		frames();
	}

	private View focused() {
		return mActivity.getWindow().getDecorView().findFocus();
	}

	private static String text(View card) {
		return ((TextView) card.findViewById(R.id.iv)).getText().toString();
	}

	private View card(String label) {
		for (int i = 0; i < mGrid.getChildCount(); i++) {
			if (label.equals(text(mGrid.getChildAt(i)))) return mGrid.getChildAt(i);
		}
		return null;
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
		mGrid.dispatchTouchEvent(ev);
		ev.recycle();
	}

	/** 焦点框（root 上最后加入的覆盖层）画出的描边矩形 */
	public static RectF focusFrame(ViewGroup root) {
		View overlay = root.getChildAt(root.getChildCount() - 1);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		final RectF[] drawn = new RectF[1];
		((ViewGroup) overlay).getChildAt(0).draw(new Canvas() {
			@Override
			public void drawRect(RectF rect, Paint paint) {
				if (paint.getStyle() == Paint.Style.STROKE) drawn[0] = new RectF(rect);
			}

		});
		assertNotNull(drawn[0]);
		return drawn[0];
	}

	private RectF focusFrame() {
		return focusFrame((ViewGroup) mActivity.findViewById(R.id.focus_1));
	}

	@Test
	public void widgetScreenShowsGridAndEditsCardsWithKeys() {
		// 电视遥控器：不在触摸模式（否则焦点框隐藏）
		InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
		mActivity = Robolectric.buildActivity(ExtendActivity.class).setup().get();
		mGrid = mActivity.findViewById(R.id.extendGridView);
		frames();

		// 开始时焦点与焦点框都在第一张卡片上
		View first = focused();
		assertSame(mGrid.getSelectItem(), first);
		assertEquals("index 0", text(first));
		int[] xy = new int[2];
		first.getLocationInWindow(xy);
		RectF frame = focusFrame();
		assertTrue(frame.contains(xy[0], xy[1], xy[0] + first.getWidth(), xy[1] + first.getHeight()));
		assertTrue(frame.width() < first.getWidth() * 1.5f);

		// 普通模式下方向键移动焦点，框跟随
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals("index 3", text(focused()));
		assertEquals(focused().getTop() + focused().getHeight() / 2f, focusFrame().centerY(), 1f);

		// OK 进入编辑模式：方向键移动卡片
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(4, mGrid.getSelectPosition());
		assertEquals("index 3", text(focused()));
		assertTrue(card("index 4").getLeft() < focused().getLeft());

		// 4 删除，6 插入
		key(KeyEvent.KEYCODE_4);
		assertEquals(4, mGrid.getSelectPosition());
		assertEquals("index 5", text(focused()));
		assertNull(card("index 3"));
		key(KeyEvent.KEYCODE_6);
		assertEquals("index 999", text(focused()));
		assertSame(mGrid.getSelectItem(), focused());

		// 再按 OK 离开编辑模式：方向键只移动焦点
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(5, mGrid.getSelectPosition());
		assertEquals("index 5", text(focused()));


		// 长按让卡片浮起：拖动时卡片跟着手指，松手后回到原位
		View held = focused();
		int left = held.getLeft(), top = held.getTop();
		held.performLongClick();
		assertFalse(mGrid.isNormalState());
		touch(MotionEvent.ACTION_DOWN, held.getLeft() + 10, held.getTop() + 10);
		touch(MotionEvent.ACTION_MOVE, 900, 500);
		touch(MotionEvent.ACTION_MOVE, 900, 500);
		mActivity.getWindow().getDecorView().draw(new Canvas(mScreen));
		assertEquals(900, held.getLeft() + held.getWidth() / 2);
		assertEquals(500, held.getTop() + held.getHeight() / 2);
		touch(MotionEvent.ACTION_UP, 900, 500);
		frames();
		assertTrue(mGrid.isNormalState());
		assertEquals("index 5", text(mGrid.getSelectItem()));
		assertEquals(left, mGrid.getSelectItem().getLeft());
		assertEquals(top, mGrid.getSelectItem().getTop());

		// 共 400 张卡片（删一张又插一张）：选择停在最后一张 index 399
		mGrid.goToPosition(400);
		assertEquals(399, mGrid.getSelectPosition());
		assertEquals("index 399", text(mGrid.getSelectItem()));
	}

	@Test
	public void focusFrameStopsRedrawingOnceTheScreenIsGone() {
		InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
		mActivity = Robolectric.buildActivity(ExtendActivity.class).setup().get();
		frames();
		// 焦点框静止后呼吸刷新开始；焦点框离开窗口后不再刷新
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		ViewGroup root = mActivity.findViewById(R.id.focus_1);
		root.removeViewAt(root.getChildCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}
}
