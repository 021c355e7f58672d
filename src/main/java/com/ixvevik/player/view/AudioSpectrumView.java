package com.ixvevik.player.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Draws the sound playing as bars, one for each frequency band of the Visualizer's FFT.
 */
public class AudioSpectrumView extends View {
    private final Paint paint = new Paint();
    private byte[] fft = null;

    public AudioSpectrumView(Context context) {
        super(context);
        paint.setColor(Color.GREEN);
    }

    /** Takes a capture: the FFT's real and imaginary parts by turns, as the Visualizer gives it. */
    public void updateFft(byte[] fft) {
        this.fft = fft.clone();
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (fft == null) {
            return;
        }
        int bands = fft.length / 2;
        float band = (float) getWidth() / bands;
        for (int i = 0; i < bands; i++) {
            // magnitudes run up to 128 * sqrt(2)
            float magnitude = (float) (i == 0 ? Math.abs(fft[0]) : Math.hypot(fft[2 * i], fft[2 * i + 1])) / 181f;
            canvas.drawRect(i * band, getHeight() * (1 - magnitude), (i + 1) * band - 1, getHeight(), paint);
        }
    }
}
