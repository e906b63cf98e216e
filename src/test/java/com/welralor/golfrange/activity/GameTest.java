/*
 * Drives the game screen end to end. Each test clicks through the menu activity and starts the
 * game activity from the intent the menu fires. It then pulls the controller out of the game view
 * by reflection and steps frames by hand through Play, feeding touches, key events and dialog
 * clicks through the activity. Assertions read on-screen labels, the latest alert dialog, the
 * sound pool's shadow and the log lines written when a score is submitted. The fields game and
 * control are replaced by each start call and mean nothing before it.
 */
package com.welralor.golfrange.activity;

import static com.welralor.golfrange.Play.balls;
import static com.welralor.golfrange.Play.fastOnCart;
import static com.welralor.golfrange.Play.frame;
import static com.welralor.golfrange.Play.frames;
import static com.welralor.golfrange.Play.golfers;
import static com.welralor.golfrange.Play.landed;
import static com.welralor.golfrange.Play.onCart;
import static com.welralor.golfrange.Play.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.SoundPool;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.welralor.golfrange.K;
import com.welralor.golfrange.R;
import com.welralor.golfrange.control.GolfRAnGE;
import com.welralor.golfrange.model.GolfBall;
import com.welralor.golfrange.model.GolfCart;
import com.welralor.golfrange.model.Golfer;
import com.welralor.golfrange.model.Target;
import com.welralor.golfrange.view.GolfRAnGEView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    private GolfRAnGEGame game;
    private GolfRAnGE control;

    /** Clicks the menu's choices, the last one a game button, and starts the game it asks for. */
    private void start(int... menuClicks) {
        // Each call builds a new menu and game activity, so a test may call start several times.
        GolfRAnGEMenu menu = Robolectric.setupActivity(GolfRAnGEMenu.class);
        for (int id : menuClicks) menu.findViewById(id).performClick();
        game = Robolectric.buildActivity(GolfRAnGEGame.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        // The view doesn't expose its controller, so it is read from the view's grControl field.
        control = ReflectionHelpers.getField(game.findViewById(R.id.GolfRAnGEView), "grControl");
        // One frame runs before any test step, so every element has been updated and drawn once.
        frame(control);
    }

    /**
     * With no active golfer and no ball, only the balls a test adds can move or score.
     */
    private void quietField() {
        for (Golfer g : golfers(control)) g.deactivate();
        balls(control).clear();
    }

    private String label(int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    private void touch(int action, float x, float y) {
        // Down time, event time and meta state are all 0; the activity passes the event on as it
        // would a real touch.
        game.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * A drag from y 460 up to y 360 at one x; the hit test shows that x 300 reaches golfer 4.
     */
    private void swipeUp(float x) {
        touch(MotionEvent.ACTION_DOWN, x, 460);
        touch(MotionEvent.ACTION_UP, x, 360);
    }

    private AlertDialog dialog(String title) {
        // The title check makes sure the test presses the dialog it expects and not one left over
        // from an earlier step.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs whatever the click posted, such as starting a new game or finishing the
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String lastScoreSubmitted() {
        // The newest entry under this tag is the submission just made, logged as "score N to
        // leaderboard ID".
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("OpenFeint");
        return logs.get(logs.size() - 1).msg;
    }

    /** A ball launched low and slow from inside the target, so it meets the target in fast flight. */
    private void lowOnTarget() {
        Target target = ReflectionHelpers.getField(control, "target");
        GolfBall ball = new GolfBall(game, target.getX() * K.scaleX + 12, target.getY() + 15, false);
        // launch takes elevation, azimuth and speed, so 0.1 and 1 give a flat, slow shot that is
        // still in fast flight when it meets the target.
        ball.launch(0.1, 0, 1);
        balls(control).add(ball);
    }

    @Test
    public void collectSteersTheCartToBallsAndScoresTheirValue() {
        start(R.id.collectButton);
        quietField();
        balls(control).add(landed(200, 300, false));
        // The touch is 3 pixels inside the ball's corner, the offset onCart also uses, so it sends
        // the cart to the ball; a plain ball scores 1.
        touch(MotionEvent.ACTION_DOWN, 203, 303);
        assertTrue(until(control, 300, () -> label(R.id.score).equals("1")));

        // A special ball rolling under the cart is worth 3, taking the score from 1 to 4 within
        // three frames.
        GolfBall rollingGold = onCart(control, true);
        rollingGold.launch(0, 0, 0.5);
        balls(control).add(rollingGold);
        assertTrue(until(control, 3, () -> label(R.id.score).equals("4")));

        // A plain ball picked up from the sand trap is worth 2, taking the score from 4 to 6.
        balls(control).add(landed(40, 80, false)); // in the sand trap
        touch(MotionEvent.ACTION_DOWN, 43, 83);
        assertTrue(until(control, 400, () -> label(R.id.score).equals("6")));
    }

    @Test
    public void collectCartHitsCostLivesAndTheLastEndsTheGame() {
        // Hard allows two cart hits: after the first, no dialog shows; the second ends the game.
        start(R.id.hard, R.id.arcadeMode, R.id.collectButton);
        quietField();
        fastOnCart(control);
        // Thirty frames let the hit register and its pause run out before the next ball comes.
        frames(control, 30);
        assertNull(ShadowAlertDialog.getLatestDialog());

        fastOnCart(control);
        frames(control, 30);
        AlertDialog over = dialog("Game Over");
        assertEquals("Play Again", over.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Main Menu", over.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The submitted score is the one the label shows, under the leaderboard for hard, collect
        // and arcade.
        assertEquals("score " + label(R.id.score) + " to leaderboard 469584", lastScoreSubmitted());
    }

    @Test
    public void hitSwipesLaunchTheGolfersBallsAndMissesRunTheCountDown() {
        start(R.id.medium, R.id.hitButton);
        List<Golfer> golfers = golfers(control);
        balls(control).clear();
        balls(control).add(landed(20, 5, false)); // the cart parks below it, clear of the shots
        assertEquals("x12", label(R.id.golfBallsRemaining));
        // Teeing up makes golfer 4's canTee false; the swipe at x 300 launches that ball, so only
        // golfer 4 can tee again.
        assertTrue(until(control, 200, () -> !golfers.get(4).canTee(true)));

        swipeUp(300);
        assertTrue(golfers.get(4).canTee(true));
        assertFalse(golfers.get(0).canTee(true) || golfers.get(2).canTee(true));
        assertTrue(until(control, 300, () -> label(R.id.golfBallsRemaining).equals("x11")));

        // In hit mode a cart hit scores 2 and brings the remaining count from x11 back to x12.
        fastOnCart(control);
        assertTrue(until(control, 3, () -> label(R.id.score).equals("2")));
        assertEquals("x12", label(R.id.golfBallsRemaining));

        // Each round spends three balls with one swipe per golfer, 12 - 3 * round: x9, x6, x3,
        // then x0, which ends the game with its score of 2.
        for (int round = 1; round <= 4; round++) {
            frames(control, 280); // past the longest rest a golfer takes between strokes in Simulation
            swipeUp(20);
            swipeUp(150);
            swipeUp(300);
            String left = "x" + (12 - 3 * round);
            assertTrue(until(control, 300, () -> label(R.id.golfBallsRemaining).equals(left)));
        }
        dialog("Game Over");
        assertEquals("score 2 to leaderboard 469664", lastScoreSubmitted());
    }

    @Test
    public void hitInArcadeScoresTenTimesOnTheSweepingTarget() {
        start(R.id.arcadeMode, R.id.hitButton);
        Target target = ReflectionHelpers.getField(control, "target");
        float x = target.getX();
        frames(control, 100);
        // In arcade the target moves one pixel per frame, so 100 frames move it exactly 100.
        assertEquals(x + 100, target.getX(), 0);

        lowOnTarget();
        // A low ball meeting the arcade target scores 10.
        assertTrue(until(control, 3, () -> label(R.id.score).equals("10")));
    }

    @Test
    public void demoPlaysByItselfAndAnyTouchLeaves() {
        start(R.id.demoButton);
        assertEquals(View.VISIBLE, game.findViewById(R.id.demo).getVisibility());
        for (Golfer g : golfers(control)) assertTrue(g.isActive());

        balls(control).clear();
        GolfBall ball = landed(200, 250, false);
        balls(control).add(ball);
        // The cart collects the landed ball with no touch from the test, which shows the demo
        // drives it.
        assertTrue(until(control, 140, () -> ball.getState() == K.GolfBallState.GOLF_BALL_INACTIVE));

        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // In demo, any touch finishes the activity.
        assertTrue(game.isFinishing());
    }

    @Test
    public void pauseStopsTheGameUntilResumeAndMainMenuLeaves() {
        start(R.id.collectButton);
        GolfCart cart = control.getGolfCart();
        // The touch first sets the cart moving toward y 400; an unchanged y over 20 frames after
        // the pause then shows updates have stopped.
        touch(MotionEvent.ACTION_DOWN, 160, 400);
        game.findViewById(R.id.pauseButton).performClick();
        float y = cart.getY();
        frames(control, 20);
        assertEquals(y, cart.getY(), 0);

        press(dialog("Paused"), DialogInterface.BUTTON_POSITIVE);
        frames(control, 20);
        assertTrue(cart.getY() > y);

        // Back is taken as a pause: the activity keeps running and the cart stops again.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(game.isFinishing());
        y = cart.getY();
        frames(control, 20);
        assertEquals(y, cart.getY(), 0);
        press(dialog("Paused"), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(game.isFinishing());
    }

    @Test
    public void playAgainStopsTheRunningLoopAndStartsTheNewGameWithTheSameSettings() {
        start(R.id.hard, R.id.collectButton);
        GolfRAnGEView view = game.findViewById(R.id.GolfRAnGEView);
        GolfRAnGE first = control;
        quietField();
        balls(control).add(onCart(control, false));
        assertTrue(until(control, 3, () -> label(R.id.score).equals("1")));
        fastOnCart(control);
        frames(control, 30);
        fastOnCart(control);
        frames(control, 30);
        // The first game's loop thread is running by now, so Play Again has a live thread to stop.
        view.surfaceCreated(view.getHolder()); // the first game's thread now runs, as on a device
        Thread firstThread = ReflectionHelpers.getField(view, "thread");

        // Play Again must end the old thread, start a new one and build a new controller that
        // shares the same GameParameters object, with a score of 0.
        press(dialog("Game Over"), DialogInterface.BUTTON_POSITIVE);
        Thread thread = ReflectionHelpers.getField(view, "thread");
        assertFalse(firstThread.isAlive());
        assertTrue(thread.isAlive());
        control = ReflectionHelpers.getField(view, "grControl");
        assertNotSame(first, control);
        assertEquals("0", label(R.id.score));
        assertSame(ReflectionHelpers.getField(first, "gameParameters"), ReflectionHelpers.getField(control, "gameParameters"));
        for (Golfer g : golfers(control)) assertTrue(g.isActive()); // Hard Collect: all five

        // Destroying the surface stops the current game's thread.
        view.surfaceDestroyed(view.getHolder());
        assertFalse(thread.isAlive());
    }

    /**
     * Reports the first sounds loaded, then strokes, picks up, hits the cart and the target, and says
     * which of the game's sounds played.
     */
    private boolean[] soundsPlayed(int loaded) {
        // The pool sits inside the controller's sound manager, reached by reflection.
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(
                ReflectionHelpers.getField(control, "soundManager"), "soundPool"));
        int[] sounds = {R.raw.collect_ball, R.raw.collect_ball_soft, R.raw.fanfare, R.raw.fanfare_soft, R.raw.hit_cart, R.raw.whack};
        // Only the first loaded sounds in the array are reported as loaded, in array order.
        for (int i = 0; i < loaded; i++) pool.notifyResourceLoaded(sounds[i], true);

        balls(control).clear();
        balls(control).add(onCart(control, false));
        frames(control, 3);
        fastOnCart(control);
        frames(control, 10);
        lowOnTarget();
        frames(control, 3);
        // Up to here come a pickup, a cart hit, a target hit and, with the swipe, a stroke.
        swipeUp(150);

        boolean[] played = new boolean[sounds.length];
        for (int i = 0; i < sounds.length; i++) played[i] = pool.wasResourcePlayed(sounds[i]);
        return played;
    }

    @Test
    public void soundsPlayOnceLoadedAndOnlyWithSoundOn() {
        start(R.id.arcadeMode, R.id.hitButton);
        // With five of the six sounds loaded, none plays; with all six, the soft pickup, the
        // fanfare, the cart hit and the whack play.
        assertEquals("[false, false, false, false, false, false]", Arrays.toString(soundsPlayed(5)));
        start(R.id.arcadeMode, R.id.hitButton);
        assertEquals("[false, true, true, false, true, true]", Arrays.toString(soundsPlayed(6)));
        // Clicking the sound check box turns sound off, so nothing plays even when every sound is
        // loaded.
        start(R.id.soundCheckBox, R.id.arcadeMode, R.id.hitButton);
        assertEquals("[false, false, false, false, false, false]", Arrays.toString(soundsPlayed(6)));
    }
}
