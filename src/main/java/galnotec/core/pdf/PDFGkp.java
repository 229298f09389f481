package galnotec.core.pdf;

import java.io.Serializable;
import java.util.List;

/**
 * The ".gkp" description of a PDF converted to page images, as read by Gson:
 * {"gkp": {"pre": "<url prefix>", "detail": [{"fn": "<page file name>"}, ...]}}. A page's image
 * is at pre + "/" + fn.
 */
public class PDFGkp implements Serializable {

	private static final long serialVersionUID = 1L;

	private Gkp gkp;

	public Gkp getGkp() {
		return gkp;
	}

	public static class Gkp implements Serializable {

		private static final long serialVersionUID = 1L;

		private String pre;

		private List<PdfUrl> detail;

		public String getPre() {
			return pre;
		}

		public List<PdfUrl> getDetail() {
			return detail;
		}
	}

	public static class PdfUrl implements Serializable {

		private static final long serialVersionUID = 1L;

		private String fn;

		public String getFn() {
			return fn;
		}
	}
}
