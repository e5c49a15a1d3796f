/*
 * Callback interface an AdParser uses to report whether its initialization succeeded.
 */
package com.utility.ad.parser;

public interface OnParserInitializeFinishedListener {
    void onParserInitializeFinished(AdParser parser, boolean success);
}
