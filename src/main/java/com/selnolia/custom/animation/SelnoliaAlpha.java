package com.selnolia.custom.animation;

/**
 * 透明度: 从 from 到 to
 */
public class SelnoliaAlpha {
	float mFrom;
	float mTo;

	public SelnoliaAlpha(float from, float to) {
		mFrom = from;
		mTo = to;
	}
}
