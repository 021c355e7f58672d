/*
 * A gallery that highlights the centred child and pushes the other children back in depth
 * according to their distance from the centre. onSizeChanged sets centerX.
 * getChildStaticTransformation compares each child's centre with it to switch the selected or
 * unselected backgrounds, icons and text colour. transformChild then builds a camera matrix from
 * that distance. getChildDrawingOrder draws the selected child last, so it overlaps its
 * neighbours.
 */
package com.cmcc.mv.ui.other;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.TextView;

import com.cmcc.mobilevideo.R;

public class GalleryFlow extends Gallery {

	private Camera mCamera = new Camera();
	private int mMaxZoom = -210;
	private int centerX;
	private Context context = null;

	public GalleryFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// 那么我们需要给我们的gallery添加一个子对象的转换监听
		this.setStaticTransformationsEnabled(true);
	}

	public GalleryFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.setStaticTransformationsEnabled(true);
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// Children from the selected one onward are drawn in reverse order. With 5 children and
		// selectedPos 2, draw slots 2, 3 and 4 map to children 4, 3 and 2, so the order is 0, 1,
		// 4, 3, 2.
		int selectedPos = getSelectedItemPosition() - getFirstVisiblePosition();
		if(i >= selectedPos){
			i = childCount - 1 - i + selectedPos;
		}
		return i;
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		final int centerOfView = child.getLeft() + child.getWidth() / 2;

		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);

		TextView textView = (TextView) child.findViewById(R.id.special_text);
		// The horizontal pixel distance between this child and the gallery centre; it drives the
		// depth offset.
		int limit = Math.abs(centerX - centerOfView);
		// 若当前点位居中，设置为亮条
		if (centerOfView == centerX) {
			child.findViewById(R.id.background_s).setVisibility(View.VISIBLE);
			child.findViewById(R.id.background_u).setVisibility(View.INVISIBLE);
			child.findViewById(R.id.special_icon_s).setVisibility(View.VISIBLE);
			child.findViewById(R.id.special_icon_u).setVisibility(View.INVISIBLE);
			textView.setTextColor(Color.WHITE);
			
			transformChild(child, t, 0);
		} else {
			// 不居中设置为暗条
			child.findViewById(R.id.background_s).setVisibility(View.INVISIBLE);
			child.findViewById(R.id.background_u).setVisibility(View.VISIBLE);
			child.findViewById(R.id.special_icon_s).setVisibility(View.INVISIBLE);
			child.findViewById(R.id.special_icon_u).setVisibility(View.VISIBLE);
			textView.setTextColor(Color.BLACK);
			
			transformChild(child, t, limit);
		}

		return true;
	}

	/*
	 * 应用视图特技 修改子View的变化矩阵
	 * @param child
	 * @param t
	 * @param limit
	 */
	private void transformChild(View child, Transformation t, int limit) {
		mCamera.save();
		final Matrix imageMatrix = t.getMatrix();
		final int imageHeight = child.getLayoutParams().height;
		final int imageWidth = child.getLayoutParams().width;
		//设置默认的Z轴，否则缩放幅度太大
		mCamera.translate(0.0f, 0.0f, 50.0f);
		float fv = Float.parseFloat(context.getResources().getString(R.string.gallery_fps));
		// Depth grows linearly with distance. The centred child (limit 0) ends at 50 - 210 = -160,
		// and each pixel of distance adds the gallery_fps resource value, parsed as a float.
		mCamera.translate(0.0f, 0.0f, fv*((float) limit)+mMaxZoom);
		mCamera.getMatrix(imageMatrix);
		mCamera.restore();
		
		// Translating by half the layout size before and after makes the camera transform act
		// about the child's centre instead of its top-left corner.
		imageMatrix.preTranslate(-(imageWidth/2), -(imageHeight/2));
		imageMatrix.postTranslate((imageWidth/2), (imageHeight/2));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		centerX = (getWidth() - getPaddingLeft() - getPaddingRight())/2 + getPaddingLeft();
		super.onSizeChanged(w, h, oldw, oldh);
	}

}
