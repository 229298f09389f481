package ralrano.core.utils;

import android.text.Html;

public class CoreUtils {

	/**
	 * Plain text of an HTML fragment: tags are dropped and entities decoded. Null gives "".
	 */
	@SuppressWarnings("deprecation")
	public static String convertHtmlToText(String html) {
		if (html == null) {
			return "";
		}
		return Html.fromHtml(html).toString().trim();
	}
}
