/*
 * A single shared instance requests and releases audio focus on the music stream through the
 * system AudioManager. Both calls pass the same listener, so abandonFocus releases what
 * requestFocus took, and both do nothing while Utils holds no context.
 */
package com.mellador.unionsdk.utils;

import android.content.Context;
import android.media.AudioManager;

/**
 * 广告播放时占用音频焦点，结束后释放
 */
public class AudioFocusManager {
    private static final AudioFocusManager instance = new AudioFocusManager();

    /**
     * Focus changes are ignored; the listener exists so that the request and the abandon match.
     */
    private final AudioManager.OnAudioFocusChangeListener listener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    public static AudioFocusManager getInstance() {
        return instance;
    }

    /**
     * @param isTransient true 时只临时占用焦点
     */
    public void requestFocus(boolean isTransient) {
        AudioManager audioManager = getAudioManager();
        if (audioManager != null) {
            audioManager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC,
                    isTransient ? AudioManager.AUDIOFOCUS_GAIN_TRANSIENT : AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    public void abandonFocus() {
        AudioManager audioManager = getAudioManager();
        if (audioManager != null) {
            audioManager.abandonAudioFocus(listener);
        }
    }

    private AudioManager getAudioManager() {
        Context context = Utils.getContext();
        // The context is only set by Utils.init; before that call this returns null.
        return context == null ? null : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }
}
