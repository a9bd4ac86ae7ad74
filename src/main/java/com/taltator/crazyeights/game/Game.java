package com.taltator.crazyeights.game;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.taltator.crazyeights.game.logic.GameLogic;

/**
 * Class representing the state of the game. It runs the game thread which moves
 * the game logic forward in sync with the drawing.
 */
public final class Game implements Runnable {
    private static final String TAG = "Game";

    private final GameView view;

    /**
     * Guards paused and finished; the game thread waits on it while paused.
     */
    private final Object pauseLock;
    private boolean paused;
    // volatile as the game thread also reads it without pauseLock, while it waits for a surface
    private volatile boolean finished;
    /**
     * Touched only by the calling thread through start, stop, onPause and onResume, never by the
     * game thread.
     */
    private boolean running;
    private Thread game;
    // used to obtain the package name passed to the game logic
    private Context context;

    private long lastUpdateTime;

    private final ThreadLocker locker;
    private final GameLogic gameLogic;

    public Game(GameView aGameView, ThreadLocker aThreadLocker, GameResources aGameResources, Context aContext) {
        context = aContext;
        view = aGameView;
        running = false;
        finished = false;
        paused = false;
        pauseLock = new Object();

        locker = aThreadLocker;
        gameLogic = new GameLogic(view, aGameResources);
    }

    public void deinit() {
        gameLogic.deinit();
    }

    public void start() {
        // Calling start while already running does nothing; every real start creates a new thread.
        if (running == false) {
            Log.d(TAG, "Starting game.");
            game = new Thread(this, "Game");
            game.start();

            running = true;
        }
    }

    public void stop() {
        if (running == true) {
            Log.d(TAG, "Stopping game.");
            // Order matters: the locker is terminated, then any pause is lifted, then finished is
            // set, and only then does join wait.
            locker.terminate();

            if (isGamePaused()) {
                // resumeGame also re-enables the locker that pauseGame disabled.
                resumeGame();
            }
            stopGame();

            try {
                Log.d(TAG, "Waiting for game thread to die...");
                game.join();
                Log.d(TAG, "Game thread died!");
            }
            catch (InterruptedException e) {
                // we don't have any logic to handle this
                Log.d(TAG, Thread.currentThread().getName() + " interrupted! Interrupting game thread in response.");
                // If the caller is interrupted, the game thread is interrupted and marked not
                // running without waiting for it to end.
                game.interrupt();
            }
            game = null;

            running = false;

            Log.d(TAG, "Cleanup finished.");
        }
    }

    /**
     * Method to be run by the Game thread. It's where the game 'magic' happens.
     */
    @Override
    public void run() {
        finished = false;
        
        String packageName = context.getApplicationContext().getPackageName();

        // the SurfaceView may have to wait for the Surface to be created and because
        // this might take a while, a graphics indicator should be displayed
        postWaitForSurface();

        // when we get back from postWaitForSurface() this is the first moment when the game loop starts
        // (a stop meanwhile also ends the wait, and then the loop does not run)
        gameLogic.onGameResumed(packageName);
        lastUpdateTime = SystemClock.uptimeMillis();

        while (!finished) {
            // Lockstep with the renderer: each iteration lets one frame draw and waits for it to
            // finish before the logic advances.
            locker.notifyCanDraw();
            locker.waitUntilDrawFinished();

            // 1) figure out how much time has passed since the last update and feed that information to the game 
            // 2) move the game logic one step forward and that's it!
            long currentTime = SystemClock.uptimeMillis();
            // lastUpdateTime is taken before any sleep, so the sleep counts toward the next
            // frame's elapsed time.
            long elapsedTime = currentTime - lastUpdateTime;
            lastUpdateTime = currentTime;
            float dt;
            // Fast frames are padded to 16 ms with a fixed step: 10 ms elapsed sleeps 6 ms with dt
            // 0.016; 40 ms elapsed gives dt 0.04.
            if (elapsedTime < 16) {
                SystemClock.sleep(16 - elapsedTime);
                // use a fixed time delta corresponding to 60 FPS
                dt = 16.0f/1000.0f; // seconds
            }
            else {
                dt = (float)elapsedTime/1000.0f; // seconds
            }

            gameLogic.update(dt);

            boolean wasPaused;
            synchronized(pauseLock) {
                // A pause takes effect only after a full update, and onGamePaused runs on the game
                // thread.
                wasPaused = paused;
                if (paused) {
                    gameLogic.onGamePaused();

                    // when we return from this loop it means either that the game is to be (or has been) stopped or it has
                    // been resumed; if we have been resumed the surface may have been lost in the meantime
                    while (paused) {
                        try {
                            // Looping on paused tolerates spurious wakeups; an interrupt ends the
                            // pause and marks the game finished.
                            pauseLock.wait();
                        }
                        catch (InterruptedException e) {
                            // we don't have any logic to handle this
                            Log.d(TAG, "Interrupted during pause!");
                            paused = false;
                            finished = true;
                        }
                    }
                }
            }

            // The surface is waited for without holding pauseLock, so the UI thread can pause or
            // stop the game meanwhile.
            if (wasPaused) {
                // don't draw until the SurfaceView has been recreated
                postWaitForSurface();

                // when we get back from postWaitForSurface() it means we can resume the game (a stop
                // meanwhile also ends the wait, and then the loop ends)
                gameLogic.onGameResumed(packageName);
            }
        }
    }

    private void postWaitForSurface() {
        // if the SurfaceView does not currently have a Surface notify the game logic and wait
        if (!view.isSurfaceReady()) {
            gameLogic.onWaitForSurfaceStarted();

            waitForSurface();

            gameLogic.onWaitForSurfaceFinished();
        }
    }

    /**
     * Special function - called by the Game thread when there is no Surface in which to draw.
     * This saves us from having to run this blocking wait on the UI thread. 
     */
    private void waitForSurface() {
        Log.d(TAG, "Waiting for surface...");

        long startTime = SystemClock.elapsedRealtime();

        // keep letting the renderer run until the surface is ready or the game is stopped
        while (!view.isSurfaceReady() && !finished) {
            // The renderer keeps drawing frames while waiting, for example the waiting indicator.
            locker.notifyCanDraw();
            locker.waitUntilDrawFinished();
        }

        float time = (float)(SystemClock.elapsedRealtime() - startTime)/1000.0f;
        Log.d(TAG, "Surface is ready! (" + time + " s)");
    }

    private void pauseGame() {
        synchronized (pauseLock) {
            paused = true;
            // The locker stays disabled while paused and is re-enabled in resumeGame.
            locker.setEnabled(false);
        }
    }

    private void resumeGame() {
        synchronized (pauseLock) {
            paused = false;
            locker.setEnabled(true);
            pauseLock.notifyAll();
        }
    }

    private void stopGame() {
        synchronized (pauseLock) {
            finished = true;
            paused = false;
            // Clearing paused lets a thread waiting in the pause loop exit, after which the outer
            // loop sees finished.
            pauseLock.notifyAll();
        }
    }

    private boolean isGamePaused() {
        synchronized (pauseLock) {
            return paused;
        }
    }

    /**
     * Pauses the game thread if the game is running.
     */
    public void onPause() {
        if (running == true) {
            Log.d(TAG, "Pausing game.");
            pauseGame();
        }
    }

    /**
     * Opposed, in some sense, to onPause(). Resumes the game thread if the game is running.
     */
    public void onResume() {
        if (running == true) {
            Log.d(TAG, "Resuming game.");
            resumeGame();
        }
    }

    // GameView needs to interact directly with the GameLogic
    public GameLogic getGameLogic() {
        return gameLogic;
    }
}
