/*
 * Implements X509TrustManager by handing every check to the platform's default trust manager. On
 * each call it looks that manager up afresh, from a TrustManagerFactory for the default algorithm
 * initialised with a null KeyStore, which selects the system trust store. Client and server checks
 * therefore throw whenever the default manager rejects a chain or cannot be obtained.
 */
package com.lge.sns.network.good;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustAllManager implements X509TrustManager {
	// certificate is checked by the platform's default trust manager.
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		defaultTrustManager().checkClientTrusted(chain, authType);
	}

	// certificate is checked by the platform's default trust manager.
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		defaultTrustManager().checkServerTrusted(chain, authType);
	}

	// issuers accepted by the platform's default trust manager.
	public X509Certificate[] getAcceptedIssuers() {
		try {
			return defaultTrustManager().getAcceptedIssuers();
		} catch (CertificateException e) {
			// If no default manager can be obtained, an empty issuer list is returned instead of
			// an exception.
			return new X509Certificate[0];
		}
	}

	private static X509TrustManager defaultTrustManager() throws CertificateException {
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			// The first X509TrustManager among the factory's managers is used, and any setup error
			// is rethrown as CertificateException so callers see one exception type.
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					return (X509TrustManager) tm;
				}
			}
		} catch (GeneralSecurityException e) {
			throw new CertificateException(e);
		}
		throw new CertificateException("No default X509TrustManager available");
	}
}
