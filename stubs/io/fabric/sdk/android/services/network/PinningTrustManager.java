// Stand-in for Fabric's pinning trust manager (io.fabric.sdk.android, not served): trusts only what the given key store trusts.
package io.fabric.sdk.android.services.network;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class PinningTrustManager implements X509TrustManager {
    private final X509TrustManager delegate;

    /**
     * pinningInfo goes unused: checkServerTrusted only asks the key store's trust manager, whereas
     * Fabric's also matches the chain's public keys against the pins it supplies.
     */
    public PinningTrustManager(SystemKeyStore keyStore, Object pinningInfo) {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(keyStore.trustStore);
            X509TrustManager found = null;
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    found = (X509TrustManager) manager;
                }
            }
            delegate = found;
        } catch (Exception ex) {
            throw new IllegalStateException("Could not build the trust manager", ex);
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        throw new CertificateException("Client certificates are not trusted");
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        delegate.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return delegate.getAcceptedIssuers();
    }
}
