package com.selnolia.custom.animation;

/**
 * 位移 (translationX/Y, 像素): 从 (fromX, fromY) 到 (toX, toY)
 */
public class SelnoliaPosition {
	float mFromX;
	float mFromY;
	float mToX;
	float mToY;

	public SelnoliaPosition(float fromX, float fromY, float toX, float toY) {
		mFromX = fromX;
		mFromY = fromY;
		mToX = toX;
		mToY = toY;
	}
}
