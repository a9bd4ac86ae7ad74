/*
 * Runs one game of the card game: it builds the deck, hands, discard pile and turn from the rules
 * and settings, drives them through a per-frame update, and turns touch and button events into
 * card moves. Work reaches the frame loop in three ways, in a fixed order: queued runnables are
 * drained first, then pending removals and then pending additions are applied, and only then does
 * every active object update. A new or restored game resets these lists but keeps persistent
 * objects, and registers a hook that snapshots the game state at each next hand. Scores, wins and
 * total play time are stored in shared preferences, and the play time decides when the rate prompt
 * appears.
 */
package com.taltator.crazyeights.game.logic;

import android.content.res.Resources;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

import com.taltator.addapptr.AATKit;
import com.taltator.crazyeights.CrazyEightsApplication;
import com.taltator.crazyeights.R;
import com.taltator.crazyeights.game.GameResources;
import com.taltator.crazyeights.game.GameSettings;
import com.taltator.crazyeights.game.GameView;
import com.taltator.crazyeights.game.Mesh;
import com.taltator.crazyeights.game.ObjectPool;
import com.taltator.crazyeights.game.RenderInfo;
import com.taltator.crazyeights.game.Renderable;
import com.taltator.crazyeights.game.SoundEffectsSystem;
import com.taltator.crazyeights.game.Utils;
import com.taltator.crazyeights.game.Vec3;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicReference;

public final class GameLogic {
	private static final String TAG = "GameLogic";
	public static final float globalDefaultCardAnimationDuration = 1.0f;
	/**
	 * Set only by applySettings: "slow" gives 1.25, "fast" gives 0.75 and any other setting gives
	 * 1.0.
	 */
	public static float globalGameSpeedMultiplier = 1.0f;
	
	/**
	 * Play-time thresholds for the rate prompt; the stored next-show time steps from the first to
	 * the second and third, and then to -1, which turns the prompt off.
	 */
	private static final long RATE_THIS_GAME_TIME_1_MILLIS = 30*60*1000; // 30 minutes
	private static final long RATE_THIS_GAME_TIME_2_MILLIS = 90*60*1000; // 90 minutes
	private static final long RATE_THIS_GAME_TIME_3_MILLIS = 240*60*1000; // 240 minutes
	
	// Top level.
	private final GameSettings settings;
	private final List<Renderable> renderables;
	private RenderInfo renderInfo;
	private final GameResources gameResources;
	private final SoundEffectsSystem soundEffectsSystem;
	private GameView gameView;
	private Runnable onGameStarted;
	private long gameResumedTimeMillis;
	
	// Interface.
	private Hud hud;
	private final Rules rules;
	private Grab grabber;
	
	/**
	 * Runnables posted from any thread through requestNewGame, requestLoadGame or
	 * runOnUpdateThread; update drains the queue before it touches game objects, so those tasks
	 * run on the update thread.
	 */
	private final ConcurrentLinkedQueue<Runnable> taskQueue;
	
	/**
	 * Active objects updated each frame; changes go through the pending lists so that an object
	 * can add or remove objects, itself included, while this list is being iterated.
	 */
	private final LinkedList<GameObject> gameObjects;
	private final LinkedList<GameObject> gameObjectsPendingAdditions;
	private final LinkedList<GameObject> gameObjectsPendingRemovals;
	/**
	 * Created once and reused, so requestAdditionEnsureSingle can tell whether the prompt action
	 * is already scheduled.
	 */
	private GameObject actionShowRateThisGame;

	// Game state.
	private Deck deck;
	private DiscardPile pile;
	private Hand playerHand;
	private LinkedList<Hand> hands;
	private Renderable gameBackground;
	private Turn turn;
	/**
	 * Latest snapshot, set at each next hand and after a deal, and cleared once a winner is
	 * processed or the game is cleaned up; read through getGameState.
	 */
	private AtomicReference<GameState> lastGameState = new AtomicReference<GameState>(); 
	// Game scores - an array where score per each player index is stored 
	public final int[] playerScore = new int[5];
	
	// Temporary objects.
	private final ArrayList<Card> touchCardsToTest;
	/**
	 * Reused output list for getTouchedCards, cleared on each call.
	 */
	private final ArrayList<Card> touchCardsHit;

	
	private TextView progressTextView;
	
    /**
     * Publishes the HUD, grabber, rules, settings, resources and sound system through the static
     * gameContext shared by all game objects, then loads meshes, buffers and sounds, applies
     * settings and reads the stored scores.
     */
    public GameLogic(GameView gameView, GameResources resources) {
    	this.gameView = gameView;
    	
    	this.settings = new GameSettings(gameView.getContext());
    	this.rules = new Rules();
    	
    	this.gameResources = resources;
    	this.renderables = gameView.getRenderables();
    	this.renderInfo = gameView.getRenderInfo();
    	
    	this.soundEffectsSystem = new SoundEffectsSystem(gameResources.soundSystem);
    	
    	this.touchCardsToTest = new ArrayList<Card>(2);
    	this.touchCardsHit = new ArrayList<Card>(20);

    	this.hud = new Hud(gameView);
    	this.grabber = new Grab(renderInfo, gameResources.getFloatFromFixedPoint(R.integer.touch_drag_distance_to_drop_card_fp), resources.getFloatFromFixedPoint(R.integer.touch_drag_distance_snap_start_fp), resources.getFloatFromFixedPoint(R.integer.touch_drag_distance_snap_blend_multiplier_fp));
    	
    	this.taskQueue = new ConcurrentLinkedQueue<Runnable>();
    	this.gameObjects = new LinkedList<GameObject>();
    	this.gameObjectsPendingAdditions = new LinkedList<GameObject>();
    	this.gameObjectsPendingRemovals = new LinkedList<GameObject>();
    	
    	this.hands = new LinkedList<Hand>();

    	
    	GameObject.gameContext.hud = this.hud;
    	GameObject.gameContext.logic = this;
    	GameObject.gameContext.grabber = this.grabber;
    	GameObject.gameContext.rules = this.rules;
    	GameObject.gameContext.settings = this.settings;
    	GameObject.gameContext.resources = this.gameResources;
    	GameObject.gameContext.soundEffectsSystem = this.soundEffectsSystem;
    	
    	loadResources();
    	applySettings();
    	stateLoadScore(playerScore);
    }

	/**
	 * Also reloads the rules from settings, so it must run before a new game reads
	 * rules.numberOfPlayers or rules.cardSet.
	 */
	private void applySettings() {
    	soundEffectsSystem.setEnabled(settings.getBoolean(R.string.setting_key_sound_effects_enabled, R.bool.setting_default_sound_effects_enabled));
    	
    	String speedSetting = settings.getString(R.string.setting_key_speed, R.string.setting_default_speed);
    	if(speedSetting.equals("slow")){
    		GameLogic.globalGameSpeedMultiplier = 1.25f;
    	}else if(speedSetting.equals("fast")){
    		GameLogic.globalGameSpeedMultiplier = 0.75f;
    	}else{
    		GameLogic.globalGameSpeedMultiplier = 1.0f; // Normal speed.
    	}
    	
    	rules.load(settings);
	}

	/**
	 * Card meshes are loaded before the element meshes, and createBuffers runs after both loads.
	 */
	private void loadResources(){
    	loadCardMeshes();
    	
    	gameResources.loadMeshesFromXml(R.xml.elements);
    	gameResources.createBuffers();
    	gameResources.loadSounds();
    	
    	this.gameBackground = createGameBackground();
	}

	/**
	 * Any stored card style other than "french" or "international" throws a RuntimeException.
	 */
	private void loadCardMeshes(){
    	String cardStyleSetting = settings.getString(R.string.setting_key_card_style, R.string.setting_default_card_style);
    	if(cardStyleSetting.equals("french")){
    		gameResources.loadMeshesFromXml(R.xml.cards_french);
    	}else if(cardStyleSetting.equals("international")){
    		gameResources.loadMeshesFromXml(R.xml.cards_international);
    	}else{
    		throw new RuntimeException("Error parsing card style from preferences.");
    	}
	}

	
    /**
     * Built once in loadResources and added to the renderables again by each new or restored game,
     * because cleanupGame clears that list.
     */
    private Renderable createGameBackground(){
        final Mesh bgMesh = this.gameResources.getMesh(R.id.mesh_bg_game_table);
        final Renderable r = new Renderable();
        r.mesh = bgMesh;
        r.drawFlat = true;
        r.depthSortInfo = new DepthSortInfo(null, null, -1);
        return r;
    }
    
    /**
     * Unloads sounds, releases buffers and clears every gameContext field set by the constructor.
     */
    public void deinit(){
    	gameResources.unloadSounds();
    	gameResources.releaseBuffers();
    	
    	GameObject.gameContext.soundEffectsSystem = null;
    	GameObject.gameContext.resources = null;
    	GameObject.gameContext.settings = null;
    	GameObject.gameContext.rules = null;
    	GameObject.gameContext.grabber = null;
    	GameObject.gameContext.logic = null;
    	GameObject.gameContext.hud = null;
    }
    
    /**
     * A restart clears all five scores before starting the new game, so the previous series is
     * lost.
     */
    public void onSettingsChanged(boolean changedCardStyle, boolean shouldRestart) {
    	applySettings();
    	
    	if(shouldRestart){
    		stateClearScore(playerScore);
    		startNewGame();
    	}
    	
    	if(changedCardStyle){
    		// Hides the loading dialog on a later update than the one that loaded, because
    		// additions requested during an update only join the active list at the start of the
    		// next update.
    		GameObject loadFinishedAction = new GameObject() {
				@Override
				public void update(float timeDelta) {
					if(gameView.isSurfaceReady()){
						hud.hideLoadingDialog();
						requestRemoval(this);
					}
				}
			};
			// Waits until the surface is ready, then shows the dialog, reloads card meshes and
			// rebuilds buffers, and swaps itself for the finishing action.
			GameObject loadAction = new GameObject() {
				@Override
				public void update(float timeDelta) {
					if(gameView.isSurfaceReady()){
						hud.showLoadingDialog();
						loadCardMeshes();
						gameResources.createBuffers();
						requestRemoval(this);
						requestAddition(loadFinishedAction);
					}
				}
			};
			requestAddition(loadAction);
    	}
    }

    public void onWaitForSurfaceStarted() {
    	hud.showSplashScreen();
	}

    /**
     * Creates a handler on the main looper, so the HUD progress value is set on the main thread
     * after delay milliseconds.
     */
    private void setProgressValueOnHandler(final int percent, int delay) {
    	
    	Handler handler = new Handler(gameView.getContext().getMainLooper());
    	handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				hud.setProgressValue(percent);
			}
		}, delay);
    	
	}

	/**
	 * Adds a one-shot object that runs a scripted splash sequence on its second update.
	 */
	public void onWaitForSurfaceFinished() {
		//Splash screen
		requestAddition(new GameObject(true) {
			// Starts at 1, so the first update only decrements it and the work happens on the
			// second update.
			private int updateCounter = 1;
			@Override
			public void update(float timeDelta) {
				Log.d("timetime", timeDelta + "");
				// Delay on start 
				if(this.updateCounter == 0){
					// Posts 79 progress values, 1 to 79, spaced 62 ms apart; value 79 lands at 79
					// × 62 = 4898 ms, just before the splash is hidden at 5000 ms.
					for (int i = 1; i < 80; i++) {
						setProgressValueOnHandler(i,i*62);
					}
					Handler handler = new Handler(gameView.getContext().getMainLooper());
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							hud.hideSplashScreen();
						}
					}, 5000);
					requestRemoval(this);
				}else{
					updateCounter--;
				}
			}
		});
		
	}

    /**
     * Writes the stored total plus the time since the last resume into preferences.
     */
    public void onGamePaused() {
    	stateUpdateTotalTimePlayed();
    }
    
    /**
     * The resume time is reset first, because stateGetTotalTimePlayedMillis measures from it.
     */
    public void onGameResumed(String apkPackage) {
    	gameResumedTimeMillis = SystemClock.elapsedRealtime();
    	// The scores screen may have cleared the current game's scores meanwhile.
    	stateLoadScore(playerScore);
    	
    	// The rate prompt is skipped when the package name contains the given substring.
    	if(!apkPackage.contains("amazon")){
		    if (shouldShowRateThisGameDialog()) {
		    	if (actionShowRateThisGame == null) {
		    		// Fires after a 5-second delay and then moves the stored next-show time
		    		// forward. For example, with 100 minutes played the 90-minute branch stores
		    		// 240 minutes. At 240 minutes or more it stores -1, and
		    		// shouldShowRateThisGameDialog then always returns false.
		    		actionShowRateThisGame = new DeferredAction(5.0f, true) {
		    			@Override
		    			public void onAction() {
		    				hud.showRateThisGameDialog();
		    				
		    				long totalTimePlayedMillis = stateGetTotalTimePlayedMillis();
		    				String nextRateGameDialogKey = gameResources.getResources().getString(R.string.game_state_key_next_rate_this_game_time_millis);
		    				
		    				if (totalTimePlayedMillis>=RATE_THIS_GAME_TIME_3_MILLIS) {
		    					settings.getSharedPreferences().edit().putLong(nextRateGameDialogKey, -1).commit(); // Setting -1 means "never show rate this game dialog".
		    				} else if (totalTimePlayedMillis>=RATE_THIS_GAME_TIME_2_MILLIS) {
		    					settings.getSharedPreferences().edit().putLong(nextRateGameDialogKey, RATE_THIS_GAME_TIME_3_MILLIS).commit();
		    				} else if (totalTimePlayedMillis>=RATE_THIS_GAME_TIME_1_MILLIS) {
		    					settings.getSharedPreferences().edit().putLong(nextRateGameDialogKey, RATE_THIS_GAME_TIME_2_MILLIS).commit();
		    				}
		    			};
					};
		    	}
		    	
		    	// Resuming several times never schedules the prompt twice.
		    	requestAdditionEnsureSingle(actionShowRateThisGame);
		    }
    	}
    }

    /**
     * Clears renderables and queued tasks, and keeps only objects flagged persistent in the active
     * and pending lists. All three lists share one scratch list, which cleanupGameObjectList
     * clears before each use.
     */
    private void cleanupGame(){
    	this.renderables.clear();
    	taskQueue.clear();
    	LinkedList<GameObject> tempList = new LinkedList<GameObject>();
    	cleanupGameObjectList(gameObjects, tempList);
    	cleanupGameObjectList(gameObjectsPendingAdditions, tempList);
    	cleanupGameObjectList(gameObjectsPendingRemovals, tempList);
    	tempList.clear();
    	
    	this.deck = null; // TODO: delete loaded resources?
    	this.playerHand = null;
    	this.hands.clear();
    	this.turn = null;
    	
    	lastGameState.set(null);
    }
    
    /**
     * Filters in place: persistent entries are copied out, the list is cleared, and those entries
     * are put back in their original order.
     */
    private void cleanupGameObjectList(List<GameObject> list, List<GameObject> tempList){
    	tempList.clear();
    	for (GameObject go : list) {
			if (go.isPersistent) {
				tempList.add(go);
			}
		}
    	list.clear();
    	list.addAll(tempList);
    }
    
    /**
     * Deferred through the task queue, so the game is rebuilt on the next update rather than on
     * the calling thread.
     */
    public void requestNewGame(){
    	taskQueue.add(new Runnable() {
			@Override
			public void run() {
				startNewGame();
			}
		});
    }

    public void requestLoadGame(final GameState gameState){
    	taskQueue.add(new Runnable() {
			@Override
			public void run() {
				startSaveGame(gameState);
			}
		});
    }
    
    /**
     * Shared by all instances; the first new game after the class loads only clears this flag, and
     * the fullscreen ad logic runs from the second new game on.
     */
    static boolean firstTime = true;
    
    /**
     * Hand 0 is always the player and hands 1 to numberOfPlayers−1 are AI players; saveGameState
     * and startSaveGame depend on that order. Dealing, the first discard and the turn are chained
     * through callbacks rather than run at once.
     */
    private void startNewGame(){
    	cleanupGame();
    	
    	hud.hideActionIcon();
    	hud.hideSortIcon();
    	hud.hideSuitIcon();
    	hud.hideSuitSelectionLayout();
    	hud.hideScores();
    	
    	// Initialize game state:
    	this.deck = makeDeckBasedOnRules();
    	this.pile = new DiscardPile();
    	this.playerHand = Hand.makePlayer();
    	this.hands.add(playerHand);
    	final int playerCount = rules.numberOfPlayers;
    	for (int i = 1; i < playerCount; i++) {
    		this.hands.add(Hand.makeAi(i, playerCount));
		}
    	// The background goes into renderables before any card, since the list was just cleared.
    	this.renderables.add(this.gameBackground);
    	this.deck.addCardsToRenderer(this.renderables);
    	this.deck.shuffle();
    	
    	// Picks the starting hand at random; the same index is used by the deal, the deal icon and
    	// the first Turn.
    	int startHandIndex = Utils.randomInt(hands.size());
    	
    	final ActionDealCards deal = new ActionDealCards(startHandIndex, rules.dealCards, deck, hands);
    	
    	// Dealing only starts once the shuffle reports that it has finished.
    	deck.setOnShuffleFinished(new Runnable() {
			@Override
			public void run() {
				GameLogic.this.requestAddition(deal);
				hudShowDealFloatingIcon(startHandIndex);
			}
		});
    	
    	deal.onActionFinished(new Runnable() {
			@Override
			public void run() {
				// After dealing, the top deck card starts the discard pile before the turn begins,
				// so the first turn has a card to match.
				pile.putCard(deck.pickCard());
		    	turn = new Turn(hands, startHandIndex, deck, pile);
		    	turn.start(true);
		    	registerSaveGameOnTurnNextHand(turn); // Save the game state at the next (first) hand (after dealing cards).
		    	GameLogic.this.requestAddition(turn);

		    	// Snapshot taken right after the turn starts, so a game can be restored even
		    	// before the first next hand fires.
		    	lastGameState.set(saveGameState());
		    	
		    	hud.showSortIcon();
			}
		});
    	
    	if(onGameStarted!=null){
    		onGameStarted.run();
    	}
    	
    	// Runs on the main looper: if an earlier promo has failed, the fullscreen placement is
    	// shown; otherwise a promo is tried, and if it returns false the failure is recorded for
    	// later games.
    	Handler handler = new Handler(gameView.getContext().getMainLooper());
    	handler.post(new Runnable() {
			
			@Override
			public void run() {
				CrazyEightsApplication application = gameView.application;
				if (CrazyEightsApplication.ADS_ENABLED) {
			        if (!firstTime) {
					    int placementId = application.getFullscreenPlacementId();
					    if (Hud.anyPromoFailed) {
					    	AATKit.showPlacement(placementId);
					    }
					    else
					        if (!AATKit.showPromo(false) ) 
					            Hud.anyPromoFailed = true;
				    }
					else
						firstTime = false;
				}
				
			}
		});
    }
    
    /**
     * Replaces the snapshot each time the turn moves to the next hand.
     */
    private void registerSaveGameOnTurnNextHand(Turn turn){
    	turn.setOnNextHand(new Runnable() {
			@Override
			public void run() {
				lastGameState.set(saveGameState()); // Register a state save on the next hand call.
			}
		});
    }
    
    /**
     * Rebuilds the game from a snapshot without shuffling or dealing; cards from the deck, pile
     * and every hand are added to the renderables directly.
     */
    private void startSaveGame(GameState gameState) {
    	cleanupGame();

    	lastGameState.set(gameState);
    	
    	hud.showSortIcon();
    	hud.hideActionIcon();
    	hud.hideSuitIcon();
    	
    	// Initialize game state:
    	this.deck = Deck.make(gameState.deck);
    	this.pile = DiscardPile.make(gameState.pile);
    	this.playerHand = Hand.makePlayer();
    	// Assumes the snapshot holds at least rules.numberOfPlayers hand lists, with the player's
    	// at index 0, in the order saveGameState writes them.
    	this.playerHand.setCards(gameState.hands[0]);
    	this.hands.add(playerHand);
    	final int playerCount = rules.numberOfPlayers;
    	for (int i = 1; i < playerCount; i++) {
    		Hand aiHand = Hand.makeAi(i, playerCount);
    		aiHand.setCards(gameState.hands[i]);
    		this.hands.add(aiHand);
		}
    	this.renderables.add(this.gameBackground);
    	this.deck.addCardsToRenderer(this.renderables);
    	this.pile.addCardsToRenderer(this.renderables);
		for (Hand hand : hands) {
			hand.addCardsToRenderer(this.renderables);
		}
    	
    	// The turn is created at the saved hand index and then restores the rest of its state from
    	// the same snapshot.
    	this.turn = new Turn(hands, gameState.turnCurrentHandIndex, deck, pile);
    	this.turn.loadState(gameState);
    	this.turn.start(true); // Show the restored direction of play.
    	
    	registerSaveGameOnTurnNextHand(turn);
    	this.requestAddition(this.turn);
    	
    	if(onGameStarted!=null){
    		onGameStarted.run();
    	}
   	}
    
    /**
     * Dealing needs numberOfPlayers × dealCards cards. When that number is equal to or greater
     * than the set's count without jokers, the two-deck variant of the set is used. For example, 5
     * players dealt 7 cards need 35, so a 32-card set would switch. Sets already using two decks
     * are left as they are.
     */
    private Deck makeDeckBasedOnRules() {
    	int dealCount = rules.numberOfPlayers*rules.dealCards;
    	int deckSize = rules.cardSet.getCardCountNoJokers();
    	CardSet cardSet = rules.cardSet;
    	
    	// Switch to two decks when a single deck cannot cover the deal.
    	if(deckSize<=dealCount){
    		switch (rules.cardSet) {
    		case TWO_TO_ACE:
    			cardSet = CardSet.TWO_TO_ACE_TWO_DECKS;
    			break;
    		case SIX_TO_ACE:
    			cardSet = CardSet.SIX_TO_ACE_TWO_DECKS;
    			break;
    		case SEVEN_TO_ACE:
    			cardSet = CardSet.SEVEN_TO_ACE_TWO_DECKS;
    			break;
    		default:
    			break;
    		}
    	}
    	
		// Unknown values fall back to a single two-to-ace deck.
		switch (cardSet) {
		case SEVEN_TO_ACE:
			return Deck.makeSingle(CardRank.SEVEN, CardRank.ACE, rules.useJoker);
		case SIX_TO_ACE:
			return Deck.makeSingle(CardRank.SIX, CardRank.ACE, rules.useJoker);
		case TWO_TO_ACE:
			return Deck.makeSingle(CardRank.TWO, CardRank.ACE, rules.useJoker);
		case SEVEN_TO_ACE_TWO_DECKS:
			return Deck.makeDouble(CardRank.SEVEN, CardRank.ACE, rules.useJoker);
		case SIX_TO_ACE_TWO_DECKS:
			return Deck.makeDouble(CardRank.SIX, CardRank.ACE, rules.useJoker);
		case TWO_TO_ACE_TWO_DECKS:
			return Deck.makeDouble(CardRank.TWO, CardRank.ACE, rules.useJoker);
		default:
			return Deck.makeSingle(CardRank.TWO, CardRank.ACE, rules.useJoker);
		}
	}
    
    /**
     * Writes the deck, the pile and each hand in list order, so hand i of the snapshot matches
     * hand index i, then adds the turn's own state.
     */
    private GameState saveGameState() {
    	GameState gameState = new GameState();
    	gameState.deck.addAll(deck.toCardInfoList());
    	gameState.pile.addAll(pile.toCardInfoList());
    	{
    		int i = 0;
    		for (Hand hand : hands) {
    			gameState.hands[i++].addAll(hand.toCardInfoList());
			}
    	}
		turn.saveState(gameState);
		return gameState;
    }

	public void setOnGameStartedListener(Runnable run) {
		this.onGameStarted = run;
	}
	

    /**
     * Places the deal icon at the window position of the dealing hand's origin; the float
     * coordinates are truncated to ints.
     */
    private void hudShowDealFloatingIcon(int dealingPlayerIndex){
    	float[] windowPosition = ObjectPool.float4.acquire();
    	getHandWindowPosition(hands.get(dealingPlayerIndex), windowPosition, 0);
    	hud.showFloatingIcon(R.drawable.hud_icon_deal, (int)windowPosition[0], (int)windowPosition[1]);
    	ObjectPool.float4.release(windowPosition);
    }
    

    /**
     * Stops the turn, then reveals every hand; the shared callback counts down from the hand count
     * and processes the result only when it reaches zero.
     */
    public void onGameOver() {
    	requestRemoval(turn);
    	hud.hideActionIcon();
    	hud.hideSortIcon();
    	
    	Runnable callback = new Runnable() {
    		int handsRemaining = hands.size();
    		
			@Override
			public void run() {
				// The winner is the first hand, in list order, with no cards; if none is empty, no
				// score is recorded.
				if(--handsRemaining<=0){
					// Find who won the game and process score and wins.
					int index = 0;
					for (Hand hand : GameLogic.this.hands) {
						if(hand.cards.size()==0){
							processScoreAndWins(index);
							lastGameState.set(null);
							break;
						}
						index++;
					}
				}
			}
		};
    	
    	// Uncover cards in each hand.
    	for (Hand hand : hands) {
			hand.revealCards(callback);
		}
    }
    
	/**
	 * Adds the round score to the winner. When the new total reaches rules.winningScore, all
	 * scores are reset and the winner's win count goes up. Example: 80 + 35 = 115 ≥ 100 ends the
	 * series; 60 + 35 = 95 is only saved.
	 */
	private void processScoreAndWins(int winnerIndex) {
		int score = calculateScore();//Calculate scores for this round
		// A clone is passed, so the HUD shows the totals as they were before this round is added.
		hud.showScores(hands, playerScore.clone(), winnerIndex, score);
		
		playerScore[winnerIndex]+=score;//Add score to total score
		boolean playerWonSeries = playerScore[winnerIndex]>=rules.winningScore;

		if(playerWonSeries){
			stateClearScore(playerScore);
			stateSaveWins(winnerIndex);
		}else{
			stateSaveScore(playerScore);
		}
		
	}

    /**
     * Order per frame: queued tasks, then removals, then additions, then updates. If an object is
     * both removed and re-added between frames, it ends up active.
     */
    public void update(float timeDeltaSeconds) {
    	// Tasks queued by a task while draining also run in this frame, because the loop checks
    	// isEmpty again.
    	while(!taskQueue.isEmpty()){
    		Runnable runnable = taskQueue.poll();
    		runnable.run();
    	}
    	
    	// Removes one matching entry per request.
    	for (GameObject go : gameObjectsPendingRemovals) {
    		gameObjects.remove(go);
		}
    	gameObjectsPendingRemovals.clear();
    	
    	for (GameObject go : gameObjectsPendingAdditions) {
    		gameObjects.add(go);
		}
    	gameObjectsPendingAdditions.clear();
    	
    	for (GameObject go : gameObjects) {
			go.update(timeDeltaSeconds);
		}
    }

	public void runOnUpdateThread(Runnable runnable) {
		taskQueue.add(runnable);
	}

	/**
	 * Requests an object to be removed on the next update call.
	 * This method is safe to use during an update call.
	 * @param object The object that should be removed.
	 */
	public void requestRemoval(GameObject object) {
		gameObjectsPendingRemovals.add(object);
	}
	
	/**
	 * The object only starts updating from the next update call.
	 */
	public void requestAddition(GameObject object){
		gameObjectsPendingAdditions.add(object);
	}
	
	/**
	 * Put an object to the end of the addition list, so it will be called.
	 * Also ensures that an object is not put twice if was put in the 'addition' list previously.
	 * @param object
	 */
	public void requestAdditionEnsureSingle(GameObject object){
		// Cancels any pending removal, then adds the object only if it is neither active nor
		// already pending.
		gameObjectsPendingRemovals.remove(object);
		if(!(gameObjects.contains(object) || gameObjectsPendingAdditions.contains(object))){
			gameObjectsPendingAdditions.add(object);
		}
	}
	
	/**
	 * On touch down during the player's turn with nothing held, the player's hand is tried first,
	 * the discard pile only if that misses and undo is allowed, and the deck is tested separately
	 * whenever drawing is allowed. On touch up the held card is released and played if the drag
	 * went far enough.
	 */
	public void onTouch(int action, float x, float y) {
		if(action==MotionEvent.ACTION_DOWN){
			if(turn!=null && turn.isPlayerTurn() && !grabber.hasCard()){
				boolean grabbed = touchGrabCardFromPlayersHand(x, y);
				if(!grabbed && turn.isUndoMovePossible()){
					touchGrabCardFromDiscardPile(x, y);
				}
				if(turn.canDrawCard()){
					touchDrawCardFromDeck(x, y);
				}
			}
		}else if(action==MotionEvent.ACTION_UP){
			if(grabber.hasCard()){
				final boolean shouldPlay = grabber.shouldDropCard();
				final Card card = grabber.release();
				if(shouldPlay){
					turn.playCard(card);
				}
			}
		}
	}
	
	/**
	 * Among overlapping hits, the card with the highest holder index wins; a card still animating
	 * cannot be grabbed.
	 */
	private boolean touchGrabCardFromPlayersHand(float x, float y) {
		getTouchedCards(x, y, playerHand.cards, touchCardsHit);
		if(touchCardsHit.size()>0){
			Card card = getVisibleCard(touchCardsHit);
			if(!card.isAnimating()){
				grabber.grab(playerHand, card, pile, x, y);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Only the top pile card is tested, and the undo is performed before the grabber takes that
	 * card back toward the player's hand.
	 */
	private boolean touchGrabCardFromDiscardPile(float x, float y){
		if(pile.getSize()!=0){
			touchCardsToTest.clear();
			touchCardsToTest.add(pile.getTopCard());
			getTouchedCards(x, y, touchCardsToTest, touchCardsHit);
			if(touchCardsHit.size()>0){
				final Card card = pile.getTopCard();
				turn.performUndoMove();
				grabber.grabFromPile(playerHand, card, x, y);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * A hit on the top deck card triggers drawCardOrPass; an empty deck is never tested.
	 */
	private boolean touchDrawCardFromDeck(float x, float y){
		if(deck.getSize()!=0){
			touchCardsToTest.clear();
			touchCardsToTest.add(deck.getTopCard());
			getTouchedCards(x, y, touchCardsToTest, touchCardsHit);
			if(touchCardsHit.size()>0){
				turn.drawCardOrPass();
				return true;
			}
		}
		return false;
	}

	public void onTouchMove(float x, float y, float xPrev, float yPrev) {
		if(grabber.hasCard()){
			grabber.update(x, y);
		}
	}
	
	/**
	 * New game from this button starts at once, while requestNewGame defers through the task
	 * queue.
	 */
	public void onClick(int viewId) {
		if (viewId==R.id.button_new_game) {
			startNewGame();
		} else if (viewId==R.id.button_action) {
			turn.drawCardOrPass();
		} else if (viewId==R.id.button_sort) {
			playerHand.sortAuto();
		} else if (viewId==R.id.button_play_again) {
			hud.hideScores();
			startNewGame();
		}
		else if (viewId==R.id.button_suit_spades) {
			Log.d(TAG, "Selected spades.");
			this.turn.wishASuit(CardSuit.SPADES);			
		}
		else if (viewId==R.id.button_suit_hearts) {
			this.turn.wishASuit(CardSuit.HEARTS);	
			Log.d(TAG, "Selected hearts.");
		}
		else if (viewId==R.id.button_suit_diamonds) {
			this.turn.wishASuit(CardSuit.DIAMONDS);	
			Log.d(TAG, "Selected diamonds.");
		}
		else if (viewId==R.id.button_suit_clubs) {
			this.turn.wishASuit(CardSuit.CLUBS);	
			Log.d(TAG, "Selected clubs.");
		}
	}

	/**
	 * Projects the hand's local origin to view coordinates, then adds the view's offset in the
	 * window, giving window coordinates in outPosition at outPositionOffset and the next index.
	 */
	public void getHandWindowPosition(Hand hand, float[] outPosition, int outPositionOffset){
		Utils.project(renderInfo, hand.arranger.getTransformationMatrix(), 0, 0.0f, 0.0f, 0.0f, outPosition, outPositionOffset);
		int[] windowLocation = ObjectPool.int4.acquire();
		gameView.getLocationInWindow(windowLocation);
		outPosition[outPositionOffset] += windowLocation[0];
		outPosition[outPositionOffset+1] += windowLocation[1];
		ObjectPool.int4.release(windowLocation);
	}

	/**
	 * Maps progress 0 to scroll 1, 0.5 to 0 and 1 to −1.
	 */
	public void onPlayerHandScroll(float progress) {
		if(playerHand!=null){
			playerHand.setScroll(1.0f-progress*2.0f);
		}
	}

	/**
	 * Picks the card with the highest index in its holder.
	 * @param touchedCards A list of touched cards.
	 * @return The most visible card in the touched cards.
	 */
	private Card getVisibleCard(List<Card> touchedCards){
		// Starts at index 0 and compares with >=, so on equal indices the later card in the list
		// wins and a card at index 0 can still be chosen; a negative index never wins, and an
		// empty list gives null.
		Card bestMatch = null;
		int bestIndex = 0;
		for (Card card : touchedCards) {
			int index = card.getHolder().getCardIndex(card);
			if(index>=bestIndex){
				bestMatch = card;
				bestIndex = index;
			}
		}
		return bestMatch;
	}

	/**
	 * Generates a list of cards that are affected by a screen touch at (x, y).
	 * @param x
	 * @param y
	 * @param cardsToTest A list of cards that should be tested for being touched.
	 * @param outTouchedCards A list of touched cards.
	 */
	private void getTouchedCards(float x, float y, List<Card> cardsToTest, List<Card> outTouchedCards){
		// Pooled temporaries; all four are released at the end of the method.
		final Vec3 touchRay = ObjectPool.vec3.acquire();
		final Vec3 touchNear = ObjectPool.vec3.acquire();
		final Vec3 touchFar = ObjectPool.vec3.acquire();
		final float[] touchNearFar = ObjectPool.float4.acquire();
		
		outTouchedCards.clear();
		for (Card card : cardsToTest) {
			// Unproject screen position to 3D.
			final Renderable renderable = card.renderable;
			// The touch is unprojected into each card's own local space, so the hit test is a
			// plain rectangle around the origin.
			renderable.applyTransformation();
			// Unprojects at depth 0 and depth 1 to get the near and far points of the touch ray.
			Utils.unproject(renderInfo, renderable.transformationMatrix, 0, x, y, 0.0f, touchNearFar, 0);
			touchNear.set(touchNearFar, 0);
			Utils.unproject(renderInfo, renderable.transformationMatrix, 0, x, y, 1.0f, touchNearFar, 0);
			touchFar.set(touchNearFar, 0);
			
			// Normalize near-far vector to Z=0
			float touchPointAlpha = -touchNear.z/(touchNear.z-touchFar.z);
			
			// Gives the point where the ray crosses local z = 0: near + alpha × (near − far).
			// Example: near.z = 2 and far.z = −6 give alpha = −2/8 = −0.25, and z = 2 + (−0.25)(8)
			// = 0.
			touchRay.set(touchNear);
			touchRay.subtract(touchFar);
			touchRay.multiply(touchPointAlpha);
			touchRay.add(touchNear);
			
			// Half extents of the card mesh.
			final float sizeX = renderable.mesh.meshData.getSizeX()/2.0f;
			final float sizeY = renderable.mesh.meshData.getSizeY()/2.0f;
				
			// Strict comparison, so a touch exactly on a card edge is not a hit.
			if(Utils.abs(touchRay.x)<sizeX && Utils.abs(touchRay.y)<sizeY){
				outTouchedCards.add(card);
			}
		}
		
		ObjectPool.vec3.release(touchRay);
		ObjectPool.vec3.release(touchNear);
		ObjectPool.vec3.release(touchFar);
		ObjectPool.float4.release(touchNearFar);
	}
	
	/**
	 * Sums all hands; the winner's hand is empty and adds nothing. A card whose rank equals the
	 * rules' wish card scores the resource value instead of its rank score.
	 */
	private int calculateScore(){
		int score = 0;
		Resources r = gameResources.getResources();
		for (Hand hand : hands) {
			for (Card card : hand.cards) {
				if(rules.wishCard!=null && card.rank == rules.wishCard){
					score += r.getInteger(R.integer.card_score_wish_card);
				} else {
					score += card.rank.score();
				}
			}
		}
		return score;
	}

	// Game state

	
	/**
	 * Saves player score for future restore.
	 * @param playerScore
	 */
	private void stateSaveScore(int[] playerScore) {
		// Scores are stored as decimal strings, one key per player slot, and stateLoadScore parses
		// them back.
		final Resources r = gameResources.getResources();
		settings.getSharedPreferences().edit()
		.putString(r.getString(R.string.game_state_key_score_player_1), String.format("%d", playerScore[0]))
		.putString(r.getString(R.string.game_state_key_score_player_2), String.format("%d", playerScore[1]))
		.putString(r.getString(R.string.game_state_key_score_player_3), String.format("%d", playerScore[2]))
		.putString(r.getString(R.string.game_state_key_score_player_4), String.format("%d", playerScore[3]))
		.putString(r.getString(R.string.game_state_key_score_player_5), String.format("%d", playerScore[4]))
		.commit();
	}
	
	/**
	 * Clears player score.
	 * @param playerScore
	 */
	private void stateClearScore(int[] playerScore){
		// Zeroes all five slots and persists them at once.
		for (int i = 0; i < 5; i++) {
			playerScore[i] = 0;
		}
		stateSaveScore(playerScore);
	}
	
	/**
	 * Loads saved player score.
	 * @param playerScore
	 */
	private void stateLoadScore(int[] playerScore){
		// Integer.parseInt throws NumberFormatException if a stored value or the default is not a
		// decimal integer.
		playerScore[0] = Integer.parseInt(settings.getString(R.string.game_state_key_score_player_1, R.string.game_state_default_score));
		playerScore[1] = Integer.parseInt(settings.getString(R.string.game_state_key_score_player_2, R.string.game_state_default_score));
		playerScore[2] = Integer.parseInt(settings.getString(R.string.game_state_key_score_player_3, R.string.game_state_default_score));
		playerScore[3] = Integer.parseInt(settings.getString(R.string.game_state_key_score_player_4, R.string.game_state_default_score));
		playerScore[4] = Integer.parseInt(settings.getString(R.string.game_state_key_score_player_5, R.string.game_state_default_score));
	}
	
	/**
	 * Records a win and saves player wins data.
	 * @param winnerPlayerIndex
	 */
	private void stateSaveWins(int winnerPlayerIndex){
		// The winner index selects one of five keys; an index outside 0–4 throws
		// ArrayIndexOutOfBoundsException.
		final Resources r = gameResources.getResources();
		final int[] winPlayerInfoKeyResIds = new int[]{
				R.string.game_state_key_wins_player_1,
				R.string.game_state_key_wins_player_2,
				R.string.game_state_key_wins_player_3,
				R.string.game_state_key_wins_player_4,
				R.string.game_state_key_wins_player_5 };
		final int keyResId = winPlayerInfoKeyResIds[winnerPlayerIndex];
		// Reads the current count, using the default when the key is absent, adds one and writes
		// it back as a string.
		final int wins = Integer.parseInt(settings.getString(keyResId, R.string.game_state_default_wins)) + 1;
		settings.getSharedPreferences().edit().putString(r.getString(keyResId), String.format("%d", wins)).commit();
	}

	/**
	 * May return null when no game is in progress or after the last game has ended.
	 */
	public GameState getGameState() {
		return lastGameState.get();
	}

	/**
	 * The next-show time defaults to the first threshold; a negative stored value disables the
	 * prompt.
	 */
	private boolean shouldShowRateThisGameDialog() {
		long nextRateThisGameTime = settings.getLong(R.string.game_state_key_next_rate_this_game_time_millis, RATE_THIS_GAME_TIME_1_MILLIS);
		return nextRateThisGameTime>=0 && stateGetTotalTimePlayedMillis() >= nextRateThisGameTime;
	}
	
	/**
	 * Adds the time since the last resume to the persisted total, without changing what is stored.
	 */
	private long stateGetTotalTimePlayedMillis() {
		long timePlayedSinceResumedMillis = SystemClock.elapsedRealtime() - gameResumedTimeMillis;
		return settings.getLong(R.string.game_state_key_total_time_played_millis, 0) + timePlayedSinceResumedMillis;
	}
	
	/**
	 * Persists the running total; since gameResumedTimeMillis is not reset here, a second call
	 * before the next resume would count the same span again.
	 */
	private void stateUpdateTotalTimePlayed() {
		final Resources r = gameResources.getResources();
		settings.getSharedPreferences().edit().putLong(r.getString(R.string.game_state_key_total_time_played_millis), stateGetTotalTimePlayedMillis()).commit();
	}
}
