/*
 * Loads every raw sound resource into one shared SoundPool and plays it by resource id. The first
 * constructor call loads each raw resource whose string value ends in .wav or .mp3 and stores a
 * SoundHolder for it in a static map keyed by resource id. The static methods then look up that
 * holder and play, stop, lock or query it. All state is static and shared: one pool, one map and a
 * global enabled flag that starts false. Whether a sound is playing is estimated from its measured
 * duration rather than asked of the pool.
 */
package com.obdelio.engine.polaris2d;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;

import com.obdelio.sketchit.RawResources;

import java.lang.reflect.Field;
import java.util.HashMap;

public class Audio {
    private static AudioManager audioManager;
    /**
     * Starts false, so nothing plays until enableSound() is called.
     */
    private static boolean soundEnabled;
    /**
     * Created once by the first constructor call; SoundHolder methods use it directly, so no
     * holder can exist before it.
     */
    private static SoundPool soundPool;
    /**
     * Only ids found at construction are present, and every static method quietly ignores ids
     * missing from it.
     */
    private static HashMap<Integer, SoundHolder> soundMap = new HashMap<>();

    /**
     * Per-sound state: the pool's sample id, an estimated duration, a lock flag and the end time
     * of the latest play.
     */
    private static class SoundHolder {
        private long lastStreamEndTimestamp = 0;
        private int lastStreamId = -1;
        private boolean isLocked = false;
        private int soundId = -1;
        private long soundDuration = 0L;

        SoundHolder(Context context, int soundId) {
            // SoundPool.load returns the pool's own sample id, which differs from the resource id
            // used as the map key.
            this.soundId = Audio.soundPool.load(context, soundId, 1);
            this.soundDuration = getSoundDuration(context, soundId);
            this.isLocked = false;
            this.lastStreamId = -1;
            this.lastStreamEndTimestamp = 0;
        }

        private long getSoundDuration(Context context, int resId) {
            // Opens the resource with MediaPlayer only to read its length. It falls back to 2000
            // ms if the resource cannot be opened and never reports less than 500 ms, so a 120 ms
            // click counts as 500 ms.
            MediaPlayer player = MediaPlayer.create(context, resId);
            if (player == null) {
                return 2000;
            }
            long duration = (long) Math.max(500, player.getDuration());
            player.release();
            return duration;
        }

        public boolean isLocked() {
            return this.isLocked;
        }

        public boolean isPlaying() {
            // For example, a 1500 ms sound played at t=10000 counts as playing until t=11500.
            return this.lastStreamEndTimestamp > System.currentTimeMillis();
        }

        public void lock() {
            this.isLocked = true;
        }

        /**
         * i is the total number of plays, while SoundPool's loop argument counts extra repeats:
         * i=1 passes 0 (play once) and i=3 passes 2. A locked holder ignores the call entirely.
         */
        public void play(float volume, int i, boolean useVariation) {
            if (!isLocked()) {
                if (useVariation) {
                    // random playback rate between 0.6 and 1.2
                    this.lastStreamId = Audio.soundPool.play(this.soundId, volume, volume, 1, i - 1, (float) (1.2d - (Math.random() * 0.6d)));
                } else {
                    this.lastStreamId = Audio.soundPool.play(this.soundId, volume, volume, 1, i - 1, 1.0f);
                }
                // The end estimate is duration times play count and ignores the playback rate, so
                // a slowed variation may still be audible after isPlaying turns false.
                this.lastStreamEndTimestamp = System.currentTimeMillis() + (this.soundDuration * ((long) i));
            }
        }

        public void stop() {
            // Clearing the timestamp makes isPlaying false at once. Only the latest stream id is
            // stopped, so earlier overlapping plays of this sound go on.
            this.lastStreamEndTimestamp = 0;
            Audio.soundPool.stop(this.lastStreamId);
        }

        public void unlock() {
            this.isLocked = false;
        }
    }

    public Audio(Context context) {
        // Only the first instance does any work; later instances find the pool already built and
        // skip loading. The pool allows four streams at once.
        if (soundPool == null) {
            Field[] fields = RawResources.class.getFields();
            Resources resources = context.getResources();
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                soundPool = new SoundPool.Builder().setMaxStreams(4).build();
            } else {
                soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 1);
            }

            for (Field field : fields) {
                try {
                    // Each public field of RawResources is read as a static int resource id, and
                    // that resource's string value decides, by its ending, whether it is loaded as
                    // a sound.
                    String fieldId = resources.getText(field.getInt(0)).toString();
                    if (fieldId.endsWith(".wav") || fieldId.endsWith(".mp3")) {
                        Log.i("AudioManager", "adding audio file " + fieldId);
                        soundMap.put(field.getInt(0), new SoundHolder(context, field.getInt(0)));
                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void disableSound() {
        soundEnabled = false;
    }

    public static void enableSound() {
        soundEnabled = true;
    }

    public static boolean isPlaying(int resId) {
        return soundMap.containsKey(Integer.valueOf(resId)) && soundMap.get(Integer.valueOf(resId)).isPlaying();
    }

    public static boolean isSoundEnabled() {
        return soundEnabled;
    }

    /**
     * Lock and unlock work even while sound is disabled; a locked sound stays silent for every
     * play variant until unlock().
     */
    public static void lock(int resId) {
        if (soundMap.containsKey(Integer.valueOf(resId))) {
            soundMap.get(Integer.valueOf(resId)).lock();
        }
    }

    public static void play(int resId) {
        if (soundEnabled && soundMap.containsKey(Integer.valueOf(resId))) {
            // Volume is the current stream-3 level over its maximum, so 9 of 15 gives 0.6, used
            // for both channels.
            float volume = ((float) audioManager.getStreamVolume(3)) / ((float) audioManager.getStreamMaxVolume(3));
            soundMap.get(Integer.valueOf(resId)).play(volume, 1, false);
        }
    }

    public static void playLooped(int resId, int loopCount) {
        // loopCount is the total number of plays and is passed through to SoundHolder.play.
        if (soundEnabled && soundMap.containsKey(Integer.valueOf(resId))) {
            float volume = ((float) audioManager.getStreamVolume(3)) / ((float) audioManager.getStreamMaxVolume(3));
            soundMap.get(Integer.valueOf(resId)).play(volume, loopCount, false);
        }
    }

    public static void playVariation(int resId) {
        // Same as play() but at a random rate, which changes both pitch and speed.
        if (soundEnabled && soundMap.containsKey(Integer.valueOf(resId))) {
            float volume = ((float) audioManager.getStreamVolume(3)) / ((float) audioManager.getStreamMaxVolume(3));
            soundMap.get(Integer.valueOf(resId)).play(volume, 1, true);
        }
    }

    public static void playVolume(int resId, float relVolume) {
        if (soundEnabled && soundMap.containsKey(Integer.valueOf(resId))) {
            // relVolume scales the system fraction, so 0.6 × 0.5 gives 0.3. This path also uses a
            // random rate.
            float volume = (((float) audioManager.getStreamVolume(3)) / ((float) audioManager.getStreamMaxVolume(3))) * relVolume;
            soundMap.get(Integer.valueOf(resId)).play(volume, 1, true);
        }
    }

    public static void stop(int resId) {
        // Does nothing while sound is disabled, so a sound started before disableSound() is not
        // stopped by this call.
        if (soundEnabled && soundMap.containsKey(Integer.valueOf(resId))) {
            soundMap.get(Integer.valueOf(resId)).stop();
        }
    }

    public static void unlock(int resId) {
        if (soundMap.containsKey(Integer.valueOf(resId))) {
            soundMap.get(Integer.valueOf(resId)).unlock();
        }
    }

    public static void updateVolumeControl(Activity activity) {
        // Binds the activity's volume keys to stream 3 while sound is on. Otherwise it passes
        // Integer.MIN_VALUE, the platform's value for its default stream choice.
        if (isSoundEnabled()) {
            activity.setVolumeControlStream(3);
        } else {
            activity.setVolumeControlStream(Integer.MIN_VALUE);
        }
    }
}
