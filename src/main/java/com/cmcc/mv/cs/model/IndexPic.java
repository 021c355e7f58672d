/*
 * Groups large, centre and small bitmaps with top and bottom margins for each size.
 */
package com.cmcc.mv.cs.model;

import android.graphics.Bitmap;

public class IndexPic {

	public Bitmap bigBit, centerBit, smallBit;

	// 文字
	public int bottomMargin_small, topMargin_small, bottomMargin_center,
			topMargin_center, bottomMargin_big, topMargin_big;
}
