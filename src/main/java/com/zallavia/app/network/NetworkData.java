/*
 * Static HTTP and analytics helpers built on one lazily created OkHttpClient, which sets a
 * User-Agent header and applies ApiHost.Rewrite on every call. requestJson, sendRequest and
 * uploadImage execute synchronously, so callers must run them off the main thread. sendRequest and
 * uploadImage add the auth token and the device language to each request and return the string
 * "error" or "cancelled" instead of throwing. On a 401 or 403, sendRequest clears the stored login
 * and posts MainLauncher to the main thread. Event tracking turns key/value data into a map for
 * the analytics tracker, but only when tracking is enabled in preferences.
 */
package com.zallavia.app.network;

import app.api.request.MainLauncher;
import app.api.request.ProgressRequestBody;
import app.api.request.Token2;
import app.tagmanager.Analytics;
import app.tagmanager.AnalyticsTracker;
import app.ui.util.AppPreferences;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkData {
	/**
	 * Created by the first getClient call and reused by every request made in this class
	 * afterwards.
	 */
	public static OkHttpClient sharedClient = null;

	public static OkHttpClient getClient() {
		if (sharedClient == null) {
			OkHttpClient.Builder builder = new OkHttpClient.Builder();
			// Interceptors run in the order they are added: the User-Agent header is set first,
			// then ApiHost.Rewrite sees the request.
			builder.addInterceptor(new UserAgentInterceptor());
			builder.addInterceptor(new ApiHost.Rewrite());
            sharedClient = builder.build();
		}
		return sharedClient;
	}
	
	/**
	 * Hands the download to the system DownloadManager, which saves it as fileName in the public
	 * Pictures directory, shows a notification on completion and lets the media scanner index it.
	 * Any error, such as a malformed url, is printed and dropped.
	 */
	@SuppressLint("NewApi")
	public static void downloadPicture(Activity activity, String url, String fileName) {
		try {
			DownloadManager mgr = (DownloadManager)activity.getSystemService(Context.DOWNLOAD_SERVICE);
			Uri uri = Uri.parse(url);
			DownloadManager.Request request = new DownloadManager.Request(uri);
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, fileName);
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			request.allowScanningByMediaScanner();
			mgr.enqueue(request);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Returns null when context is null or reading the configuration throws. In that case callers
	 * leave out the lang parameter.
	 */
	public static String getLanguage(Context context) {
		String language = null;
		if (context != null) {
			try {
				Configuration cfg = context.getResources().getConfiguration();
				language = cfg.locale.getLanguage();
			} catch (Throwable ex) {
				
			}
		}
		return language;
	}

    /**
     * Non-null data is sent as a form-encoded POST body, and null data makes a GET. A network
     * failure, or a body that isn't a JSON object, returns null.
     */
    public static JSONObject requestJson(Context context, String url, String data) {
        Call call = null;

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        if (data != null) {
            builder.method("POST", RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), data));
        } else {
            builder.method("GET", null);
        }
        builder.addHeader("Cache-Control", "no-cache");
        String string = null;
        try {
            call = getClient().newCall(builder.build());
            Response response = call.execute();
            string = response.body().string();
            return new JSONObject(string);
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (JSONException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @SuppressWarnings("unused")
	public static class OAuth2Unauthorized extends Exception {
		public static final long serialVersionUID = 11L;
	}

    /**
     * A null method defaults to POST. GET and DELETE put token, lang and the query pairs on the
     * URL. Other methods send a JSON body (data plus token and lang) when data is given, or else a
     * form body built from token, lang and the query pairs.
     */
    public static String sendRequest(Context context, AsyncTask task, Token2 token, String method, String url,
                                     JSONObject data, String... query) throws OAuth2Unauthorized {
        Call call = null;

        OkHttpClient client = getClient();
        Request.Builder builder = new Request.Builder();
        RequestBody requestBody = null;
        String language = getLanguage(context);
        if (method == null) {
            method = "POST";
        }
        if ("GET".equals(method) || "DELETE".equals(method)) {
            HttpUrl urlObject = null;
            try {
                urlObject = HttpUrl.get(url);
            } catch (IllegalArgumentException ex) {

            }
            HttpUrl.Builder b = urlObject.newBuilder();
            b.addQueryParameter("token", token.token);
            if (language != null) {
                b.addQueryParameter("lang", language);
            }
            // Each entry splits at its first colon: "page:2" gives page=2, "a:b:c" gives a="b:c",
            // and "flag" gives flag with an empty value. Null or empty entries are skipped.
            if (query != null) {
                for (String param: query) {
                    if (param != null && param.length() != 0) {
                        int pos = param.indexOf(":");
                        String key = null;
                        String value = null;
                        if (pos < 0) {
                            key = param;
                            value = "";
                        } else {
                            key = param.substring(0, pos);
                            value = param.substring(pos + 1, param.length());
                        }
                        b.addQueryParameter(key, value);
                    }
                }
            }
            urlObject = b.build();
            builder.url(urlObject);
            urlObject.toString();
        } else {
            if (data != null) {
                try {
                    // put() changes the caller's JSONObject, so the passed data keeps the token
                    // and lang keys after the call.
                    data.put("token", token.token);
                    if (language != null) {
                        data.put("lang", language);
                    }
                    requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data.toString());
                    data.toString();
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    return "error";
                }
                builder.url(url);
            } else {
                // With no JSON data, the query pairs go into the form body using the same colon
                // split as the URL case.
                FormBody.Builder b = new FormBody.Builder();
                b.add("token", token.token);
                if (language != null) {
                    b.add("lang", language);
                }
                if (query != null) {
                    for (String param: query) {
                        if (param != null && param.length() != 0) {
                            int pos = param.indexOf(":");
                            String key = null;
                            String value = null;
                            if (pos < 0) {
                                key = param;
                                value = "";
                            } else {
                                key = param.substring(0, pos);
                                value = param.substring(pos + 1, param.length());
                            }
                            b.add(key, value);
                        }
                    }
                }
                requestBody = b.build();
                builder.url(url);
            }
        }
        builder.addHeader("Cache-Control", "no-cache");

        String string = null;
        try {
            builder.method(method, requestBody);
            Request request = builder.build();
            call = client.newCall(request);
            // Cancellation is checked only before execute(); once the call has started, it runs to
            // completion.
            if (task != null && task.isCancelled()) {
                return "cancelled";
            }
            Response response = call.execute();
            string = response.body().string();

            // unauthorized
            if (response.code() == 401 || response.code() == 403) {
                // On 401 or 403, the auth tokens, username, user id, full name and profile image
                // are cleared. MainLauncher is then posted to the main looper, and
                // OAuth2Unauthorized is thrown so the caller stops.
                AppPreferences prefs = AppPreferences.getInstance(context);
                prefs.setAuthTokens(null);
                prefs.setUsername(null);
                prefs.setUserId(0);
                prefs.setFullName(null);
                prefs.setProfileImage(null);

                new Handler(Looper.getMainLooper()).post(new MainLauncher(context));
                throw new OAuth2Unauthorized();
            }
            return string;
        } catch (IOException ex) {
			// An IOException ends up as the plain string "error", so callers must check for
			// "error" and "cancelled" before treating the result as a response body.
			String message = "IOException requesting to " + url;
			Throwable ex2 = new Throwable(message);
			StringWriter writer = new StringWriter();
			ex2.printStackTrace(new PrintWriter(writer));
			writer.toString();
            return "error";
        }
	}

    /**
     * Builds a multipart form from token, lang and each "key:value" pair; entries without a colon
     * are dropped, unlike in sendRequest. The file goes in as the "image" part, wrapped in
     * ProgressRequestBody so progressListener gets progress calls. The cancel check comes after
     * the POST finishes, so a cancelled task still uploads the file but receives "cancelled".
     */
    public static String uploadImage(Context context, AsyncTask task, Token2 token, String url, String filePath,
                             ProgressListener progressListener,
                             String... query) {
		String string = null;
		File file = new File(filePath);

        MultipartBody.Builder requestBody = new MultipartBody.Builder();
        requestBody.setType(MultipartBody.FORM);
        requestBody.addFormDataPart("token", token.token);
		String language = getLanguage(context);
		if (language != null) {
			requestBody.addFormDataPart("lang", language);
		}
		if (query != null) {
			for (int i = 0; i < query.length; ++i) {
				if (query[i] != null && query[i].length() != 0 && query[i].contains(":")) {
					int pos = query[i].indexOf(":");
					String key = query[i].substring(0, pos);
					String value = query[i].substring(pos + 1, query[i].length());
					String keyValue = query[i];
					requestBody.addFormDataPart(key, value);
				}
			}
		}
		MultipartBody.Part fileBody = MultipartBody.Part.createFormData(
                "image", file.getName(),
                new ProgressRequestBody(file, "application/octet-stream", progressListener));
        requestBody.addPart(fileBody);

		Call call = null;
        Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		requestBuilder.method("POST", requestBody.build());

        Request request = requestBuilder.build();
		request.toString();
		call = getClient().newCall(request);
		try {
			Response response = call.execute();
			response.toString();
			string = response.body().string();
		} catch (IOException ex) {
			ex.getMessage();
			ex.printStackTrace();
			return "error";
		}
		if (task != null && task.isCancelled()) {
			return "cancelled";
		}		
		return string;
	}
	
	/**
	 * Passed through to ProgressRequestBody for the image part in uploadImage.
	 */
	public interface ProgressListener {
		public void onProgress(double progress);		
	}

	/**
	 * arguments alternate name and value, and pairs whose value is null are left out. For example,
	 * ("item", 5, "src", null) produces {"item":5}. Any exception is printed and the event is
	 * dropped.
	 */
	public static void trackEvent(Context context, String name, Object... arguments) {
		try {
			JSONObject jsonObject = new JSONObject();
			for (int i = 0; i < arguments.length; i += 2) {
				if (arguments[i + 1] != null) {
					jsonObject.put(arguments[i].toString(), arguments[i + 1]);
				}
			}
			trackEventWithJson(context, name, jsonObject);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Returns without tracking unless preferences exist and isClickyEnabled() is true. Each
	 * top-level JSON key is copied into a HashMap for the tracker.
	 */
	public static void trackEventWithJson(Context context, String name, JSONObject params) {
		try {
            AppPreferences prefs = AppPreferences.getInstance(context);
			if (prefs == null || prefs.isClickyEnabled() == false) {
				return;
			}
            params.toString();
			AnalyticsTracker tracker = Analytics.getInstance(context).tracker;
			HashMap<String, Object> map = new HashMap<String, Object>();
			for (Iterator<String> iter = params.keys(); iter.hasNext();) {
				String jsonName = iter.next();
				map.put(jsonName, params.get(jsonName));
			}
			tracker.track(name, map);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

    /**
     * Replaces any existing User-Agent header with the platform's http.agent system property. The
     * private constructor means only NetworkData, here through getClient, can create one.
     */
    public static class UserAgentInterceptor implements Interceptor {
        private UserAgentInterceptor() {
        }

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            Request.Builder newReqBuilder = request.newBuilder();
            newReqBuilder.header("User-Agent", System.getProperty("http.agent"));
            request = newReqBuilder.build();
            return chain.proceed(request);
        }
    }
}
