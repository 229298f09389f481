/*
 * Callback contract that hands an Android Bundle to its single method.
 */
package com.ralrano.listeners;

import android.os.Bundle;

public interface OnVideoChangedListener {

	void onVideoChanged(Bundle bundle);

}
