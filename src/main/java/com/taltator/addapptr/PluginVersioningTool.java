/*
 * Appends a plugin name and patch level to the shared version strings once; a static flag makes
 * every later call a no-op, whatever plugin it names.
 */
package com.taltator.addapptr;

import com.taltator.addapptr.internal.Version;

public class PluginVersioningTool {
    private static boolean alreadyAppended;

    static void appendPluginInformation(PluginName pluginName, String patchLevel) {
        if(!alreadyAppended) {
            // For example, Unity with patch "2" appends "-4-2" here and "-Plugin:Unity-v.2" below.
            Version.NAME = Version.NAME + "-" + pluginName.reportingNumber + "-" + patchLevel;
            Version.FULL_NAME = Version.FULL_NAME + "-Plugin:" + pluginName.toString() + "-v." + patchLevel;
            alreadyAppended = true;
        }
    }

    enum PluginName {
        Adobe(1), Corona(2), Marmalade(3), Unity(4), Xamarin(5);

        final int reportingNumber;

        PluginName(int number) {
            reportingNumber = number;
        }
    }
}
