/*
 * Turns a JSON rules text into one Rules object. `parse` reads each top-level section in turn into
 * the object's fields, and `readAccounts` fills the parent and child account maps. A missing
 * section leaves its collection empty, or its field null. A malformed value or an unknown enum
 * name stops parsing with a JSONException, so no half-filled Rules reaches the caller. The
 * constructor is private, so instances come only from `parse`.
 */
package com.taltator.addapptr;

import com.taltator.addapptr.internal.config.AdConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The rules of an app, as the server, the cache or the app's initial rules give them (JSON):
 * <pre>
 * {"options": ["LOGLOAD"],
 *  "keywordTargeting": {"key": ["value", ...]}, "contentTargetingUrl": "https://...",
 *  "accounts": {"parent": {"DFP": "123"}, "child": {"DFP": "456"}},
 *  "placements": {"fullscreen": {"frequencyCap": 3, "frequencyCapPeriod": 3600}},
 *  "rules": [{"placement": "banner", "type": "BANNER", "network": "ADMOB", "adId": "...",
 *             "priority": 1, "percentage": 100, "bannerSize": "Banner320x53",
 *             "mediationType": "WATERFALL", "rtaPriceFactor": 1, "directDeal": false, "extraInfo": "..."}]}
 * </pre>
 * type is an AdType, network an AdNetwork, bannerSize a BannerSize and mediationType a
 * MediationType, each by its constant's name; only placement, type, network and adId are required.
 */
final class Rules {
    /**
     * Holds one AdConfig per entry of the "rules" array, in the array's order.
     */
    final List<AdConfig> configs = new ArrayList<>();
    final Set<String> options = new HashSet<>();
    /**
     * Stays null when the JSON has no "keywordTargeting" object, unlike the other collections,
     * which start empty.
     */
    Map<String, List<String>> keywordTargeting;
    String contentTargetingUrl;
    final Map<AdNetwork, String> parentAccounts = new EnumMap<>(AdNetwork.class);
    final Map<AdNetwork, String> childAccounts = new EnumMap<>(AdNetwork.class);
    /**
     * Placement name to {impressions, period in seconds}.
     */
    final Map<String, int[]> frequencyCaps = new HashMap<>();

    private Rules() {
    }

    static Rules parse(String text) throws JSONException {
        JSONObject json = new JSONObject(text);
        Rules rules = new Rules();
        JSONArray options = json.optJSONArray("options");
        // A missing "options" array is caught by the loop condition, so the loop runs zero times.
        for (int i = 0; options != null && i < options.length(); i++) {
            rules.options.add(options.getString(i));
        }
        JSONObject keywords = json.optJSONObject("keywordTargeting");
        if (keywords != null) {
            rules.keywordTargeting = new HashMap<>();
            for (Iterator<String> keys = keywords.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Each keyword value must be an array: a single string under a key fails the whole
                // parse.
                JSONArray values = keywords.getJSONArray(key);
                List<String> list = new ArrayList<>();
                for (int i = 0; i < values.length(); i++) {
                    list.add(values.getString(i));
                }
                rules.keywordTargeting.put(key, list);
            }
        }
        rules.contentTargetingUrl = json.has("contentTargetingUrl") ? json.getString("contentTargetingUrl") : null;
        JSONObject accounts = json.optJSONObject("accounts");
        if (accounts != null) {
            // `optJSONObject` gives null for a missing "parent" or "child", which `readAccounts`
            // treats as nothing to read.
            readAccounts(accounts.optJSONObject("parent"), rules.parentAccounts);
            readAccounts(accounts.optJSONObject("child"), rules.childAccounts);
        }
        JSONObject placements = json.optJSONObject("placements");
        if (placements != null) {
            for (Iterator<String> names = placements.keys(); names.hasNext(); ) {
                String name = names.next();
                JSONObject placement = placements.getJSONObject(name);
                // Missing fields default to 0. For example, {"frequencyCap": 3} alone gives {3,
                // 0}. A placement with neither key still gets an entry, {0, 0}.
                rules.frequencyCaps.put(name, new int[]{placement.optInt("frequencyCap", 0),
                        placement.optInt("frequencyCapPeriod", 0)});
            }
        }
        JSONArray list = json.optJSONArray("rules");
        for (int i = 0; list != null && i < list.length(); i++) {
            // An entry that is not an object throws JSONException here, outside the try below.
            JSONObject rule = list.getJSONObject(i);
            // Optional fields fall back to priority 1, percentage 100, WATERFALL, price factor 1,
            // no direct deal and null banner size and extra info. A missing required key throws
            // JSONException, which is not caught here.
            try {
                rules.configs.add(new AdConfig(
                        AdType.valueOf(rule.getString("type")),
                        AdNetwork.valueOf(rule.getString("network")),
                        rule.getString("adId"),
                        rule.optInt("priority", 1),
                        rule.optInt("percentage", 100),
                        rule.getString("placement"),
                        rule.has("bannerSize") ? BannerSize.valueOf(rule.getString("bannerSize")) : null,
                        MediationType.valueOf(rule.optString("mediationType", MediationType.WATERFALL.name())),
                        rule.optDouble("rtaPriceFactor", 1),
                        rule.optBoolean("directDeal", false),
                        rule.has("extraInfo") ? rule.getString("extraInfo") : null));
            } catch (IllegalArgumentException e) {
                // Wraps the IllegalArgumentException from an unknown name so callers handle one
                // exception type. The index is zero-based: the third entry reports "rule 2".
                throw new JSONException("Unknown name in rule " + i + ": " + e.getMessage());
            }
        }
        return rules;
    }

    /**
     * Copies network-name to account-id pairs into the given map. A null object means nothing to
     * copy. One unknown network name fails the whole parse instead of being skipped.
     */
    private static void readAccounts(JSONObject accounts, Map<AdNetwork, String> into) throws JSONException {
        if (accounts == null) {
            return;
        }
        for (Iterator<String> networks = accounts.keys(); networks.hasNext(); ) {
            String network = networks.next();
            try {
                into.put(AdNetwork.valueOf(network), accounts.getString(network));
            } catch (IllegalArgumentException e) {
                throw new JSONException("Unknown network in accounts: " + network);
            }
        }
    }
}
