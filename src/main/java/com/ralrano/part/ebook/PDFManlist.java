package com.ralrano.part.ebook;

import java.io.Serializable;
import java.util.List;

/**
 * The chapter list of an online PDF (the ".manlist" JSON, read with Gson): the base URL
 * "pre", the segment file names "detail", the page count and the segment count.
 */
public class PDFManlist implements Serializable {

	private static final long serialVersionUID = 1L;

	private String pre;
	private List<String> detail;
	private int total_pages;
	private int pdf_count;

	public String getPre() {
		return pre;
	}

	public List<String> getDetail() {
		return detail;
	}

	public int getTotal_pages() {
		return total_pages;
	}

	public int getPdf_count() {
		return pdf_count;
	}
}
