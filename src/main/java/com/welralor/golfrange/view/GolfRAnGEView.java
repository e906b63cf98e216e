/*
 * Runs a game on a SurfaceView: an inner thread updates the GolfRAnGE controller and draws it over
 * a scaled background, while the view passes touches to the controller and turns its messages into
 * label updates and dialogs. newGame must run before the surface is created, because
 * surfaceCreated starts the thread it builds. Each new game thread replaces the shared grControl
 * and starts a fresh game, so recreating the surface or choosing Play Again restarts play.
 */
package com.welralor.golfrange.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.welralor.golfrange.K;
import com.welralor.golfrange.R;
import com.welralor.golfrange.control.GolfRAnGE;
import com.welralor.golfrange.model.GameParameters;

public class GolfRAnGEView extends SurfaceView implements SurfaceHolder.Callback {

	private Context context;
	
	private SurfaceHolder holder;

    private TextView demoLabel;
    private TextView golfBallsRemainingLabel;
    private TextView scoreLabel;
    private GameParameters gameParameters;

	private GolfRAnGEThread thread;
	private GolfRAnGE grControl;
	
	/**
	 * Bound to the looper of the thread that constructs the view, so controller messages are
	 * handled where labels and dialogs may be touched; the "action" string picks the branch and
	 * unknown actions are ignored.
	 */
	private Handler grHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			String action = data.getString("action");

			if(action.equals("endGame")) {
			    AlertDialog.Builder builder = new AlertDialog.Builder(context);
			    // Not cancelable, so one button must be chosen; Play Again reuses the stored
			    // parameters and labels and so takes the restart branch of newGame.
			    builder.setTitle("Game Over")
                       .setPositiveButton("Play Again", new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
			            newGame(gameParameters, demoLabel, golfBallsRemainingLabel, scoreLabel);
			        }
			    })
			    .setNegativeButton("Main Menu", new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
			            ((Activity) context).finish();
			        }
			    })
			    .setCancelable(false);
			    AlertDialog gameOverDialog = builder.create();
			        gameOverDialog.show();
			}
            else if(action.equals("demo")) {
                demoLabel.setVisibility(View.VISIBLE);
            }
            else if(action.equals("updateNumGolfBallsRemaining")) {
                golfBallsRemainingLabel.setVisibility(View.VISIBLE);
                // The count arrives as a string, e.g. "3" shows as "x3".
                golfBallsRemainingLabel.setText("x" + msg.getData().getString("golfBallsRemaining"));
            }
            else if(action.equals("updateScore")) {
                scoreLabel.setText(msg.getData().getString("score"));
            }
		}
	};

	public GolfRAnGEView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initGolfRAnGEView(context);
	} 
	
	public GolfRAnGEView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initGolfRAnGEView(context);
	}
	
	private void initGolfRAnGEView(Context context) {
		this.context = context;
		
		holder = getHolder();
		holder.addCallback(this);

		gameParameters = new GameParameters();
	}
	
	/**
	 * Labels are stored before any thread is built because the thread constructor writes to
	 * scoreLabel; on the first call the thread is only built, and surfaceCreated starts it.
	 */
	public void newGame(GameParameters gameParameters, TextView demoLabel, TextView golfBallsRemainingLabel, TextView scoreLabel) {
	    this.gameParameters = gameParameters;
	    this.demoLabel = demoLabel;
	    this.golfBallsRemainingLabel = golfBallsRemainingLabel;
	    this.scoreLabel = scoreLabel;
	    if(thread != null) {
	        // Play Again: the running loop stops and the new game starts on a fresh thread, as when
	        // the surface is destroyed and created again; no surfaceChanged follows, so size it here.
	        surfaceDestroyed(holder);
	        surfaceCreated(holder);
	        thread.setSurfaceSize(getWidth(), getHeight());
	        return;
	    }
		thread = new GolfRAnGEThread(holder, context, grHandler, gameParameters);
	}
	
	public void handleTouchEvent(MotionEvent event) {
	    if(gameParameters.getGameType() == K.GameType.COLLECT) {
	        if(event.getAction() == MotionEvent.ACTION_DOWN
                || event.getAction() == MotionEvent.ACTION_MOVE) {
	            // Both down and move retarget the cart, so dragging steers it; subtracting
	            // playingFieldOffset turns screen y into field y.
	            grControl.getGolfCart().setDestination(event.getX(), event.getY() - K.playingFieldOffset);
	        }
	    } else if(gameParameters.getGameType() == K.GameType.HIT) {
	        if(event.getAction() == MotionEvent.ACTION_DOWN) {
	            // A swipe starts only below the playing field: with scaleY 2 and
	            // playingFieldBottom 400, a field y of 820 starts one and 790 does not.
	            if(event.getY() - K.playingFieldOffset >= K.playingFieldBottom * K.scaleY) {
	                grControl.initSwipe(event.getX(), event.getY());
	            }
	        } else if(event.getAction() == MotionEvent.ACTION_UP) {
	            grControl.executeSwipe(event.getX(), event.getY());
	        }
	    }
	}
	
	public void pauseGame() {
        // The controller pauses before the dialog shows, and only Resume unpauses it.
        grControl.pauseGame(-1);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Paused")
               .setPositiveButton("Resume", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                grControl.unpauseGame();
            }
        })
        .setNegativeButton("Main Menu", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((Activity) context).finish();
            }
        })
        .setCancelable(false);
        AlertDialog pauseDialog = builder.create();
            pauseDialog.show();

    }
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	    
	    // Screen height minus the view's bottom edge, e.g. 800 - 750 = 50, is later subtracted
	    // from touch y.
	    K.playingFieldOffset = K.screenHeight - GolfRAnGEView.this.getBottom();
	    
		thread.setSurfaceSize(width, height);
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		boolean retry = true;
		
		// Makes run exit after its current frame; join then waits for that, retrying on interrupt,
		// so nothing draws to the surface after this returns.
		thread.state = GolfRAnGEThread.PAUSED;
		
		while(retry) {
			try {
				thread.join();
				retry = false;
			} catch(InterruptedException e) {}
		}
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A finished Thread cannot be started again, so a PAUSED one is replaced by a new thread,
		// which also builds a new controller and game.
		if(thread.state == GolfRAnGEThread.PAUSED) {
			thread = new GolfRAnGEThread(GolfRAnGEView.this.getHolder(), context, grHandler, gameParameters);
			thread.start();
		} else {
			thread.start();
		}
	}
	

	public class GolfRAnGEThread extends Thread {
		
		public static final int RUNNING = 1;
		public static final int PAUSED = 2;
		
		private SurfaceHolder mSurfaceHolder;
		
		/**
		 * Volatile because surfaceDestroyed writes it from another thread while run reads it on
		 * every pass.
		 */
		private volatile int state = RUNNING;
		
		private Bitmap backgroundImg;
		
		private long sleepTime;
		
		public GolfRAnGEThread(SurfaceHolder surfaceHolder, Context context, Handler handler, GameParameters gameParameters) {
			mSurfaceHolder = surfaceHolder;
			// Sets the outer view's field, so touch and pause calls reach the latest thread's
			// controller.
			grControl = new GolfRAnGE(context, handler);
			
			backgroundImg = BitmapFactory.decodeResource(context.getResources(), R.drawable.driving_range);
			scoreLabel.setText("0");
			
			grControl.newGame(gameParameters);
		}

		public void setSurfaceSize(int width, int height) {
			// Holds the same lock as the draw block, so the background and layout are not swapped
			// mid-frame.
			synchronized(mSurfaceHolder) {
				// scale factors relative to the 320x480 base layout
				K.scaleX = width / K.gameFieldWidth;
				K.scaleY = height / K.gameFieldHeight;
				// The bitmap is rescaled from the original resource, not from an earlier scaled copy.
				backgroundImg = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.driving_range), width, height, true);
				grControl.layoutGameElements();
			}
		}
		
		
		
		@Override
		public void run() {
			
			Canvas canvas;
			
			while(state == RUNNING) {
				//mark time at start of loop
				long beforeTime = System.nanoTime();

				grControl.updateGameElements();

				canvas = null;
				
				try {
					// lockCanvas may return null; that frame is then not drawn, but the timing
					// still runs.
					canvas = mSurfaceHolder.lockCanvas(null);
					synchronized (mSurfaceHolder) {
						
						if(canvas != null) {
							canvas.drawBitmap(backgroundImg, 0, 0, null);
							grControl.drawGameElements(canvas);
						}
					}
				} finally {
					if(canvas != null) {
						// Posting in finally keeps the surface from staying locked if drawing
						// throws.
						mSurfaceHolder.unlockCanvasAndPost(canvas);
					}
				}
				
				// remaining time of a 20 ms frame, in nanoseconds
				sleepTime = K.mainLoopDuration - (System.nanoTime() - beforeTime);
				
				//check if we should sleep
				try {
					if(sleepTime > 0) {
						// Nanoseconds become milliseconds by truncation: 15,400,000 ns sleeps 15
						// ms and anything under 1 ms sleeps 0, while an overrun frame skips the
						// sleep.
						sleep(sleepTime/1000000);
					}
				} catch(InterruptedException e) {
					
				}
			}
		}
	}
}
