/*
 * Client for the app's server, one shared instance made by getInstance. getMobileAppsData and
 * getIcons run a GET on a cached thread pool and post their result to the main thread through a
 * Handler; the multipart senders block the calling thread. Every request path except the app data
 * URL is resolved against AdamApp's base URL, and read returns the body for error statuses too.
 */
package cz.nordevio.adamviewer.network;

import android.os.Handler;
import android.os.Looper;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.AdamApp;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.listener.OnJsonDownlodListener;
import cz.nordevio.adamviewer.model.AdamResponse;
import cz.nordevio.adamviewer.model.ChatMessageRequest;
import cz.nordevio.adamviewer.model.FormRequest;
import cz.nordevio.adamviewer.model.MobileApps;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the app's server. Downloads run in the background and answer on the main thread; the
 * multipart requests block and are run by the screens off the main thread.
 */
public class AdamClient {

	private static AdamClient instance;

	/**
	 * Cached pool: each download gets an idle or new thread, so parallel calls do not queue behind
	 * each other.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool();
	/**
	 * Bound to the main looper, so every Runnable posted here runs on the UI thread where the
	 * listeners and fragment are touched.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static synchronized AdamClient getInstance() {
		if (instance == null)
			instance = new AdamClient();
		return instance;
	}

	/**
	 * Downloads the app data, keeps it in AdamApp and its vocabulary in the preferences, then
	 * hands it to the listener.
	 */
	public void getMobileAppsData(final String url, final OnJsonDownlodListener listener) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Download and parsing both happen on the worker thread; only the finished
					// model crosses to the main thread.
					final MobileApps apps = new MobileApps(new JSONObject(get(new URL(url))));
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							// The model is stored in AdamApp before the listener runs, so views
							// the listener builds find the colour schema through GraphicsHelper.
							AdamApp.getInstance().setMobileApps(apps);
							apps.getVocabulary().saveToPreferences(AdamApp.getInstance());
							listener.onJsonDownload(apps);
						}
					});
				} catch (IOException | JSONException e) {
					// The message is built on the worker thread from the localized download_error
					// text plus the exception's message.
					final String message = AdamApp.getInstance().getString(R.string.download_error) + " " + e.getMessage();
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onErrorDownload(message);
						}
					});
				}
			}
		});
	}

	/**
	 * Fetches the icons a new chat section can take; the fragment gets them in onResponse.
	 */
	public void getIcons(FormRequest request, final BaseFragment fragment) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				JSONObject json = null;
				try {
					json = new JSONObject(get(resolve("icons")));
				} catch (IOException | JSONException e) {
					e.printStackTrace();
				}
				// On failure answer stays null and the fragment still gets an AdamResponse, built
				// from null.
				final JSONObject answer = json;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						fragment.onResponse(new AdamResponse(answer));
					}
				});
			}
		});
	}

	public String sendChatSectionMultipartRequest(ChatMessageRequest request) throws ParseException, IOException {
		return sendMultipart("chat-section", request);
	}

	public String sendFormMultipartRequest(FormRequest request) throws ParseException, IOException {
		return sendMultipart("form", request);
	}

	/**
	 * Posts id, key and the params as multipart/form-data; a param whose name starts with "photo"
	 * holds a file path and is sent as that file. Returns the answer's body.
	 */
	private String sendMultipart(String path, FormRequest request) throws IOException {
		// The current time keeps the boundary distinct per request: AdamBoundary followed by the
		// millisecond count.
		String boundary = "AdamBoundary" + System.currentTimeMillis();
		HttpURLConnection connection = (HttpURLConnection) resolve(path).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

		// LinkedHashMap keeps id and key first, then the params; a param named "id" or "key"
		// replaces that value in place.
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("id", String.valueOf(request.getId()));
		fields.put("key", request.getKey());
		if (request.getParams() != null)
			fields.putAll(request.getParams());

		OutputStream out = connection.getOutputStream();
		for (Map.Entry<String, String> field : fields.entrySet()) {
			String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey() + "\"";
			// Each part is head, blank line, body, then CRLF; for example key "photo1" with
			// "/sdcard/a.jpg" sends a part with filename "a.jpg" and that file's bytes.
			if (field.getKey().startsWith("photo")) {
				File file = new File(field.getValue());
				out.write((head + "; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				copy(in, out);
				in.close();
			} else {
				out.write((head + "\r\n\r\n" + field.getValue()).getBytes("UTF-8"));
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
		return read(connection);
	}

	private URL resolve(String path) throws IOException {
		// Resolved as a relative URL, so a base ending in a slash gets the path appended, while
		// one without it has its last segment replaced.
		return new URL(new URL(AdamApp.getInstance().getUrl()), path);
	}

	private String get(URL url) throws IOException {
		return read((HttpURLConnection) url.openConnection());
	}

	private String read(HttpURLConnection connection) throws IOException {
		// A status of 400 or above reads the error stream, so the caller gets the server's error
		// body as a string instead of an IOException from getInputStream.
		InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		copy(in, body);
		in.close();
		connection.disconnect();
		return body.toString("UTF-8");
	}

	private void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int read;
		// Writes only the bytes each read filled; the loop stops at -1, the end of the stream.
		while ((read = in.read(buffer)) != -1)
			out.write(buffer, 0, read);
	}
}
