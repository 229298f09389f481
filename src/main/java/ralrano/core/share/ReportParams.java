package ralrano.core.share;

/**
 * Where and for what a share is reported to the server: the report URL, the shared notice or news
 * id, and the user's token.
 */
public class ReportParams {

	private String reportUrl;
	private String noticeId;
	private String token;

	public String getReportUrl() {
		return reportUrl;
	}

	public void setReportUrl(String reportUrl) {
		this.reportUrl = reportUrl;
	}

	public String getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
