/*
 * Stand-in for the maker's voice module (com.melmevio.voice), a speech recognizer that is not
 * available here. It hears what a run hands it: the text of the system property "voice.text".
 * start() reports ready and the start of speech; cancel(), which the app calls when the user lets
 * go, ends the input and reports that text as the result (a failed end when there is no text);
 * stop() and release() drop the session.
 * Callbacks arrive on the main looper, as the recognizer's did.
 */
package com.melmevio.voice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.melmevio.voice.listener.RecognizeAction;
import com.melmevio.voice.listener.RecognizeListener;

public class VoiceRecognizer {
    public static final String TEXT_PROPERTY = "voice.text";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RecognizeListener listener;
    private int session;

    public void init(Context context, boolean debug, RecognizeListener listener) {
        this.listener = listener;
    }

    public void start() {
        final int current = ++session;
        post(current, new Runnable() {
            @Override
            public void run() {
                listener.onReady();
                listener.onSpeechBegin();
            }
        });
    }

    public void cancel() {
        final String text = System.getProperty(TEXT_PROPERTY);
        final int current = session;
        post(current, new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(text)) {
                    listener.onEnd(new RecognizeAction(true));
                    return;
                }
                RecognizeAction action = new RecognizeAction(false);
                listener.onResults(new String[]{text}, action);
                listener.onEnd(action);
            }
        });
    }

    public void stop() {
        session++;
    }

    public void release() {
        session++;
        listener = null;
    }

    private void post(final int current, final Runnable callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (current == session && listener != null) {
                    callback.run();
                }
            }
        });
    }
}
