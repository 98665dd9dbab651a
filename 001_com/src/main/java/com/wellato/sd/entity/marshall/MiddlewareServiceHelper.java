/*
 * Builds a middleware registry Service from a service-definition Service. Scalar fields are set
 * directly, and every nested list is rebuilt element by element. Input and output share one
 * converter, mapToMWGenericInOutObject, which handles datasets, records, headers, params, template
 * params, typed params and properties. Datasets and records can nest inside each other, so
 * populateDatasets and populateRecords call each other recursively, while populateParams copies
 * params at every level. All methods are static and keep no state.
 */
package com.wellato.sd.entity.marshall;

import com.wellato.sd.entity.Dataset;
import com.solvavo.middleware.registry.vo.ConfigParam;
import com.solvavo.middleware.registry.vo.GenericInOut;
import com.solvavo.middleware.registry.vo.Header;
import com.solvavo.middleware.registry.vo.Param;
import com.solvavo.middleware.registry.vo.Property;
import com.solvavo.middleware.registry.vo.Record;
import com.solvavo.middleware.registry.vo.Service;
import com.solvavo.middleware.registry.vo.ServiceConfig;
import com.solvavo.middleware.registry.vo.ServiceInput;
import com.solvavo.middleware.registry.vo.ServiceOutput;
import com.solvavo.middleware.registry.vo.ServiceType;
import com.solvavo.middleware.registry.vo.TemplateParam;

import java.util.ArrayList;
import java.util.List;

/**
 * Copies a service description from the com.wellato.sd.entity model into the middleware registry
 * value objects, field by field, building new target objects at each level.
 */
public class MiddlewareServiceHelper {

	/**
	 * Source lists are iterated without null checks. A null service config, config list, input,
	 * output or nested list throws NullPointerException, while empty lists produce empty target
	 * lists.
	 */
	public static Service mapToMWServiceObject(
			com.wellato.sd.entity.Service sdService) {

		Service middlewareService = new Service();
		middlewareService.setCachable(sdService.isCachable());
		middlewareService.setCacheduration(sdService.getCacheduration());
		middlewareService.setSmsEnabled(sdService.isSmsEnabled());
		middlewareService.setSmsCode(sdService.getSmsCode());
		middlewareService.setId(sdService.getId());
		middlewareService.setEndpoint(sdService.getEndpoint());
		middlewareService.setSecurity(sdService.getSecurity());
		middlewareService.setServiceType(sdService.getServiceType());
		middlewareService.setPasswordEncrypted(sdService.getPasswordencrypted());
		// Each config entry becomes a new ConfigParam with name, value, apiVersion and appid, kept
		// in source order and wrapped in a new ServiceConfig.
		ArrayList<ConfigParam> mwConfigParam = new ArrayList<ConfigParam>();
		List<com.wellato.sd.entity.ConfigParam> sdConfigParam = sdService
				.getServiceConfig().getServiceConfig();
		for (com.wellato.sd.entity.ConfigParam configParam : sdConfigParam) {
			ConfigParam mwParam = new ConfigParam();
			mwParam.setName(configParam.getName());
			mwParam.setValue(configParam.getValue());
			mwParam.setApiVersion(configParam.getApiVersion());
			mwParam.setAppid(configParam.getAppid());
			mwConfigParam.add(mwParam);
		}
		ServiceConfig svcConfig = new ServiceConfig();
		svcConfig.setServiceConfig(mwConfigParam);
		middlewareService.setServiceConfig(svcConfig);
		// Input is mapped before output, but the two are independent and neither reads what the
		// other builds.
		middlewareService.setServiceInput(mapToMWServiceInputObject(sdService
				.getServiceInput()));
		middlewareService.setServiceOutput(mapToMWServiceOutputObject(sdService
				.getServiceOutput()));

		return middlewareService;
	}

	private static ServiceInput mapToMWServiceInputObject(
			com.wellato.sd.entity.ServiceInput serviceInput) {
		// The entity ServiceInput is passed where an entity GenericInOut is expected, so it is a
		// subtype of it. The converter builds an intermediate middleware GenericInOut, and its
		// lists are then set on the concrete ServiceInput.
		GenericInOut genericInOut = mapToMWGenericInOutObject(serviceInput);
		ServiceInput mwServiceInput = new ServiceInput();
		// The intermediate GenericInOut is not used after its lists are passed to these setters.
		mwServiceInput.setDatasets(genericInOut.getDatasets());
		mwServiceInput.setHeaders(genericInOut.getHeaders());
		mwServiceInput.setParams(genericInOut.getParams());
		mwServiceInput.setProperties(genericInOut.getProperties());
		mwServiceInput.setRecords(genericInOut.getRecords());
		mwServiceInput.setTemplateParams(genericInOut.getTemplateParams());
		mwServiceInput.setTypedParams(genericInOut.getTypedParams());
		return mwServiceInput;
	}

	private static ServiceOutput mapToMWServiceOutputObject(
			com.wellato.sd.entity.ServiceOutput serviceOutput) {

		// This is the same conversion as for input. The two methods differ only in the target type
		// they fill.
		GenericInOut genericInOut = mapToMWGenericInOutObject(serviceOutput);
		ServiceOutput mwServiceOutput = new ServiceOutput();
		mwServiceOutput.setDatasets(genericInOut.getDatasets());
		mwServiceOutput.setHeaders(genericInOut.getHeaders());
		mwServiceOutput.setParams(genericInOut.getParams());
		mwServiceOutput.setProperties(genericInOut.getProperties());
		mwServiceOutput.setRecords(genericInOut.getRecords());
		mwServiceOutput.setTemplateParams(genericInOut.getTemplateParams());
		mwServiceOutput.setTypedParams(genericInOut.getTypedParams());
		return mwServiceOutput;
	}

	/**
	 * Each target list is built on its own and all are assigned at the end, so the order of the
	 * sections below does not change the result.
	 */
	private static GenericInOut mapToMWGenericInOutObject(
			com.wellato.sd.entity.GenericInOut genericInOut) {
		List<Dataset> sdDatasetList = genericInOut.getDatasets();
		ArrayList<com.solvavo.middleware.registry.vo.Dataset> mwDatasetList = new ArrayList<com.solvavo.middleware.registry.vo.Dataset>();

		populateDatasets(sdDatasetList, mwDatasetList);

		ArrayList<Record> mwRecordList = new ArrayList<Record>();
		List<com.wellato.sd.entity.Record> sdRecordList = genericInOut
				.getRecords();
		populateRecords(sdRecordList, mwRecordList);

		ArrayList<Header> mwHeaderList = new ArrayList<Header>();
		List<com.wellato.sd.entity.Header> sdHeader = genericInOut.getHeaders();
		// Each header keeps its datatype, name and passthrough flag, and its own param list goes
		// through populateParams.
		for (com.wellato.sd.entity.Header header : sdHeader) {
			Header mwHeader = new Header();
			mwHeader.setDatatype(header.getDatatype());
			mwHeader.setName(header.getName());
			mwHeader.setPassthrough(header.isPassthrough());
			ArrayList<Param> mwParams = new ArrayList<Param>();
			populateParams(header.getParam(), mwParams);
			mwHeader.setParam(mwParams);
			mwHeaderList.add(mwHeader);
		}

		ArrayList<Param> mwParamList = new ArrayList<Param>();
		populateParams(genericInOut.getParams(), mwParamList);
		ArrayList<TemplateParam> mwTemplateParamsList = new ArrayList<TemplateParam>();
		// Template params are read from getTparams and stored with setTemplateParams, and each one
		// carries its own nested param list.
		List<com.wellato.sd.entity.TemplateParam> sdTemplateParam = genericInOut
				.getTparams();

		for (com.wellato.sd.entity.TemplateParam templateParam : sdTemplateParam) {
			TemplateParam mwTemplateParam = new TemplateParam();
			mwTemplateParam.setAccessType(templateParam.getAccessType());
			mwTemplateParam.setDataType(templateParam.getDataType());
			mwTemplateParam.setFormat(templateParam.getFormat());
			mwTemplateParam.setFormatvalue(templateParam.getFormatvalue());
			mwTemplateParam.setName(templateParam.getName());
			mwTemplateParam.setOrder(templateParam.getOrder());
			mwTemplateParam.setSource(templateParam.getSource());
			mwTemplateParam.setTarget(templateParam.getTarget());
			mwTemplateParam.setTargetDataType(templateParam.getTargetDataType());
			mwTemplateParam.setValue(templateParam.getValue());
			ArrayList<Param> mwParams = new ArrayList<Param>();
			populateParams(templateParam.getParam(), mwParams);
			mwTemplateParam.setParam(mwParams);
			mwTemplateParamsList.add(mwTemplateParam);
		}

		ArrayList<ServiceType> mwTypedParamsList = new ArrayList<ServiceType>();
		List<com.wellato.sd.entity.ServiceType> sdTypedParamsList = genericInOut
				.getTypedParams();
		// A typed param holds both datasets and params, so it goes through the recursive dataset
		// copier as well as the param copier.
		for (com.wellato.sd.entity.ServiceType serviceType : sdTypedParamsList) {
			ServiceType mwServiceType = new ServiceType();
			mwServiceType.setName(serviceType.getName());
			mwServiceType.setOrder(serviceType.getOrder());
			ArrayList<com.solvavo.middleware.registry.vo.Dataset> mwDatasets = new ArrayList<com.solvavo.middleware.registry.vo.Dataset>();
			populateDatasets(serviceType.getDatasets(), mwDatasets);
			mwServiceType.setDatasets(mwDatasets);
			ArrayList<Param> mwParams = new ArrayList<Param>();
			populateParams(serviceType.getParams(), mwParams);
			mwServiceType.setParams(mwParams);
			mwTypedParamsList.add(mwServiceType);
		}

		ArrayList<Property> mwPropertiesList = new ArrayList<Property>();
		List<com.wellato.sd.entity.Property> sdProperty = genericInOut
				.getProperties();
		// Properties are flat: five fields are copied and there are no nested lists.
		for (com.wellato.sd.entity.Property property : sdProperty) {
			Property mwProperty = new Property();
			mwProperty.setDatatype(property.getDatatype());
			mwProperty.setName(property.getName());
			mwProperty.setSource(property.getSource());
			mwProperty.setTarget(property.getTarget());
			mwProperty.setTargetdatatype(property.getTargetDatatype());
			mwPropertiesList.add(mwProperty);
		}

		GenericInOut mwGenericInOutObject = new GenericInOut();
		mwGenericInOutObject.setDatasets(mwDatasetList);
		mwGenericInOutObject.setHeaders(mwHeaderList);
		mwGenericInOutObject.setRecords(mwRecordList);
		mwGenericInOutObject.setParams(mwParamList);
		mwGenericInOutObject.setTemplateParams(mwTemplateParamsList);
		mwGenericInOutObject.setTypedParams(mwTypedParamsList);
		mwGenericInOutObject.setProperties(mwPropertiesList);

		return mwGenericInOutObject;
	}

	/**
	 * Appends to the given target list instead of replacing it, so the caller owns the list. Each
	 * source param yields one new Param, in source order.
	 */
	private static void populateParams(List<com.wellato.sd.entity.Param> sdParamList, List<com.solvavo.middleware.registry.vo.Param> mwParamList) {
		for (com.wellato.sd.entity.Param param : sdParamList) {
			com.solvavo.middleware.registry.vo.Param mwParam = new com.solvavo.middleware.registry.vo.Param();
			mwParam.setAccessType(param.getAccessType());
			mwParam.setDataType(param.getDataType());
			mwParam.setDefaultValue(param.getDefaultValue());
			mwParam.setDescription(param.getDescription());
			mwParam.setPassNull(param.getPassNull());
			mwParam.setTestValue(param.getTestValue());
			// String concatenation turns whatever getEncode returns into text, so true arrives as
			// "true" and a null reference as the text "null", not as null.
			mwParam.setEncode(""+param.getEncode());
			mwParam.setFormat(param.getFormat());
			mwParam.setFormatvalue(param.getFormatvalue());
			mwParam.setName(param.getName());
			mwParam.setOrder(param.getOrder());
			mwParam.setSmsName(param.getSmsName());
			mwParam.setSource(param.getSource());
			mwParam.setSourcevalue(param.getSourceValue());
			mwParam.setTarget(param.getTarget());
			mwParam.setTargetDataType(param.getTargetDataType());
			mwParam.setValue(param.getValue());
			mwParamList.add(mwParam);
		}
	}

	/**
	 * Copies a dataset tree by recursing into child datasets and records. There is no depth limit,
	 * so the copy goes as deep as the source nests.
	 */
	private static void populateDatasets(List<Dataset> sdDatasetList, List<com.solvavo.middleware.registry.vo.Dataset> mwDatasetList) {
		for (Dataset dataset : sdDatasetList) {
			com.solvavo.middleware.registry.vo.Dataset mwDataset = new com.solvavo.middleware.registry.vo.Dataset();
			mwDataset.setId(dataset.getId());
			mwDataset.setSource(dataset.getSource());
			// Children are written into the lists returned by mwDataset.getDatasets, getRecords
			// and getParams, so those getters must return non-null, modifiable lists. Adding the
			// dataset before filling those lists works because the outer list holds the same
			// reference. Example: a dataset with one record that has two params gives one target
			// dataset whose record list holds one Record with two Params.
			mwDatasetList.add(mwDataset);
			populateDatasets(dataset.getDatasets(),mwDataset.getDatasets());
			populateRecords(dataset.getRecords(),mwDataset.getRecords());
			populateParams(dataset.getParams(),mwDataset.getParams());
		}
	}

	/**
	 * Works like populateDatasets for records and also copies order. The two methods call each
	 * other, so records inside datasets inside records are all reached.
	 */
	private static void populateRecords(List<com.wellato.sd.entity.Record> sdRecordList, List<Record> mwRecordList) {
		for (com.wellato.sd.entity.Record record : sdRecordList) {
			Record mwRecord = new Record();
			mwRecord.setId(record.getId());
			mwRecord.setSource(record.getSource());
			mwRecord.setOrder(record.getOrder());
			mwRecordList.add(mwRecord);
			// As with datasets, the target record's nested lists must already exist and accept
			// additions.
			populateRecords(record.getRecords(),mwRecord.getRecords());
			populateDatasets(record.getDatasets(),mwRecord.getDatasets());
			populateParams(record.getParams(),mwRecord.getParams());
		}
	}
}
