/*
 * Collects the player's choices and launches the next screen. Each button click first copies the
 * sound checkbox and the difficulty and play-mode radio selections into a fresh intent. The intent
 * then targets the game activity with a game type, or the help activity for any other button.
 */
package com.welralor.golfrange.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.mobclix.android.sdk.Mobclix;
import com.welralor.golfrange.K;
import com.welralor.golfrange.R;

public class GolfRAnGEMenu extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		setContentView(R.layout.menu);
        Mobclix.onCreate(this);
    }

    public void buttonClickHandler(View target) {
        Intent i = populateIntentWithUsrSel(new Intent());
    	i.setClassName("com.welralor.golfrange", "com.welralor.golfrange.activity.GolfRAnGEGame");

    	switch(target.getId()) {
    	case R.id.collectButton:
            i.putExtra(K.gameType, K.GameType.COLLECT);
    		break;
    	case R.id.hitButton:
            i.putExtra(K.gameType, K.GameType.HIT);
            break;
        case R.id.demoButton:
            i.putExtra(K.gameType, K.GameType.DEMO);
            break;
        default:
        	// Reached by any button without its own case. The intent keeps the difficulty, mode
        	// and sound extras but gets no game type.
        	i.setClassName("com.welralor.golfrange", "com.welralor.golfrange.activity.GolfRAnGEHelp");
            break;
        }
    	startActivity(i);
    }
    
    private Intent populateIntentWithUsrSel(Intent intent) {
    	// These defaults are overwritten on every path through the switches below.
    	K.DiffLevel usrSelDiffLevel = K.DiffLevel.EASY;
    	K.PlayMode  usrSelPlayMode 	= K.PlayMode.SIMULATION;
    	
    	boolean usrSelSound = ((CheckBox) findViewById(R.id.soundCheckBox)).isChecked();
    	switch (((RadioGroup) findViewById(R.id.diffLevel)) .getCheckedRadioButtonId()) {
    	case R.id.easy:
    		usrSelDiffLevel = K.DiffLevel.EASY;
    		break;
    	case R.id.medium:
    		usrSelDiffLevel = K.DiffLevel.MEDIUM;
    		break;
    	// Any id other than easy or medium selects HARD, including -1 when nothing is checked.
    	default:
    		usrSelDiffLevel = K.DiffLevel.HARD;
    	}
    	switch (((RadioGroup) findViewById(R.id.playMode)) .getCheckedRadioButtonId()) {
    	case R.id.arcadeMode:
    		usrSelPlayMode = K.PlayMode.ARCADE;
    		break;
    	// Anything but the arcade button selects SIMULATION, including no selection.
    	default:
    		usrSelPlayMode = K.PlayMode.SIMULATION;
    	}

    	// Add the user-selected playing parameters to the intent
    	intent.putExtra(K.sound, 		usrSelSound);
    	// The enum values are carried as Serializable extras.
    	intent.putExtra(K.diffLevel, 	usrSelDiffLevel);
    	intent.putExtra(K.playMode, 		usrSelPlayMode);
    	
    	return intent;
    }
}
