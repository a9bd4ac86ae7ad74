/*
 * Drives a tweener from phase 0 to 1 at a fixed rate per second through update calls, then runs an
 * optional callback once when phase reaches 1.
 */
package com.taltator.crazyeights.game.logic;

import com.taltator.crazyeights.game.RenderableTransformationTweener;

public class TweenerAnimator extends GameObject {

    private float timeToPhase;
    private float phase;
    private boolean started;
    private boolean finished;

    public RenderableTransformationTweener tweener;

    private Runnable onAnimationFinished;

    /**
     * Starts finished at phase 1, so update does nothing until start is called.
     */
    public TweenerAnimator(RenderableTransformationTweener tweener) {
        this.timeToPhase = 0.5f;
        this.tweener = tweener;
        phase = 1;
        started = true;
        finished = true;
    }

    public void start() {
        phase = 0;
        // The first update after start applies phase 0 without advancing, so that frame's time
        // delta is not counted.
        started = false;
        finished = false;
    }

    public void setDuration(float duration) {
        // Stores a rate, e.g. duration 2 gives 0.5 per second; the default rate 0.5 means two
        // seconds.
        timeToPhase = 1.0f/duration;
    }

    public boolean hasFinished() {
        return finished;
    }

    @Override
    public void update(float timeDelta) {
        if(!finished) {
            if(started) {
                phase += timeToPhase * timeDelta;
                if(phase > 1) {
                    phase = 1;
                }
            } else {
                started = true;
            }
            tweener.updateTransformation(phase);
            // Runs onAnimationFinished in the same update that applies phase 1, once per start.
            if(phase >= 1) {
                finished = true;
                if(onAnimationFinished != null) {
                    onAnimationFinished.run();
                }
            }
        }
    }

    public void setOnAnimationFinished(Runnable run) {
        onAnimationFinished = run;
    }
}
