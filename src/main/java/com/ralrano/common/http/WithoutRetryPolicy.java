package com.ralrano.common.http;

import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

/**
 * A Volley retry policy that never retries: the first failure goes to the error listener.
 */
public class WithoutRetryPolicy implements RetryPolicy {

	/** Three minutes, the timeout the app's requests use by default. */
	public static final int DEFAULT_TIMEOUT_MS = 180000;

	private final int mTimeoutMs;

	public WithoutRetryPolicy() {
		this(DEFAULT_TIMEOUT_MS);
	}

	public WithoutRetryPolicy(int timeoutMs) {
		mTimeoutMs = timeoutMs > 0 ? timeoutMs : DEFAULT_TIMEOUT_MS;
	}

	@Override
	public int getCurrentTimeout() {
		return mTimeoutMs;
	}

	@Override
	public int getCurrentRetryCount() {
		return 0;
	}

	@Override
	public void retry(VolleyError error) throws VolleyError {
		throw error;
	}
}
