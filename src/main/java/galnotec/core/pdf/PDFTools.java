package galnotec.core.pdf;

import android.os.Environment;

/**
 * Places used by the PDF reader.
 */
public class PDFTools {

	/** Folder on external storage for the reader's own files, e.g. its action log. */
	public static final String SAVE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/galnotec/pdf";
}
