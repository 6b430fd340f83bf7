/*
 * A JSP tag that writes a pagination list whose links call the JavaScript function named in func
 * with a page number. Ten or fewer pages are all listed. Beyond that a window of up to ten pages
 * is shown, with first and previous links or next and last links where they apply.
 */
package com.branevan.sdk.comm.tag;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class PageBar extends TagSupport {
	private long pageSize;

	private long totalRecord;

	private long currentPage;

	private String func;

	public String getFunc() {
		return func;
	}

	public void setFunc(String func) {
		this.func = func;
	}

	public long getPageSize() {
		return pageSize;
	}

	public void setPageSize(long pageSize) {
		this.pageSize = pageSize;
	}

	public long getTotalRecord() {
		return totalRecord;
	}

	public void setTotalRecord(long totalRecord) {
		this.totalRecord = totalRecord;
	}

	public long getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(long currentPage) {
		this.currentPage = currentPage;
	}

	public int doStartTag() throws JspException {
		// This is ceiling division: 95 records at 10 per page gives 9 with remainder 5, so 10
		// pages. pageSize must be above zero or the division throws.
		long pageCount = totalRecord / pageSize;
		if (totalRecord % pageSize > 0)
			pageCount++;

		// Zero or one page needs no navigation, so nothing is written.
		if (pageCount <= 1L) {
			return TagSupport.SKIP_BODY;
		}
		try {
			pageContext.getOut().println("<div class=\"pagination\">");
			pageContext.getOut().println("<ul>");
			if (pageCount <= 10) {
				for (int i = 1; i <= pageCount; i++) {
					// The current page gets the "active" class; currentPage is compared to the
					// loop counter, so it is expected to be 1-based.
					if (i == currentPage) {
						pageContext.getOut().println(
								"<li  class=\"active\"><a href=\"javascript:"
										+ func + "(" + i + ")\">" + i
										+ "</a></li>");
					} else {
						pageContext.getOut().println(
								"<li><a href=\"javascript:" + func + "(" + i
										+ ")\">" + i + "</a></li>");
					}
				}
			} else {
				// First and previous links appear only after page 1.
				if (currentPage > 1) {
					pageContext.getOut().println(
							"<li><a href=\"javascript:"
									+ func + "(" + 1 + ")\">首页</a></li>");
					pageContext.getOut().println(
							"<li><a href=\"javascript:"
									+ func + "(" + (currentPage - 1)
									+ ")\">前一页</a></li>");
				}
				// The window starts five pages before the current one: page 12 of 30 shows 7 to
				// 16, page 3 shows 1 to 10.
				int start = (int) (currentPage - 5);
				if (start < 1)
					start = 1;
				int end = start + 9;
				// The end is clipped but the start is not moved back, so page 28 of 30 shows only
				// 23 to 30.
				if (end > pageCount)
					end = (int) pageCount;
				for (int i = start; i <= end; i++) {
					if (i == currentPage) {
						pageContext.getOut().println(
								"<li  class=\"active\"><a href=\"javascript:"
										+ func + "(" + i + ")\">" + i
										+ "</a></li>");
					} else {
						pageContext.getOut().println(
								"<li><a href=\"javascript:" + func + "(" + i
										+ ")\">" + i + "</a></li>");
					}
				}
				
				// Next and last links appear only before the final page.
				if (currentPage < pageCount) {
					pageContext.getOut().println(
							"<li><a href=\"javascript:"
									+ func + "(" + (currentPage + 1)
									+ ")\">后一页</a></li>");
					pageContext.getOut().println(
							"<li><a href=\"javascript:"
									+ func + "(" + pageCount + ")\">末页</a></li>");
				}
			}
			pageContext.getOut().println("</ul>");
			pageContext.getOut().println("</div>");
			
			// The tag writes all its output here, so any body is always skipped.
			return TagSupport.SKIP_BODY;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
