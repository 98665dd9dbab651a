/*
 * Finds token key store entries in the tenant database with JPA criteria queries built on the
 * current session. One query filters by public key hash alone. The other also requires acsName to
 * match, and both return every matching entity through AbstractDAO's list helper.
 */
package com.wellato.console.admin.dao;

import com.wellato.console.admin.domain.TokenKeyStoreAdmin;

import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.hibernate.Session;
import org.springframework.stereotype.Repository;

@Repository("tokenKeyStoreAdminDao")
public class TokenKeyStoreAdminDAO extends TenantBaseDAO<TokenKeyStoreAdmin> {
    private static final String ACS_NAME = "acsName";
    private static final String PUBLIC_KEY_HASH = "publicKeyHash";

    public TokenKeyStoreAdminDAO() {
        super(TokenKeyStoreAdmin.class);
    }

    public List<TokenKeyStoreAdmin> getKeyStoreByPublicKeyHashAndTenantId(String acsName, String publicKeyHash) {
        Session session = getCurrentSession();
        CriteriaBuilder builder = session.getCriteriaBuilder();
        CriteriaQuery<TokenKeyStoreAdmin> query = builder.createQuery(TokenKeyStoreAdmin.class);
        Root<TokenKeyStoreAdmin> root = query.from(TokenKeyStoreAdmin.class);
        // Both predicates passed to where are combined with AND, so a row must match acsName and
        // publicKeyHash exactly.
        Predicate[] predicates = new Predicate[2];
        predicates[0] = builder.equal(root.get(ACS_NAME), acsName);
        predicates[1] = builder.equal(root.get(PUBLIC_KEY_HASH), publicKeyHash);
        query.where(predicates);
        return list(session.createQuery(query));
    }

    public List<TokenKeyStoreAdmin> getKeyStoreByPublicKeyHash(String publicKeyHash) {
        Session session = getCurrentSession();
        CriteriaBuilder builder = session.getCriteriaBuilder();
        CriteriaQuery<TokenKeyStoreAdmin> query = builder.createQuery(TokenKeyStoreAdmin.class);
        Root<TokenKeyStoreAdmin> root = query.from(TokenKeyStoreAdmin.class);
        // Matches on publicKeyHash only, so entries for every acsName with that hash are returned.
        query.where(builder.equal(root.get(PUBLIC_KEY_HASH), publicKeyHash));
        return list(session.createQuery(query));
    }

}
