/*
 * Checks real-time service metrics against configured alert thresholds and renders the flagged
 * results as HTML through a Velocity template. getServiceData drives the flow:
 * getThresholdConfigMap indexes the threshold configs by key, convertToRealTimeMetricsBean copies
 * each metric into a bean and sets alert types where a threshold is exceeded, and
 * buildServicesHtmlContent merges the bean list into the template. A config is keyed by its
 * serviceName, operationName, verb and serviceVersion values joined with no separator, or by
 * "globalThresholdProperty" when serviceName is empty. Each metric is looked up with the same
 * joined key built from its own fields.
 */
package com.wellato.console.config;

import com.wellato.console.admin.domain.RealTimeMetrics;
import com.wellato.console.admin.domain.RealTimeMetricsBean;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

public class AlertsConfigTemplateBuilder {

	private static final String SERVICE_MONITOR_ALERT_TEMPLATE = "services_monitoring_alert_template.vm";
	private static final String SERVICE_MONITOR_CONTEXT = "services";
	private static final String THRESHOLD_CRITERIA_ERROR_COUNT = "errorCount";
	private static final String THRESHOLD_CRITERIA_ERROR_PERCENT = "errorPercentage";
	private static final String THRESHOLD_CRITERIA_SVC_AVG = "serviceAvg";
	private static final String THRESHOLD_PROPERTY_SVC_NAME = "serviceName";
	private static final String THRESHOLD_PROPERTY_OPERATION_NAME = "operationName";
	private static final String THRESHOLD_PROPERTY_VERB = "verb";
	private static final String THRESHOLD_PROPERTY_SVC_VERSION = "serviceVersion";

	public String buildServicesHtmlContent
		(List<RealTimeMetricsBean> realTimeMetricsBean) throws Exception {
		// A new engine is built and initialised on each call. The loader property must be set
		// before init, which registers the classpath loader under the file loader name so the
		// template name is resolved on the classpath.
		VelocityEngine ve = new VelocityEngine();
		ve.setProperty("file.resource.loader.class", 
						ClasspathResourceLoader.class.getName());
		ve.init();

		VelocityContext context = new VelocityContext();
		context.put(SERVICE_MONITOR_CONTEXT, realTimeMetricsBean);

		StringWriter writer = new StringWriter();
		Template template = ve.getTemplate(SERVICE_MONITOR_ALERT_TEMPLATE);
		template.merge(context, writer);
		return writer.toString();
	}

	/**
	 * Builds one bean per metric in input order and sets alertType on up to three alert fields; a
	 * metric with no matching global or local criteria gets no alert fields set.
	 */
	public List<RealTimeMetricsBean> convertToRealTimeMetricsBean(List<RealTimeMetrics> 
		realTimeMetrics,String alertType,Map<String,AlertThresholdConfig> 
		thresholdConfigPropertyMap)
	{
		List<RealTimeMetricsBean> realTimeMetricsBeanList = new ArrayList<>();
		for (RealTimeMetrics realTimeMetric: realTimeMetrics) {
			RealTimeMetricsBean realTimeMetricsBean = new RealTimeMetricsBean();

			realTimeMetricsBean.setServiceName(realTimeMetric.getServiceName());
			realTimeMetricsBean.setServiceVersion(realTimeMetric.getServiceVersion());
			realTimeMetricsBean.setServiceCategory(realTimeMetric.getServiceCategory());
			realTimeMetricsBean.setParentServiceName(realTimeMetric.getParentServiceName());
			realTimeMetricsBean.setOperationName(realTimeMetric.getOperationName());
			realTimeMetricsBean.setVerb(realTimeMetric.getVerb());
			realTimeMetricsBean.setCount(realTimeMetric.getCount());
			realTimeMetricsBean.setErrorCount(realTimeMetric.getErrorCount());
			realTimeMetricsBean.setServerResponseTime(realTimeMetric.getServiceAvg());		
			realTimeMetricsBean.setErrorPercent();
			// The bean is added before its alert fields are set, and the list holds the same
			// object, so the later setters still show in the result.
			realTimeMetricsBeanList.add(realTimeMetricsBean);

			// Global criteria first, then service-specific criteria override them
			Map<String,Double> finalThresholdCriteria = new HashMap<>();
			populateThresholdCriteria(thresholdConfigPropertyMap.get(
				"globalThresholdProperty"),
				finalThresholdCriteria);
			populateThresholdCriteria(thresholdConfigPropertyMap.get(
				getLocalThresholdConfigName(realTimeMetric)),
				finalThresholdCriteria);

			// Comparisons are strict: with an errorCount criterion of 10, 12 errors raise an alert
			// and exactly 10 do not.
			if(isMetricGreaterThanThreshold(realTimeMetric.getErrorCount(),
				finalThresholdCriteria,THRESHOLD_CRITERIA_ERROR_COUNT)) {
				realTimeMetricsBean.setErrorCountAlertType(alertType);
			}

			if(isMetricGreaterThanThreshold(realTimeMetric.getServiceAvg(),
				finalThresholdCriteria,THRESHOLD_CRITERIA_SVC_AVG)) {
				realTimeMetricsBean.setErrorResponseAlertType(alertType);
			}

			// The percentage is recomputed from the bean's counts rather than read back from the
			// bean. The division is done in floating point, so 7 errors in 30 calls gives about
			// 23.33 and a threshold of 23 raises an alert.
			if(isMetricGreaterThanThreshold(((realTimeMetricsBean.getErrorCount()*100.0)/
				realTimeMetricsBean.getCount()),
				finalThresholdCriteria,THRESHOLD_CRITERIA_ERROR_PERCENT)) {
				// With a count of zero the double division gives infinity when there are errors,
				// which alerts, and NaN when there are none, which never alerts.
				realTimeMetricsBean.setErrorPercentAlertType(alertType);
			}							
		}

		return realTimeMetricsBeanList;
	}

	 public String getServiceData(List<RealTimeMetrics> realTimeMetrics,String alertType
	 ,List<AlertThresholdConfig> alertThresholdConfigs) throws Exception {

		Map<String,AlertThresholdConfig> thresholdConfigPropertyMap = 
		getThresholdConfigMap(alertThresholdConfigs);

		List<RealTimeMetricsBean> realTimeMetricsBeanList =
		convertToRealTimeMetricsBean(realTimeMetrics,alertType,
		thresholdConfigPropertyMap);
		return buildServicesHtmlContent(realTimeMetricsBeanList);             
	}

	/**
	 * Flattens each config's property conditions into a name-to-value map to build its key, and a
	 * later config with the same key replaces an earlier one. Every config needs a serviceName
	 * property, and missing operation, verb or version parts join as "null". For Orders, getAll,
	 * GET and 1.0 the key is OrdersgetAllGET1.0.
	 */
	public Map<String,AlertThresholdConfig> getThresholdConfigMap(
		List<AlertThresholdConfig> alertThresholdConfigs)
	{
		Map<String,AlertThresholdConfig> threasholdConfigPropertyMap = new HashMap<>();

		for (AlertThresholdConfig alertThresholdConfig : alertThresholdConfigs) {
			List<AlertThresholdProperties> alertThresholdPropertiesList = 
			alertThresholdConfig.getPropertyConditions();
			Map<String,String> threasholdPropertyMap = new HashMap<>();
			for (AlertThresholdProperties alertThresholdProperties : 
				alertThresholdPropertiesList) {
				threasholdPropertyMap.put(alertThresholdProperties.getProperty(),
				alertThresholdProperties.getValue());
			}

			String threasholdPropertyKey = "globalThresholdProperty";

			if(!threasholdPropertyMap.get(THRESHOLD_PROPERTY_SVC_NAME).isEmpty()) {
				threasholdPropertyKey = 
				threasholdPropertyMap.get(THRESHOLD_PROPERTY_SVC_NAME)+
				threasholdPropertyMap.get(THRESHOLD_PROPERTY_OPERATION_NAME)+
				threasholdPropertyMap.get(THRESHOLD_PROPERTY_VERB)+
				threasholdPropertyMap.get(THRESHOLD_PROPERTY_SVC_VERSION);
			}

			threasholdConfigPropertyMap.put(threasholdPropertyKey, alertThresholdConfig);
		}
		return threasholdConfigPropertyMap;
	}

	/**
	 * Copies criteria into the shared map by property name, so a later call overwrites values from
	 * an earlier one. A null config is ignored, and criteria with a null value are skipped,
	 * leaving any global value for that property in place.
	 */
	private static void populateThresholdCriteria(AlertThresholdConfig thresholdConfig,
		Map<String,Double> finalThresholdCriteria){
		if(thresholdConfig!=null) {
			List<AlertThresholdCriteria> thresholdCriteriaList = thresholdConfig.getCriteria();
			for(AlertThresholdCriteria globalThresholdCriteria : thresholdCriteriaList ) {	
				if(globalThresholdCriteria.getValue()!=null) {
					finalThresholdCriteria.put(globalThresholdCriteria.getProperty(),
					globalThresholdCriteria.getValue());
				}
			}	
		}
	}

	/**
	 * Must join the same four parts in the same order as getThresholdConfigMap, or local configs
	 * are never found.
	 */
	private String getLocalThresholdConfigName(RealTimeMetrics realTimeMetric) {

		return realTimeMetric.getServiceName()+
		realTimeMetric.getOperationName()+
		realTimeMetric.getVerb()+
		realTimeMetric.getServiceVersion();
	}

	/**
	 * An absent criterion means no alert; a present one is unboxed and compared strictly.
	 */
	private static boolean isMetricGreaterThanThreshold(double metric,
		Map<String,Double> finalThresholdCriteria,String criteriaName )
	{
		return finalThresholdCriteria.get(criteriaName)!=null && 
			   metric>finalThresholdCriteria.get(criteriaName);
	}
}
