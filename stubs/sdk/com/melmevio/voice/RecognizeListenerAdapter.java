/*
 * Stand-in for the voice module's listener adapter (see VoiceRecognizer): empty bodies.
 */
package com.melmevio.voice;

import com.melmevio.voice.listener.RecognizeAction;
import com.melmevio.voice.listener.RecognizeListener;

/**
 * All callbacks are empty; subclasses override only those they need.
 */
public class RecognizeListenerAdapter implements RecognizeListener {
    @Override
    public void onReady() {
    }

    @Override
    public void onSpeechBegin() {
    }

    @Override
    public void onError(int errorType, int errorCode, String captureSessionId, String sessionId, RecognizeAction action) {
    }

    @Override
    public void onEnd(RecognizeAction action) {
    }

    @Override
    public void onResults(String[] texts, RecognizeAction action) {
    }
}
