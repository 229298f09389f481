package ralrano.core.share;

import java.io.Serializable;

/**
 * What is shared: title, description (may hold HTML), picture URL, link and whether it is a PDF
 * (1) or not (0).
 */
public class ShareModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String description;
	private String pic;
	private String url;
	private int isPdf;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getIsPdf() {
		return isPdf;
	}

	public void setIsPdf(int isPdf) {
		this.isPdf = isPdf;
	}
}
