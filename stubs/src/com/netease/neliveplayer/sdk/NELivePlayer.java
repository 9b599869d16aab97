package com.netease.neliveplayer.sdk;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Stand-in for the NetEase live-stream player (an SDK that can't be had here): the platform's
 * MediaPlayer plays the source, reporting prepared / error / info through this player's
 * listeners; when autoplay is on it starts by itself once prepared. Buffer strategy and hardware
 * decoding are the platform player's own business.
 */
public class NELivePlayer {

    public interface OnPreparedListener {
        void onPrepared(NELivePlayer player);
    }

    public interface OnErrorListener {
        boolean onError(NELivePlayer player, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(NELivePlayer player, int what, int extra);
    }

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private boolean shouldAutoplay = true;
    private OnPreparedListener onPreparedListener;

    private NELivePlayer() {
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (shouldAutoplay) mediaPlayer.start();
                if (onPreparedListener != null) onPreparedListener.onPrepared(NELivePlayer.this);
            }
        });
    }

    public static NELivePlayer create(Context context) {
        return new NELivePlayer();
    }

    /**
     * The strategy is ignored in this stub, while the real player uses it to set how it buffers
     * the live stream.
     */
    public void setBufferStrategy(int strategy) {
    }

    /**
     * Ignored in this stub, which lets the platform MediaPlayer choose its own decoder, while the
     * real player switches to hardware decoding when asked.
     */
    public void setHardwareDecoder(boolean hardware) {
    }

    public void setShouldAutoplay(boolean shouldAutoplay) {
        this.shouldAutoplay = shouldAutoplay;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnErrorListener(final OnErrorListener listener) {
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return listener.onError(NELivePlayer.this, what, extra);
            }
        });
    }

    public void setOnInfoListener(final OnInfoListener listener) {
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return listener.onInfo(NELivePlayer.this, what, extra);
            }
        });
    }

    public void setDisplay(SurfaceHolder holder) {
        mediaPlayer.setDisplay(holder);
    }

    public void setDataSource(String path) throws IOException {
        mediaPlayer.setDataSource(path);
    }

    public void prepareAsync() {
        mediaPlayer.prepareAsync();
    }

    public void start() {
        mediaPlayer.start();
    }

    public void reset() {
        mediaPlayer.reset();
    }

    public void release() {
        mediaPlayer.release();
    }
}
