/*
 * Holds one row of aggregated call timings from the server_timer_metrics table. Six string key
 * columns together identify the row: service, operation, version, verb, category and parent
 * service. Each row carries a call count, an error count and, for nine processing stages, a
 * minimum, maximum, mean, 90th and 95th percentile. The persistence provider creates instances
 * through the no-argument constructor and fills the annotated fields. Code that assembles rows
 * itself can use the long constructor, which sets every field except the timestamp. toString
 * flattens a row into one pipe-delimited line with a derived error percentage and empty fields for
 * missing timings.
 */
package com.wellato.console.admin.domain;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * The mapping annotations sit on fields, so access is field-based and the provider reads and
 * writes the fields directly rather than going through the getters and setters.
 */
@Entity
@Table(name = "server_timer_metrics")
public class RealTimeMetrics implements Serializable {

	/**
	 * Fixed at 1L, so serialized instances stay readable across recompiles; adding or removing
	 * fields does not change this value on its own.
	 */
	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "service_name")
	private String serviceName;

	/**
	 * Second key part; changing it through its setter changes which key combination the object
	 * stands for.
	 */
	@Id
	@Column(name = "operation_name")
	private String operationName;

	/**
	 * Declared before verb here, but the long constructor takes verb and serviceCategory before
	 * serviceVersion, so field order and parameter order must not be confused.
	 */
	@Id
	@Column(name = "service_version")
	private String serviceVersion;

	/**
	 * Fourth key part; toString prints it after serviceVersion, matching this field order rather
	 * than the constructor's.
	 */
	@Id
	@Column(name = "verb")
	private String verb;

	/**
	 * Key part that toString prints directly, so an unset value appears as the text null in its
	 * field.
	 */
	@Id
	@Column(name = "service_category")
	private String serviceCategory;

	@Id
	@Column(name = "parent_service_name")
	private String parentServiceName;

	/**
	 * Numerator of the error percentage in toString; a null value leaves that field empty rather
	 * than failing.
	 */
	@Column(name = "error_count")
	private Long errorCount;

	private Long count;

	/**
	 * Each stage repeats the same five columns: min and max are Integer while mean and the two
	 * percentiles are Double, so the two kinds print differently in toString, e.g. 40 versus 12.5.
	 */
	@Column(name = "service_min")
	private Integer serviceMin;

	@Column(name = "service_max")
	private Integer serviceMax;

	/**
	 * The field is named Avg but the column is service_mean; every stage below keeps this
	 * Avg-to-mean naming.
	 */
	@Column(name = "service_mean")
	private Double serviceAvg;

	/**
	 * Every stage has a p90 and p95 pair stored as nullable Double.
	 */
	@Column(name = "service_p90")
	private Double serviceP90;

	@Column(name = "service_p95")
	private Double serviceP95;

	/**
	 * Pre-processor block; in toString it follows the service block, as in field order.
	 */
	@Column(name = "pre_processor_min")
	private Integer preProcessorMin;

	@Column(name = "pre_processor_max")
	private Integer preProcessorMax;

	@Column(name = "pre_processor_mean")
	private Double preProcessorAvg;

	@Column(name = "pre_processor_p90")
	private Double preProcessorP90;

	@Column(name = "pre_processor_p95")
	private Double preProcessorP95;

	/**
	 * Post-processor block; printed third, before the internal-duration block even though that one
	 * is declared last.
	 */
	@Column(name = "post_processor_min")
	private Integer postProcessorMin;

	@Column(name = "post_processor_max")
	private Integer postProcessorMax;

	@Column(name = "post_processor_mean")
	private Double postProcessorAvg;

	@Column(name = "post_processor_p90")
	private Double postProcessorP90;

	@Column(name = "post_processor_p95")
	private Double postProcessorP95;

	/**
	 * Request-mapper block; printed seventh in toString, after parsing, so its place in the output
	 * differs from its place here.
	 */
	@Column(name = "request_mapper_min")
	private Integer requestMapperMin;

	@Column(name = "request_mapper_max")
	private Integer requestMapperMax;

	@Column(name = "request_mapper_mean")
	private Double requestMapperAvg;

	@Column(name = "request_mapper_p90")
	private Double requestMapperP90;

	@Column(name = "request_mapper_p95")
	private Double requestMapperP95;

	/**
	 * Response-mapper block; printed eighth, right after the request-mapper block.
	 */
	@Column(name = "response_mapper_min")
	private Integer responseMapperMin;

	@Column(name = "response_mapper_max")
	private Integer responseMapperMax;

	@Column(name = "response_mapper_mean")
	private Double responseMapperAvg;

	@Column(name = "response_mapper_p90")
	private Double responseMapperP90;

	@Column(name = "response_mapper_p95")
	private Double responseMapperP95;

	/**
	 * Backend-request block; printed fifth in toString, right after internal duration.
	 */
	@Column(name = "backend_request_min")
	private Integer backendRequestMin;

	@Column(name = "backend_request_max")
	private Integer backendRequestMax;

	@Column(name = "backend_request_mean")
	private Double backendRequestAvg;

	@Column(name = "backend_request_p90")
	private Double backendRequestP90;

	@Column(name = "backend_request_p95")
	private Double backendRequestP95;

	/**
	 * Parsing block; printed sixth.
	 */
	@Column(name = "parsing_min")
	private Integer parsingMin;

	@Column(name = "parsing_max")
	private Integer parsingMax;

	@Column(name = "parsing_mean")
	private Double parsingAvg;

	@Column(name = "parsing_p90")
	private Double parsingP90;

	@Column(name = "parsing_p95")
	private Double parsingP95;

	/**
	 * URL-provider-processing block; printed last, just before the trailing pipe.
	 */
	@Column(name = "url_provider_processing_min")
	private Integer urlProviderProcessingMin;

	@Column(name = "url_provider_processing_max")
	private Integer urlProviderProcessingMax;

	@Column(name = "url_provider_processing_mean")
	private Double urlProviderProcessingAvg;

	@Column(name = "url_provider_processing_p90")
	private Double urlProviderProcessingP90;

	@Column(name = "url_provider_processing_p95")
	private Double urlProviderProcessingP95;

	/**
	 * Internal-duration block; declared last among the stages but printed fourth.
	 */
	@Column(name = "internal_duration_min")
	private Integer internalDurationMin;

	@Column(name = "internal_duration_max")
	private Integer internalDurationMax;

	@Column(name = "internal_duration_mean")
	private Double internalDurationAvg;

	@Column(name = "internal_duration_p90")
	private Double internalDurationP90;

	@Column(name = "internal_duration_p95")
	private Double internalDurationP95;

	@Temporal(TemporalType.TIMESTAMP)
	private Date timestamp;

	/**
	 * Parameters run serviceName, operationName, verb, serviceCategory, serviceVersion,
	 * parentServiceName, then errorCount before count. The nine stage blocks follow in declaration
	 * order, each as min, max, mean, p90, p95. The six key parameters are all String and the
	 * counts are both Long, so swapping two of them still compiles and silently stores values in
	 * the wrong columns.
	 */
	public RealTimeMetrics(String serviceName, String operationName, String verb, String serviceCategory, String serviceVersion, String parentServiceName,
			Long errorCount, Long count, Integer serviceMin, Integer serviceMax, Double serviceAvg, Double serviceP90, Double serviceP95, Integer preProcessorMin,
			Integer preProcessorMax, Double preProcessorAvg, Double preProcessorP90, Double preProcessorP95, Integer postProcessorMin, Integer postProcessorMax,
			Double postProcessorAvg, Double postProcessorP90, Double postProcessorP95, Integer requestMapperMin, Integer requestMapperMax, Double requestMapperAvg,
			Double requestMapperP90, Double requestMapperP95, Integer responseMapperMin, Integer responseMapperMax, Double responseMapperAvg, Double responseMapperP90,
			Double responseMapperP95, Integer backendRequestMin, Integer backendRequestMax, Double backendRequestAvg, Double backendRequestP90, Double backendRequestP95,
			Integer parsingMin, Integer parsingMax, Double parsingAvg, Double parsingP90, Double parsingP95, Integer urlProviderProcessingMin, Integer urlProviderProcessingMax,
			Double urlProviderProcessingAvg, Double urlProviderProcessingP90, Double urlProviderProcessingP95, Integer internalDurationMin, Integer internalDurationMax,
			Double internalDurationAvg,Double internalDurationP90, Double internalDurationP95) {
		// Explicit call to Object's constructor; it changes nothing compared with the implicit
		// one.
		super();
		// Each argument is stored as given, with no null or range checks, so a null here becomes a
		// null column or an empty field in toString.
		this.serviceName = serviceName;
		this.operationName = operationName;
		this.verb = verb;
		this.serviceCategory = serviceCategory;
		this.serviceVersion = serviceVersion;
		this.parentServiceName = parentServiceName;
		// errorCount and count arrive in that order, the reverse of how toString prints them.
		this.errorCount = errorCount;
		this.count = count;
		this.serviceMin = serviceMin;
		this.serviceMax = serviceMax;
		this.serviceAvg = serviceAvg;
		this.serviceP90=serviceP90;
		this.serviceP95=serviceP95;
		this.preProcessorMin = preProcessorMin;
		this.preProcessorMax = preProcessorMax;
		this.preProcessorAvg = preProcessorAvg;
		this.preProcessorP90=preProcessorP90;
		this.preProcessorP95=preProcessorP95;
		this.postProcessorMin = postProcessorMin;
		this.postProcessorMax = postProcessorMax;
		this.postProcessorAvg = postProcessorAvg;
		this.postProcessorP90=postProcessorP90;
		this.postProcessorP95=postProcessorP95;
		this.requestMapperMin = requestMapperMin;
		this.requestMapperMax = requestMapperMax;
		this.requestMapperAvg = requestMapperAvg;
		this.requestMapperP90=requestMapperP90;
		this.requestMapperP95=requestMapperP95;
		this.responseMapperMin = responseMapperMin;
		this.responseMapperMax = responseMapperMax;
		this.responseMapperAvg = responseMapperAvg;
		this.responseMapperP90=responseMapperP90;
		this.responseMapperP95=responseMapperP95;
		this.backendRequestMin = backendRequestMin;
		this.backendRequestMax = backendRequestMax;
		this.backendRequestAvg = backendRequestAvg;
		this.backendRequestP90=backendRequestP90;
		this.backendRequestP95=backendRequestP95;
		this.parsingMin = parsingMin;
		this.parsingMax = parsingMax;
		this.parsingAvg = parsingAvg;
		this.parsingP90=parsingP90;
		this.parsingP95=parsingP95;
		this.urlProviderProcessingMin = urlProviderProcessingMin;
		this.urlProviderProcessingMax = urlProviderProcessingMax;
		this.urlProviderProcessingAvg = urlProviderProcessingAvg;
		this.urlProviderProcessingP90=urlProviderProcessingP90;
		this.urlProviderProcessingP95=urlProviderProcessingP95;
		this.internalDurationMin = internalDurationMin;
		this.internalDurationMax = internalDurationMax;
		this.internalDurationAvg = internalDurationAvg;
		this.internalDurationP90=internalDurationP90;
		// The timestamp is not among the arguments and remains null after this constructor.
		this.internalDurationP95=internalDurationP95;
	}

	/**
	 * JPA requires a no-argument constructor so the provider can create an instance before filling
	 * its fields from a row; every field, key parts included, starts as null.
	 */
	public RealTimeMetrics() {
	}

	public String getServiceName() {
		return serviceName;
	}

	/**
	 * Setting any of the six key parts changes the combination that identifies the row.
	 */
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getOperationName() {
		return operationName;
	}

	public void setOperationName(String operationName) {
		this.operationName = operationName;
	}

	public String getVerb() {
		return verb;
	}

	public void setVerb(String verb) {
		this.verb = verb;
	}

	public String getServiceVersion() {
		return serviceVersion;
	}

	public void setServiceVersion(String serviceVersion) {
		this.serviceVersion = serviceVersion;
	}

	public String getParentServiceName() {
		return parentServiceName;
	}

	public void setParentServiceName(String parentServiceName) {
		this.parentServiceName = parentServiceName;
	}

	public String getServiceCategory() {
		return serviceCategory;
	}

	public void setServiceCategory(String serviceCategory) {
		this.serviceCategory = serviceCategory;
	}

	/**
	 * Returns the boxed value, which can be null; toString checks it before multiplying because
	 * unboxing a null Long would throw a NullPointerException.
	 */
	public Long getErrorCount() {
		return errorCount;
	}

	public void setErrorCount(Long errorCount) {
		this.errorCount = errorCount;
	}

	/**
	 * toString divides by this value only after checking that it is neither null nor zero.
	 */
	public Long getCount() {
		return count;
	}

	/**
	 * Setting count to 0 makes toString print an empty percentage field instead of dividing by
	 * zero.
	 */
	public void setCount(Long count) {
		this.count = count;
	}

	public Integer getServiceMin() {
		return serviceMin;
	}

	public void setServiceMin(Integer serviceMin) {
		this.serviceMin = serviceMin;
	}

	public Integer getServiceMax() {
		return serviceMax;
	}

	public void setServiceMax(Integer serviceMax) {
		this.serviceMax = serviceMax;
	}

	public Double getServiceAvg() {
		return serviceAvg;
	}

	public void setServiceAvg(Double serviceAvg) {
		this.serviceAvg = serviceAvg;
	}

	public Double getServiceP90() {
		return serviceP90;
	}

	public void setServiceP90(Double serviceP90) {
		this.serviceP90 = serviceP90;
	}

	public Double getServiceP95() {
		return serviceP95;
	}

	public void setServiceP95(Double serviceP95) {
		this.serviceP95 = serviceP95;
	}

	public Integer getPreProcessorMin() {
		return preProcessorMin;
	}

	public void setPreProcessorMin(Integer preProcessorMin) {
		this.preProcessorMin = preProcessorMin;
	}

	public Integer getPreProcessorMax() {
		return preProcessorMax;
	}

	public void setPreProcessorMax(Integer preProcessorMax) {
		this.preProcessorMax = preProcessorMax;
	}

	public Double getPreProcessorAvg() {
		return preProcessorAvg;
	}

	public void setPreProcessorAvg(Double preProcessorAvg) {
		this.preProcessorAvg = preProcessorAvg;
	}

	public Double getPreProcessorP90() {
		return preProcessorP90;
	}

	public void setPreProcessorP90(Double preProcessorP90) {
		this.preProcessorP90 = preProcessorP90;
	}

	public Double getPreProcessorP95() {
		return preProcessorP95;
	}

	public void setPreProcessorP95(Double preProcessorP95) {
		this.preProcessorP95 = preProcessorP95;
	}

	public Integer getPostProcessorMin() {
		return postProcessorMin;
	}

	public void setPostProcessorMin(Integer postProcessorMin) {
		this.postProcessorMin = postProcessorMin;
	}

	public Integer getPostProcessorMax() {
		return postProcessorMax;
	}

	public void setPostProcessorMax(Integer postProcessorMax) {
		this.postProcessorMax = postProcessorMax;
	}

	public Double getPostProcessorAvg() {
		return postProcessorAvg;
	}

	public void setPostProcessorAvg(Double postProcessorAvg) {
		this.postProcessorAvg = postProcessorAvg;
	}

	public Double getPostProcessorP90() {
		return postProcessorP90;
	}

	public void setPostProcessorP90(Double postProcessorP90) {
		this.postProcessorP90 = postProcessorP90;
	}

	public Double getPostProcessorP95() {
		return postProcessorP95;
	}

	public void setPostProcessorP95(Double postProcessorP95) {
		this.postProcessorP95 = postProcessorP95;
	}

	public Integer getRequestMapperMin() {
		return requestMapperMin;
	}

	public void setRequestMapperMin(Integer requestMapperMin) {
		this.requestMapperMin = requestMapperMin;
	}

	public Integer getRequestMapperMax() {
		return requestMapperMax;
	}

	public void setRequestMapperMax(Integer requestMapperMax) {
		this.requestMapperMax = requestMapperMax;
	}

	public Double getRequestMapperAvg() {
		return requestMapperAvg;
	}

	public void setRequestMapperAvg(Double requestMapperAvg) {
		this.requestMapperAvg = requestMapperAvg;
	}

	public Double getRequestMapperP90() {
		return requestMapperP90;
	}

	public void setRequestMapperP90(Double requestMapperP90) {
		this.requestMapperP90 = requestMapperP90;
	}

	public Double getRequestMapperP95() {
		return requestMapperP95;
	}

	public void setRequestMapperP95(Double requestMapperP95) {
		this.requestMapperP95 = requestMapperP95;
	}

	public Integer getResponseMapperMin() {
		return responseMapperMin;
	}

	public void setResponseMapperMin(Integer responseMapperMin) {
		this.responseMapperMin = responseMapperMin;
	}

	public Integer getResponseMapperMax() {
		return responseMapperMax;
	}

	public void setResponseMapperMax(Integer responseMapperMax) {
		this.responseMapperMax = responseMapperMax;
	}

	public Double getResponseMapperAvg() {
		return responseMapperAvg;
	}

	public void setResponseMapperAvg(Double responseMapperAvg) {
		this.responseMapperAvg = responseMapperAvg;
	}

	public Double getResponseMapperP90() {
		return responseMapperP90;
	}

	public void setResponseMapperP90(Double responseMapperP90) {
		this.responseMapperP90 = responseMapperP90;
	}

	public Double getResponseMapperP95() {
		return responseMapperP95;
	}

	public void setResponseMapperP95(Double responseMapperP95) {
		this.responseMapperP95 = responseMapperP95;
	}

	public Integer getBackendRequestMin() {
		return backendRequestMin;
	}

	public void setBackendRequestMin(Integer backendRequestMin) {
		this.backendRequestMin = backendRequestMin;
	}

	public Integer getBackendRequestMax() {
		return backendRequestMax;
	}

	public void setBackendRequestMax(Integer backendRequestMax) {
		this.backendRequestMax = backendRequestMax;
	}

	/**
	 * The matching setter sits after the P95 accessors rather than beside this getter; accessor
	 * order has no effect on the mapping.
	 */
	public Double getBackendRequestAvg() {
		return backendRequestAvg;
	}
	
	public Double getBackendRequestP90() {
		return backendRequestP90;
	}

	public void setBackendRequestP90(Double backendRequestP90) {
		this.backendRequestP90 = backendRequestP90;
	}

	public Double getBackendRequestP95() {
		return backendRequestP95;
	}

	public void setBackendRequestP95(Double backendRequestP95) {
		this.backendRequestP95 = backendRequestP95;
	}

	public void setBackendRequestAvg(Double backendRequestAvg) {
		this.backendRequestAvg = backendRequestAvg;
	}

	public Integer getParsingMin() {
		return parsingMin;
	}

	public void setParsingMin(Integer parsingMin) {
		this.parsingMin = parsingMin;
	}

	public Integer getParsingMax() {
		return parsingMax;
	}

	public void setParsingMax(Integer parsingMax) {
		this.parsingMax = parsingMax;
	}

	public Double getParsingAvg() {
		return parsingAvg;
	}

	public void setParsingAvg(Double parsingAvg) {
		this.parsingAvg = parsingAvg;
	}

	public Double getParsingP90() {
		return parsingP90;
	}

	public void setParsingP90(Double parsingP90) {
		this.parsingP90 = parsingP90;
	}

	public Double getParsingP95() {
		return parsingP95;
	}

	public void setParsingP95(Double parsingP95) {
		this.parsingP95 = parsingP95;
	}

	public Integer getUrlProviderProcessingMin() {
		return urlProviderProcessingMin;
	}

	public void setUrlProviderProcessingMin(Integer urlProviderProcessingMin) {
		this.urlProviderProcessingMin = urlProviderProcessingMin;
	}

	public Integer getUrlProviderProcessingMax() {
		return urlProviderProcessingMax;
	}

	public void setUrlProviderProcessingMax(Integer urlProviderProcessingMax) {
		this.urlProviderProcessingMax = urlProviderProcessingMax;
	}

	public Double getUrlProviderProcessingAvg() {
		return urlProviderProcessingAvg;
	}

	public void setUrlProviderProcessingAvg(Double urlProviderProcessingAvg) {
		this.urlProviderProcessingAvg = urlProviderProcessingAvg;
	}

	public Double getUrlProviderProcessingP90() {
		return urlProviderProcessingP90;
	}

	public void setUrlProviderProcessingP90(Double urlProviderProcessingP90) {
		this.urlProviderProcessingP90 = urlProviderProcessingP90;
	}

	public Double getUrlProviderProcessingP95() {
		return urlProviderProcessingP95;
	}

	public void setUrlProviderProcessingP95(Double urlProviderProcessingP95) {
		this.urlProviderProcessingP95 = urlProviderProcessingP95;
	}

	public Integer getInternalDurationMin() {
		return internalDurationMin;
	}

	public void setInternalDurationMin(Integer internalDurationMin) {
		this.internalDurationMin = internalDurationMin;
	}

	public Integer getInternalDurationMax() {
		return internalDurationMax;
	}

	public void setInternalDurationMax(Integer internalDurationMax) {
		this.internalDurationMax = internalDurationMax;
	}

	public Double getInternalDurationAvg() {
		return internalDurationAvg;
	}

	public void setInternalDurationAvg(Double internalDurationAvg) {
		this.internalDurationAvg = internalDurationAvg;
	}

	public Double getInternalDurationP90() {
		return internalDurationP90;
	}

	public void setInternalDurationP90(Double internalDurationP90) {
		this.internalDurationP90 = internalDurationP90;
	}

	public Double getInternalDurationP95() {
		return internalDurationP95;
	}

	public void setInternalDurationP95(Double internalDurationP95) {
		this.internalDurationP95 = internalDurationP95;
	}

	/**
	 * Returns the stored Date itself, not a copy, so changing the returned object also changes
	 * this entity's timestamp.
	 */
	public Date getTimestamp() {
		return timestamp;
	}

	/**
	 * Stores the caller's Date reference without copying, so later changes to that Date show up
	 * here.
	 */
	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Output holds 54 values separated by pipes and ends with a trailing pipe. First come the six
	 * key fields in the order name, operation, version, verb, category, parent, then count,
	 * errorCount and the percentage. Nine stage blocks of five values each follow. Integer timings
	 * print as whole numbers and Double timings through Double.toString, so 12.5 prints as 12.5
	 * and 20000000.0 as 2.0E7.
	 */
	public String toString() {
		// The percentage is not capped: 10 errors over 4 calls gives 1000 / 4 = 250. The product
		// errorCount * 100 is a long, so it overflows only when errorCount exceeds Long.MAX_VALUE
		// / 100.
		final int factorForPercent = 100;
		// A null parent service name prints as "", but the other five key fields print as "null"
		// when unset. The ninth value is errorCount * 100 / count in long integer division, so the
		// fraction is dropped: 3 errors out of 7 calls gives 300 / 7 = 42. If either count is
		// null, or count is zero, the ninth value is an empty field instead. Timing values go
		// through getEmptyIfNull, so a missing timing leaves an empty field between pipes and the
		// column positions stay the same.
		return this.getServiceName() 
				+ "|" + this.getOperationName()
				+ "|" + this.getServiceVersion() 
				+ "|" + this.getVerb()
				+ "|" + this.getServiceCategory()
				+ "|" + (this.getParentServiceName() == null ? "" : this.getParentServiceName())
				+ "|" + this.getCount() 
				+ "|" + this.getErrorCount()
				+ "|" + ((this.getErrorCount() == null || this.getCount() == null || this.getCount().longValue() == 0) ? ""
						: ((this.getErrorCount() * factorForPercent) / this.getCount()))
				+ "|" + getEmptyIfNull(this.getServiceMin())
				+ "|" + getEmptyIfNull(this.getServiceMax())
				+ "|" + getEmptyIfNull(this.getServiceAvg())
				+ "|" + getEmptyIfNull(this.getServiceP90())
				+ "|" + getEmptyIfNull(this.getServiceP95())
				+ "|" + getEmptyIfNull(this.getPreProcessorMin()) 
				+ "|" + getEmptyIfNull(this.getPreProcessorMax())
				+ "|" + getEmptyIfNull(this.getPreProcessorAvg()) 
				+ "|" + getEmptyIfNull(this.getPreProcessorP90()) 
				+ "|" + getEmptyIfNull(this.getPreProcessorP95())
				+ "|" + getEmptyIfNull(this.getPostProcessorMin())
				+ "|" + getEmptyIfNull(this.getPostProcessorMax())
				+ "|" + getEmptyIfNull(this.getPostProcessorAvg())
				+ "|" + getEmptyIfNull(this.getPostProcessorP90()) 
				+ "|" + getEmptyIfNull(this.getPostProcessorP95())
				+ "|" + getEmptyIfNull(this.getInternalDurationMin()) 
				+ "|" + getEmptyIfNull(this.getInternalDurationMax())
				+ "|" + getEmptyIfNull(this.getInternalDurationAvg()) 
				+ "|" + getEmptyIfNull(this.getInternalDurationP90()) 
				+ "|" + getEmptyIfNull(this.getInternalDurationP95())
				+ "|" + getEmptyIfNull(this.getBackendRequestMin())
				+ "|" + getEmptyIfNull(this.getBackendRequestMax())
				+ "|" + getEmptyIfNull(this.getBackendRequestAvg()) 
				+ "|" + getEmptyIfNull(this.getBackendRequestP90())
				+ "|" + getEmptyIfNull(this.getBackendRequestP95()) 
				+ "|" + getEmptyIfNull(this.getParsingMin())
				+ "|" + getEmptyIfNull(this.getParsingMax())
				+ "|" + getEmptyIfNull(this.getParsingAvg()) 
				+ "|" + getEmptyIfNull(this.getParsingP90()) 
				+ "|" + getEmptyIfNull(this.getParsingP95()) 
				+ "|"+ getEmptyIfNull(this.getRequestMapperMin()) 
				+ "|" + getEmptyIfNull(this.getRequestMapperMax())
				+ "|" + getEmptyIfNull(this.getRequestMapperAvg()) 
				+ "|" + getEmptyIfNull(this.getRequestMapperP90()) 
				+ "|" + getEmptyIfNull(this.getRequestMapperP95())
				+ "|" + getEmptyIfNull(this.getResponseMapperMin()) 
				+ "|" + getEmptyIfNull(this.getResponseMapperMax())
				+ "|" + getEmptyIfNull(this.getResponseMapperAvg()) 
				+ "|" + getEmptyIfNull(this.getResponseMapperP90()) 
				+ "|" + getEmptyIfNull(this.getResponseMapperP95())
				+ "|" + getEmptyIfNull(this.getUrlProviderProcessingMin()) 
				+ "|" + getEmptyIfNull(this.getUrlProviderProcessingMax())
				+ "|" + getEmptyIfNull(this.getUrlProviderProcessingAvg()) 
				+ "|" + getEmptyIfNull(this.getUrlProviderProcessingP90()) 
				+ "|" + getEmptyIfNull(this.getUrlProviderProcessingP95())
				+ "|";
		
			
	}
	
	/**
	 * Returns Object, so a non-null Integer or Double keeps its type and concatenation uses its
	 * own toString. A null becomes "" instead of the text null that concatenation would produce:
	 * serviceMin null and serviceMax 40 give the fragment "||40".
	 */
	private Object getEmptyIfNull(final Object input) {
		return ((input == null) ? "" : input);
	}

}
