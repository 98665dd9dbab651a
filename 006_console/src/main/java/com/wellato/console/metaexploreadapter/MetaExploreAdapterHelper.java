/*
 * Provides test-connection, login, explore and fetch-metadata operations for a single adapter
 * chosen by package id. Each public operation opens its own context through initializeConnection,
 * runs its steps, and destroys the connection afterwards. testConnection, explore and
 * fetchMetaData first let the adapter enum add storage settings to the caller's connection map.
 * explore and fetchMetaData log in first only when the adapter is a SkyDataAdapter. They return
 * the formatter's JSON under the "metadata" key.
 */
package com.wellato.console.metaexploreadapter;

import com.wellato.adapter.DataAdapter;
import com.wellato.adapter.connection.ConnectionProperties;
import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.handler.AsyncHandler;
import com.wellato.adapter.metadata.MetadataExplorer;
import com.wellato.adapter.metadata.MetadataFormatter;
import com.wellato.adapter.metadata.model.Metadata;
import com.wellato.adapter.model.Context;
import com.wellato.mobilefabric.fendenor.Logger;
import com.wellato.skyrest.adapter.SkyDataAdapter;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.tenant.TenantBean;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns the adapter's callback API into blocking calls. Each adapter call is handed a context and
 * handler, and the thread then waits on the context's latch until the handler fires. Every
 * operation destroys its connection in a finally block.
 */
public class MetaExploreAdapterHelper {

    private static final Logger LOGGER = Logger.getLogger(MetaExploreAdapterHelper.class);

    /**
     * Both fields come from the same id in the constructor, so an unknown id fails construction
     * with DataAdapterException.
     */
    private DataAdapter dataAdapter;
    private MetaExploreAdapterEnum adapterEnum;

    public MetaExploreAdapterHelper(String dataAdapterId) throws DataAdapterException {
        this.dataAdapter = MetaExploreAdapterEnum.getAdapter(dataAdapterId);
        this.adapterEnum = MetaExploreAdapterEnum.getAdapterEnum(dataAdapterId);
    }

    public boolean testConnection(Map<String, Object> connectionProps, TenantBean<AppCache> tenantBean)
            throws DataAdapterException, InterruptedException {
        // Can rewrite "advancedSettings" inside the caller's map.
        adapterEnum.constructGenericProperties(connectionProps, tenantBean);
        MetaExploreAdapterContext context = initializeConnection(connectionProps);
        LOGGER.D().debugLog(Logger.T, "Connection initialized");
        // Initialization already counted this context's latch down, so the context is
        // reinitialized before the next callback round.
        context.reInitializeContext();
        try {
            // test connection
            dataAdapter.testConnection(new MetaExploreAdapterAsyncHandler<>(), context);
            // await has no timeout; the call returns only after a handler counts the latch down.
            context.getCountDownLatch().await();
            if (!context.isSuccess()) {
                LOGGER.D().debugLog(Logger.T, "Test connection failed");
                // Rethrows the exception that onError stored; when this line is passed, the
                // returned value is true.
                throw context.getDataAdapterException();
            }
            return context.isSuccess();
        } finally {
            // If destroy throws, that exception replaces any exception thrown in the try block.
            destroyConnection(context);
        }
    }

    /**
     * Unlike the other public operations, this does not call constructGenericProperties.
     */
    public boolean login(Map<String, Object> connectionProps) throws DataAdapterException, InterruptedException {
        MetaExploreAdapterContext context = initializeConnection(connectionProps);
        try {
            return login(connectionProps, context);
        } finally {
            destroyConnection(context);
        }
    }

    public JSONObject explore(Map<String, Object> connectionProps, JSONObject requestObject,
            TenantBean<AppCache> tenantBean) throws DataAdapterException, InterruptedException {
        adapterEnum.constructGenericProperties(connectionProps, tenantBean);
        MetaExploreAdapterContext context = initializeConnection(connectionProps);
        LOGGER.D().debugLog(Logger.T, "Connection initialized");
        JSONObject responseMetadataObject = new JSONObject();
        try {
            // Only the Sky adapter needs a login before exploring; the other adapters go straight
            // to explore.
            if (dataAdapter instanceof SkyDataAdapter) {
                LOGGER.D().debugLog(Logger.T, "Login for sky adapter");
                login(connectionProps, context);
            }

            List<Metadata> metadataList = explore(context, requestObject);
            JSONArray jsonArray = new JSONArray();
            for (Metadata metadata : metadataList) {
                jsonArray.put(getFullJSONForMetadata(metadata));
            }
            // The array holds the formatter's strings, and the whole array is stored as its string
            // form.
            responseMetadataObject.put("metadata", jsonArray.toString());
            return responseMetadataObject;

        } finally {
            destroyConnection(context);
        }
    }

    public JSONObject fetchMetaData(Map<String, Object> connectionProps, String requestMeta,
            TenantBean<AppCache> tenantBean) throws DataAdapterException, InterruptedException {
        adapterEnum.constructGenericProperties(connectionProps, tenantBean);
        MetaExploreAdapterContext context = initializeConnection(connectionProps);
        LOGGER.D().debugLog(Logger.T, "Connection initialized");
        try {
            if (dataAdapter instanceof SkyDataAdapter) {
                LOGGER.D().debugLog(Logger.T, "Login for sky adapter");
                login(connectionProps, context);
            }

            Metadata metadata = fetchDetails(context, requestMeta);
            JSONObject responseMetadataObject = new JSONObject();
            // Here the value is the single formatter string rather than an array.
            responseMetadataObject.put("metadata", getFullJSONForMetadata(metadata));
            return responseMetadataObject;

        } finally {
            destroyConnection(context);
        }
    }

    private void destroyConnection(MetaExploreAdapterContext metaExploreAdapterContext)
            throws DataAdapterException, InterruptedException {
        // Reinitialized because the previous operation's round already consumed the latch.
        metaExploreAdapterContext.reInitializeContext();
        dataAdapter.destroy(metaExploreAdapterContext, new MetaExploreAdapterAsyncHandler<>());
        metaExploreAdapterContext.getCountDownLatch().await();
        if (!metaExploreAdapterContext.isSuccess()) {
            LOGGER.D().debugLog(Logger.T, "Failed to destroy connection");
            throw metaExploreAdapterContext.getDataAdapterException();
        }
    }

    private boolean login(Map<String, Object> connectionProps, MetaExploreAdapterContext context)
            throws DataAdapterException, InterruptedException {
        // Works on a context that is already initialized; the public login supplies one and
        // destroys it afterwards.
        context.reInitializeContext();
        dataAdapter.login(connectionProps, context, new MetaExploreAdapterAsyncHandler<>());
        context.getCountDownLatch().await();
        if (!context.isSuccess()) {
            LOGGER.D().debugLog(Logger.T, "Login failed");
            throw context.getDataAdapterException();
        }
        return context.isSuccess();
    }

    private List<Metadata> explore(MetaExploreAdapterContext context, JSONObject requestObject)
            throws DataAdapterException, InterruptedException {
        context.reInitializeContext();
        // A null request explores with null metadata instead of parsing JSON.
        Metadata metaData = requestObject != null ? getEntityMetadataFromJSON(requestObject.toString()) : null;
        // Unlike MetaExploreAdapterAsyncHandler, this handler also stores the result list on the
        // context, where it is read back after the wait.
        dataAdapter.getMetaDataExplorer().explore(context, null, metaData, new AsyncHandler<List<Metadata>>() {

            @Override
            public void onError(DataAdapterException e, Context context) {
                ((MetaExploreAdapterContext) context).setSuccess(false);
                ((MetaExploreAdapterContext) context).setDataAdapterException(e);
                ((MetaExploreAdapterContext) context).getCountDownLatch().countDown();
            }

            @Override
            public void onSuccess(List<Metadata> metadataList, Context context) {
                ((MetaExploreAdapterContext) context).setMetadataList(metadataList);
                ((MetaExploreAdapterContext) context).setSuccess(true);
                ((MetaExploreAdapterContext) context).getCountDownLatch().countDown();
            }
        });
        context.getCountDownLatch().await();
        if (!context.isSuccess()) {
            LOGGER.D().debugLog(Logger.T, "Failed to explore the metadata");
            throw context.getDataAdapterException();
        }
        return context.getMetadataList();
    }

    private Metadata fetchDetails(MetaExploreAdapterContext context, String requestObject)
            throws DataAdapterException, InterruptedException {
        context.reInitializeContext();
        Metadata metaData = getEntityMetadataFromJSON(requestObject);
        // The handler stores the single fetched Metadata on the context for return after the wait.
        dataAdapter.getMetaDataExplorer().fetchDetails(context, metaData, new AsyncHandler<Metadata>() {

            @Override
            public void onError(DataAdapterException e, Context context) {
                ((MetaExploreAdapterContext) context).setSuccess(false);
                ((MetaExploreAdapterContext) context).setDataAdapterException(e);
                ((MetaExploreAdapterContext) context).getCountDownLatch().countDown();
            }

            @Override
            public void onSuccess(Metadata metaData, Context context) {
                ((MetaExploreAdapterContext) context).setMetadata(metaData);
                ((MetaExploreAdapterContext) context).setSuccess(true);
                ((MetaExploreAdapterContext) context).getCountDownLatch().countDown();
            }
        });
        context.getCountDownLatch().await();
        if (!context.isSuccess()) {
            LOGGER.D().debugLog(Logger.T, "Failed to explore the metadata");
            throw context.getDataAdapterException();
        }
        return context.getMetadata();
    }

    private MetaExploreAdapterContext initializeConnection(Map<String, Object> connectionProps)
            throws DataAdapterException, InterruptedException {
        // A new context per operation, so operations do not share latch or result state.
        MetaExploreAdapterContext metaExploreAdapterContext = new MetaExploreAdapterContext();
        ConnectionProperties connectionProperties = new ConnectionProperties(connectionProps);
        dataAdapter.initialize(connectionProperties, metaExploreAdapterContext,
                new MetaExploreAdapterAsyncHandler<>());
        metaExploreAdapterContext.getCountDownLatch().await();
        if (!metaExploreAdapterContext.isSuccess()) {
            LOGGER.D().debugLog(Logger.T, "Failed to initialize the connection");
            throw metaExploreAdapterContext.getDataAdapterException();
        }
        return metaExploreAdapterContext;
    }

    /**
     * Serialization uses the adapter's own formatter, so the JSON shape depends on the adapter.
     */
    private String getFullJSONForMetadata(Metadata entityMetadata) throws DataAdapterException {
        MetadataExplorer metaDataExplorer = dataAdapter.getMetaDataExplorer();
        MetadataFormatter metadataFormatter = metaDataExplorer.getMetadataFormatter();
        return metadataFormatter.toJSON(entityMetadata);
    }

    /**
     * Inverse of getFullJSONForMetadata, also using the adapter's formatter.
     */
    private Metadata getEntityMetadataFromJSON(String entityMetadata) throws DataAdapterException {
        MetadataExplorer metaDataExplorer = dataAdapter.getMetaDataExplorer();
        MetadataFormatter metadataFormatter = metaDataExplorer.getMetadataFormatter();
        return metadataFormatter.fromJSON(entityMetadata);
    }
}
