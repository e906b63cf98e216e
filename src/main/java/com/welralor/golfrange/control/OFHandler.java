/*
 * Submits a finished round's score to an OpenFeint leaderboard chosen from its difficulty, game
 * type and play mode. Callers take the shared object from getInstance and call submitScore, which
 * reports back only through a callback that logs failures.
 */
package com.welralor.golfrange.control;

import android.util.Log;

import com.openfeint.api.resource.Leaderboard;
import com.openfeint.api.resource.Score;
import com.welralor.golfrange.K.DiffLevel;
import com.welralor.golfrange.K.GameType;
import com.welralor.golfrange.K.PlayMode;

public class OFHandler {
	/**
	 * Stays null until the first getInstance call creates it.
	 */
	private static OFHandler instance = null;
	
	private OFHandler() {
	}

	/**
	 * Every call after the first returns the same object.
	 */
	public static OFHandler getInstance(){
		if(null == instance){
			instance = new OFHandler();
		}
		return instance;
	}
	
	public void submitScore(long score, DiffLevel d, GameType gt, PlayMode pm) {
		// Twelve branches map each difficulty, type and mode combination to one leaderboard ID; if
		// none matches, for example when an argument is null, this initial value is used
		// unchanged.
		String leaderboardID = "";

		if(d == DiffLevel.EASY && gt == GameType.COLLECT && pm == PlayMode.ARCADE) leaderboardID = "469564";
		else if(d == DiffLevel.MEDIUM && gt == GameType.COLLECT && pm == PlayMode.ARCADE) leaderboardID = "469574";
		else if(d == DiffLevel.HARD && gt == GameType.COLLECT && pm == PlayMode.ARCADE) leaderboardID = "469584";
		else if(d == DiffLevel.EASY && gt == GameType.COLLECT && pm == PlayMode.SIMULATION) leaderboardID = "469594";
		else if(d == DiffLevel.MEDIUM && gt == GameType.COLLECT && pm == PlayMode.SIMULATION) leaderboardID = "469604";
		else if(d == DiffLevel.HARD && gt == GameType.COLLECT && pm == PlayMode.SIMULATION) leaderboardID = "469614";
		else if(d == DiffLevel.EASY && gt == GameType.HIT && pm == PlayMode.ARCADE) leaderboardID = "469624";
		else if(d == DiffLevel.MEDIUM && gt == GameType.HIT && pm == PlayMode.ARCADE) leaderboardID = "469634";
		else if(d == DiffLevel.HARD && gt == GameType.HIT && pm == PlayMode.ARCADE) leaderboardID = "469644";
		else if(d == DiffLevel.EASY && gt == GameType.HIT && pm == PlayMode.SIMULATION) leaderboardID = "469654";
		else if(d == DiffLevel.MEDIUM && gt == GameType.HIT && pm == PlayMode.SIMULATION) leaderboardID = "469664";
		else if(d == DiffLevel.HARD && gt == GameType.HIT && pm == PlayMode.SIMULATION) leaderboardID = "469674";
		
		Score s = new Score(score, null);
		Leaderboard l = new Leaderboard(leaderboardID);

		// The outcome arrives through this callback, not a return value; success is not acted on
		// and a failure is logged but not retried.
		s.submitTo(l, new Score.SubmitToCB() {
			@Override
			public void onSuccess(boolean newHighScore) {
			}
			@Override
			public void onFailure(String exceptionMessage) {
				Log.e("com.welralor.golfrange.control.OFHandler.submitScore()","Submission of score to OpenFeint failed!  Message = \""+exceptionMessage+"\"");
			}
		});
	}
}
