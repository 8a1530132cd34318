/*
 * Shared HostnameVerifier that first asks the platform default verifier, then gives a second
 * chance to two fixed host names. For a connection to either of them, the session is accepted if
 * its certificate passes the default check for either name, so a certificate for one of the two
 * also serves the other.
 */
package com.melmevio.waka.common.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * hostname验证
 */
public class TrustedHostnameVerifier implements HostnameVerifier {
    private static TrustedHostnameVerifier instance = new TrustedHostnameVerifier();

    private TrustedHostnameVerifier() {
    }

    public static TrustedHostnameVerifier getInstance() {
        return instance;
    }

    @Override
    public synchronized boolean verify(String hostname, SSLSession session) {
        // Fetched on each call, so a later change of the default verifier takes effect.
        HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();

        if (hv.verify(hostname, session)) {
            return true;
        }
        if (!"203.0.113.60".equalsIgnoreCase(hostname) && !"www.service.example".equalsIgnoreCase(hostname)) {
            return false;
        }
        return hv.verify("203.0.113.60", session) || hv.verify("www.service.example", session);
    }
}
