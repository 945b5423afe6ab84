/*
 * Runs each request on a thread pool. It sends a GET, or a form-encoded POST when parameters are
 * given. It then reads the whole body into a byte array and posts the callback to the main looper.
 */
package com.appchance.util;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP calls to the conference server, made off the main thread. The callback runs on the main
 * thread: any body that comes back goes to onResponseReceived, whatever its status, and a
 * connection that fails goes to onError.
 */
public class WebServiceClient {

	public interface IWebserviceCallback {
		public void onResponseReceived(byte[] response);

		public void onError(Exception exception);
	}

	/**
	 * A cached pool starts a thread for each concurrent request and reuses idle ones.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool();

	public static void doGet(String url, IWebserviceCallback callback) {
		request(url, null, callback);
	}

	public static void doPost(String url, Map<String, String> params, IWebserviceCallback callback) {
		request(url, params, callback);
	}

	private static void request(final String url, final Map<String, String> params,
			final IWebserviceCallback callback) {
		executor.execute(new Runnable() {

			@Override
			public void run() {
				final Handler main = new Handler(Looper.getMainLooper());
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					// A null map means GET, the default method of a fresh connection; an empty map
					// still sends a POST with an empty body.
					if (params != null) {
						StringBuilder form = new StringBuilder();
						for (Map.Entry<String, String> param : params.entrySet()) {
							// Pairs are URL-encoded and joined with &, in the map's iteration
							// order, e.g. q="a b" and n="1" give q=a+b&n=1.
							form.append(form.length() > 0 ? "&" : "")
									.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
									.append(URLEncoder.encode(param.getValue(), "UTF-8"));
						}
						connection.setRequestMethod("POST");
						connection.setDoOutput(true);
						OutputStream out = connection.getOutputStream();
						out.write(form.toString().getBytes("UTF-8"));
						out.close();
					}
					// A status of 400 or above reads the error stream, which may be null. The body
					// is then empty and still reaches onResponseReceived.
					InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream()
							: connection.getErrorStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					for (int n; in != null && (n = in.read(buffer)) > 0;) {
						body.write(buffer, 0, n);
					}
					final byte[] response = body.toByteArray();
					main.post(new Runnable() {

						@Override
						public void run() {
							callback.onResponseReceived(response);
						}
					});
				} catch (final IOException e) {
					// Only IOException is caught here; it is posted so onError also runs on the
					// main thread.
					main.post(new Runnable() {

						@Override
						public void run() {
							callback.onError(e);
						}
					});
				}
			}
		});
	}
}
