package com.zalsalin.dap;

/**
 * Version of DolbyAudioProcessing software.
 */
/* package */ class DolbyAudioProcessingVersion {
    /**
     * Logged as "v" + version + "." + build, for example v1.1.0.0.
     */
    public static final String DAP_JAR_VERSION        = "1.1";
    public static final String DAP_JAR_VERSION_BUILD  = "0.0";
}
