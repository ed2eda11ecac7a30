package com.pridenor.app124548.webutils;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpParams;

/**
 * WebHelper's HTTP client. Its connections are pooled, so WebHelper's pool threads can share one
 * instance, and its cookies live in the given store.
 */
public class AndroidHttpClient {

	private DefaultHttpClient mClient;

	/**
	 * Instances come only from newInstance.
	 */
	private AndroidHttpClient(CookieStore cookieStore) {
		mClient = new DefaultHttpClient(new PoolingClientConnectionManager());
		// Cookies set by responses go into this store and are sent from it on later requests.
		mClient.setCookieStore(cookieStore);
	}

	public static AndroidHttpClient newInstance(CookieStore cookieStore) {
		return new AndroidHttpClient(cookieStore);
	}

	/**
	 * Timeouts set here apply to every later request.
	 */
	public HttpParams getParams() {
		return mClient.getParams();
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return mClient.execute(request);
	}

	/**
	 * Shuts the connection pool down, closing its sockets.
	 */
	public void close() {
		// The instance can't be used afterwards; make a new one with newInstance.
		mClient.getConnectionManager().shutdown();
	}
}
