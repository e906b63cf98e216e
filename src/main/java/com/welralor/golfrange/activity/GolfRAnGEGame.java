/*
 * Runs one game session. onCreate sets the shared scale factors from the display, inflates the
 * game layout and builds GameParameters from the extras the menu sent. It then starts a new game
 * on the view, passing the demo, balls-remaining and score text views. Touches, the pause button
 * and the back key are routed to the view, and in a demo any touch ends the activity.
 */
package com.welralor.golfrange.activity;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mobclix.android.sdk.Mobclix;
import com.welralor.golfrange.K;
import com.welralor.golfrange.R;
import com.welralor.golfrange.model.GameParameters;
import com.welralor.golfrange.view.GolfRAnGEView;

public class GolfRAnGEGame extends Activity {
	private GolfRAnGEView grView 			= null;
	private GameParameters gameParameters 	= null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Pixels per game unit. These are computed before setContentView, so the device scale is
        // already set when the view is inflated.
        K.scaleX 			= metrics.widthPixels / K.gameFieldWidth;
        K.scaleY			= metrics.heightPixels / K.gameFieldHeight;
        K.screenHeight 		= metrics.heightPixels;

        setContentView(R.layout.game);        
        
        Mobclix.onCreate(this);

		// view to render the graphics
		grView = (GolfRAnGEView) findViewById(R.id.GolfRAnGEView);
        
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // Reads the game type, difficulty, play mode and sound extras that GolfRAnGEMenu put
        // there.
        gameParameters = new GameParameters(getIntent().getExtras());
        
        grView.newGame(gameParameters, (TextView) findViewById(R.id.demo),
        							   (TextView) findViewById(R.id.golfBallsRemaining),
									   (TextView) findViewById(R.id.score));
    }
    
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Super runs first so normal view dispatch still happens before the game reacts.
		super.dispatchTouchEvent(event);
		if (gameParameters != null && 
			gameParameters.getGameType() == K.GameType.DEMO) {
			finish();
		}
		else {
			grView.handleTouchEvent(event);
		}
		// Blocks the UI thread for 100 ms after every event, which limits how fast touch events
		// reach the game. Returning true marks each event as consumed.
		SystemClock.sleep(100);
        return true;
    }
	
    public void buttonClickHandler(View target) {
        switch(target.getId()) {
        case R.id.pauseButton:
            grView.pauseGame();        	
            break;
        default:
            break;
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	grView.pauseGame();        	
        	// Pauses instead of leaving. Returning false without calling super.onKeyDown skips the
        	// activity's default back-key handling here.
        	return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
