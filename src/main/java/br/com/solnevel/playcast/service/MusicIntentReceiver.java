package br.com.solnevel.playcast.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Tells its listener when audio is about to come out of the speaker, for example when headphones
 * are unplugged.
 */
public class MusicIntentReceiver extends BroadcastReceiver {

    private final OnMusicIntentListener listener;

    public MusicIntentReceiver(OnMusicIntentListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            listener.onAudioBecomingNoisyEvent();
        }
    }

    public interface OnMusicIntentListener {
        void onAudioBecomingNoisyEvent();
    }
}
