/*
 * Fetches a URL over HTTP or HTTPS and returns the whole response body as a byte array, or null on
 * failure. httpGET and httpPOST both go through open. For https, open first installs a
 * process-wide TLS socket factory whose server check delegates to the platform's default trust
 * manager. On failure each request method writes lastErrorCode and lastErrorMessage, which a later
 * success leaves untouched.
 */
package com.dallerel.xqgelib;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpContent {
	public final static String HTTP_ERROR = "HTTP_ERROR";
	public static final String TAG = "xqge_http";
	/**
	 * Holds the HTTP status as text, such as "404" for a Not Found reply, or "-1" when an
	 * exception stopped the request.
	 */
	protected String lastErrorCode;
	protected String lastErrorMessage;

	static final HostnameVerifier DEFAULT_VERIFIER = new HostnameVerifier() {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	};
    
	/**
	 * Installs the socket factory as the HttpsURLConnection default, so it applies to every https
	 * connection opened afterwards in the process; a setup error is only printed and the previous
	 * default stays.
	 */
	private static void installDefaultTrust() {
		// Create a trust manager that delegates server checks to the platform default
		TrustManager[] trustManagers = new TrustManager[] { new X509TrustManager() {
			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[] {};
			}

			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				Log.i("installDefaultTrust", "checkClientTrusted");
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				Log.i("installDefaultTrust", "checkServerTrusted");
				try {
					// A default factory initialised with a null KeyStore uses the system's
					// installed CA certificates; the first X509TrustManager it offers decides, and
					// its CertificateException on an untrusted chain fails the handshake.
					TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
					factory.init((KeyStore) null);
					for (TrustManager manager : factory.getTrustManagers()) {
						if (manager instanceof X509TrustManager) {
							((X509TrustManager) manager).checkServerTrusted(chain, authType);
							return;
						}
					}
				} catch (NoSuchAlgorithmException | KeyStoreException e) {
					throw new CertificateException(e);
				}
				// Reached only if the factory offers no X509TrustManager, so the handshake fails
				// rather than passing unchecked.
				throw new CertificateException("No default X509TrustManager");
			}
		} };

		SSLContext sc;
		try {
			sc = SSLContext.getInstance("TLS");
			sc.init(null, trustManagers, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * For an https address, runs installDefaultTrust before the connection is opened and
	 * sets DEFAULT_VERIFIER on it.
	 */
	private static HttpURLConnection open(URL url) throws IOException {
		if (!"https".equals(url.getProtocol())) {
			return (HttpURLConnection) url.openConnection();
		}
		// Must run before openConnection, because a connection takes the default socket factory
		// when it is created.
		installDefaultTrust();
		HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
		conn.setHostnameVerifier(DEFAULT_VERIFIER);
		return conn;
	}

	public byte[] httpGET(String urlStr, int timeout) {
		try {
			URL url = new URL(urlStr);
			Log.i(TAG, "http Get :" + urlStr);
			HttpURLConnection conn = open(url);
			conn.setRequestMethod("GET");
			// Both timeouts are in milliseconds and apply separately, so one request can take up
			// to about twice the value.
			conn.setReadTimeout(timeout);
			conn.setConnectTimeout(timeout);
			// 准备连接

			conn.connect();
			int code = conn.getResponseCode();
			Log.i(TAG, "http Get code:" + code);
			// Any status below 400, including 3xx, counts as success and its body is read; a 404
			// instead sets lastErrorCode to "404" and returns null.
			if (code < HttpURLConnection.HTTP_BAD_REQUEST) {
				InputStream is = conn.getInputStream();
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int readSize = 0;
				while ((readSize = is.read(buf)) != -1) {
					bout.write(buf, 0, readSize);
				}
				is.close();
				Log.i(TAG, "http Get size:" + bout.size());
				return bout.toByteArray();
			} else {
				lastErrorCode = "" + code;
				lastErrorMessage = "" + code;
				Log.i(TAG, "http Get faile:" + code);
			}

		} catch (Exception e) {
			lastErrorCode = "-1";
			lastErrorMessage = e.getLocalizedMessage();
			e.printStackTrace();
			Log.i(TAG, "http Get faile!");
		}
		return null;
	}

	public byte[] httpPOST(String urlStr, int timeout, String body) {
		try {
			URL url = new URL(urlStr);
			HttpURLConnection conn = open(url);
			conn.setRequestMethod("POST");
			conn.setReadTimeout(timeout);
			conn.setConnectTimeout(timeout);
			conn.setDoOutput(true);
			// 准备连接

			conn.connect();
			// The body is encoded as UTF-8 and written before the status is requested; a null body
			// throws here and is recorded as code "-1".
			conn.getOutputStream().write(body.getBytes("UTF-8"));
			int code = conn.getResponseCode();
			if (code < HttpURLConnection.HTTP_BAD_REQUEST) {
				InputStream is = conn.getInputStream();
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int readSize = 0;
				while ((readSize = is.read(buf)) != -1) {
					bout.write(buf, 0, readSize);
				}
				is.close();
				return bout.toByteArray();
			} else {
				lastErrorCode = "" + code;
				lastErrorMessage = "" + code;
			}

		} catch (Exception e) {
			lastErrorCode = "-1";
			lastErrorMessage = e.getLocalizedMessage();
		}
		return null;
	}
}
