package com.wellato.sd.entity.meta;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Both limits are kept as text and never parsed here. An unset limit is an empty string, not null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ThrottlingMeta {

	private String totalRateLimit = "";
	private String rateLimitPerIP = "";

	/**
	 * Basic constructor
	 */
	public ThrottlingMeta() {
	}

	/**
	 * Constructor to consume value when you don't want to use any parsing utilities & want to supply in the raw format
	 *
	 * @param totalRateLimit The total allowable rate limit
	 * @param rateLimitPerIP The rate limit per IP
	 */
	public ThrottlingMeta(final String totalRateLimit, final String rateLimitPerIP) {
		// Stores the values exactly as given, including null or blank.
		setTotalRateLimit(totalRateLimit);
		setRateLimitPerIP(rateLimitPerIP);
	}

	/**
	 * Parses configuration Map & populates this class in a more readable fashion
	 *
	 * @param config The throttling config in Map format
	 */
	public ThrottlingMeta(final Map<String, String> config) {

		// A missing or blank entry keeps the empty default. A null map throws
		// NullPointerException.
		final String totalRateLimit = config.get("totalRateLimit");
		if (StringUtils.isNotBlank(totalRateLimit)) {
			setTotalRateLimit(totalRateLimit);
		}

		final String rateLimitPerIP = config.get("rateLimitPerIP");
		if (StringUtils.isNotBlank(rateLimitPerIP)) {
			setRateLimitPerIP(rateLimitPerIP);
		}
	}

	/**
	 * Parses configuration JSON string & populates this class in a more readable fashion
	 *
	 * @param config The throttling config in JSON string format
	 */
	public ThrottlingMeta(final String config) {
		// Malformed JSON text throws JSONException. optString returns "" for a missing key, so
		// that limit keeps its default. A number is read as its text, so {"totalRateLimit":100}
		// gives "100".
		final JSONObject configJSON = new JSONObject(config);

		final String totalRateLimit = configJSON.optString("totalRateLimit");
		if (StringUtils.isNotBlank(totalRateLimit)) {
			setTotalRateLimit(totalRateLimit);
		}

		final String rateLimitPerIP = configJSON.optString("rateLimitPerIP");
		if (StringUtils.isNotBlank(rateLimitPerIP)) {
			setRateLimitPerIP(rateLimitPerIP);
		}
	}

	/**
	 *
	 * @return Provides total rate limit
	 */
	public String getTotalRateLimit() {
		return this.totalRateLimit;
	}

	/**
	 *
	 * @param totalRateLimit Set the total rate limit
	 */
	public void setTotalRateLimit(final String totalRateLimit) {
		this.totalRateLimit = totalRateLimit;
	}

	/**
	 * 
	 * @return rate limit per ip
	 */
	public String getRateLimitPerIP() {
		return this.rateLimitPerIP;
	}

	/**
	 * 
	 * @param rateLimitPerIP Set the rate limit per IP
	 */
	public void setRateLimitPerIP(final String rateLimitPerIP) {
		this.rateLimitPerIP = rateLimitPerIP;
	}

}
