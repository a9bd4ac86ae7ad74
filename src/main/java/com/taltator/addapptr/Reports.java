package com.taltator.addapptr;

import java.util.Map;
import java.util.TreeMap;

/**
 * The counts the placements make since the last report, one line per placement and network:
 * {@code placement<TAB>network<TAB>adspaces<TAB>requests<TAB>responses<TAB>impressions<TAB>vimpressions<TAB>directdeal<TAB>clicks}.
 * Ad spaces have no network and stand on the line with the network "-".
 */
final class Reports {
    static final int AD_SPACE = 0;
    static final int REQUEST = 1;
    static final int RESPONSE = 2;
    static final int IMPRESSION = 3;
    static final int VIMPRESSION = 4;
    static final int DIRECT_DEAL_IMPRESSION = 5;
    static final int CLICK = 6;

    private final Map<String, long[]> counts = new TreeMap<>();

    synchronized void count(String placementName, AdNetwork network, int kind) {
        String key = placementName + "\t" + (network == null ? "-" : network.getReportingName());
        long[] row = counts.get(key);
        if (row == null) {
            row = new long[7];
            counts.put(key, row);
        }
        row[kind]++;
    }

    /**
     * @return the report of the counts so far (empty when nothing was counted); the counts start again from zero
     */
    synchronized String drain() {
        StringBuilder report = new StringBuilder();
        for (Map.Entry<String, long[]> entry : counts.entrySet()) {
            report.append(entry.getKey());
            for (long value : entry.getValue()) {
                report.append('\t').append(value);
            }
            report.append('\n');
        }
        counts.clear();
        return report.toString();
    }
}
