/*
 * Draws a bar meter. Each column has a stack of five faint base segments plus bright blue segments
 * whose count follows one waveform value. setWaveform stores the array and triggers a redraw,
 * setMaxValue sets the value that fills the available height, and onSizeChanged caches the view
 * size for onDraw. barCount starts at 0, so nothing is drawn until setDefaultBarCount sets it to
 * 24.
 */
package com.cmcc.mv.ui.other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class VisualizerView extends View {
	private Paint dimPaint = new Paint();
	private Paint barPaint = new Paint();
	private int viewWidth = 0;
	private int viewHeight = 0;
	private int barHeight = 0;
	private int barCount;
	private int[] waveform;
	private int maxValue = 100;
	private RectF barRect;

	public VisualizerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public VisualizerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	private void initPaints() {
		waveform = null;
		dimPaint.setStrokeWidth(1f);
		dimPaint.setAntiAlias(true);
		dimPaint.setAlpha(0);
		barPaint.setStrokeWidth(1f);
		barPaint.setAntiAlias(true);
		barPaint.setColor(Color.argb(255, 128, 255, 255));
		barRect = new RectF();
	}
	
	public final void setDefaultBarCount() {
		barCount=24;
	}

	public final void setMaxValue(int max) {
		this.maxValue = max;
	}

	public final void setWaveform(int[] waveform) {
		this.waveform = waveform;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (barCount <= 0) {
			return;
		}

		// Only barCount - 2 columns are drawn, centred. A width of 480 with 24 bars gives barWidth
		// 20 and offsetX (480 - 22*20)/2 = 20.
		int barWidth = viewWidth / barCount;
		if (barWidth <= 0 ||
			viewWidth <= 0 ||
			viewHeight <= 0) {
			return;
		}
		int offsetX = (viewWidth - (barCount - 2)*barWidth) / 2;
		if (offsetX < 0) {
			offsetX = 0;
		}

		if (waveform == null) {
			return;
		}

		// Reads waveform[0] through waveform[barCount - 3], so the array needs at least barCount -
		// 2 entries.
		for (int k = 0; k < barCount - 2; ++k) {
			int maxY = viewHeight;

			// Base segments are 5 px tall at a 6 px pitch in the bottom 30 px, with alpha rising
			// from 30 to 200 going up. Each segment is inset 4 px on the left, so it spans
			// barWidth - 4 px.
			dimPaint.setARGB(0, 32, 190, 255);
			barRect.left = barWidth*k + offsetX + 4;
			barRect.right = barRect.left + barWidth - 4f;
			barRect.bottom = viewHeight;
			barRect.top = barRect.bottom - 5f;
			
			dimPaint.setAlpha(30);
			canvas.drawRoundRect(barRect, 0.9f, 0.9f, dimPaint);
			
			barRect.left = barWidth*k + offsetX + 4;
			barRect.right = barRect.left + barWidth - 4f;
			barRect.bottom = viewHeight - 6;
			barRect.top = barRect.bottom - 5f;
			
			dimPaint.setAlpha(60);
			canvas.drawRoundRect(barRect, 0.9f, 0.9f, dimPaint);
			
			barRect.left = barWidth*k + offsetX + 4;
			barRect.right = barRect.left + barWidth - 4f;
			barRect.bottom = viewHeight - 12;
			barRect.top = barRect.bottom - 5f;
			
			dimPaint.setAlpha(100);
			canvas.drawRoundRect(barRect, 0.9f, 0.9f, dimPaint);
			
			barRect.left = barWidth*k + offsetX + 4;
			barRect.right = barRect.left + barWidth - 4f;
			barRect.bottom = viewHeight - 18;
			barRect.top = barRect.bottom - 5f;
			
			dimPaint.setAlpha(150);
			canvas.drawRoundRect(barRect, 0.9f, 0.9f, dimPaint);
			
			barRect.left = barWidth*k + offsetX + 4;
			barRect.right = barRect.left + barWidth - 4f;
			barRect.bottom = viewHeight - 24;
			barRect.top = barRect.bottom - 5f;
			
			dimPaint.setAlpha(200);
			canvas.drawRoundRect(barRect, 0.9f, 0.9f, dimPaint);
			
			// A height of 330, maxValue 100 and a value of 50 give 50*300/100 = 150 px. Divided by
			// the 6 px pitch, that makes 25 segments stacked upward from viewHeight - 30.
			barHeight = (int)((float)waveform[k] * (float)(viewHeight - 30) / maxValue) / 6;
			for (int i = 0; i < barHeight; ++i) {
				if (i > maxY) {
					break;
				}

				barRect.left = barWidth*k + offsetX + 4;
				barRect.right = barRect.left + barWidth - 4f;
				barRect.bottom = viewHeight - 30 - i*6;
				barRect.top = barRect.bottom - 5f;

				barPaint.setARGB(255, 0, 170, 255);
				canvas.drawRoundRect(barRect, 0.9f, 0.9f, barPaint);
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		super.onSizeChanged(w, h, ow, oh);

		viewWidth = getWidth();
		viewHeight = getHeight();
	}
}
