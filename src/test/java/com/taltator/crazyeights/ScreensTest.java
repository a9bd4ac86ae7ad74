/*
 * Tests the settings, highscores, help and about screens, and parts of the game screen, each by
 * building the activity in Robolectric and reading its views, stored preferences or result code.
 * Dialogs are confirmed through ok(), which clicks the positive button and drains the main looper.
 * Preference changes go through change(), which calls the change listener directly. The
 * game-thread tests read private fields through GameDriver and poll the game thread's state and
 * stack. Tests that change the default locale reset it to English in a finally block so later
 * tests see the usual locale.
 */
package com.taltator.crazyeights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.preference.ListPreference;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.taltator.crazyeights.game.Game;
import com.taltator.crazyeights.game.TextureCreator;
import com.taltator.crazyeights.game.Textures;
import com.taltator.crazyeights.game.logic.GameDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The settings, highscores, help and about screens, and parts of the game screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Fails at once if no dialog has been shown, rather than clicking nothing.
     */
    private static void ok() {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(d);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posts, so callers can assert on stored preferences
        // straight after.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Picks a value as the list dialog does: the listener decides, an accepted value is stored. */
    private static boolean change(ListPreference p, String value) {
        // A false return means the listener kept the value out, either to ask first or to refuse
        // it; only true stores it, as the list dialog would.
        boolean accepted = p.getOnPreferenceChangeListener().onPreferenceChange(p, value);
        if (accepted) p.setValue(value);
        return accepted;
    }

    private static String page(String name) {
        // The extra names the page without language, and the activity picks the localized file
        // from it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalizedHtmlActivity.class).putExtra("htmlBaseName", name);
        LocalizedHtmlActivity a = Robolectric.buildActivity(LocalizedHtmlActivity.class, intent).setup().get();
        // Returns the HTML the activity handed to the WebView, after its placeholders were
        // replaced.
        return shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void settingsShowSummariesConfirmARestartKeepSpecialCardsApartAndReportTheResult() {
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListPreference players = (ListPreference) a.findPreference("number_of_players");
        assertEquals(players.getEntry(), players.getSummary());
        // The player count is not accepted directly; the listener shows the restart question
        // instead, and only ok() stores the value.
        assertFalse(change(players, "3"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.settings_question_change_setting_requres_game_restart),
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ok();
        assertEquals("3", GameDriver.pref("number_of_players"));
        assertEquals(players.getEntry(), players.getSummary());
        // The result code is set once the restart is confirmed, so the caller can tell it must
        // restart the game.
        assertTrue(SettingsActivity.decodeResultIsRestartGame(shadowOf(a).getResultCode()));
        ListPreference loseTurn = (ListPreference) a.findPreference("lose_turn_card");
        // "eight" is refused because another special card already uses it; no confirmation
        // follows, so the value stays "queen".
        assertFalse(change(loseTurn, "eight"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.settings_dialog_special_card_already_used),
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("queen", loseTurn.getValue());
        ListPreference style = (ListPreference) a.findPreference("card_style");
        assertTrue(change(style, "international"));
        // A card style change is accepted at once and is reported as a reload of the cards, not a
        // restart.
        assertTrue(SettingsActivity.decodeResultIsReloadCards(shadowOf(a).getResultCode()));
    }

    @Test
    public void theSettingsResultAndAPendingRestartOutliveARecreation() {
        ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
        assertTrue(change((ListPreference) c.get().findPreference("card_style"), "international"));
        // After the first recreation the result code must still carry the reload flag set by the
        // earlier activity.
        c.recreate();
        assertTrue(SettingsActivity.decodeResultIsReloadCards(shadowOf(c.get()).getResultCode()));
        assertFalse(change((ListPreference) c.get().findPreference("number_of_players"), "3"));
        c.recreate();
        // Android brings the restart dialog back with the recreated activity (Robolectric keeps no managed dialogs)
        c.get().showDialog(1);
        ok();
        // Confirming in the recreated activity still stores the value chosen before the
        // recreation.
        assertEquals("3", GameDriver.pref("number_of_players"));
        assertTrue(SettingsActivity.decodeResultIsRestartGame(shadowOf(c.get()).getResultCode()));
    }

    @Test
    public void highscoresShowScoresAndWinsAndClearThemAfterConfirmation() {
        // Stored before the activity is built, so the list reads them when it fills.
        GameDriver.setting("score_player_1", "12");
        GameDriver.setting("score_player_2", "30");
        GameDriver.setting("wins_player_1", "2");
        HighscoresActivity a = Robolectric.buildActivity(HighscoresActivity.class).setup().get();
        ListView list = a.findViewById(R.id.highscores_listView);
        // Row 1 holds the higher score (30) and row 2 the lower (12), so scores are listed highest
        // first.
        assertEquals("Anna - 30", text(list, 1));
        assertEquals("You - 12", text(list, 2));
        assertEquals("You - 2", text(list, 6));
        // Row 11 clears scores only: score_player_2 drops to "0" while wins_player_1 keeps "2".
        shadowOf(list).performItemClick(11);
        ok();
        assertEquals("0", GameDriver.pref("score_player_2"));
        assertEquals("2", GameDriver.pref("wins_player_1"));
        // Row 12 clears wins; row 6 then ends in " - 0".
        shadowOf(list).performItemClick(12);
        ok();
        assertEquals("0", GameDriver.pref("wins_player_1"));
        assertTrue(text(list, 6).endsWith(" - 0"));
    }

    private static String text(ListView list, int position) {
        // Builds the row directly from the adapter with no recycled view, so it works without
        // laying out the list.
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    /** Assets as the app ships them, less the Dutch help page. */
    /** The help screen on a device whose assets hold the default help page but no Dutch one. */
    public static class HelpWithoutDutch extends LocalizedHtmlActivity {
        /**
         * Built on the first call and kept, so later calls see the same asset set.
         */
        private android.content.res.AssetManager assets;

        @Override
        public android.content.res.AssetManager getAssets() {
            if (assets != null) return assets;
            try {
                // The temporary zip holds only assets/help.html, copied from the source tree
                // relative to the working directory, so no Dutch page exists in it.
                java.io.File apk = java.io.File.createTempFile("assets", ".zip");
                try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(apk))) {
                    zip.putNextEntry(new java.util.zip.ZipEntry("assets/help.html"));
                    zip.write(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/main/assets/help.html")));
                }
                // AssetManager has no public constructor or path setter here, so both are reached
                // through reflection.
                assets = android.content.res.AssetManager.class.getDeclaredConstructor().newInstance();
                android.content.res.AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
                return assets;
            } catch (Exception e) {
                // Any I/O or reflection failure fails the test rather than falling back to the
                // real assets.
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void aMissingTranslatedHelpPageFallsBackOnTheDefaultLanguagesPage() {
        // With Dutch as the default locale and no Dutch page present, the activity must load the
        // default page.
        Locale.setDefault(new Locale("nl"));
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpWithoutDutch.class).putExtra("htmlBaseName", "help");
            HelpWithoutDutch a = Robolectric.buildActivity(HelpWithoutDutch.class, intent).setup().get();
            String help = shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
            // The default page carries the help header, which shows the fallback happened.
            assertTrue(help.contains(RuntimeEnvironment.getApplication().getString(R.string.help_header)));
        } finally {
            Locale.setDefault(Locale.ENGLISH);
        }
    }

    @Test
    public void helpAndAboutPagesHaveTheirPlaceholdersFilled() {
        String help = page("help");
        assertTrue(help.contains(RuntimeEnvironment.getApplication().getString(R.string.help_header)));
        // A leftover "%help" would mean a placeholder was not filled.
        assertFalse(help.contains("%help"));
        String about = page("about");
        assertTrue(about.contains("App version: 1.6.45"));
        assertTrue(about.contains("com.taltator.crazyeights.lite"));
        // No "%" placeholder and no "LITEGAMES_BASE" token may remain anywhere in the about page.
        assertFalse(about.contains("%") || about.contains("LITEGAMES_BASE"));
        try {
            Locale.setDefault(new Locale("de"));
            String translated = page("help");
            // The German page is chosen by locale, and its placeholders are filled as well.
            assertTrue(translated.contains("lang=\"de\""));
            assertFalse(translated.contains("%help"));
        } finally {
            Locale.setDefault(Locale.ENGLISH);
        }
    }

    @Test
    public void theHandScrollersFlingStartsFromTheRelease() throws Exception {
        DragImageView thumb = new DragImageView(RuntimeEnvironment.getApplication(), null);
        float[] scroll = new float[1];
        thumb.setOnScrollListener(s -> scroll[0] = s);
        // Pressed at x 0; the 500 ms sleep gives the release a measurable duration in real time.
        thumb.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Thread.sleep(500);
        // 80 pixels move the thumb from 0.5 to 0.75 in half a second
        thumb.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 80, 0, 0));
        // The thumb's position is set at the release itself, before any fling frame.
        assertEquals(0.75f, scroll[0], 0.001f);
        // the first frame after the release moves by a frame's share of the fling (half a second's would be 0.06)
        thumb.computeScroll();
        assertTrue(scroll[0] < 0.78f);
    }

    @Test
    public void aTextureIsDeletedByItsName() {
        List<Integer> deleted = new ArrayList<>();
        TextureCreator creator = new TextureCreator() {
            // The creator always returns 7, so the deleted id shows which texture the name mapped
            // to.
            public int createTexture(Bitmap bitmap) { return 7; }
            public void deleteTexture(int id) { deleted.add(id); }
        };
        Application app = RuntimeEnvironment.getApplication();
        Textures textures = new Textures();
        textures.create(creator, "game_table", app.getResources(), app);
        textures.delete(creator, "game_table");
        assertEquals(Arrays.asList(7), deleted);
        // After deletion the name maps to no texture.
        assertNull(textures.get("game_table"));
    }

    /** Waits until the game thread waits, with or without the given name on its stack. */
    private static void waitUntilTheGameWaits(Game game, String name, boolean in) throws InterruptedException {
        // The game thread is read from the Game's private "game" field.
        Thread t = (Thread) GameDriver.get(game, "game");
        // Polls once a millisecond for up to 10 s of real time.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(1)) {
            // Returns when the thread is in WAITING and the name's presence on its stack matches
            // "in"; a wait elsewhere or a running thread keeps the loop going.
            if (t.getState() == Thread.State.WAITING && Arrays.toString(t.getStackTrace()).contains(name) == in) return;
        }
        throw new AssertionError("the game thread did not wait " + (in ? "in " : "outside ") + name);
    }

    /** No GL thread draws here, so the surface never comes. */
    @Test
    public void theGameStopsWhileItWaitsForItsFirstSurface() throws Exception {
        ActivityController<CrazyEightsActivity> c = Robolectric.buildActivity(CrazyEightsActivity.class).setup();
        Game game = (Game) GameDriver.get(c.get(), "game");
        // The game thread must be parked in waitForSurface before stop is called, so stop meets
        // that wait.
        waitUntilTheGameWaits(game, "waitForSurface", true);
        Thread stop = new Thread(game::stop);
        stop.start();
        // Stop runs on its own thread so a hang shows as a live thread after 5 s rather than
        // blocking the test.
        stop.join(5000);
        assertFalse(stop.isAlive());
        c.pause().stop().destroy();
    }

    @Test
    public void theGamePausesAgainWhileItWaitsForTheSurfaceAfterAResume() throws Exception {
        GameDriver g = new GameDriver();
        g.waitFor("the surface", g.view::isSurfaceReady);
        // Stopping the GL thread before the pause keeps frames from being drawn while the game
        // pauses.
        g.stopGl();
        g.controller.pause();
        Game game = (Game) GameDriver.get(g.activity, "game");
        // Waiting outside ThreadLocker means the game thread's wait is some other wait than that
        // lock.
        waitUntilTheGameWaits(game, "ThreadLocker", false);
        // the surface comes back in a new GL context, and no frame has been drawn in it yet
        ((GLSurfaceView.Renderer) g.view.getRenderInfo()).onSurfaceCreated(null, null);
        g.controller.resume();
        // After the resume the game waits again for its surface, since no frame has been drawn in
        // the new context.
        waitUntilTheGameWaits(game, "waitForSurface", true);
        Thread pause = new Thread(game::onPause);
        pause.start();
        pause.join(5000);
        // onPause must return within 5 s while the game waits for the surface.
        assertFalse(pause.isAlive());
        // finish() calls stopGl on the current GL thread, so a new one is started first.
        g.startGl();
        g.finish();
    }
}
