// Stand-in for PLDroidPlayer's PLVideoView (not served by any registry): no decoder or renderer;
// a blank View that keeps the source and the playback state it is given.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PLVideoView extends View {
    private String videoPath;
    private View bufferingIndicator;
    private View mediaController;
    private boolean playing;
    private boolean looping;
    private float leftVolume = 1f;
    private float rightVolume = 1f;
    private int displayAspectRatio;

    public PLVideoView(Context context) {
        super(context);
    }

    public PLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoPath(String path) {
        this.videoPath = path;
    }

    public void setBufferingIndicator(View indicator) {
        this.bufferingIndicator = indicator;
    }

    public void setMediaController(View controller) {
        this.mediaController = controller;
    }

    public void setVolume(float left, float right) {
        this.leftVolume = left;
        this.rightVolume = right;
    }

    public void setDisplayAspectRatio(int ratio) {
        this.displayAspectRatio = ratio;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    // Nothing has to be buffered, so the buffering indicator goes away at once.
    public void start() {
        playing = true;
        if (bufferingIndicator != null) {
            bufferingIndicator.setVisibility(View.GONE);
        }
    }

    public void pause() {
        playing = false;
    }

    public void stopPlayback() {
        playing = false;
        videoPath = null;
    }
}
