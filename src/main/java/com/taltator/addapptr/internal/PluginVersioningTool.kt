package com.taltator.addapptr.internal

/**
 * A clear api to modify and augment Version.FULL_NAME and Version.NAME for 3rd party
 * plugin developers.
 */
object PluginVersioningTool {

    enum class PluginName(val reportingNumber: Int) {
        Adobe(1),
        Corona(2),
        Marmalade(3),
        Unity(4),
        Xamarin(5),
        ReactNative(6),
        Cordova(7)
    }

    private var alreadyAppended = false

    /**
     * Append to `Version`'s `FULL_NAME` and `NAME` a string containing information about the plugin
     * and its version. Multiple invocations are idempotent.
     * @param pluginName name of plugin
     * @param patchLevel version of plugin
     */
    @JvmStatic
    fun appendPluginInformation(pluginName: PluginName, patchLevel: String) {
        // Only the first call counts; later calls, even naming another plugin, change nothing.
        if (!alreadyAppended) {
            // For Unity and "1.2", NAME gains "-4-1.2" while FULL_NAME gains
            // "-Plugin:Unity-v.1.2".
            Version.NAME = Version.NAME + "-" + pluginName.reportingNumber + "-" + patchLevel
            Version.FULL_NAME = Version.FULL_NAME + "-Plugin:" + pluginName + "-v." + patchLevel
            alreadyAppended = true
        }
    }

}
