/*
 * Runs one game of a golf-range arcade game on Android and draws it. The constructor loads the
 * drawables, builds the cart, the golfers, the balls already on the ground, the cart driver and
 * the sounds, then lays them out. newGame resets the score, the golfer difficulty, the cart
 * tuning, the active golfers and the lives or ball count for the chosen game type, difficulty and
 * play mode. updateGameElements advances one step: golfers tee and strike, balls move, and hits
 * and collections change the score. drawGameElements paints the result, and initSwipe followed by
 * executeSwipe turns a player swipe into a shot. Score, ball-count, demo and end-of-game events go
 * to the Handler as Bundles keyed by "action", and a pause set by pauseGame is checked at the top
 * of each update.
 */
package com.welralor.golfrange.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.FloatMath;

import com.welralor.golfrange.K;
import com.welralor.golfrange.R;
import com.welralor.golfrange.model.GameParameters;
import com.welralor.golfrange.model.GolfBall;
import com.welralor.golfrange.model.GolfCart;
import com.welralor.golfrange.model.Golfer;
import com.welralor.golfrange.model.Target;

import java.util.ArrayList;

public class GolfRAnGE {
	private Context context;
	private Handler handler;  // receives game events (score, balls remaining, end of game)
	private GameParameters gameParameters;
	
	/**
	 * These four icons are drawn at alpha 127, about half of the full 255, which the constructor
	 * sets once.
	 */
	private Drawable golfBallIcon;
	private Drawable lifeIcon;
	private Drawable redXIcon;
	/**
	 * Scenery whose bounds are set in layoutGameElements; the sand trap's bounds also drive the
	 * slow-down and double-score test in updateGameElements.
	 */
	private Drawable hut;
	private Drawable sandTrap;
	private Drawable yardMarker100;
	private Drawable yardMarker150;
	private Drawable yardMarker200;
	private Drawable yardMarker250;
	private Drawable yardMarker300;
	private Drawable explosion;
	
	private GolfCart golfCart;
	private ArrayList<Golfer> golfers;
	private ArrayList<GolfBall> golfBalls;
	private Target target;
	
	/**
	 * Steers the cart toward balls, and is only driven in HIT and DEMO games; it is built over
	 * this same ball list and cart.
	 */
	private GolfCartDriver golfCartDriver;
	private SoundManager soundManager;
	
	private int score;                   // the user's score for the current game

	/**
	 * Score at which adjustDifficulty starts tightening the golfers; newGame sets it per
	 * difficulty.
	 */
	private int scoreForFirstDiffAdjustment;
	private int scoreMultiplier;         // used to double the points for collecting golfballs in a sand trap
	private int numGolfBallsRemaining;   // only relevant to Hit Driver mode; used to end the game
	private int numLivesRemaining;       // only relevant to Collect Golf Balls mode; used to end the game
	private int numLivesTotal;           // only relevant to Collect Golf Balls mode; depends on difficulty level
	
	private boolean deactivatedABall = false; // used to store state across update calls
	
	// variable used to move the target
	private float targetX = -290; // no y here because the target is always at the same y
	
	// variables used for drawing
	private float explosionXOffset;
	/**
	 * Pixel offsets for drop shadows and the explosion, scaled once in the constructor.
	 */
	private float golfCartShadowXOffset;
	private float golfCartShadowYOffset;
	private float targetShadowXOffset;
	private float targetShadowYOffset;
	private boolean showExplosion = false;
	private boolean targetWasHit = false; // used to determine where explosion should appear

	/**
	 * Start point and nanoTime of the current swipe, recorded by initSwipe and consumed by
	 * executeSwipe.
	 */
	private boolean swipeInProgress = false;
	private float swipeInitX = 0;
	private float swipeInitY = 0;
	private long swipeInitTime = 0;
	
	// variables used to pause the game
	private boolean gamePaused = false;
	private long timeOfPause = 0;
	private long pauseDuration = 0; // if duration is 0 or less then pause indefinitely
	
	// helpers used to adjust difficulty
	private int numericDiffLevel = 0; // '0' maps to Easy, '1' to Medium, and '2' to Hard

	/**
	 * Each message carries the "action" name plus one caller-chosen key/value pair in a fresh
	 * Bundle.
	 */
	private void sendMsg(String action, String key, String value) {
		Message msg = handler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putString("action", action);
		bundle.putString(key, value);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
	
	/**
	 * The order matters: drawables, golfers and ground balls must all exist before
	 * layoutGameElements runs at the end, because it positions every one of them.
	 */
	public GolfRAnGE(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		gameParameters = new GameParameters();
		
		golfBallIcon = context.getResources().getDrawable(R.drawable.golf_ball_icon);
		lifeIcon = context.getResources().getDrawable(R.drawable.life_icon);
		redXIcon = context.getResources().getDrawable(R.drawable.red_x);
		hut = context.getResources().getDrawable(R.drawable.hut);
		sandTrap = context.getResources().getDrawable(R.drawable.sand_trap);
		yardMarker100 = context.getResources().getDrawable(R.drawable.yard_marker_100);
		yardMarker150 = context.getResources().getDrawable(R.drawable.yard_marker_150);
		yardMarker200 = context.getResources().getDrawable(R.drawable.yard_marker_200);
		yardMarker250 = context.getResources().getDrawable(R.drawable.yard_marker_250);
		yardMarker300 = context.getResources().getDrawable(R.drawable.yard_marker_300);
		explosion = context.getResources().getDrawable(R.drawable.explosion);
		
		// Half transparency for the HUD icons and the explosion, so the play field stays visible
		// beneath them.
		golfBallIcon.setAlpha(127);
		lifeIcon.setAlpha(127);
		redXIcon.setAlpha(127);
		explosion.setAlpha(127);
		
		// Positions and speed from K are in base field units, multiplied by the screen scale
		// factors.
		golfCart = new GolfCart(context, K.golfCartInitX*K.scaleX, K.golfCartInitY*K.scaleY, K.golfCartTopSpeed*K.scaleX);
		golfers = new ArrayList<Golfer>();
		golfBalls = new ArrayList<GolfBall>();
		
		target = new Target(context, K.targetInitX*K.scaleX, K.targetInitY*K.scaleY);

		explosionXOffset = 10 * K.scaleX;
		golfCartShadowXOffset = 7*K.scaleX;
		golfCartShadowYOffset = 7*K.scaleY;
		targetShadowXOffset = 10*K.scaleX;
		targetShadowYOffset = 10*K.scaleY;
		
		for(int g=0; g<K.numGolfers; g++) {
			golfers.add(new Golfer(context, g));
		}

		for(int gb=0; gb<K.initialNumGolfBallsOnGrnd; gb++) {
			golfBalls.add(new GolfBall(context, false));
		}

		golfCartDriver = new GolfCartDriver(golfBalls, golfCart);
		
		soundManager = new SoundManager(context);
        soundManager.addSound(K.collectBallIndex, R.raw.collect_ball);
        soundManager.addSound(K.collectBallSoftIndex, R.raw.collect_ball_soft);
        soundManager.addSound(K.fanfareIndex, R.raw.fanfare);
        soundManager.addSound(K.fanfareSoftIndex, R.raw.fanfare_soft);
        soundManager.addSound(K.hitCartIndex, R.raw.hit_cart);
        soundManager.addSound(K.whackIndex, R.raw.whack);
        
        layoutGameElements();
	}
	
	/**
	 * Starts a game. The difficulty setup comes first, then the cart tuning, then the golfer
	 * activation, and last the lives or ball count, which also notifies the Handler in HIT games.
	 */
	public void newGame(GameParameters gameParameters) {
		this.gameParameters = gameParameters;
		score = 0;
		scoreMultiplier = 1;

		// set the 'helpers' used to adjust difficulty
        if(this.gameParameters.getDiffLevel() == K.DiffLevel.MEDIUM) {
        	numericDiffLevel = 1;
        } else if(this.gameParameters.getDiffLevel() == K.DiffLevel.HARD) {
        	numericDiffLevel = 2;
        } else {
        	numericDiffLevel = 0;
        }
		
        // Modify the score based upon the difficulty level for when the first difficulty adjustment
        // should be made in order to speed up the difficulty adjustments.
		if(this.gameParameters.getDiffLevel() == K.DiffLevel.EASY) {
			scoreForFirstDiffAdjustment = K.pointsForFirstDiffAdjustment;
		} else if(this.gameParameters.getDiffLevel() == K.DiffLevel.MEDIUM) {
			scoreForFirstDiffAdjustment = 15;
		} else {
			scoreForFirstDiffAdjustment = 0;
		}

		// resetDifficulty restores the base golfer values, then adjustDifficulty applies the
		// current score of 0. On MEDIUM, 0 < 15 leaves the base values; on HARD the coefficient is
		// 0/20 + 16 = 16 at once.
		resetDifficulty();

		adjustDifficulty();
		
		// The cart starts from its base values, so a previous game's changes don't carry over.
		golfCart.setZHeight(K.golfCartHeight);
		golfCart.setAcceleration(K.golfCartAcceleration);
		golfCart.setTurnRate(K.golfCartTurnRate);

		// HIT makes the cart taller (3.0, 2.75 or 2.5 times) and more sluggish. A taller cart is
		// hit by more balls, because the collision test skips only balls whose z is at or above
		// this height.
		if(this.gameParameters.getGameType() == K.GameType.HIT) {
			if(this.gameParameters.getDiffLevel() == K.DiffLevel.EASY) {
				golfCart.setZHeight(golfCart.getZHeight()*3.0f);
			} else if(this.gameParameters.getDiffLevel() == K.DiffLevel.MEDIUM) {
				golfCart.setZHeight(golfCart.getZHeight()*2.75f);
			} else {
				golfCart.setZHeight(golfCart.getZHeight()*2.5f);
			}
			golfCart.setAcceleration(golfCart.getAcceleration()*0.375);
			golfCart.setTurnRate(golfCart.getTurnRate()*0.375);
			golfCart.setTopSpeed(golfCart.getTopSpeed()*0.75);
		}

		// scale the z height to the screen
		golfCart.setZHeight(golfCart.getZHeight()*K.scaleX);
		
		// Activation table: DEMO activates all golfers. EASY activates golfer 2 in COLLECT and all
		// golfers otherwise. MEDIUM activates golfers 0, 2 and 4. HARD activates all golfers in
		// COLLECT and golfer 2 otherwise. Indexes up to 4 require at least five golfers.
		if(this.gameParameters.getGameType() == K.GameType.DEMO) {
			sendMsg("demo", "", "");
			for( Golfer g : golfers ) {
				g.activate();
			}
		} else if(this.gameParameters.getDiffLevel() == K.DiffLevel.EASY){
			if(this.gameParameters.getGameType() == K.GameType.COLLECT) {
				golfers.get(2).activate();
			} else {
				for( Golfer g : golfers ) {
					g.activate();
				}
			}
		} else if(this.gameParameters.getDiffLevel() == K.DiffLevel.MEDIUM) {
			golfers.get(0).activate();
			golfers.get(2).activate();
			golfers.get(4).activate();
		} else if(this.gameParameters.getDiffLevel() == K.DiffLevel.HARD) {
			if(this.gameParameters.getGameType() == K.GameType.COLLECT) {
				for( Golfer g : golfers ) {
					g.activate();
				}
			} else {
				golfers.get(2).activate();
			}
    	}		
		
		// In HIT this overrides the minimum stroke interval left by resetDifficulty and
		// adjustDifficulty with a per-difficulty constant.
		if(this.gameParameters.getGameType() == K.GameType.HIT) {
			for( Golfer g : golfers ) {
				if(this.gameParameters.getDiffLevel() == K.DiffLevel.EASY) {
					g.setMinTimeIntervalBetweenStrokes(K.hitCartEasyTimeBtwnStrokes); // in nanoseconds
				} else if (this.gameParameters.getDiffLevel() == K.DiffLevel.MEDIUM) {
					g.setMinTimeIntervalBetweenStrokes(K.hitCartMedTimeBtwnStrokes); // in nanoseconds
				} else {
					g.setMinTimeIntervalBetweenStrokes(K.hitCartHardTimeBtwnStrokes); // in nanoseconds
				}
			}
		}
		
		if(this.gameParameters.getGameType() == K.GameType.COLLECT) {
			// Lives are 3, 2 or 1 for EASY, MEDIUM or HARD; the player survives that many cart
			// hits, and the next one ends the game.
			numLivesTotal = 3 - numericDiffLevel;
			numLivesRemaining = numLivesTotal;
		} else if(this.gameParameters.getGameType() == K.GameType.HIT) {
			if(this.gameParameters.getPlayMode() == K.PlayMode.SIMULATION) {
				numGolfBallsRemaining = K.initialNumGolfBallsSeed*(3 - numericDiffLevel); // 18, 12, 6
			} else {
				numGolfBallsRemaining = 8*(3 - numericDiffLevel); // 24, 16, 8
			}
			sendMsg("updateNumGolfBallsRemaining", "golfBallsRemaining", Integer.toString(numGolfBallsRemaining));
		}
	}
	
	/**
	 * Restores every golfer to the base values from K; adjustDifficulty then applies any
	 * tightening on top.
	 */
	private void resetDifficulty() {
		for( Golfer g : golfers ) {
			g.setAzimuthInaccuracy(K.initialGolferAzimuthInaccuracy);
			g.setVelocityInaccuracy(K.initialGolferVelocityInaccuracy);
			g.setMinTimeIntervalBetweenStrokes(K.initialGolferMinTimeBtwnStrokes); // in nanoseconds
			g.setRndTimeIntervalBetweenStrokes(K.initialGolferRndTimeBtwnStrokes); // in nanoseconds
			g.setNumStrokesBetweenAttacks(K.initialNumStrokesBetweenAttacks);
		}
	}
	
    /**
     * adjustCoef = (score - threshold)/20 plus 8 on MEDIUM or 16 on HARD. For example, MEDIUM at
     * score 55 gives (55 - 15)/20 + 8 = 10. Each golfer parameter becomes its initial value minus
     * its decrement times the coefficient, floored at its K minimum. Golfers are then activated at
     * score thresholds.
     */
    private void adjustDifficulty() {
    	if(score >= scoreForFirstDiffAdjustment) {
    		// Dividing by 20.0 keeps fractions, so 25 points on MEDIUM gives 0.5 + 8 = 8.5 rather
    		// than a whole step.
    		double adjustCoef = (score - scoreForFirstDiffAdjustment)/20.0;
    		if(gameParameters.getDiffLevel() == K.DiffLevel.MEDIUM) {
    			adjustCoef += 8.0;
    		} else if(gameParameters.getDiffLevel() == K.DiffLevel.HARD) {
    			adjustCoef += 16.0;
    		}
			double azimuthInaccuracy = K.initialGolferAzimuthInaccuracy - K.azimuthInaccuracyDecrement*adjustCoef;
			double velocityInaccuracy = K.initialGolferVelocityInaccuracy - K.velocityInaccuracyDecrement*adjustCoef; 
			// The cast to long truncates the nanosecond result after the subtraction.
			long minTimeBtwnStrokes = (long)(K.initialGolferMinTimeBtwnStrokes - K.golferMinTimeBtwnStrokesDecrement*adjustCoef);
			long rndTimeBtwnStrokes = (long)(K.initialGolferRndTimeBtwnStrokes - K.golferRndTimeBtwnStrokesDecrement*adjustCoef);
			// Kept as a double because it is used as a per-stroke probability divisor in
			// updateGameElements.
			double numStrokesBtwnAttacks = K.initialNumStrokesBetweenAttacks - K.numStrokesBetweenAttacksDecrement*adjustCoef;
			if(azimuthInaccuracy < K.minGolferAzimuthInaccuracy) {
				azimuthInaccuracy = K.minGolferAzimuthInaccuracy;
			}
			if(velocityInaccuracy < K.minGolferVelocityInaccuracy) {
				velocityInaccuracy = K.minGolferVelocityInaccuracy;
			}
			if(minTimeBtwnStrokes < K.minGolferMinTimeBtwnStrokes) {
				minTimeBtwnStrokes = K.minGolferMinTimeBtwnStrokes;
			}
			if(rndTimeBtwnStrokes < K.minGolferRndTimeBtwnStrokes) {
				rndTimeBtwnStrokes = K.minGolferRndTimeBtwnStrokes;
			}
			if(numStrokesBtwnAttacks < K.minNumStrokesBetweenAttacks) {
				numStrokesBtwnAttacks = K.minNumStrokesBetweenAttacks;
			}
			for( Golfer g : golfers ) {
				g.setAzimuthInaccuracy(azimuthInaccuracy);
				g.setVelocityInaccuracy(velocityInaccuracy);
				g.setMinTimeIntervalBetweenStrokes(minTimeBtwnStrokes);
				g.setRndTimeIntervalBetweenStrokes(rndTimeBtwnStrokes);
				g.setNumStrokesBetweenAttacks(numStrokesBtwnAttacks);
			}
		}
    	
    	// add golfers as score increases
    	if(golfers.get(3).isActive()) return;
    	
    	// The first two thresholds add golfers in an order that depends on difficulty (EASY adds 0
    	// then 4, MEDIUM adds 1 then 3). The last two thresholds add golfers 1 and 3 at every
    	// level.
    	if(score >= K.pointsForNewGolfer1) {
    		if(gameParameters.getDiffLevel() == K.DiffLevel.EASY && !golfers.get(0).isActive()) {
    			golfers.get(0).activate();
    		} else if(gameParameters.getDiffLevel() == K.DiffLevel.MEDIUM && !golfers.get(1).isActive()) {
    			golfers.get(1).activate();
    		}
    	} 
    	if(score >= K.pointsForNewGolfer2) {
    		if(gameParameters.getDiffLevel() == K.DiffLevel.EASY && !golfers.get(4).isActive()) {
    			golfers.get(4).activate();
    		} else if(gameParameters.getDiffLevel() == K.DiffLevel.MEDIUM && !golfers.get(3).isActive()) {
    			golfers.get(3).activate();
    		}
    	}
    	if(score >= K.pointsForNewGolfer3) {
   			if(!golfers.get(1).isActive()) {
    			golfers.get(1).activate();
    		}
    	}
    	if(score >= K.pointsForNewGolfer4) {
   			if(!golfers.get(3).isActive()) {
    			golfers.get(3).activate();
    		}
    	}
    }
	
	/**
	 * Marks a swipe as started; executeSwipe ignores any release that has no matching initSwipe.
	 */
	public void initSwipe(float x, float y) {
		swipeInProgress = true;
		swipeInitX = x;
		swipeInitY = y;
		swipeInitTime = System.nanoTime();
	}
	
	/**
	 * Turns a finished swipe into a launch from the golfer under the swipe's start point.
	 */
	public void executeSwipe(float x, float y) {
		if(!swipeInProgress) return;
		
		swipeInProgress = false;
		
		// Only an upward swipe launches a ball.
		if(y >= swipeInitY) return;
		
		if(numGolfBallsRemaining <= 0) return; // Don't allow swipes to initiate swings unless numGolfBallsRemaining > 0
		
		float graphicsWidth = K.gameFieldWidth * K.scaleX;

		// the golfer is chosen by the fifth of the screen width where the swipe started
		Golfer g = golfers.get( (int)(K.numGolfers*swipeInitX / graphicsWidth) % K.numGolfers );
		
		float deltaX = (x - swipeInitX) / K.scaleX;
		float deltaY = (swipeInitY - y) / K.scaleY;
		
		// Azimuth lies strictly between -pi/2 and pi/2: 0 is straight up the screen, and it is
		// positive when the swipe drifts right.
		double azimuth = Math.atan(deltaX/deltaY);
		double swipeLength = FloatMath.sqrt(deltaX*deltaX + deltaY*deltaY);
		double swipeDuration = (System.nanoTime() - swipeInitTime) / 1e9; // in seconds
		
		// Speed is the swipe length in units per second times 0.01. For example, 200 units in 0.25
		// s gives 800 * 0.01 = 8, then the result is capped at the scaled maximum.
		double speed = swipeLength/swipeDuration*0.01;
		double speedScaleFactor = FloatMath.sqrt(K.scaleY * K.scaleX);
		if(speed > K.golfBallMaxPlayerSpeed*speedScaleFactor) {
			speed = K.golfBallMaxPlayerSpeed*speedScaleFactor; // cap it at a reasonable value if the user swipes really fast
		}
		
		// A ball leaves only if the golfer is active and its stroke timer allows it; the ball
		// count drops later, when updateGameElements reports the ball as missed.
		if(g.isActive() && g.canStroke(gameParameters.getPlayMode() == K.PlayMode.ARCADE)) {
			// pi/8 radians is the fixed launch elevation for player shots.
			g.unteeBall().launch(Math.PI/8, azimuth, speed);
			if(gameParameters.soundOn()) {
		        soundManager.playSound(K.whackIndex);
			}
		}
	}
	
	/**
	 * Duration is in nanoseconds. updateGameElements resumes only when the duration is positive
	 * and has elapsed, so 0 or -1 holds the pause until unpauseGame is called.
	 */
	public void pauseGame(long duration) {
		gamePaused = true;
		timeOfPause = System.nanoTime();
		pauseDuration = duration;
	}
	
	public void unpauseGame() {
		gamePaused = false;
		timeOfPause = 0;
		pauseDuration = 0;
	}
	
	/**
	 * Deactivates every golfer and ball and sets the flag, so the end of the current update
	 * removes the dead balls from the list.
	 */
	private void clearPlayingField() {
		for( Golfer g : golfers ) {
			g.deactivate();
		}
		for(int gb=0; gb<golfBalls.size(); gb++) {
			golfBalls.get(gb).deactivate();
		}
		deactivatedABall = true;
	}
	
	/**
	 * Lives count down through 0, and only going below 0 ends the game. For example, with 3 lives
	 * the fourth hit ends it, and each earlier hit pauses play for half a second.
	 */
	private void subtractOneLife() {
		numLivesRemaining--;
		if(numLivesRemaining < 0) {
			endGame();
		} else {
			pauseGame((long)0.5e9);
		}
	}
	
	/**
	 * Clears the field and freezes updates indefinitely before reporting the final score to the
	 * Handler and to OFHandler.
	 */
	private void endGame() {
		clearPlayingField();
		pauseGame(-1); // pause indefinitely
		sendMsg("endGame", "score", Integer.toString(score));
		OFHandler.getInstance().submitScore(score, gameParameters.getDiffLevel(), gameParameters.getGameType(), gameParameters.getPlayMode());
	}
	
	/**
	 * Advances the game one step. In order: pause handling, cart movement and sand-trap effects,
	 * target motion, golfer teeing and striking, then ball movement with hits and collections, and
	 * finally removal of inactive balls.
	 */
	public void updateGameElements() {
		if(gamePaused) {
			// When a timed pause expires, the explosion flags clear and this same call goes on to
			// update; otherwise the call returns with nothing changed.
			if(pauseDuration > 0 && (System.nanoTime() - timeOfPause) > pauseDuration) {
				if(showExplosion) {
					showExplosion = false;
					targetWasHit = false;
				}
				unpauseGame();
			} else {
				return;
			}
		}
		
		// Only HIT and DEMO let the driver choose the cart's destination, but the cart moves
		// toward its destination in every mode.
		if(gameParameters.getGameType() == K.GameType.HIT || gameParameters.getGameType() == K.GameType.DEMO) {
			golfCartDriver.drive();
		}
		
		golfCart.proceedToDestination();
		
		// The sand trap halves the cart's top speed and doubles collection points. Top speed is
		// recomputed here on every update, including the 0.75 HIT factor, so it overrides the
		// value newGame set.
		if(Rect.intersects(sandTrap.getBounds(), golfCart.getImg().getBounds())) {
			golfCart.setTopSpeed(K.golfCartTopSpeed*K.scaleX * ((gameParameters.getGameType() == K.GameType.HIT)?0.75:1)/2);
			scoreMultiplier = 2;
		} else {
			golfCart.setTopSpeed(K.golfCartTopSpeed*K.scaleX * ((gameParameters.getGameType() == K.GameType.HIT)?0.75:1));
			scoreMultiplier = 1;
		}
		
		if(gameParameters.getPlayMode() == K.PlayMode.ARCADE) {
			// targetX is post-incremented, so -290 gives x 0, 0 gives x 290, and 290 gives x 0. At
			// 291 it resets to -290, making one sweep about 581 updates.
			target.setX(290 - Math.abs(targetX++));
			if(targetX > 290) {
				targetX = -290;
			}
		}
		
		// AI golfers alternate between striking a teed ball and teeing a new one, each gated by
		// its own timers.
		if(gameParameters.getGameType() == K.GameType.COLLECT || gameParameters.getGameType() == K.GameType.DEMO) {
			for( Golfer g : golfers ) {
				if(g.isActive()) {
					if(g.canStroke(false)) {
						GolfBall gb = g.unteeBall();
						// now and then a golfer aims at the golf cart
						if((Math.random()*g.getNumStrokesBetweenAttacks()) < 1) {
							gb.launch(
									  golfCart.getX() + golfCart.getWidth()/2.0f,
									  golfCart.getY() - golfCart.getHeight()/2.0f,
									  golfCart.getHeading(),
									  g.getAzimuthInaccuracy(), 
									  g.getVelocityInaccuracy());
						} else {
							gb.launch(gb.getX(), 20,
									  0.0,
									  g.getAzimuthInaccuracy(), 
									  g.getVelocityInaccuracy());
						}
						if(gameParameters.soundOn()) {
							soundManager.playSound(K.whackIndex);
				        }
					} else if(g.canTee(false)) {
						// At the ball cap, the stroke timer restarts so the golfer waits another
						// interval before trying again. A new ball is special with probability 1 /
						// K.numRegularBallsBtwnSpecial.
						if(golfBalls.size() < K.maxGolfBalls) {
							GolfBall gb = new GolfBall(context, 
														  g.getTeeImg().getBounds().left, 
														  g.getTeeImg().getBounds().top,
														  (Math.random()*K.numRegularBallsBtwnSpecial) < 1);
							golfBalls.add(gb);
							g.teeBall(gb);
						} else {
							g.resetStrokeTimer();
						}
					}
				}
			}
		} else if(gameParameters.getGameType() == K.GameType.HIT) {
			// In HIT the golfers only tee; strokes come from executeSwipe, and no timer is reset
			// at the ball cap.
			for( Golfer g : golfers ) {
				if(g.isActive() && g.canTee(gameParameters.getPlayMode() == K.PlayMode.ARCADE)) {
					if(golfBalls.size() < K.maxGolfBalls) {
						GolfBall gb = new GolfBall(context, 
												  g.getTeeImg().getBounds().left, 
												  g.getTeeImg().getBounds().top,
												  (Math.random()*K.numRegularBallsBtwnSpecial) < 1);
						golfBalls.add(gb);
						g.teeBall(gb);
					}
				}
			}
		}
		
		// Set by any branch below that deactivates a ball, and read after the loop to decide
		// whether the list needs compacting.
		deactivatedABall = false;
		for(GolfBall gb : golfBalls) {
			boolean missed = false; // set from adjustPosition for balls still in motion
			
			// A landed ball below the playing field's bottom edge is dropped without any scoring.
			if(gb.getState() == K.GolfBallState.GOLF_BALL_LANDED && gb.getY() > K.playingFieldBottom*K.scaleY) {
				gb.deactivate();
				deactivatedABall = true;
				continue;
			}
			
			if(gb.getState() == K.GolfBallState.GOLF_BALL_FLYING_FAST ||
					gb.getState() == K.GolfBallState.GOLF_BALL_FLYING_SLOW ||
					gb.getState() == K.GolfBallState.GOLF_BALL_ROLLING ) {
				// Only moving balls advance, and adjustPosition reports whether the ball counts as
				// a miss.
				missed = gb.adjustPosition(gameParameters.getPlayMode());
			}

			if(gameParameters.getGameType() == K.GameType.HIT) {
				if(missed) {
					// Each miss in HIT costs one ball, and reaching exactly 0 ends the game.
					numGolfBallsRemaining--;
					sendMsg("updateNumGolfBallsRemaining", "golfBallsRemaining", Integer.toString(numGolfBallsRemaining));
					if(numGolfBallsRemaining == 0) {
						endGame();
					}
				}
			}
			
			if(gameParameters.getGameType() == K.GameType.HIT && 
				   gameParameters.getPlayMode() == K.PlayMode.ARCADE) {
				if(gb.getState() == K.GolfBallState.GOLF_BALL_FLYING_FAST) {
					// A target hit needs a fast ball that is level or descending (dY <= 0) and
					// between the ground and the target height minus 5 per difficulty level, with
					// its box overlapping the target's. On HARD that allowance is the target
					// height minus 10.
					if(gb.getDY() <= 0 &&
							 gb.getZ() >= 0 &&
							 gb.getZ() <= K.targetHeight-numericDiffLevel*5 &&
							 Rect.intersects(gb.getImg().getBounds(), target.getImg().getBounds())) {
						showExplosion = true;
						targetWasHit = true;
						if(gameParameters.soundOn()) {
					        soundManager.playSound(K.fanfareIndex);
					    }
						pauseGame((long)0.5e9);
						gb.deactivate();
						deactivatedABall = true;
						// A hit scores points times the ball's value and refills the ball supply;
						// continue skips the cart test for this ball.
						score += K.pointsForHittingTarget*gb.getValue();
						if(gameParameters.getPlayMode() == K.PlayMode.SIMULATION) {
							numGolfBallsRemaining = K.initialNumGolfBallsSeed*(3 - numericDiffLevel); // 18, 12, 6
						} else {
							numGolfBallsRemaining = 8*(3 - numericDiffLevel); // 24, 16, 8
						}
						sendMsg("updateNumGolfBallsRemaining", "golfBallsRemaining", Integer.toString(numGolfBallsRemaining));
						sendMsg("updateScore", "score", Integer.toString(score));
						continue;
					}
				}
			}

			// Don't check for collisions with objects which are in the air.
			if(gb.getZ() >= golfCart.getZHeight()) {
				continue;
			}
			
			// Handling depends on the ball's state. A fast ball is a hit and then bounces. A slow
			// ball only bounces. A landed or rolling ball is picked up.
			if(Rect.intersects(gb.getImg().getBounds(), golfCart.getImg().getBounds())) {
				// Collision test ignores the golf cart's rotation.
				if(gb.getState() == K.GolfBallState.GOLF_BALL_FLYING_FAST) {
					showExplosion = true;
					if(gameParameters.soundOn()) {
				        soundManager.playSound(K.hitCartIndex);
				    }
					if(gameParameters.getGameType() == K.GameType.COLLECT) {
						subtractOneLife();
					} else if(gameParameters.getGameType() == K.GameType.HIT) {
						// Score double points if the golf cart is hit in the far part of the range.
						if(golfCart.getY() < 150*K.scaleY) {
							score += 2*gb.getValue();
						} else {
							score += gb.getValue();
						}
						pauseGame((gameParameters.getPlayMode() == K.PlayMode.ARCADE)?(long)0.1e9:(long)0.5e9); // shorter explosion period
						if(gameParameters.getPlayMode() == K.PlayMode.SIMULATION) {
							numGolfBallsRemaining = K.initialNumGolfBallsSeed*(3 - numericDiffLevel); // 18, 12, 6
						} else {
							numGolfBallsRemaining = 8*(3 - numericDiffLevel); // 24, 16, 8
						}
						sendMsg("updateNumGolfBallsRemaining", "golfBallsRemaining", Integer.toString(numGolfBallsRemaining));
						sendMsg("updateScore", "score", Integer.toString(score));
					} else if(gameParameters.getGameType() == K.GameType.DEMO) {
						pauseGame((long)0.5e9);
					}
					gb.bounceElastic();
				} else if(gb.getState() == K.GolfBallState.GOLF_BALL_FLYING_SLOW) {
					gb.bounceElastic();
				} else if(gb.getState() == K.GolfBallState.GOLF_BALL_LANDED ||
								 gb.getState() == K.GolfBallState.GOLF_BALL_ROLLING) { // a rolling ball can be collected as well
					if(gameParameters.getGameType() == K.GameType.COLLECT) {
						if(gameParameters.soundOn()) {
							soundManager.playSound(K.collectBallIndex);
				        }
						// In COLLECT the pickup is worth value times the sand-trap multiplier, and
						// difficulty is recomputed from the new score straight away.
						score += gb.getValue()*scoreMultiplier;
						adjustDifficulty();
						sendMsg("updateScore", "score", Integer.toString(score));
					} else if(gameParameters.getGameType() == K.GameType.HIT) {
						if(gameParameters.soundOn()) {
							soundManager.playSound(K.collectBallSoftIndex);
				        }
						// In HIT a pickup only clears the ball; the game ends here if the ball
						// supply is already empty.
						if(numGolfBallsRemaining == 0) {
							endGame();
						}
					}
					gb.deactivate();
					if(gameParameters.getGameType() == K.GameType.HIT || gameParameters.getGameType() == K.GameType.DEMO) {
						// Once its ball is gone, the driver is asked to choose a new destination.
						golfCartDriver.needsDestination();
					}
					deactivatedABall = true;
				}
			}
		}

		// Removal happens after the for-each loop, because removing inside it would throw
		// ConcurrentModificationException. The index advances only when a ball is kept, since
		// remove shifts the later elements down.
		if(deactivatedABall) {
			int gb = 0;
			while(gb < golfBalls.size()) {
				GolfBall ball = golfBalls.get(gb);
				if(ball.getState() == K.GolfBallState.GOLF_BALL_INACTIVE) {
					golfBalls.remove(ball);
				} else {
					gb++;
				}
			}
		}
	}
	
	/**
	 * Later draws cover earlier ones. The order runs from the HUD and scenery, through golfers,
	 * grounded balls, the target and the cart, to the explosion, and airborne balls come last so
	 * they appear above the cart.
	 */
	public void drawGameElements(Canvas c) {
		if(gameParameters.getGameType() == K.GameType.COLLECT) {
			// numLivesTotal + 1 icons are drawn, matching a game that ends only below 0. Icons
			// past the remaining count get a red X: with 3 total and 1 remaining, icons 2 and 3
			// are crossed.
			for(int life=0; life<=numLivesTotal; life++) {
				lifeIcon.setBounds((int)((10+25*life)*K.scaleX), 0, (int)((10+25*life)*K.scaleX + lifeIcon.getIntrinsicWidth()), lifeIcon.getIntrinsicHeight());
				lifeIcon.draw(c);
				if(life > numLivesRemaining) {
					redXIcon.setBounds((int)((10+25*life)*K.scaleX), (int)K.scaleY, (int)((10+25*life)*K.scaleX + redXIcon.getIntrinsicWidth()), (int)(K.scaleY + redXIcon.getIntrinsicHeight()));
					redXIcon.draw(c);
				}
			}
		} else if(gameParameters.getGameType() == K.GameType.HIT) {
			golfBallIcon.setBounds((int)(10*K.scaleX), 1, (int)(10*K.scaleX + golfBallIcon.getIntrinsicWidth()), golfBallIcon.getIntrinsicHeight() + 1);
			golfBallIcon.draw(c);
		}
		
		hut.draw(c);
		sandTrap.draw(c);
		yardMarker100.draw(c);
		yardMarker150.draw(c);
		yardMarker200.draw(c);
		yardMarker250.draw(c);
		yardMarker300.draw(c);
		
		for( Golfer g : golfers ) {
			if(g.isActive()) {
				g.getImg().draw( c );
				g.getBucketImg().draw( c );
				g.getTeeImg().draw( c );
			}
		}
		
		for(GolfBall gb : golfBalls) {
			// Balls on the ground are drawn here, beneath the cart; flying balls are drawn at the
			// end.
			if(gb.getState() != K.GolfBallState.GOLF_BALL_FLYING_FAST && gb.getState() != K.GolfBallState.GOLF_BALL_FLYING_SLOW) {
				gb.getImg().setBounds((int)(gb.getX()), 
						  (int)(gb.getY()), 
						  (int)(gb.getX()+gb.getWidth()), 
						  (int)(gb.getY()+gb.getHeight()));
				gb.getImg().draw(c);
			}
		}

		if(gameParameters.getGameType() == K.GameType.HIT) {
			if(gameParameters.getPlayMode() == K.PlayMode.ARCADE) {
				// The target's x is kept in base units and scaled here, while its y is used as
				// stored; the shadow sits up-left-right by the fixed offsets (left in x, down in
				// y).
				target.getShadowImg().setBounds((int)((target.getX())*K.scaleX - targetShadowXOffset), 
													(int)((target.getY()) + targetShadowYOffset), 
													(int)((target.getX())*K.scaleX - targetShadowXOffset + target.getWidth()), 
													(int)((target.getY()) + targetShadowYOffset + target.getHeight()));
				target.getShadowImg().draw(c);

				target.getImg().setBounds((int)((target.getX())*K.scaleX), 
										  (int)(target.getY()), 
										  (int)((target.getX())*K.scaleX + target.getWidth()), 
										  (int)((target.getY()) + target.getHeight()));
				target.getImg().draw(c);
			}
		}
		
		// save and restore confine the rotation to the shadow, which pivots about its own offset
		// center by the cart's heading in degrees.
		c.save();
		c.rotate(golfCart.getHeadingDegrees(), 
				 golfCart.getX() - golfCartShadowXOffset + golfCart.getWidth()/2.0f, 
				 golfCart.getY() + golfCartShadowYOffset + golfCart.getHeight()/2.0f);
		golfCart.getShadowImg().setBounds((int)(golfCart.getX() - golfCartShadowXOffset), 
									  (int)(golfCart.getY() + golfCartShadowYOffset), 
									  (int)(golfCart.getX() - golfCartShadowXOffset + golfCart.getWidth()), 
									  (int)(golfCart.getY() + golfCartShadowYOffset + golfCart.getHeight()));
		golfCart.getShadowImg().draw(c);
		c.restore();
		
		c.save();
		c.rotate(golfCart.getHeadingDegrees(), 
				 golfCart.getX() + golfCart.getWidth()/2.0f, 
				 golfCart.getY() + golfCart.getHeight()/2.0f);
		golfCart.getImg().setBounds((int)(golfCart.getX()), 
									  (int)(golfCart.getY()), 
									  (int)(golfCart.getX() + golfCart.getWidth()), 
									  (int)(golfCart.getY() + golfCart.getHeight()));
		golfCart.getImg().draw(c);
		c.restore();
		
		// The explosion shows at the target after a target hit and at the cart otherwise; update
		// clears both flags when the pause it set expires.
		if(showExplosion) {
			if(targetWasHit) {
				explosion.setBounds((int)((target.getX())*K.scaleX - explosionXOffset), 
						 	   		(int)(target.getY() - explosionXOffset), 
						 	   		(int)((target.getX())*K.scaleX - explosionXOffset + explosion.getIntrinsicWidth()), 
						 	   		(int)(target.getY() - explosionXOffset + explosion.getIntrinsicHeight()));
			} else {
				explosion.setBounds((int)((golfCart.getX()) - explosionXOffset), 
							 	   (int)(golfCart.getY()), 
							 	   (int)((golfCart.getX()) - explosionXOffset + explosion.getIntrinsicWidth()), 
							 	   (int)(golfCart.getY() + explosion.getIntrinsicHeight()));
			}
			explosion.draw(c);
		}

		for(GolfBall gb : golfBalls) {
			if(gb.getState() == K.GolfBallState.GOLF_BALL_FLYING_FAST || gb.getState() == K.GolfBallState.GOLF_BALL_FLYING_SLOW) {
				// A ball's shadow moves left and down by half its z, scaled: at z 20 and scaleX
				// 1.5 that is 15 pixels.
				int shadowOffset = (int)((gb.getZ())/2.0*K.scaleX); // shadow offset grows with height, scaled in the x-direction only
				gb.getShadowImg().setBounds((int)((gb.getX()) - shadowOffset), 
											(int)((gb.getY()) + shadowOffset), 
											(int)((gb.getX()) - shadowOffset + gb.getWidth()), 
											(int)((gb.getY()) + shadowOffset + gb.getHeight()));
				gb.getShadowImg().draw(c);
	
				gb.getImg().setBounds((int)(gb.getX()), 
									  (int)(gb.getY()), 
									  (int)(gb.getX() + gb.getWidth()), 
									  (int)(gb.getY() + gb.getHeight()));
				gb.getImg().draw(c);
			}
		}
	}
	
	/**
	 * Scenery positions are in base field units times the scale factors, so the layout follows the
	 * screen size. The yard markers sit at x 250 and are spaced 75 units apart, from y 330 up to y
	 * 30.
	 */
	public void layoutGameElements() { // layout model elements such that they fill the screen as intended
		hut.setBounds((int)(275*K.scaleX), 
				(int)(350*K.scaleY), 
				(int)(275*K.scaleX + hut.getIntrinsicWidth()), 
				(int)(350*K.scaleY + hut.getIntrinsicHeight()));

		sandTrap.setBounds(0, (int)(50*K.scaleY), 0 + sandTrap.getIntrinsicWidth(), (int)(50*K.scaleY + sandTrap.getIntrinsicHeight()));
		
		yardMarker100.setBounds((int)(250*K.scaleX), (int)(330*K.scaleY), (int)(250*K.scaleX + yardMarker100.getIntrinsicWidth()), (int)(330*K.scaleY + yardMarker100.getIntrinsicHeight()));
		yardMarker150.setBounds((int)(250*K.scaleX), (int)(255*K.scaleY), (int)(250*K.scaleX + yardMarker150.getIntrinsicWidth()), (int)(255*K.scaleY + yardMarker150.getIntrinsicHeight()));
		yardMarker200.setBounds((int)(250*K.scaleX), (int)(180*K.scaleY), (int)(250*K.scaleX + yardMarker200.getIntrinsicWidth()), (int)(180*K.scaleY + yardMarker200.getIntrinsicHeight()));
		yardMarker250.setBounds((int)(250*K.scaleX), (int)(105*K.scaleY), (int)(250*K.scaleX + yardMarker250.getIntrinsicWidth()), (int)(105*K.scaleY + yardMarker250.getIntrinsicHeight()));
		yardMarker300.setBounds((int)(250*K.scaleX), (int)(30*K.scaleY), (int)(250*K.scaleX + yardMarker300.getIntrinsicWidth()), (int)(30*K.scaleY + yardMarker300.getIntrinsicHeight()));

		for( Golfer g : golfers ) {
			g.performLayout();
		}
		
		// Existing balls are repositioned by their own displaceVertical once the scenery is
		// placed.
		for( GolfBall g : golfBalls ) {
			g.displaceVertical();
		}
	}
	
	/**
	 * Returns the live cart instance, so any change a caller makes affects the running game.
	 */
	public GolfCart getGolfCart() {
		return golfCart;
	}
}
