/*
 * Checks the four orders of OrderTool.sortByName: A to Z, Z to A, by install time and by click
 * count. Labels written in Han characters are sorted by their pinyin first letter. The same list
 * is sorted again for each order, so ties keep the order left by the sort before.
 */
package com.selnolia.util;

import static org.junit.Assert.assertEquals;

import com.selnolia.custom.app.APPSoftInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class OrderToolTest {

	/**
	 * Builds an entry from only what the orders look at: label, first install time and click
	 * count.
	 */
	private static APPSoftInfo app(String label, long installed, int clicks) {
		APPSoftInfo info = new APPSoftInfo();
		info.setLabelName(label);
		info.setFirstInstallTime(installed);
		info.setClickCount(clicks);
		return info;
	}

	/**
	 * Sorts the given list in place, then joins the labels, so the next call starts from this
	 * result.
	 */
	private static String sorted(ArrayList<APPSoftInfo> list, int order) {
		OrderTool.sortByName(list, order);
		StringBuilder sb = new StringBuilder();
		for (APPSoftInfo info : list) {
			sb.append(info.getLabelName()).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void fourOrdersWithPinyinFirstLetterForHanLabels() {
		ArrayList<APPSoftInfo> list = new ArrayList<APPSoftInfo>();
		list.add(app("Carrot", 30, 1));
		list.add(app("北京", 10, 5));
		list.add(app("apple", 40, 0));
		list.add(app("Banana", 20, 5));
		list.add(app("Cow", 0, 2));
		// 北 sorts as its pinyin "b", after the upper-case letters and "a"; equal first letters keep their order
		assertEquals("Banana Carrot Cow apple 北京", sorted(list, OrderTool.AZ));
		// Z to A puts 北京 (pinyin "b") first, then "apple", then the upper-case labels. Carrot
		// stays before Cow because equal first letters keep their order.
		assertEquals("北京 apple Carrot Cow Banana", sorted(list, OrderTool.ZA));
		// Install time runs from newest to oldest: 40, 30, 20, 10, 0.
		assertEquals("apple Carrot Banana 北京 Cow", sorted(list, OrderTool.INSTALL));
		// Clicks run from most to fewest: 5, 5, 2, 1, 0. Banana stays before 北京 on the tie because
		// that was their order after the install sort.
		assertEquals("Banana 北京 Cow Carrot apple", sorted(list, OrderTool.FREQUENCY));
		// an unknown order sorts A to Z
		assertEquals("Banana Cow Carrot apple 北京", sorted(list, 7));
	}
}
