/*
 * Manages console user accounts and roles over Hibernate through the injected AdminDAO. On the way
 * in, user id, name and email are HTML-encoded and the password may be hashed; on the way out, the
 * same fields are decoded, so stored rows always hold the encoded form. Lookups by user id
 * therefore encode the argument before comparing. The list and role queries each open their own
 * Session and close it in a finally block. Deletion is soft: a flag is set and the row is kept.
 */
package com.wellato.console.admin.service;

import com.wellato.console.admin.auth.CustomPasswordEncoder;
import com.wellato.console.admin.dao.AbstractDAO;
import com.wellato.console.admin.dao.AdminDAO;
import com.wellato.console.admin.domain.Role;
import com.wellato.console.admin.domain.User;
import com.wellato.console.utilities.InputValidator;
import com.wellato.mobilefabric.fendenor.Logger;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Join;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.hibernate.Session;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Service;

@Service("UserOp")
public class UserOp {

    private static final Logger LOGGER = Logger.getLogger(UserOp.class);

    private static final String USERID_NAMED_PARAM = "userid";
    private static final String ID_NAMED_PARAM = "id";

    /**
     * Supplies the HibernateTemplate, the session factory and executeUpdate for every method here.
     */
    @Autowired private AdminDAO adminDao;

    /**
     * Hashes passwords in encodeUser when the caller asks for it.
     */
    @Autowired private CustomPasswordEncoder passwordEncoder;

    /**
     * Save a user
     * 
     * @param user entity to be persisted
     * @return true if user saved, else false
     */
    public boolean saveUser(User user) {
        // The fields are encoded here and then passed to encodeUser, which encodes every non-null
        // field again and always hashes the password.
        user.setUserid(InputValidator.encodeHTML(user.getUserid()));
        user.setName(InputValidator.encodeHTML(user.getName()));
        user.setEmail(InputValidator.encodeHTML(user.getEmail()));
        // A DataAccessException is logged and turned into a false return, so callers see no
        // exception for a failed insert.
        try {
            adminDao.getHibernateTemplate().save(encodeUser(user, true));
            return true;
        } catch (DataAccessException e) {
            LOGGER.E().errorLog(Logger.T, "{}", e);
        }
        return false;
    }

    /**
     * Update a user
     * 
     * @param newUser entity to be updated
     * @param encodePasswd - true to encode password
     * @return true if user updated, else false
     */
    public boolean editUser(User newUser, boolean encodePasswd) {
        try {
            // The result of encodeUser is passed on, so the user id, name and email are encoded
            // before the update. Pass false for encodePasswd to store the password field exactly
            // as it arrives.
            adminDao.getHibernateTemplate().update(encodeUser(newUser, encodePasswd));
            return true;
        } catch (DataAccessException e) {
            LOGGER.E().errorLog(Logger.T, "{}", e);
        }
        return false;
    }

    /**
     * Delete a user by marking its entry in Users as deleted=true
     * 
     * @param id - of the user
     * @return true if delete successful, else false
     */
    public boolean deleteUser(long id) {
        String updateQuery = "UPDATE User SET deleted=true WHERE id=:id";
        // Soft delete: the row stays and only the flag changes, so getUsers and
        // getUserByUserIdIgnoreCase stop returning it. The result is true when at least one row
        // was updated, and false for an unknown id.
        return adminDao.executeUpdate(updateQuery, ID_NAMED_PARAM, id) > 0 ? true : false;
    }

    public Map<Integer, List<User>> getAllUsers(int pageSize, int pageNo, String sortBy, String sortOrder) throws ParseException {
        // The arguments are reordered to match getUsers, which takes the page number first.
        return getUsers(pageNo, pageSize, sortBy, sortOrder);
    }

    public Map<Integer, List<User>> getUserBySearchCriteria(String filters, int page, int rows, String sortCol,
        String sortDir) throws ParseException {
        // Only the paging and sort arguments reach getUsers.
        return getUsers(page, rows, sortCol, sortDir);
    }

    /**
     * Get all valid user entries{@link User}, deleted=false
     * 
     * @param page - pagination
     * @param rows - pagination
     * @param sortCol - column name
     * @param sortDir - asc, desc
     * @return total count of valid user entries mapped to the requested page
     * @throws ParseException
     */
    private Map<Integer, List<User>> getUsers(int page, int rows, String sortCol, String sortDir) throws ParseException {
        // Opened here and closed in the finally block, so the fetched users are detached when they
        // are returned.
        Session session = null;
        try {
            session = adminDao.getHibernateTemplate().getSessionFactory().openSession();
            CriteriaBuilder builder = session.getCriteriaBuilder();
            CriteriaQuery<User> query = builder.createQuery(User.class);
            Root<User> root = query.from(User.class);

            Predicate predicate = builder.equal(root.get("deleted"), false);
            query.where(predicate);

            // distinct keeps each user once in the result list, which is also what the total count
            // is based on.
            query.distinct(true);

            // for ordering
            if ("asc".equalsIgnoreCase(sortDir)) {
                query.orderBy(builder.asc(root.get(sortCol)));
            } else if ("desc".equalsIgnoreCase(sortDir)) {
                query.orderBy(builder.desc(root.get(sortCol)));
            }

            // Every non-deleted user is loaded, and paging is then done in memory.
            List<User> list = AbstractDAO.listAs(session.createQuery(query));

            // page is 1-based. For example, page 3 with 10 rows over 25 users gives subList(20,
            // 25), which is 5 users. subList throws IndexOutOfBoundsException if page is below 1
            // or if (page - 1) * rows is larger than the list size.
            List<User> pagedList = list.subList((page - 1) * rows, Math.min(page * rows, list.size()));
            Map<Integer, List<User>> retMap = new HashMap<Integer, List<User>>();
            // The single key is the total count of users, so callers can get both the total and
            // the page from one map.
            retMap.put(list.size(), pagedList);
            return retMap;
        } finally {
            if (session != null)
                session.close();
        }
    }

    /**
     * Get a {@link User}
     * 
     * @param id - of the user
     * @return a {@link User}
     */
    public User getUserById(Long id) {
        // decodeUser passes null through, so an unknown id returns null.
        return decodeUser(adminDao.getHibernateTemplate().get(User.class, id));
    }

    /**
     * Get a {@link User}
     * 
     * @param userId - of the user
     * @return a {@link User}
     */
    public User getUserByUserId(String userId) {
        if (userId != null) {
            // This query does not filter on deleted, so soft-deleted users can match. The argument
            // is encoded to match the stored form.
            String query = "from User u where u.userid=:userid";
            List<User> list = (List<User>) adminDao.getHibernateTemplate().findByNamedParam(query, USERID_NAMED_PARAM,
                InputValidator.encodeHTML(userId));

            // When several rows match, only the first is returned.
            if (list != null && !list.isEmpty())
                return decodeUser(list.get(0));
        }
        return null;
    }

    /**
     * Get a {@link User}
     * 
     * @param userId - of the user
     * @return a {@link User}
     */
    public User getUserByUserIdIgnoreCase(String userId) {
        if (userId != null) {
            String query = "from User u where u.deleted=false and lower(u.userid)=:userid";
            // The input is lowercased first and then encoded, and the result is compared with the
            // lowercased stored value. Deleted users are excluded.
            List<User> list = (List<User>) adminDao.getHibernateTemplate().findByNamedParam(query, USERID_NAMED_PARAM,
                InputValidator.encodeHTML(userId.toLowerCase()));

            if (list != null && !list.isEmpty())
                return decodeUser(list.get(0));
        }
        return null;
    }

    public List<Role> getRolesByUserId(String userid) {
        Session session = null;
        try {
            session = adminDao.getHibernateTemplate().getSessionFactory().openSession();
            CriteriaBuilder builder = session.getCriteriaBuilder();
            CriteriaQuery<User> query = builder.createQuery(User.class);
            Root<User> root = query.from(User.class);
            // This is an inner join, so a user with no roles gives no row and getSingleResult
            // throws NoResultException. That exception is also thrown for an unknown, deleted or
            // disabled user.
            Join<User, Role> role = root.join("roles");
            role.alias("rl");
            Predicate criteria1 = builder.equal(root.get("userid"), InputValidator.encodeHTML(userid));
            Predicate criteria2 = builder.equal(root.get("deleted"), false);
            Predicate criteria3 = builder.equal(root.get("enabled"), true);
            query.where(criteria1, criteria2, criteria3).distinct(true);
            User user = session.createQuery(query).getSingleResult();
            // The roles are copied while the session is still open, before the finally block
            // closes it.
            return new ArrayList<Role>(user.getRoles());
        } finally {
            if (session != null)
                session.close();
        }
    }

    public List<Role> getAllRoles() throws ParseException {
        Session session = null;
        try {
            session = adminDao.getHibernateTemplate().getSessionFactory().openSession();
            CriteriaBuilder builder = session.getCriteriaBuilder();
            CriteriaQuery<Role> query = builder.createQuery(Role.class);
            // No filter is applied, so every role is returned.
            query.from(Role.class);
            query.distinct(true);
            List<Role> list = AbstractDAO.listAs(session.createQuery(query));
            return list;
        } finally {
            if (session != null)
                session.close();
        }
    }

    public Role getRoleByRoleId(Long id) {
        Session session = null;
        try {
            session = adminDao.getHibernateTemplate().getSessionFactory().openSession();
            CriteriaBuilder builder = session.getCriteriaBuilder();
            CriteriaQuery<Role> query = builder.createQuery(Role.class);
            Root<Role> root = query.from(Role.class);
            Predicate criteria = builder.equal(root.get("id"), id);
            query.where(criteria);
            List<Role> list = session.createQuery(query).list();
            // If no role has the given id, taking index 0 of an empty array throws
            // ArrayIndexOutOfBoundsException.
            return list.toArray(new Role[0])[0];
        } finally {
            if (session != null)
                session.close();
        }
    }

    /**
     * This is the reverse of encodeUser for the three text fields. It changes the given entity in
     * place and does not touch the password.
     */
    private User decodeUser(User user) {
        if (user != null) {
            user.setUserid(InputValidator.decodeHTML(user.getUserid()));
            user.setName(InputValidator.decodeHTML(user.getName()));
            user.setEmail(InputValidator.decodeHTML(user.getEmail()));
        }
        return user;
    }

    /**
     * Each text field is encoded only when it is non-null. The password is passed to the encoder
     * with a null salt whenever encodePasswd is true.
     */
    private User encodeUser(User user, boolean encodePasswd) {
        if (user != null) {
            if (user.getUserid() != null) {
                user.setUserid(InputValidator.encodeHTML(user.getUserid()));
            }
            if (user.getName() != null) {
                user.setName(InputValidator.encodeHTML(user.getName()));
            }
            if (user.getEmail() != null) {
                user.setEmail(InputValidator.encodeHTML(user.getEmail()));
            }
            if (encodePasswd) {
                user.setPassword(passwordEncoder.encodePassword(user.getPassword(), null));
            }
        }
        return user;
    }
}
