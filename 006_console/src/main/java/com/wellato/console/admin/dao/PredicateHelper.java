/*
 * Holds one criteria query and its root for an entity class so callers can build predicates and
 * ordering on that same root. The DAOs pass a helper together with predicates made from it to
 * findByCriteria, so predicates from one helper must not be mixed into another helper's query.
 */
package com.wellato.console.admin.dao;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.hibernate.Session;

public class PredicateHelper<T> {

    private final CriteriaBuilder criteriaBuilder;
    private final CriteriaQuery<T> criteriaQuery;
    private final Root<T> root;

    public PredicateHelper(final Class<T> clazz, final Session session) {
        criteriaBuilder = session.getCriteriaBuilder();
        criteriaQuery = criteriaBuilder.createQuery(clazz);
        root = criteriaQuery.from(clazz);
    }

    public Predicate equals(final String key, final Object value) {
        return criteriaBuilder.equal(root.get(key), value);
    }

    public Predicate like(final String column, final String value) {
        // as(String.class) lets the pattern apply to non-text columns; the value is used as the
        // whole pattern.
        return criteriaBuilder.like(root.get(column).as(String.class), value);
    }

    public Predicate like(final String column, final Long value) {
        // A null Long becomes the text null through String.valueOf.
        return like(column, String.valueOf(value));
    }

    public Predicate in(final String column, final Object values) {
        return criteriaBuilder.in(root.get(column)).value(values);
    }

    public Predicate ne(final String column, final String value) {
        return criteriaBuilder.notEqual(root.get(column), value);
    }

    public Predicate ne(final String column, final Long value) {
        return criteriaBuilder.notEqual(root.get(column), value);
    }

    public Predicate isNull(final String column) {
        return criteriaBuilder.isNull(root.get(column));
    }

    public Predicate and(Predicate first, Predicate second) {
        return criteriaBuilder.and(first, second);
    }

    public Predicate or(Predicate first, Predicate second) {
        return criteriaBuilder.or(first, second);
    }

    public void applyDesc(final String column) {
        // orderBy replaces any earlier ordering, so calling applyDesc then applyAsc keeps only the
        // ascending order.
        criteriaQuery.orderBy(criteriaBuilder.desc(root.get(column)));
    }

    public void applyAsc(final String column) {
        criteriaQuery.orderBy(criteriaBuilder.asc(root.get(column)));
    }

    /**
     * A null or empty array leaves the query unrestricted; each call replaces earlier
     * restrictions, and several predicates are ANDed.
     */
    public void applyPredicates(final Predicate... predicate) {
        if (predicate == null || predicate.length == 0) {
            return;
        }else if (predicate.length == 1){
            criteriaQuery.where(predicate[0]);
        } else {
            criteriaQuery.where(predicate);
        }
    }

    public CriteriaQuery<T> getCriteriaQuery() {
        return this.criteriaQuery;
    }
}
