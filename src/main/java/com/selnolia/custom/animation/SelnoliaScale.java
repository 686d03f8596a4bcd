package com.selnolia.custom.animation;

/**
 * 缩放: 从 from 到 to (x, y 同比)
 */
public class SelnoliaScale {
	float mFrom;
	float mTo;

	public SelnoliaScale(float from, float to) {
		mFrom = from;
		mTo = to;
	}
}
