/*
 * Wraps a one-stream SoundPool in static state shared across the app. initSounds must run before
 * addSound, which maps a float index to a loaded sound ID, and playSound or playLoopedSound then
 * play that ID. Setting status to false stops the current sound and turns later play calls into
 * no-ops, while destroy releases the pool.
 */
package com.obririo.games.oldphoto.puzzle;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundManager
{
    static HashMap<Float, Integer> mSoundPoolMap;
    static AudioManager  mAudioManager;
    static Context mContext;
    static SoundPool mSoundPool;
    static Integer lastPlayeStreamID = null;
    static boolean status = true;

    public static void initSounds(Context theContext) {
        mContext = theContext;
        // With at most one stream, a new sound cuts off the previous one.
        mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        mSoundPoolMap = new HashMap<Float, Integer>();
        mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    public static synchronized void setStatus(boolean status) {
        SoundManager.status = status;
        if (!SoundManager.status) SoundManager.stop();
    }
    public static synchronized void destroy() {
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }
        if (mAudioManager != null) {
            mAudioManager.unloadSoundEffects();
            mAudioManager = null;
        }
        mSoundPoolMap = null;
        mContext = null;
    }
    public static synchronized void addSound(float index, int resourceId) {
        // SoundPool loads in the background; the returned sound ID is what play uses later.
        mSoundPoolMap.put(index, mSoundPool.load(mContext, resourceId, 1));
    }
    public static synchronized void playSound(float index) {
        if (SoundManager.status) {
            SoundManager.stop();
            float streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Volume is the music stream's current level as a fraction of its maximum, so 6 of 15
            // gives 0.4 for both channels.
            streamVolume = streamVolume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            lastPlayeStreamID = mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, 0, 1f);
        }
    }

    /**
     * A loop count of -1 repeats the sound until it is stopped or another sound is played.
     */
    public static synchronized void playLoopedSound(int index) {
        if (SoundManager.status) {
            SoundManager.stop();
            float streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            streamVolume = streamVolume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Sounds are keyed by Float, so the index must be looked up as a float
            lastPlayeStreamID = mSoundPool.play(mSoundPoolMap.get((float) index), streamVolume, streamVolume, 1, -1, 1f);
        }
    }

    public static synchronized void stop() {
        // The ID is null until the first sound is played.
        if (lastPlayeStreamID != null) {
            mSoundPool.stop(lastPlayeStreamID);
        }
    }
}
