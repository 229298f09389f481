/*
 * Each public send method builds a request and passes it to add(). add() sets the timeout and
 * retry policy, stamps the tag, and places the request on one static queue shared by all helpers.
 * That queue is tied to the application context and rebuilt when that context changes. Both
 * request types attach the auth header when sent and decode the body with the response charset,
 * defaulting to UTF-8. A JSON body that fails to parse reaches the error listener as a ParseError.
 */
package com.ralrano.common.http;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.ralrano.engine.MPSApplication;
import com.ralrano.oem.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends the app's JSON requests with Volley. Every request carries the stored login token
 * ("Authorization: Token <token>") and this helper's tag, so cancelRequest() drops the
 * requests of the screen that owns the helper. Answers go to the given listeners on the
 * main thread; an empty body (e.g. 204) reaches the success listener as an empty JSONObject.
 */
public class VolleyRequestHelper {

	/**
	 * Shared by every helper instance; created lazily by getRequestQueue on the first send.
	 */
	private static RequestQueue sRequestQueue;
	/** The application the queue answers in; a new application (process) gets a new queue. */
	private static Context sQueueContext;

	private final Context mContext;
	private String mTag;

	public VolleyRequestHelper(Context context) {
		this(context, null);
	}

	public VolleyRequestHelper(Context context, String tag) {
		// Keeps the application context when there is one, so a helper made by a screen does not
		// hold that screen's context.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mTag = tag;
	}

	public void setVolleyTag(String tag) {
		mTag = tag;
	}

	private String getTag() {
		// Without a tag, requests use MPSApplication.TAG, so cancelRequest on an untagged helper
		// also cancels untagged requests sent through any other helper.
		return TextUtils.isEmpty(mTag) ? MPSApplication.TAG : mTag;
	}

	/** Cancels the pending requests sent with this helper's current tag. */
	public void cancelRequest() {
		// If no request was ever sent, the queue does not exist and there is nothing to cancel.
		if (sRequestQueue != null) {
			sRequestQueue.cancelAll(getTag());
		}
	}

	public void getJSONObject4Get(String url, int timeout, boolean isRetry,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		add(new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener), timeout, isRetry);
	}

	public void getJSONObject4PostWithJsonParam(String url, Map<String, Object> params, int timeout,
			boolean isRetry, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		add(new JsonObjectRequest(Request.Method.POST, url, toBody(params), listener, errorListener),
				timeout, isRetry);
	}

	public void getJSONObject4Put(String url, Map<String, Object> params, int timeout,
			boolean isRetry, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		add(new JsonObjectRequest(Request.Method.PUT, url, toBody(params), listener, errorListener),
				timeout, isRetry);
	}

	public void getJSONObject4Delete(String url, Map<String, Object> params, int timeout,
			boolean isRetry, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		add(new JsonObjectRequest(Request.Method.DELETE, url, toBody(params), listener, errorListener),
				timeout, isRetry);
	}

	public void getStringObject4Get(String url, int timeout, boolean isRetry,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		add(new StringBodyRequest(url, listener, errorListener), timeout, isRetry);
	}

	private static String toBody(Map<String, Object> params) {
		// A null map sends no body. A map such as {id=3} is sent as the text {"id":3}.
		return params == null ? null : new JSONObject(params).toString();
	}

	/** Same rules as MPSApplication: only a GET asked to retry is retried; no timeout means 3 min. */
	private <T> void add(Request<T> request, int timeout, boolean isRetry) {
		// A timeout of zero or less falls back to the default.
		if (timeout <= 0) {
			timeout = WithoutRetryPolicy.DEFAULT_TIMEOUT_MS;
		}
		// For example, a POST with isRetry true still gets WithoutRetryPolicy, while a GET with
		// isRetry true gets DefaultRetryPolicy's retry count and backoff.
		if (isRetry && request.getMethod() == Request.Method.GET) {
			request.setRetryPolicy(new DefaultRetryPolicy(timeout,
					DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		} else {
			request.setRetryPolicy(new WithoutRetryPolicy(timeout));
		}
		// The tag is read when the request is sent, so a later setVolleyTag does not retag queued
		// requests, and cancelRequest under the new tag will not reach them.
		request.setTag(getTag());
		getRequestQueue().add(request);
	}

	private RequestQueue getRequestQueue() {
		synchronized (VolleyRequestHelper.class) {
			// Prefers the application instance and falls back to the stored context when it is
			// null.
			Context app = MPSApplication.instance() != null ? MPSApplication.instance() : mContext;
			// The check compares context identity; the old queue is stopped before it is replaced.
			if (sRequestQueue == null || sQueueContext != app) {
				if (sRequestQueue != null) {
					sRequestQueue.stop();
				}
				sRequestQueue = Volley.newRequestQueue(app);
				sQueueContext = app;
			}
			return sRequestQueue;
		}
	}

	private static Map<String, String> authHeaders() {
		Map<String, String> headers = new HashMap<String, String>();
		String token = AppConfig.getToken();
		// With no stored token the header is left out and the request goes without authorization.
		if (!TextUtils.isEmpty(token)) {
			headers.put("Authorization", "Token " + token);
		}
		return headers;
	}

	private static String bodyText(NetworkResponse response) throws UnsupportedEncodingException {
		// A missing or zero-length body gives "", which JsonObjectRequest turns into an empty
		// JSONObject.
		if (response.data == null || response.data.length == 0) {
			return "";
		}
		// parseCharset reads the charset from Content-Type and falls back to UTF-8 when none is
		// given.
		return new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
	}

	private static class JsonObjectRequest extends JsonRequest<JSONObject> {

		private final Response.Listener<JSONObject> mListener;

		JsonObjectRequest(int method, String url, String body,
				Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
			// The listener is also kept here because deliverResponse is overridden to call it.
			super(method, url, body, listener, errorListener);
			mListener = listener;
		}

		@Override
		public Map<String, String> getHeaders() throws AuthFailureError {
			return authHeaders();
		}

		@Override
		protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
			try {
				// Trimming makes a whitespace-only body count as empty.
				String text = bodyText(response).trim();
				// A body that is a JSON array or not JSON throws JSONException and becomes a
				// ParseError.
				JSONObject json = text.length() == 0 ? new JSONObject() : new JSONObject(text);
				return Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
			} catch (UnsupportedEncodingException e) {
				return Response.error(new ParseError(e));
			} catch (JSONException e) {
				return Response.error(new ParseError(e));
			}
		}

		@Override
		protected void deliverResponse(JSONObject response) {
			// A null listener is allowed; the response is then dropped.
			if (mListener != null) {
				mListener.onResponse(response);
			}
		}
	}

	private static class StringBodyRequest extends Request<String> {

		private final Response.Listener<String> mListener;

		StringBodyRequest(String url, Response.Listener<String> listener,
				Response.ErrorListener errorListener) {
			// Always a GET with no body.
			super(Request.Method.GET, url, errorListener);
			mListener = listener;
		}

		@Override
		public Map<String, String> getHeaders() throws AuthFailureError {
			return authHeaders();
		}

		@Override
		protected Response<String> parseNetworkResponse(NetworkResponse response) {
			try {
				// Passes the decoded text through unparsed.
				return Response.success(bodyText(response), HttpHeaderParser.parseCacheHeaders(response));
			} catch (UnsupportedEncodingException e) {
				return Response.error(new ParseError(e));
			}
		}

		@Override
		protected void deliverResponse(String response) {
			if (mListener != null) {
				mListener.onResponse(response);
			}
		}
	}
}
