/*
 * Forwards each FFT capture from an Android Visualizer to the second spectrum view of an
 * MGVideoView and ignores waveform captures.
 */
package com.ixvevik.player.view;

import android.media.audiofx.Visualizer;

/**
 * Passes the Visualizer's FFT captures to the video view's spectrum view.
 */
class VisualizerListener implements Visualizer.OnDataCaptureListener {
    final MGVideoView view;

    VisualizerListener(MGVideoView view) {
        this.view = view;
    }

    @Override
    public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
    }

    @Override
    public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
        // Reading the field each time lets the listener follow a spectrum view set later; while
        // none is set, captures are discarded.
        if (view.audioSpectrumView2 != null) {
            view.audioSpectrumView2.updateFft(fft);
        }
    }
}
