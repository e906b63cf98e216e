/*
 * Holds the game settings: sound on or off, difficulty, game type and play mode. The values come
 * either from the field defaults or from a Bundle.
 */
package com.welralor.golfrange.model;

import android.os.Bundle;

import com.welralor.golfrange.K;

public class GameParameters {

    private boolean sound = true;
    private K.DiffLevel diffLevel = K.DiffLevel.EASY;
    private K.GameType gameType = K.GameType.COLLECT;
    private K.PlayMode playMode = K.PlayMode.SIMULATION;

    // constructor with initialization
    public GameParameters(Bundle params) {
        // The Bundle constructor overwrites every default. If a key is missing, getBoolean gives
        // false and get gives null, so the enum fields can become null. A value of another type
        // makes the cast throw.
        sound = params.getBoolean(K.sound);
        diffLevel = (K.DiffLevel)params.get(K.diffLevel);
        gameType = (K.GameType)params.get(K.gameType);
        playMode = (K.PlayMode)params.get(K.playMode);
    }
    // default constructor
    public GameParameters() {
        // use default settings
    }

    @Override public String toString() {
        return "{" +
                "sound: " + sound + ", " +
                "diffLevel: " + diffLevel + ", " +
                "gameType: " + gameType + ", " +
                "playMode: " + playMode + "}";
    }

    /**
     * The primitive field is autoboxed, so the result is never null.
     */
    public Boolean soundOn() {
        return sound;
    }
    public K.DiffLevel getDiffLevel() {
        return diffLevel;
    }
    public K.GameType getGameType() {
        return gameType;
    }
    public K.PlayMode getPlayMode() {
        return playMode;
    }
}
