package com.taltator.crazyeights.game.logic;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.opengl.GLThreadStandIn;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltator.crazyeights.CrazyEightsActivity;
import com.taltator.crazyeights.R;
import com.taltator.crazyeights.game.GameView;
import com.taltator.crazyeights.game.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Runs the game as Android runs it: the activity, its game thread and the GL stand-in; and reads what it shows. */
public final class GameDriver {
    public final ActivityController<CrazyEightsActivity> controller;
    public final CrazyEightsActivity activity;
    public final GameView view;
    private GLThreadStandIn gl;

    public GameDriver() {
        this(Robolectric.buildActivity(CrazyEightsActivity.class));
    }

    public GameDriver(ActivityController<CrazyEightsActivity> controller) {
        this.controller = controller.setup();
        activity = controller.get();
        view = activity.findViewById(R.id.gameView);
        idle();
        startGl();
        running.add(this);
    }

    public void startGl() {
        gl = new GLThreadStandIn((GLSurfaceView.Renderer) view.getRenderInfo(), view.getWidth(), view.getHeight());
        gl.start();
    }

    public void stopGl() throws InterruptedException {
        gl.requestExitAndWait();
    }

    private static final List<GameDriver> running = new java.util.ArrayList<>();
    private boolean finished;

    /** Pauses and destroys the activity as Android does when the task ends. */
    public void finish() throws InterruptedException {
        if (finished) return;
        finished = true;
        controller.pause();
        stopGl();
        controller.stop().destroy();
    }

    /** Finishes every game a test left running. */
    public static void finishAll() throws InterruptedException {
        for (GameDriver g : running) g.finish();
        running.clear();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the game and the UI thread run until the condition holds (at most 30 s real time). */
    public void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            idle();
            try {
                if (condition.getAsBoolean()) return;
            } catch (java.util.ConcurrentModificationException e) {
                // the game thread changed a hand while the condition read it: ask again
            }
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what + "\n" + screen());
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the game run for the given game time. */
    public void run(long millis) {
        long until = SystemClock.uptimeMillis() + millis;
        waitFor(millis + " ms", () -> SystemClock.uptimeMillis() >= until);
    }

    public GameLogic logic() {
        return (GameLogic) get(activity, "gameLogic");
    }

    public Turn turn() {
        return (Turn) get(logic(), "turn");
    }

    @SuppressWarnings("unchecked")
    public List<Hand> hands() {
        return (List<Hand>) get(logic(), "hands");
    }

    public DiscardPile pile() {
        return (DiscardPile) get(logic(), "pile");
    }

    public Deck deck() {
        return (Deck) get(logic(), "deck");
    }

    public Object goal() {
        return turn() == null ? null : get(turn(), "goal");
    }

    public boolean isSettled() {
        Turn t = turn();
        return t != null && !(Boolean) get(t, "wait") && (Boolean) invoke(t, "pendingMovesFinished");
    }

    /** Waits until it is the player's turn and nothing moves. */
    public void waitForPlayerTurn() {
        waitFor("the player's turn", () -> isSettled() && turn().isPlayerTurn() && shown(R.id.button_action));
        run(1500); // the hand's fan settles after its scroll
    }

    public static String pref(String key) {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, null);
    }

    public boolean shown(int id) {
        View v = activity.findViewById(id);
        return v.isShown() && v.isEnabled();
    }

    public void click(int id) {
        View v = activity.findViewById(id);
        if (!v.isShown() || !v.isEnabled() || !v.isClickable()) throw new AssertionError("can't click " + name(id));
        v.performClick();
    }

    public void touch(int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Where the card's centre is on the game view. */
    public float[] whereIs(Card card) {
        return whereIs(card, 0);
    }

    /** Where a point of the card is on the game view, x from -0.5 (left edge) to 0.5 (right edge). */
    public float[] whereIs(Card card, float x) {
        float[] out = new float[4];
        card.renderable.applyTransformation();
        Utils.project(view.getRenderInfo(), card.renderable.transformationMatrix, 0,
            x * card.renderable.mesh.meshData.getSizeX(), 0, 0, out, 0);
        return out;
    }

    /** Drags the card from the player's hand up by the given share of the view's height and lets go. */
    public void drag(Card card, float up) {
        float[] p = whereIs(card, -0.4f);
        touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
        slide(p, up);
    }

    /** Takes the top card back from the pile, drags it down into the hand and lets go. */
    public void undo() {
        float[] p = whereIs(pile().getTopCard());
        touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
        slide(p, -0.5f);
    }

    private void slide(float[] p, float up) {
        waitFor("grab", () -> ((Grab) get(logic(), "grabber")).hasCard());
        int steps = 10;
        for (int i = 1; i <= steps; i++) {
            touch(MotionEvent.ACTION_MOVE, p[0], p[1] - up * view.getHeight() * i / steps);
            run(20);
        }
        touch(MotionEvent.ACTION_UP, p[0], p[1] - up * view.getHeight());
        waitFor("release", () -> !((Grab) get(logic(), "grabber")).hasCard());
    }

    /** A card from its short name, e.g. "8H", "TS", "@" for a joker. */
    public static CardInfo card(String s) {
        CardInfo c = new CardInfo();
        c.deckNumber = CardDeckNumber.FIRST_DECK;
        c.suit = CardSuit.UNDEFINED;
        for (CardRank r : CardRank.values()) if (r.toShortString().equals(s.substring(0, 1))) c.rank = r;
        for (CardSuit u : CardSuit.values()) if (s.length() > 1 && u.name().startsWith(s.substring(1))) c.suit = u;
        return c;
    }

    /** A saved game: the hands (the player's first), the pile (top last) and the deck (top last), as short names. */
    public static GameState state(int current, Turn.Goal goal, String pile, String deck, String... hands) {
        GameState gs = new GameState();
        for (int i = 0; i < hands.length; i++) for (String c : hands[i].split(" ")) gs.hands[i].add(card(c));
        for (String c : pile.split(" ")) gs.pile.add(card(c));
        for (String c : deck.split(" ")) gs.deck.add(card(c));
        gs.turnCurrentHandIndex = current;
        gs.turnIsOrderClockwise = true;
        gs.turnWishedSuit = CardSuit.UNDEFINED;
        gs.turnGoal = goal;
        return gs;
    }

    /** Leaves the game as the activity saves it, for the next start. */
    public static void save(GameState gs) throws java.io.IOException {
        try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(
                RuntimeEnvironment.getApplication().openFileOutput("gamestate", 0))) {
            out.writeObject(gs);
        }
    }

    public static void setting(String key, Object value) {
        android.content.SharedPreferences.Editor e =
            android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        if (value instanceof Boolean) e.putBoolean(key, (Boolean) value);
        else if (value instanceof Long) e.putLong(key, (Long) value);
        else e.putString(key, value.toString());
        e.commit();
    }

    public Card inHand(int hand, String name) {
        for (Card c : hands().get(hand).cards) if (name(c).equals(name)) return c;
        throw new AssertionError(name + " not in hand " + hand + "\n" + screen());
    }

    public static String name(Card c) {
        return c.rank.toShortString() + (c.suit == CardSuit.UNDEFINED ? "" : c.suit.name().substring(0, 1));
    }

    /** The hand's cards as short names, e.g. "9H KS". */
    public String hand(int i) {
        StringBuilder b = new StringBuilder();
        for (Card c : hands().get(i).cards) b.append(name(c)).append(' ');
        return b.toString().trim();
    }

    public String top() {
        return name(pile().getTopCard());
    }

    public static String cards(List<Card> cards) {
        StringBuilder b = new StringBuilder();
        for (Card c : cards) b.append(c.rank.toShortString()).append(c.suit.toShortString()).append(' ');
        return b.toString().trim();
    }

    /** What the screen shows: the visible controls and texts, the hands, the pile and whose turn it is. */
    public String screen() {
        StringBuilder b = new StringBuilder("Screen:\n");
        views(activity.getWindow().getDecorView(), b);
        Turn t = turn();
        if (t != null) {
            List<Hand> hands = hands();
            String[] names = activity.getResources().getStringArray(R.array.game_players_names);
            b.append("Turn: ").append(names[hands.indexOf(get(t, "hand"))]).append(", goal ").append(goal())
                .append((Boolean) get(t, "orderIsClockwise") ? ", clockwise\n" : ", counter-clockwise\n");
            Card top = pile().getTopCard();
            b.append("Pile: ").append(pile().getSize()).append(" cards, top ")
                .append(top == null ? "-" : top.rank.toShortString() + top.suit.toShortString()).append('\n');
            b.append("Deck: ").append(deck().getSize()).append(" cards\n");
            for (int i = 0; i < hands.size(); i++) {
                Hand h = hands.get(i);
                b.append(names[i]).append(": ")
                    .append(h.isPlayer ? cards(h.cards) : h.cards.size() + " cards, face down").append('\n');
            }
        }
        return b.toString();
    }

    private void views(View v, StringBuilder b) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            b.append(v.isClickable() ? "  [" : "  \"").append(((TextView) v).getText()).append(v.isClickable() ? "]\n" : "\"\n");
        } else if (v instanceof ImageView && v.getId() != View.NO_ID && v.getId() != R.id.drag_hand) {
            Drawable d = ((ImageView) v).getDrawable();
            int res = d == null ? 0 : shadowOf(d).getCreatedFromResId();
            b.append(v.isClickable() ? "  [" : "  (").append(name(v.getId())).append(": ")
                .append(res > 0 ? activity.getResources().getResourceEntryName(res) : "-").append(v.isClickable() ? "]\n" : ")\n");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), b);
        }
    }

    private String name(int id) {
        return activity.getResources().getResourceEntryName(id);
    }

    public static Object get(Object o, String field) {
        try {
            Field f = o.getClass().getDeclaredField(field);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static Object invoke(Object o, String method) {
        try {
            java.lang.reflect.Method m = o.getClass().getDeclaredMethod(method);
            m.setAccessible(true);
            return m.invoke(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
