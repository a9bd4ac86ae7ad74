package com.taltator.crazyeights.game.logic;

/**
 * Can defer an action on a game object for X seconds.
 *
 */
public abstract class DeferredAction extends GameObject {
	
    private float timeRemaining;

    /**
     * Instantiates a new deferred action with a time delay.
     */
    public DeferredAction(float timeSeconds) {
    	super();
        this.timeRemaining = timeSeconds;
    }

    public DeferredAction (float timeSeconds, boolean isPersistent) {
    	super(isPersistent);
    	this.timeRemaining = timeSeconds;
    }

	@Override
    public final void update(float timeDeltaSeconds) {
        // Fires on the first update after the delay has run out. A zero delay fires on the first
        // update. With a 0.03 s delay and 0.016 s frames, it fires on the third update.
        if (timeRemaining <= 0.0f) {
            this.onAction();
            gameContext.logic.requestRemoval(this);
        } else {
            timeRemaining -= timeDeltaSeconds;
        }
    }

    // Called by update when timeRemaining <= 0
    public abstract void onAction();
    
}
