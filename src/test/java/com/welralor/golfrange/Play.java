package com.welralor.golfrange;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import com.welralor.golfrange.control.GolfRAnGE;
import com.welralor.golfrange.model.GolfBall;
import com.welralor.golfrange.model.GolfCart;
import com.welralor.golfrange.model.Golfer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Plays frames the way GolfRAnGEThread does, and places balls where a rule needs them. */
public class Play {
    /**
     * Plays one frame as the game thread would: one update, one draw on a 320x480 canvas, then 20
     * ms of main looper time so the handler messages the frame posted (score, balls left, dialogs)
     * are handled before a test reads the screen.
     */
    public static void frame(GolfRAnGE game) {
        game.updateGameElements();
        // The draw is kept because drawing sets the image bounds that later updates read.
        game.drawGameElements(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    public static void frames(GolfRAnGE game, int count) {
        for (int i = 0; i < count; i++) frame(game);
    }

    /** Plays up to max frames until done holds, and tells whether it does. */
    public static boolean until(GolfRAnGE game, int max, BooleanSupplier done) {
        // done is checked before every frame, so no frame plays if it already holds, and a max of
        // 0 only reports it.
        for (int i = 0; i < max && !done.getAsBoolean(); i++) frame(game);
        return done.getAsBoolean();
    }

    public static List<GolfBall> balls(GolfRAnGE game) {
        // The game's own list, so balls a test adds or clears take effect on the next frame.
        return ReflectionHelpers.getField(game, "golfBalls");
    }

    public static List<Golfer> golfers(GolfRAnGE game) {
        return ReflectionHelpers.getField(game, "golfers");
    }

    public static GolfBall landed(double x, double y, boolean special) {
        GolfBall ball = new GolfBall(RuntimeEnvironment.getApplication(), special);
        // This constructor takes no position, so x and y are set by reflection; the ball is not in
        // any game until added to its list.
        ReflectionHelpers.setField(ball, "x", x);
        ReflectionHelpers.setField(ball, "y", y);
        return ball;
    }

    /** A landed ball under the middle of the cart, not yet on the field. */
    public static GolfBall onCart(GolfRAnGE game, boolean special) {
        GolfCart cart = game.getGolfCart();
        // The 3 px offset centres a 6 px ball, as RulesTest bounds one, on the cart's middle.
        return landed(cart.getX() + cart.getWidth() / 2 - 3, cart.getY() + cart.getHeight() / 2 - 3, special);
    }

    /** A ball launched low and slow from the middle of the cart, so it hits the cart in fast flight. */
    public static void fastOnCart(GolfRAnGE game) {
        GolfBall ball = onCart(game, false);
        ball.launch(0.1, 0, 1);
        balls(game).add(ball);
    }
}
