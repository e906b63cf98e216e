// Stand-in for the OpenFeint score service, which can't be had here: it keeps the best score of
// each leaderboard id in memory, logs each score it receives and answers at once.
package com.openfeint.api.resource;

import android.util.Log;

import java.util.HashMap;

public class Score {
    private static final HashMap<String, Long> bestScores = new HashMap<String, Long>();

    private final long score;

    public Score(long score, String displayText) {
        this.score = score;
    }

    public void submitTo(Leaderboard leaderboard, SubmitToCB cb) {
        Log.i("OpenFeint", "score " + score + " to leaderboard " + leaderboard.id);
        Long best = bestScores.get(leaderboard.id);
        boolean newHighScore = (best == null || score > best);
        if (newHighScore) {
            bestScores.put(leaderboard.id, score);
        }
        // Always succeeds here, unlike OpenFeint, which may call onFailure.
        cb.onSuccess(newHighScore);
    }

    public interface SubmitToCB {
        void onSuccess(boolean newHighScore);
        void onFailure(String exceptionMessage);
    }
}
