package ralrano.core.conceal;

import java.io.File;

/**
 * Progress of one ConcealUtil job, reported on the main thread.
 */
public interface ConcealListener {
	void onStart();

	void onError();

	/** @param file the file written: the encrypted copy, or the decrypted clear copy */
	void onCompleted(File file);
}
