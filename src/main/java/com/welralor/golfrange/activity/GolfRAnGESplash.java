/*
 * Shows the title screen with two buttons, each starting an activity through an explicit class
 * name. The menu button starts GolfRAnGEMenu and the help button starts GolfRAnGEHelp, while other
 * ids are ignored. The splash activity does not finish itself, so it stays beneath whichever
 * screen it launched.
 */
package com.welralor.golfrange.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welralor.golfrange.R;

public class GolfRAnGESplash extends Activity {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);
    }

    public void buttonClickHandler(View target) {
        switch(target.getId()) {
        case R.id.menuButton:
            menuButtonClicked();
            break;
        case R.id.helpButton:
        	helpButtonClicked();
            break;
        default:
            break;
        }
    }

    private void helpButtonClicked() {
        Intent helpIntent = new Intent();
        // The package and class strings must name an activity declared in the manifest, or
        // startActivity fails.
        helpIntent.setClassName("com.welralor.golfrange", "com.welralor.golfrange.activity.GolfRAnGEHelp");
        startActivity(helpIntent);
    }
    
    private void menuButtonClicked() {
        Intent menuIntent = new Intent();
        menuIntent.setClassName("com.welralor.golfrange", "com.welralor.golfrange.activity.GolfRAnGEMenu");
        startActivity(menuIntent);
    }
}
