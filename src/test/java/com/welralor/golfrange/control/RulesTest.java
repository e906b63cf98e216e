/*
 * Tests the controller's rules directly, with no activity. Each game uses the application context
 * and a main-looper handler that turns each message into "action value" strings in messages. It is
 * started with newGame, cleared of balls and stepped through Play. Scores are set by reflection to
 * one short of a target, and one pickup under the cart supplies the last point, so any rule that
 * fires on reaching a score is crossed exactly. messages is shared by every game a test builds,
 * and the tests that count its entries clear it themselves.
 */
package com.welralor.golfrange.control;

import static com.welralor.golfrange.Play.balls;
import static com.welralor.golfrange.Play.fastOnCart;
import static com.welralor.golfrange.Play.frames;
import static com.welralor.golfrange.Play.golfers;
import static com.welralor.golfrange.Play.landed;
import static com.welralor.golfrange.Play.onCart;
import static com.welralor.golfrange.Play.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welralor.golfrange.K.DiffLevel;
import com.welralor.golfrange.K.GameType;
import com.welralor.golfrange.K.PlayMode;
import com.welralor.golfrange.Play;
import com.welralor.golfrange.model.GameParameters;
import com.welralor.golfrange.model.GolfBall;
import com.welralor.golfrange.model.GolfCart;
import com.welralor.golfrange.model.Golfer;
import com.welralor.golfrange.model.Target;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final List<String> messages = new ArrayList<>();

    /** A game with no balls on the field, its messages noted as "action value". */
    private GolfRAnGE game(DiffLevel level, GameType type, PlayMode mode) {
        // Every key but action becomes one entry, so a bundle with two values gives two entries.
        GolfRAnGE game = new GolfRAnGE(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Bundle data = msg.getData();
                for (String key : data.keySet())
                    if (!key.equals("action")) messages.add(data.getString("action") + " " + data.getString(key));
            }
        });
        game.newGame(params(level, type, mode));
        balls(game).clear();
        // The frame also idles the main looper, delivering the messages newGame posted.
        Play.frame(game);
        return game;
    }

    private GameParameters params(DiffLevel level, GameType type, PlayMode mode) {
        Bundle params = new Bundle();
        params.putSerializable("diffLevel", level);
        params.putSerializable("gameType", type);
        params.putSerializable("gameMode", mode);
        return new GameParameters(params);
    }

    private String active(GolfRAnGE game) {
        String active = "";
        // Joins the positions of the active golfers, for example "024" when golfers 0, 2 and 4
        // play.
        for (Golfer g : golfers(game)) if (g.isActive()) active += g.getPosition();
        return active;
    }

    /** Sets the score one short of the given one and picks up a ball to reach it. */
    private void scoreReaches(GolfRAnGE game, int score) {
        // A plain pickup is worth 1, so setting score - 1 and collecting one ball lands exactly on
        // score; two frames let the cart collect it.
        ReflectionHelpers.setField(game, "score", score - 1);
        balls(game).add(onCart(game, false));
        frames(game, 2);
    }

    @Test
    public void golfersJoinAt30_60_80And100Points() {
        GolfRAnGE easy = game(DiffLevel.EASY, GameType.COLLECT, PlayMode.SIMULATION);
        String[] expected = {"2", "02", "024", "0124", "01234"};
        int[] scores = {30, 60, 80, 100};
        // Each threshold is checked one point below, where nothing changes, and then at itself: at
        // 29 only "2" plays, at 30 "02".
        for (int i = 0; i < 4; i++) {
            scoreReaches(easy, scores[i] - 1);
            assertEquals(expected[i], active(easy));
            scoreReaches(easy, scores[i]);
            assertEquals(expected[i + 1], active(easy));
        }
        GolfRAnGE medium = game(DiffLevel.MEDIUM, GameType.COLLECT, PlayMode.SIMULATION);
        assertEquals("024", active(medium));
        scoreReaches(medium, 30);
        assertEquals("0124", active(medium));
        scoreReaches(medium, 60);
        assertEquals("01234", active(medium));
        // The hit type has the opposite order: easy starts with all five golfers and hard with
        // only golfer 2.
        assertEquals("01234", active(game(DiffLevel.EASY, GameType.HIT, PlayMode.SIMULATION)));
        assertEquals("2", active(game(DiffLevel.HARD, GameType.HIT, PlayMode.SIMULATION)));
    }

    private String aim(GolfRAnGE game) {
        Golfer g = golfers(game).get(0);
        // The values are golfer 0's azimuth inaccuracy, velocity inaccuracy and strokes between
        // attacks.
        return g.getAzimuthInaccuracy() + " " + g.getVelocityInaccuracy() + " " + g.getNumStrokesBetweenAttacks();
    }

    @Test
    public void difficultyStepsEvery20PointsFromALevelsThreshold() {
        GolfRAnGE easy = game(DiffLevel.EASY, GameType.COLLECT, PlayMode.SIMULATION);
        scoreReaches(easy, 29);
        assertEquals("1.0 3.0 10.0", aim(easy));
        scoreReaches(easy, 70);
        assertEquals("0.9 2.8 9.0", aim(easy));
        // A score of 1000 is far past every step, so the values must have stopped changing at 0.2,
        // 0.5 and 1.5.
        scoreReaches(easy, 1000);
        assertEquals("0.2 0.5 1.5", aim(easy));
        assertEquals("1.0 3.0 10.0", aim(game(DiffLevel.MEDIUM, GameType.COLLECT, PlayMode.SIMULATION)));
        assertEquals("0.2 1.4 2.0", aim(game(DiffLevel.HARD, GameType.COLLECT, PlayMode.SIMULATION)));
    }

    @Test
    public void livesAndBallsPerLevelAndMode() {
        for (DiffLevel level : DiffLevel.values()) {
            GolfRAnGE game = game(level, GameType.COLLECT, PlayMode.SIMULATION);
            for (Golfer g : golfers(game)) g.deactivate();
            int hits = 0;
            // Stops at the endGame message or after five hits; the count must be 4 minus the
            // level's ordinal: 4 for easy, 3 for medium, 2 for hard.
            while (messages.stream().noneMatch(m -> m.startsWith("endGame")) && hits < 5) {
                // Clearing first means each round holds only the new fast ball.
                balls(game).clear();
                fastOnCart(game);
                frames(game, 30);
                hits++;
            }
            assertEquals(4 - level.ordinal(), hits);
            messages.clear();
        }
        for (PlayMode mode : PlayMode.values())
            for (DiffLevel level : DiffLevel.values())
                game(level, GameType.HIT, mode);
        // Six hit games, with modes in PlayMode order and levels within each mode; the second
        // three match simulation, as GameTest's medium hit game shows x12.
        assertEquals(Arrays.asList(24, 16, 8, 18, 12, 6).toString(), messages.toString().replace("updateNumGolfBallsRemaining ", ""));
    }

    @Test
    public void aNewGameOnTheSameControllerStartsFromItsOwnLevelAndCart() {
        GolfRAnGE game = game(DiffLevel.EASY, GameType.HIT, PlayMode.SIMULATION);
        GolfCart cart = game.getGolfCart();
        String easyCart = cart.getZHeight() + " " + cart.getAcceleration() + " " + cart.getTurnRate();
        messages.clear();
        game.newGame(params(DiffLevel.HARD, GameType.HIT, PlayMode.SIMULATION));
        game.newGame(params(DiffLevel.EASY, GameType.HIT, PlayMode.SIMULATION));
        shadowOf(Looper.getMainLooper()).idle();
        // The two counts show that each newGame used its own level, and the cart check that easy's
        // cart settings came back after hard.
        assertEquals("[updateNumGolfBallsRemaining 6, updateNumGolfBallsRemaining 18]", messages.toString());
        assertEquals(easyCart, cart.getZHeight() + " " + cart.getAcceleration() + " " + cart.getTurnRate());
    }

    @Test
    public void hitScoresTheCartOnceBelowY150AndTheTargetOnlyLow() {
        GolfRAnGE hit = game(DiffLevel.EASY, GameType.HIT, PlayMode.ARCADE);
        GolfCart cart = hit.getGolfCart();
        balls(hit).add(landed(160, 400, false));
        // The ball at y 400 draws the cart down until its y passes 160, below the 150 line where a
        // cart hit counts.
        assertTrue(until(hit, 200, () -> cart.getY() > 160));
        fastOnCart(hit);
        assertTrue(until(hit, 3, () -> messages.contains("updateScore 1")));
        frames(hit, 10); // the hit's pause runs out

        Target target = ReflectionHelpers.getField(hit, "target");
        GolfBall high = new GolfBall(RuntimeEnvironment.getApplication(), target.getX() + 12, target.getY() + 15, false);
        // At elevation 1.5 and speed 40 the ball passes high over the target, so no new score
        // follows updateScore 1.
        high.launch(1.5, 0, 40);
        balls(hit).add(high);
        frames(hit, 3);
        assertEquals("updateScore 1", messages.get(messages.size() - 1));
    }

    @Test
    public void eachLevelTypeAndModeHasItsOwnLeaderboard() {
        List<String> ids = new ArrayList<>();
        for (GameType type : new GameType[] {GameType.COLLECT, GameType.HIT})
            for (PlayMode mode : new PlayMode[] {PlayMode.ARCADE, PlayMode.SIMULATION})
                for (DiffLevel level : DiffLevel.values()) {
                    OFHandler.getInstance().submitScore(7, level, type, mode);
                    List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("OpenFeint");
                    // The prefix is stripped, and all twelve level, type and mode combinations
                    // must give different ids, in loop order.
                    ids.add(logs.get(logs.size() - 1).msg.replace("score 7 to leaderboard ", ""));
                }
        assertEquals("[469564, 469574, 469584, 469594, 469604, 469614, "
                + "469624, 469634, 469644, 469654, 469664, 469674]", ids.toString());
    }

    @Test
    public void driverTakesTheFirstLandedBallElseWandersUntilOneLands() {
        GolfCart cart = new GolfCart(RuntimeEnvironment.getApplication(), 160, 100, 2);
        // Bounds as drawing would set them, 16 by 25 at (160, 100), so the cart's drawn center is
        // (168, 112).
        cart.getImg().setBounds(160, 100, 176, 125); // as drawn
        List<GolfBall> balls = new ArrayList<>();
        GolfCartDriver driver = new GolfCartDriver(balls, cart);
        GolfBall flying = landed(20, 300, false);
        flying.launch(0.5, 0, 3);
        balls.add(flying);
        // The ball still in flight is never chosen.
        for (int i = 0; i < 20; i++) { // no landed ball: it wanders off to a random point
            driver.drive();
            cart.proceedToDestination();
        }

        GolfBall first = landed(100, 300, false), second = landed(200, 150, false);
        for (GolfBall b : new GolfBall[] {first, second}) {
            // A 6-pixel square puts the first ball's center at (103, 303) and the second's at
            // (203, 153).
            b.getImg().setBounds((int) b.getX(), (int) b.getY(), (int) b.getX() + 6, (int) b.getY() + 6);
            balls.add(b);
        }
        driver.drive();
        cart.proceedToDestination();
        // The distance runs from the cart's drawn center to the first ball, about 202, even though
        // the second ball is only about 54 away, so the driver takes the first landed ball in list
        // order.
        assertEquals(Math.hypot(168 - 103, 112 - 303), cart.getDestDist(), 0.01);
    }
}
