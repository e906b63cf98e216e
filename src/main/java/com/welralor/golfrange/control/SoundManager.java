/*
 * Loads sound resources into a SoundPool that plays at most 4 streams at once. Sounds are played
 * by an index the caller chooses, at the current music-stream volume. addSound maps each index to
 * the sample ID the pool returns. playSound does nothing until the load listener sees a sample
 * finish loading.
 */
package com.welralor.golfrange.control;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundManager {

    private Context context;
    private SoundPool soundPool;
    private HashMap<Integer, Integer> soundPoolMap;
    private AudioManager audioManager;
    private boolean soundsReady;

    public SoundManager(Context ctx) {
        context = ctx;
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        soundPoolMap = new HashMap<Integer, Integer>();
        audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        soundsReady = false;

        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Readiness depends only on the sample with ID 6 loading with status 0. The
                // completion of any other sample is not checked.
                if (sampleId == 6 && status == 0)
                    soundsReady = true;
            }
        });
    }

    public void addSound(int index, int soundID) {
        soundPoolMap.put(index, soundPool.load(context, soundID, 1));
    }

    public void playSound(int index) {
        if (soundsReady) {
            float streamVolume = (float)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // The volume is the fraction of the maximum, used for both left and right. For
            // example, level 7 of 15 gives about 0.47.
            streamVolume = streamVolume / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // If an index was never passed to addSound, get returns null and unboxing it throws a
            // NullPointerException.
            soundPool.play(soundPoolMap.get(index), streamVolume, streamVolume, 1, 0, 1.0f);
        }
    }
}
