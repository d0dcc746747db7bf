/*
 * Wraps one MediaPlayer built from a raw resource, using the application context from AppState.
 * load, start, stop and release first check the calling thread. Off the main thread, they repost
 * the same call to the main looper and return at once, so the change runs later on the main
 * thread. isPlaying reads the player directly on whatever thread calls it. load must come first;
 * the other methods do nothing while player is null.
 */
package com.jalbevex.coincalc;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * raw 리소스 하나를 재생한다. 작업 스레드에서 불리면 메인 스레드로 넘긴다.
 */
public class SoundPlayer {

    /**
     * Null before load, after release, or when MediaPlayer.create fails.
     */
    MediaPlayer player;

    // _start: 바로 재생, _looping: 반복 재생
    public void load(final int _resId, final boolean _start, final boolean _looping) {
        try {
            // A reposted call arrives on the main thread, passes this check and runs. Until then,
            // a caller on a worker thread still sees the old player state.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        load(_resId, _start, _looping);
                    }
                });
                return;
            }
            // The previous player is released before a new one is created, so at most one native
            // player is held at a time.
            if (player != null) {
                player.release();
                player = null;
            }
            // MediaPlayer.create returns null when the resource cannot be prepared. player then
            // stays null and later calls do nothing.
            player = MediaPlayer.create(AppState.getInstance().appContext, _resId);
            if (player != null) {
                player.setLooping(_looping);
                if (_start) {
                    player.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void play(int _resId, boolean _start, boolean _looping) {
        load(_resId, _start, _looping);
    }

    // 처음부터 다시 재생한다.
    public void start(final boolean _looping) {
        try {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        start(_looping);
                    }
                });
                return;
            }
            if (player != null) {
                player.setLooping(_looping);
                // A playing sound jumps back to the start and keeps playing. A stopped one, left
                // at position 0 by stop, starts from there.
                if (player.isPlaying()) {
                    player.seekTo(0);
                } else {
                    player.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 멈추고 처음으로 되돌린다. start 로 다시 재생할 수 있다.
    public void stop() {
        try {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        stop();
                    }
                });
                return;
            }
            // Only a playing sound is paused and rewound; calling stop on a stopped player changes
            // nothing.
            if (player != null && player.isPlaying()) {
                player.pause();
                player.seekTo(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isPlaying() {
        try {
            return player != null && player.isPlaying();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void release() {
        try {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        release();
                    }
                });
                return;
            }
            if (player != null) {
                player.release();
                player = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
