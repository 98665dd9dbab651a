package com.wellato.console.common;

import java.util.List;

/**
 * One page of a paged list for the grid pages: the rows, the page number (1-based), the number
 * of pages (max) and the total number of records.
 */
public class Page<T> {

	private List<T> rows;

	private int page;

	private int max;

	private int total;

	public Page() {
	}

	/**
	 * All the rows on one page.
	 */
	public Page(List<T> rows) {
		this(rows, 1, 1, rows.size());
	}

	public Page(List<T> rows, int page, int max, int total) {
		this.rows = rows;
		this.page = page;
		this.max = max;
		this.total = total;
	}

	public List<T> getRows() {
		return rows;
	}

	public void setRows(List<T> rows) {
		this.rows = rows;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
