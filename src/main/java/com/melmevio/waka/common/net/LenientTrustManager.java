/*
 * Provides one shared X509TrustManager that hands certificate checks to the platform's default
 * trust manager, looked up once when the singleton is created. If no default manager could be
 * obtained, both check methods throw CertificateException, so every chain is refused.
 * getAcceptedIssuers reports an empty list whatever the default manager holds.
 */
package com.melmevio.waka.common.net;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * https证书端认证
 */
public class LenientTrustManager implements X509TrustManager {

    private static LenientTrustManager instance = new LenientTrustManager();

    // platform trust manager that performs the actual certificate validation
    private X509TrustManager defaultTrustManager;

    private LenientTrustManager() {
        try {
            // A null KeyStore makes the factory use the system's default trusted certificates; the
            // first X509TrustManager it offers is kept.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    defaultTrustManager = (X509TrustManager) manager;
                    break;
                }
            }
        } catch (Exception e) {
            // On failure the field stays null, and the check methods below then reject every
            // chain.
            e.printStackTrace();
        }
    }

    public static LenientTrustManager getInstance() {
        return instance;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (defaultTrustManager == null) {
            throw new CertificateException("No default trust manager available");
        }
        defaultTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (defaultTrustManager == null) {
            throw new CertificateException("No default trust manager available");
        }
        defaultTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Returns an empty array rather than the default manager's issuers; the checks themselves
        // still go through the default manager.
        return new X509Certificate[0];
    }

}
