/*
 * Reads and sets the volume as a "left|right" pair of percentages. Both methods ask the device's
 * content provider first and fall back to Android's music stream through AudioManager when the
 * provider gives nothing usable.
 */
package com.obreria.player.device;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;

import java.util.Locale;

public final class VolumeUtils {
    public static String getVolume(Context context) {
        String result = null;

        try {
            Uri uri = Uri.parse("content://com.obreria.provider.QHProvider");
            Bundle bundle = context.getContentResolver().call(uri, "getVolume", null, null);
            result = bundle.getString("result", "");
        } catch (Exception e) {
        }

        // The fallback reports one percentage twice: current 7 of max 15 gives 46.666667 for both
        // sides. It is formatted with the default locale, so the decimal separator may be a comma.
        if (result == null || result.equals("")) {
            AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            result = String.format(Locale.getDefault(), "%f|%f", current * 100.0 / max, current * 100.0 / max);
        }
        return result;
    }

    public static boolean setVolume(String value, Context context) {
        Boolean result = false;

        try {
            Uri uri = Uri.parse("content://com.obreria.provider.QHProvider");
            Bundle bundle = context.getContentResolver().call(uri, "setVolume", value, null);
            result = bundle.getBoolean("result");
        } catch (Exception e) {
        }

        // Fallback: step the music stream towards the average of the two "left|right" percentages
        if (result == null || !result) {
            AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Commas become dots, so percentages written with a locale comma, as getVolume may
            // produce, still parse.
            String[] v = value.replace(',', '.').split("\\|");
            if (v != null && v.length == 2) {
                // Example: "40|60" averages to 50. With max 15, 50*15/100 is integer division and
                // gives 7, so the rounding adds nothing.
                int volume = ((int) Math.round(Double.parseDouble(v[0])) + (int) Math.round(Double.parseDouble(v[1]))) / 2;
                int jump = Math.round(volume * max / 100);
                int diff = jump - mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // Steps one unit at a time with the volume UI shown and stops early once the
                // stream reaches the target, so at most |diff| adjustments are made.
                if (diff > 0) {
                    for (int i = 0; i < diff; i++) {
                        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                        if (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) >= jump) break;
                    }
                } else if (diff < 0) {
                    for (int i = 0; i < -diff; i++) {
                        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                        if (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) <= jump) break;
                    }
                }

                // True once the value splits into two parts, even if no step changed the volume;
                // any other shape returns false.
                result = true;
            }
        }

        return result;
    }
}
