/*
 * Scans the class path under a package name for classes assignable to DataAdapter, makes the
 * single one found with its no-argument constructor, and hands every DataAdapter call to that
 * instance with its arguments unchanged. The scan runs once, in the constructor. A package with no
 * adapter or with several fails there, so a constructed AnnotationAdapter always holds an adapter.
 */
package com.wellato.dataadapter.annotations.adapter;

import com.wellato.adapter.DataAdapter;
import com.wellato.adapter.connection.ConnectionProperties;
import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.handler.AsyncHandler;
import com.wellato.adapter.metadata.MetadataExplorer;
import com.wellato.adapter.model.Context;

import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AssignableTypeFilter;

/**
 * The data adapter of a package: the one data adapter class the package holds on the class path,
 * to which every call is handed.
 */
public class AnnotationAdapter implements DataAdapter {

    private final DataAdapter adapter;

    /**
     * @param packageId the package of the adapter, such as com.wellato.rdbms
     * @throws DataAdapterException when the package holds no data adapter, or more than one
     */
    public AnnotationAdapter(final String packageId) throws DataAdapterException {
        // With false, Spring's default filters for @Component and similar annotations are not
        // added, so only the DataAdapter filter below selects classes. The provider still keeps
        // only concrete, independent classes, so interfaces and abstract adapters are not counted.
        final ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
        scanner.addIncludeFilter(new AssignableTypeFilter(DataAdapter.class));
        // The scan covers the package and its subpackages.
        final Set<BeanDefinition> candidates = scanner.findCandidateComponents(packageId);
        if (candidates.size() != 1) {
            // Two adapter classes under com.wellato.rdbms give "Package com.wellato.rdbms holds 2
            // data adapters, not one: the adapter is not installed".
            throw new DataAdapterException(String.format("Package %s holds %d data adapters, not one: the adapter is not installed",
                    packageId, candidates.size()));
        }
        try {
            // A missing or inaccessible no-argument constructor, or one that throws, surfaces as a
            // ReflectiveOperationException and is wrapped below.
            adapter = (DataAdapter) Class.forName(candidates.iterator().next().getBeanClassName()).getDeclaredConstructor()
                    .newInstance();
        } catch (ReflectiveOperationException e) {
            throw new DataAdapterException("The data adapter of package " + packageId + " cannot be made", e);
        }
    }

    @Override
    public void initialize(final ConnectionProperties connectionProperties, final Context context,
            final AsyncHandler<Void> handler) {
        // The handler is passed through, so results and failures reach the caller from the wrapped
        // adapter.
        adapter.initialize(connectionProperties, context, handler);
    }

    @Override
    public void testConnection(final AsyncHandler<Void> handler, final Context context) {
        adapter.testConnection(handler, context);
    }

    @Override
    public void login(final Map<String, Object> credentials, final Context context, final AsyncHandler<Void> handler) {
        adapter.login(credentials, context, handler);
    }

    @Override
    public void destroy(final Context context, final AsyncHandler<Void> handler) {
        adapter.destroy(context, handler);
    }

    @Override
    public MetadataExplorer getMetaDataExplorer() throws DataAdapterException {
        return adapter.getMetaDataExplorer();
    }
}
