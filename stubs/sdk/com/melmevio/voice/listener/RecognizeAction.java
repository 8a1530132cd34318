/*
 * Stand-in for the voice module's session outcome (see VoiceRecognizer).
 */
package com.melmevio.voice.listener;

public class RecognizeAction {
    private final boolean failed;

    public RecognizeAction(boolean failed) {
        this.failed = failed;
    }

    public boolean isFailed() {
        return failed;
    }
}
