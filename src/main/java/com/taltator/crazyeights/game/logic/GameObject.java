package com.taltator.crazyeights.game.logic;

/**
 * An object with update function that is to be used within GameLogic.
 *
 */
public abstract class GameObject {

	/**
	 * Static, so every game object and every anonymous helper sees the same context.
	 */
	public static final GameContext gameContext = new GameContext();
	
	/**
	 * True marks an instance that must be saved and restored with the game.
	 */
	public final boolean isPersistent;
	
	/**
	 * Creates game object - assumes is not persistent i.e. does not need saving.
	 */
	public GameObject() {
		isPersistent = false;
	}
	
	/**
	 * Creates game object - is persistent if param true.
	 * @param isPersistent Need to save this instance (restore it upon restore, game)? 
	 */
	public GameObject(boolean isPersistent) {
		this.isPersistent = isPersistent;
	}

	/**
	 * This is called every frame with the delta time since the last frame.
	 * 
	 * @param timeDeltaSeconds The number of seconds that elapsed since last frame
	 */
	public void update(float timeDeltaSeconds) {
	}

}
