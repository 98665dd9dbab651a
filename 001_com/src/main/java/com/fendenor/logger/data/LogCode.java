/*
 * Carries an error code with its product, module and component names and a text. flatten renders
 * it as "code: text" and caches that string. The deprecated constructors build a dash-joined
 * strCode instead: product P, comp C, dimension id X and numeric 12 give "P-C-X-12".
 */
package com.fendenor.logger.data;

import com.fendenor.logger.Dimension;

public class LogCode {

	public String productName = null;
	public String moduleName = null;
	public String componentName = null;
	public String text;
	public int code;

	public String strCode;

	private String forLog;

	@Deprecated
	private LogCode(Builder builder) {
		strCode = builder._product + "-" + builder._comp + "-" + builder._dim.id() + "-" + builder._code;
		this.text = builder._text;
	}

	@Deprecated
	public static class Builder {
		private String _product;
		private String _comp;
		private String _text;
		private Dimension _dim;
		private int _code;

		public Builder product(String product) {
			_product = product;
			return this;
		}

		public Builder comp(String comp) {
			_comp = comp;
			return this;
		}

		public Builder dim(Dimension dim) {
			_dim = dim;
			return this;
		}

		public Builder text(String text) {
			_text = text;
			return this;
		}

		public Builder code(int code) {
			_code = code;
			return this;
		}

		public LogCode build() {
			return new LogCode(this);
		}
	}

	@Deprecated
	public String flatten() {
		// The string is built once from code and text, so later changes to those public fields are
		// not reflected. The deprecated constructors leave code at 0, so they render as "0: text".
		if (forLog == null) {
			forLog = new StringBuilder().append(code).append(": ").append(text).toString();
		}
		return forLog;
	}

	@Deprecated
	public LogCode(String prod, String comp, Dimension dim, int numeric, String text) {
		strCode = assemble(prod, comp, dim.id(), numeric);
		this.text = text;
	}

	@Deprecated
	private static String assemble(String product, String comp, char dim, int numeric) {
		StringBuffer buffer = new StringBuffer(product).append("-").append(comp).append("-").append(dim).append("-")
				.append(numeric);
		return buffer.toString();
	}

	/**
	 * strCode stays null with this constructor.
	 */
	public LogCode(String productName, String moduleName, String componentName, int errorCode, String text) {
		this.productName = productName;
		this.moduleName = moduleName;
		this.componentName = componentName;
		this.text = text;
		this.code = errorCode;
	}
}
