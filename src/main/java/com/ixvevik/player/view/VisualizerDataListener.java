/*
 * Forwards each FFT capture from an Android Visualizer to the spectrum view held by an
 * MGBaseVideoView and ignores waveform captures.
 */
package com.ixvevik.player.view;

import android.media.audiofx.Visualizer;

/**
 * Passes the Visualizer's FFT captures to the base view's spectrum view.
 */
class VisualizerDataListener implements Visualizer.OnDataCaptureListener {
    final MGBaseVideoView view;

    VisualizerDataListener(MGBaseVideoView view) {
        this.view = view;
    }

    @Override
    public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
    }

    @Override
    public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
        // The field is read on every capture, so captures arriving while it is null are dropped,
        // not queued.
        if (view.audioSpectrumView != null) {
            view.audioSpectrumView.updateFft(fft);
        }
    }
}
