/*
 * Holds two file-name constants and one shared, mutable slide direction that starts as None.
 */
package org.melrodex.ui.viewer;

public class PDFConfig {
	public static final String PDF_MANLIST_NAME = "pdf_manlist.pref";
	public static final String PDF_PARAMS = "pdf_params.pref";

	public static enum Direct {
		None, ToNext, ToPrevious, Swich
	}
	
	public static Direct currentSlideMode = Direct.None;
}
