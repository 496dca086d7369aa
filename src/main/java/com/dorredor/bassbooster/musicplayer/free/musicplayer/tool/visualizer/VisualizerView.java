/*
 * Holds the latest waveform and FFT arrays pushed by VisualizerEngine and passes both, with a rect
 * covering the whole view, to each renderer in the order they were added, so later renderers paint
 * over earlier ones. setShouldDraw gates only the redraw requests; captures are stored either way,
 * so turning it on shows the newest data on the next frame.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.visualizer.renderer.Renderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws its renderers on the latest capture of the bound engine. New data redraws the view only
 * while it should draw.
 */
public class VisualizerView extends View {

    private List<Renderer> renderers = new ArrayList<>();
    private byte[] waveform = null;
    private byte[] fft = null;
    private boolean shouldDraw = false;
    private Rect rect = new Rect();

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addRenderer(Renderer renderer) {
        renderers.add(renderer);
    }

    public void bindEngine(VisualizerEngine engine) {
        engine.addView(this);
    }

    public void setShouldDraw(boolean shouldDraw) {
        this.shouldDraw = shouldDraw;
    }

    // Captures may arrive off the UI thread, hence postInvalidate
    void updateWaveform(byte[] waveform) {
        this.waveform = waveform;
        if (shouldDraw) {
            postInvalidate();
        }
    }

    void updateFft(byte[] fft) {
        this.fft = fft;
        if (shouldDraw) {
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until at least one waveform and one FFT have both arrived, since any
        // renderer may read either array.
        if (waveform == null || fft == null) {
            return;
        }
        // Reused on every frame instead of allocating a new Rect in onDraw.
        rect.set(0, 0, getWidth(), getHeight());
        for (Renderer renderer : renderers) {
            renderer.render(canvas, waveform, fft, rect);
        }
    }
}
