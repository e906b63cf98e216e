/*
 * Holds the game's shared settings as static members: field size and physics, cart and target
 * geometry, scoring thresholds, difficulty ramps, intent extra keys and sound indices. Most
 * members are compile-time constants. scaleX, scaleY, screenHeight and playingFieldOffset are
 * mutable statics. GolfRAnGEGame.onCreate overwrites the first three from the display size, so
 * they hold device values only after it runs. The timing values are whole multiples of
 * mainLoopDuration, which keeps them tied to the loop tick.
 */
package com.welralor.golfrange;

public class K {
	public enum PlayMode 			{ARCADE, SIMULATION};

    public enum GameType 			{COLLECT, HIT, DEMO};
    public enum DiffLevel 			{EASY, MEDIUM, HARD};
    
	public enum GolfBallState 		{GOLF_BALL_TEED,
									 GOLF_BALL_FLYING_FAST,
									 GOLF_BALL_FLYING_SLOW,
									 GOLF_BALL_ROLLING,
									 GOLF_BALL_LANDED,
									 GOLF_BALL_INACTIVE};
		
	/**
	 * Logical field size in game units. GolfRAnGEGame divides the screen pixels by these, so a 480
	 * by 800 display gives scaleX 1.5 and scaleY about 1.67.
	 */
	public static final float		gameFieldWidth 					= 320.0F;
	public static final float		gameFieldHeight					= 480.0F;
	
    /**
     * These start at 1.0, meaning no scaling, until GolfRAnGEGame.onCreate overwrites them.
     */
    public static float				scaleX 							= 1.0F;
    public static float				scaleY 							= 1.0F;
    public static float				screenHeight 					= 0.0F;    
    public static float				playingFieldOffset 				= 0.0F;
	public static final double 		gravityAcceleration 			= 0.05;
	public static final float		playingFieldTop					= 20.0F;
	public static final float		playingFieldBottom				= 420.0F;
	
	public static final float 		golfCartInitX 					= 160.0F;
	public static final float 		golfCartInitY 					= 100.0F;
	public static final float		golfCartTurnRate				= 0.15f;
	public static final float 		golfCartHeight 					= 25;
	public static final float 		golfCartTopSpeed 				= 2.0F;
	/**
	 * This works out to 2.0 × 0.02 = 0.04, so going from rest to top speed takes 50 such
	 * increments.
	 */
	public static final float 		golfCartAcceleration 			= golfCartTopSpeed*0.02F;
	
	public static final float 		targetInitX 					= 10.0F;
	public static final float 		targetInitY 					= 20.0F;
	public static final float 		targetHeight 					= 35;
		
	public static final int 		numRegularBallsBtwnSpecial 		= 12;
	public static final int			initialNumGolfBallsSeed			= 6;
	public static final int			initialNumGolfBallsOnGrnd		= 30;
	public static final int			maxGolfBalls					= 75;
	public static final int			pointsPerRegularBall			= 1;
	public static final int			pointsPerSpecialBall			= 3;
	public static final int			pointsPerDiffAdjustment			= 20;
	public static final int			pointsForHittingTarget			= 10;
	public static final int			pointsForNewGolfer1				= 30;
	public static final int			pointsForNewGolfer2				= 60;
	public static final int			pointsForNewGolfer3				= 80;
	public static final int			pointsForNewGolfer4				= 100;
	public static final int			pointsForFirstDiffAdjustment	= 30;
	public static final int			initialNumLives					= 4;
	
	// #ns between each iteration in main loop
	public static final long 		mainLoopDuration 				= 20000000;		
	
	// time between golfer strokes, in ns
	public static final long 		initialGolferMinTimeBtwnStrokes		= mainLoopDuration*150;
	/**
	 * The stroke-gap values are in nanoseconds: 20,000,000 ns is 20 ms, so 150 ticks is 3 s, 75
	 * ticks is 1.5 s and each 5-tick decrement is 0.1 s. That gives 15 steps from the initial gap
	 * to the minimum.
	 */
	public static final long 		minGolferMinTimeBtwnStrokes			= mainLoopDuration* 75;
	public static final long 		golferMinTimeBtwnStrokesDecrement	= mainLoopDuration*  5;
	public static final long 		initialGolferRndTimeBtwnStrokes		= mainLoopDuration*150;
	public static final long 		minGolferRndTimeBtwnStrokes			= mainLoopDuration* 75;
	public static final long 		golferRndTimeBtwnStrokesDecrement	= mainLoopDuration*  5;
	
	/**
	 * Easy waits 2 seconds, medium 2.5 and hard 3 seconds between strokes.
	 */
	public static final long 		hitCartEasyTimeBtwnStrokes			= mainLoopDuration*100;
	public static final long 		hitCartMedTimeBtwnStrokes			= mainLoopDuration*125;
	public static final long 		hitCartHardTimeBtwnStrokes			= mainLoopDuration*150;

	/**
	 * Each ramp steps from its initial value toward a floor. Velocity goes from 3.0 to 0.5 by 0.1
	 * (25 steps), azimuth from 1.0 to 0.2 by 0.05 (16 steps), and strokes between attacks from
	 * 10.0 to 1.5 by 0.5 (17 steps).
	 */
	public static final double 		initialGolferVelocityInaccuracy 	= 3.0;
	public static final double 		minGolferVelocityInaccuracy 		= 0.5;
	public static final double 		velocityInaccuracyDecrement			= 0.1;
	public static final double 		initialGolferAzimuthInaccuracy		= 1.0;
	public static final double 		minGolferAzimuthInaccuracy			= 0.2;
	public static final double 		azimuthInaccuracyDecrement			= 0.05;
	public static final double		initialNumStrokesBetweenAttacks		= 10.0;
	public static final double 		minNumStrokesBetweenAttacks			= 1.5;
	public static final double 		numStrokesBetweenAttacksDecrement	= 0.5;
	public static final double		golfBallMaxPlayerSpeed				= 8.8;
	public static final double		golfBallMaxAzimuth					= 1.3;
	public static final int			numGolfers							= 5;
	
	
	/**
	 * Keys for the intent extras written by GolfRAnGEMenu. The key text for playMode is
	 * "gameMode", so code must use these fields rather than retyping the string.
	 */
	public static final String diffLevel	= "diffLevel";
	public static final String gameType 	= "gameType";
	public static final String playMode 	= "gameMode";
	public static final String sound	 	= "sound";

	/**
	 * Consecutive indices 0 through 5, one per named effect.
	 */
	public static final int collectBallIndex 	= 0;
	public static final int collectBallSoftIndex= 1;
	public static final int fanfareIndex 		= 2;
	public static final int fanfareSoftIndex 	= 3;
	public static final int hitCartIndex 		= 4;
	public static final int whackIndex 			= 5;

}
