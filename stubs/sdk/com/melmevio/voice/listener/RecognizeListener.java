/*
 * Stand-in for the voice module's recognition callbacks (see VoiceRecognizer).
 */
package com.melmevio.voice.listener;

public interface RecognizeListener {
    void onReady();

    void onSpeechBegin();

    void onError(int errorType, int errorCode, String captureSessionId, String sessionId, RecognizeAction action);

    void onEnd(RecognizeAction action);

    void onResults(String[] texts, RecognizeAction action);
}
