package com.welritro.android.widget.focusview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.animation.LinearInterpolator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SelnoliaScrollerTest {
	private final SelnoliaScroller mScroller = new SelnoliaScroller(RuntimeEnvironment.getApplication(), 0f, 100f, new LinearInterpolator());

	private static void pass(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void scrollRunsByTimeReportsTheLastStepAndRetargetsFromWhereItIs() {
		mScroller.scrollToTargetIndex(2f, 400);
		pass(100);
		assertTrue(mScroller.computeOffset());
		assertEquals(0.5f, mScroller.getCurrentIndex(), 0.01f);
		assertEquals(50f, mScroller.getCurrentPara(), 1f);

		// 中途换目标：从当前值出发，不跳回起点
		mScroller.scrollToTargetIndex(-0.5f, 100);
		pass(50);
		assertTrue(mScroller.computeOffset());
		assertEquals(0f, mScroller.getCurrentIndex(), 0.01f);
		pass(100);
		assertTrue(mScroller.computeOffset());
		assertEquals(-0.5f, mScroller.getCurrentIndex(), 0f);
		assertFalse(mScroller.computeOffset());
	}

	@Test
	public void zeroTimeJumpsAndSetCurrentIndexStops() {
		mScroller.scrollToTargetIndex(3f, 0);
		assertEquals(3f, mScroller.getCurrentIndex(), 0f);
		assertTrue(mScroller.computeOffset());
		assertFalse(mScroller.computeOffset());

		mScroller.scrollToTargetIndex(5f, 300);
		mScroller.setCurrentIndex(1f);
		pass(100);
		assertFalse(mScroller.computeOffset());
		assertEquals(1f, mScroller.getCurrentIndex(), 0f);
	}

	@Test
	public void flingSlowsDownAndStopsAtItsBound() {
		mScroller.flingTo(1000, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
		pass(100);
		assertTrue(mScroller.computeOffset());
		float firstStep = mScroller.getCurrentPara();
		float speed = mScroller.getCurrVelocity();
		assertTrue(firstStep > 0 && speed > 0 && speed < 2000);
		pass(100);
		mScroller.computeOffset();
		assertTrue(mScroller.getCurrentPara() - firstStep < firstStep);

		// 反向滑动被下界截住，速度归零
		mScroller.flingTo(-5000, -100, 1000, 0, 0);
		pass(2000);
		assertTrue(mScroller.computeOffset());
		assertEquals(-100f, mScroller.getCurrentPara(), 0.01f);
		assertEquals(0f, mScroller.getCurrVelocity(), 0f);
		assertFalse(mScroller.computeOffset());
	}

	@Test
	public void dragMovesByParaUnitsAndCancelsFling() {
		mScroller.flingTo(1000, 0, 10000, 0, 0);
		mScroller.dragBy(-50);
		assertEquals(-0.5f, mScroller.getCurrentIndex(), 0f);
		pass(100);
		assertFalse(mScroller.computeOffset());
		assertEquals(0f, mScroller.getCurrVelocity(), 0f);
	}
}
