/*
 * Checks the moves between the screens outside the game. Each test sets up one activity, clicks a
 * button, and reads either the intent Robolectric records as the next started activity or the
 * finishing flag. The menu test turns that intent's extras back into GameParameters to see which
 * settings a set of clicks produces.
 */
package com.welralor.golfrange.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.welralor.golfrange.K;
import com.welralor.golfrange.R;
import com.welralor.golfrange.model.GameParameters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Returns null if the click started nothing, and the callers' getComponent would then throw.
     */
    static Intent click(Activity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void entryScreenButtonsStartMenuAndHelp() {
        Activity splash = Robolectric.setupActivity(GolfRAnGESplash.class);
        assertEquals(GolfRAnGEMenu.class.getName(), click(splash, R.id.menuButton).getComponent().getClassName());
        assertEquals(GolfRAnGEHelp.class.getName(), click(splash, R.id.helpButton).getComponent().getClassName());
    }

    @Test
    public void helpShowsTheHelpTextAndOkFinishes() {
        Activity help = Robolectric.setupActivity(GolfRAnGEHelp.class);
        InputStream text = help.getResources().openRawResource(R.raw.golf_range_help);
        // With the \A delimiter, next() returns the whole raw resource as one token, which must
        // equal the view's text.
        assertEquals(new Scanner(text).useDelimiter("\\A").next(),
                ((TextView) help.findViewById(R.id.helpTextView)).getText().toString());
        help.findViewById(R.id.helpOKButton).performClick();
        assertTrue(help.isFinishing());
    }

    @Test
    public void menuChoicesReachTheGame() {
        Activity menu = Robolectric.setupActivity(GolfRAnGEMenu.class);
        Intent collect = click(menu, R.id.collectButton);
        assertEquals(GolfRAnGEGame.class.getName(), collect.getComponent().getClassName());
        // The defaults with no choices made are sound on, easy, collect and simulation.
        assertEquals("{sound: true, diffLevel: EASY, gameType: COLLECT, playMode: SIMULATION}",
                new GameParameters(collect.getExtras()).toString());

        // Hard and arcade are selected by clicking them; clicking the check box turns sound off
        // from its default of on.
        menu.findViewById(R.id.hard).performClick();
        menu.findViewById(R.id.arcadeMode).performClick();
        menu.findViewById(R.id.soundCheckBox).performClick();
        GameParameters hit = new GameParameters(click(menu, R.id.hitButton).getExtras());
        assertEquals(false, hit.soundOn());
        assertEquals(K.DiffLevel.HARD, hit.getDiffLevel());
        assertEquals(K.GameType.HIT, hit.getGameType());
        assertEquals(K.PlayMode.ARCADE, hit.getPlayMode());

        assertEquals(GolfRAnGEHelp.class.getName(), click(menu, R.id.mainMenuHelpButton).getComponent().getClassName());
    }
}
