package com.taltator.crazyeights;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Preference screen that also reports, through its activity result, whether the game must restart
 * or the cards must be reloaded.
 */
public class SettingsActivity extends PreferenceActivity {
    private static final String TAG = "SettingsActivity";

    /**
     * The encoded result is RESULT_BASE_OFFSET + flags, so it is always at least 1 and differs
     * from RESULT_CANCELED (0) and RESULT_OK (-1).
     */
    private static final int RESULT_BASE_OFFSET = 1;

    // flags passed in setResult()
    private static final int FLAG_NEED_TO_RESTART_GAME = 1;
    /**
     * Flags are bits combined with |; restart and reload together give 3, sent as result 4.
     */
    private static final int FLAG_NEED_TO_RELOAD_CARDS = 2;

    // dialogs
    private static final int DIALOG_REQUIRES_GAME_RESTART = 1;
    private static final int DIALOG_SPECIAL_CARD_IN_USE = 2;

    // keys of the state kept when the activity is recreated
    private static final String STATE_RESULT_FLAGS = "resultFlags";
    private static final String STATE_EDITED_PREFERENCE = "editedPreference";
    private static final String STATE_EDITED_PREFERENCE_NEW_VALUE = "editedPreferenceNewValue";

    // helpers for checking which preference had its value changed
    private String preferenceReloadCards;
    private HashSet<String> preferenceKeysRestartGame;
    private HashSet<String> preferenceKeysSpecialCards;

    // action needed by the calling activity to reflect the modified preferences
    private int resultFlags;

    // preference change waiting for confirmation in a dialog
    private Preference editedPreference;
    private Object editedPreferenceNewValue;

    // listens for preference modifications and updates the summaries and the activity result
    private SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener;

    // listens for all preference changes and takes action (asks for confirmation, if necessary)
    private Preference.OnPreferenceChangeListener onPreferenceChangeListener;

    /**
     * Decode the activity result value provided by startActivityForResult()
     * in the GameActivity.
     *
     * @param aResult int
     * @return boolean
     */
    public static boolean decodeResultIsRestartGame(int aResult) {
        // Results below 1 mean no preference change needs action; for 4, (4 - 1) & 1 is nonzero,
        // so restart is reported.
        return aResult >= RESULT_BASE_OFFSET ? (((aResult - RESULT_BASE_OFFSET) & FLAG_NEED_TO_RESTART_GAME) != 0) : false;
    }

    /**
     * Decode the activity result value provided by startActivityForResult()
     * in the GameActivity.
     *
     * @param aResult int
     * @return boolean
     */
    public static boolean decodeResultIsReloadCards(int aResult) {
        return aResult >= RESULT_BASE_OFFSET ? (((aResult - RESULT_BASE_OFFSET) & FLAG_NEED_TO_RELOAD_CARDS) != 0) : false;
    }

    @Override
    protected void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);

        addPreferencesFromResource(R.xml.settings);

        Resources resources = getResources();

        // Only this key sets FLAG_NEED_TO_RELOAD_CARDS.
        preferenceReloadCards = resources.getString(R.string.setting_key_card_style);

        preferenceKeysRestartGame = new HashSet<String>();
        // Keys in this resource array need a confirmed game restart before a change is accepted.
        String[] requireGameRestartPreferenceKeys = resources.getStringArray(R.array.settings_list_require_game_restart);
        for (String key : requireGameRestartPreferenceKeys) {
            preferenceKeysRestartGame.add(key);
        }

        preferenceKeysSpecialCards = new HashSet<String>();
        // Two preferences with keys in this array may not hold the same card, except "none".
        String[] specialCardKeys = resources.getStringArray(R.array.settings_list_special_cards);
        for (String key : specialCardKeys) {
            preferenceKeysSpecialCards.add(key);
        }

        // set the default result code
        setResult(RESULT_OK);

        // no action needed yet, unless changes were made before the activity was recreated
        resultFlags = aSavedInstanceState == null ? 0 : aSavedInstanceState.getInt(STATE_RESULT_FLAGS);
        if (resultFlags != 0) setResult(RESULT_BASE_OFFSET + resultFlags);

        // a restart dialog that comes back with the recreated activity applies the change it was
        // shown for
        if (aSavedInstanceState != null && aSavedInstanceState.containsKey(STATE_EDITED_PREFERENCE)) {
            editedPreference = findPreference(aSavedInstanceState.getString(STATE_EDITED_PREFERENCE));
            editedPreferenceNewValue = aSavedInstanceState.getSerializable(STATE_EDITED_PREFERENCE_NEW_VALUE);
        }

        // Runs only after a value has been stored, and only between onResume and onPause while it
        // is registered.
        onSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences aSharedPreferences, String aKey) {
                // findPreference may return null for a stored key; the summary helper ignores
                // anything that is not a ListPreference.
                Preference preference = findPreference(aKey);
                setSummaryForListPreferenceToItsValue(preference);

                updateActivityResultAfterSharedPreferenceChanged(aKey);
            }
        };

        // reject a change that keeps the current value, otherwise check the special cards
        // and ask for confirmation when the change requires a game restart
        onPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference aPreference, Object aNewValue) {
                boolean result = false; // by default, we reject the preference change in order to avoid the onSharedPreferenceChangeListener callback
                // Kept so the restart dialog's OK button can apply the change later; a newer
                // change overwrites the pending one.
                editedPreference = aPreference;
                editedPreferenceNewValue = aNewValue;

                // we need to see if the new value is going to change the preference value
                if (hasPreferenceChanged(aPreference, aNewValue)) {
                    boolean isChangingSpecialCard = preferenceKeysSpecialCards.contains(aPreference.getKey());

                    // Special card preferences are assumed to be ListPreferences, so the new value
                    // is a String.
                    if (isChangingSpecialCard && isSpecialCardInUse(preferenceKeysSpecialCards, (String)aNewValue)) {
                        // the user is trying to change a special card (e.g. 'Ace of Spades'), but another
                        // special card has already that value
                        showDialog(DIALOG_SPECIAL_CARD_IN_USE);
                    }
                    else {
                        // check if changing this preference requires a game restart
                        boolean requiresRestart = preferenceKeysRestartGame.contains(aPreference.getKey());
                        // Once one restart-requiring change is accepted, later ones in this
                        // session skip the dialog.
                        boolean isRestartAlreadyConfirmed = (resultFlags & FLAG_NEED_TO_RESTART_GAME) != 0;

                        // if the restart is required and is not already confirmed show the dialog
                        if (requiresRestart && !isRestartAlreadyConfirmed) {
                            // showDialog returns at once, so the change is rejected here and
                            // applied by the dialog's OK button.
                            showDialog(DIALOG_REQUIRES_GAME_RESTART);
                        }
                        else {
                            // Accepting lets the framework store the value, which then triggers
                            // onSharedPreferenceChangeListener.
                            result = true;
                        }
                    }
                }

                return result;
            }
        };
        // Only leaf preferences get the listener; groups are descended into.
        setPreferenceListenersRecursively(getPreferenceScreen(), onPreferenceChangeListener);
    }

    @Override
    protected void onSaveInstanceState(Bundle aOutState) {
        super.onSaveInstanceState(aOutState);
        aOutState.putInt(STATE_RESULT_FLAGS, resultFlags);
        if (editedPreference != null) {
            aOutState.putString(STATE_EDITED_PREFERENCE, editedPreference.getKey());
            aOutState.putSerializable(STATE_EDITED_PREFERENCE_NEW_VALUE, (Serializable) editedPreferenceNewValue);
        }
    }

    @Override
    protected void onPause() {
            super.onPause();
            // Paired with the registration at the end of onResume.
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // initialize the summary line for all ListPreference items
        Set<String> preferenceKeySet = getPreferenceScreen().getSharedPreferences().getAll().keySet();
        // Summaries are refreshed here because values may have changed while the listener was
        // unregistered.
        for (String key : preferenceKeySet) {
            Preference preference = findPreference(key);
            setSummaryForListPreferenceToItsValue(preference);
        }

        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
    }

    /**
     * Associates a preference listener with all concrete preference
     * items found recursively. There are many types of 'preference' items
     * (e.g. checkbox, list, category, etc), so we need to check all
     * preference items in the preference tree.
     *
     * @param aPreference Preference
     * @param aPreferenceChangeListener Preference.OnPreferenceChangeListener
     */
    private void setPreferenceListenersRecursively(Preference aPreference, Preference.OnPreferenceChangeListener aPreferenceChangeListener) {
        if (aPreference instanceof PreferenceGroup) {
            PreferenceGroup group = (PreferenceGroup) aPreference;
            int prefCount = group.getPreferenceCount();

            // for each preference contained in the group set the preference listener
            for (int i=0; i<prefCount; i++) {
                Preference pref = group.getPreference(i);

                setPreferenceListenersRecursively(pref, aPreferenceChangeListener);
            }
        }
        else {
            aPreference.setOnPreferenceChangeListener(aPreferenceChangeListener);
        }
    }

    @Override
    protected Dialog onCreateDialog(int aId) {
        Dialog dialog;

        if (aId == DIALOG_REQUIRES_GAME_RESTART) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.settings_warning);
            builder.setMessage(R.string.settings_question_change_setting_requres_game_restart);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface aDialog, int aId) {
                    // Writing the pending value commits it, and the registered shared-preference
                    // listener then updates summary and result flags.
                    setPreferenceValue(editedPreference, editedPreferenceNewValue);
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface aDialog, int aId) {
                    aDialog.cancel();
                }
            });

            dialog = builder.create();
        }
        else if (aId == DIALOG_SPECIAL_CARD_IN_USE) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.settings_dialog_special_card_already_used);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface aDialog, int aId) {
                    aDialog.cancel();
                }
            });

            dialog = builder.create();
        }
        else {
            // Unknown ids fall through to the base class.
            dialog = super.onCreateDialog(aId);
        }

        return dialog;
    }

    /**
     * Only CheckBoxPreference and ListPreference are handled; any other type throws.
     */
    private void setPreferenceValue(Preference aPreference, Object aNewValue) {
        if (aPreference instanceof CheckBoxPreference) {
            boolean newValue = ((Boolean)aNewValue).booleanValue();

            // store the value in the preferences and also call setChecked()
            aPreference.getEditor().putBoolean(aPreference.getKey(), newValue).commit();
            ((CheckBoxPreference)aPreference).setChecked(newValue);
        }
        else if (aPreference instanceof ListPreference) {
            String newValue = (String)aNewValue;
            aPreference.getEditor().putString(aPreference.getKey(), newValue).commit();
            ((ListPreference)aPreference).setValue(newValue);

            // setValue() does not update the Summary of the Preference
            ListPreference listPref = (ListPreference)aPreference;
            listPref.setSummary(listPref.getEntry());
        }
        else {
            throw new RuntimeException("Unsupported preference type!");
        }
    }

    private void setSummaryForListPreferenceToItsValue(Preference aPreference) {
        // for ListPreference items the Summary should be the string corresponding to the
        // selected list entry
        if (aPreference instanceof ListPreference) {
            ListPreference listPref = (ListPreference)aPreference;
            listPref.setSummary(listPref.getEntry());
        }
    }

    private void updateActivityResultAfterSharedPreferenceChanged(String aKey) {
        if (aKey.equals(preferenceReloadCards)) {
            resultFlags |= FLAG_NEED_TO_RELOAD_CARDS;
        }

        if (preferenceKeysRestartGame.contains(aKey)) {
            resultFlags |= FLAG_NEED_TO_RESTART_GAME;
        }
        // For example, reload only sets flags to 2, so the result is 3.
        setResult(RESULT_BASE_OFFSET + resultFlags);
    }

    /**
     * Check if the specified special card is used by any of the special card
     * preferences contained in the specified preference key set.
     * @param aSpecialCardPreferenceKeys Set<String>
     * @param aSpecialCard String
     * @return boolean
     */
    private boolean isSpecialCardInUse(Set<String> aSpecialCardPreferenceKeys, String aSpecialCard) {
        boolean result = false;

        SharedPreferences sharedPreferences = getPreferenceManager().getSharedPreferences();

        for (String key : aSpecialCardPreferenceKeys) {
            String specialCard = sharedPreferences.getString(key, "");

            // the 'No Special Card' setting is not an actual card
            if (specialCard.equals("none")) {
                continue;
            }

            if (specialCard.equals(aSpecialCard)) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Check if the specified preference value is different than its current value.
     * @param aPreference Preference
     * @param aNewValue Object
     * @return boolean
     */
    private boolean hasPreferenceChanged(Preference aPreference, Object aNewValue) {
        // Non-list preferences always count as changed; for a checkbox every change flips the
        // value.
        boolean result = true;

        SharedPreferences sharedPreferences = getPreferenceManager().getSharedPreferences();

        if (aPreference instanceof ListPreference) {
            String oldValue = sharedPreferences.getString(aPreference.getKey(), "");

            result = !oldValue.equals(aNewValue);
        }

        return result;
    }
}
