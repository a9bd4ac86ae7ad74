package com.taltator.crazyeights.game.logic;

import com.taltator.crazyeights.game.GameResources;
import com.taltator.crazyeights.game.GameSettings;
import com.taltator.crazyeights.game.SoundEffectsSystem;

/**
 * Used by game objects to access the rest of the game, typically
 * through hardcoded references.
 *
 */
public final class GameContext {
	/**
	 * A single instance is shared through GameObject.gameContext. resources must be set before a
	 * Deck or DiscardPile is built, because both read it.
	 */
	public GameLogic logic;
	public GameSettings settings;
	public GameResources resources;
	public Grab grabber;
	public Hud hud;
	public Rules rules;
	public SoundEffectsSystem soundEffectsSystem;
}
