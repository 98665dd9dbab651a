/*
 * Reads and deletes UserConfiguration rows scoped to a configuration group. The group argument is
 * resolved through UserConfigGroup.getGroupFromId and matched with a LIKE on groupId, and entries
 * are named by their key property.
 */
package com.wellato.console.admin.dao;

import com.wellato.console.admin.domain.UserConfiguration;
import com.wellato.console.admin.service.UserConfigGroup;

import java.util.List;
import java.util.Set;

import org.hibernate.query.Query;
import org.springframework.stereotype.Repository;

@Repository("userConfigDao")
public class UserConfigDAO  extends TenantBaseDAO<UserConfiguration>
{
	private static final String GROUP_ID = "groupId";

    private static final String PROP_NAME = "key";
    
	public UserConfigDAO()
	{
		super(UserConfiguration.class);
	}

    /**
     * Returns the group's entries sorted by key, ascending or descending per the flag. The
     * ordering is set on the helper before findByCriteria runs.
     */
    public List<UserConfiguration> getConfigParamsOfGroupByPropNameOrder(String group,boolean isPropNameByAscOrder) 
	{
	    
	    PredicateHelper<UserConfiguration> predicateHelper= getPredicateHelper();
        
        if(isPropNameByAscOrder)
        {
            predicateHelper.applyAsc(PROP_NAME);
        }
        else
        {
            predicateHelper.applyDesc(PROP_NAME);
        }
        
		return (List<UserConfiguration>) this.findByCriteria(predicateHelper,predicateHelper.like(GROUP_ID, UserConfigGroup.getGroupFromId(group).getGroupId() ));
	}
    
	/**
	 * Returns the group's entries whose key is in propName, or null rather than an empty list when
	 * propName is empty.
	 */
	public List<UserConfiguration> getExistingConfigProps(String group, Set<String> propName)
	{
		if(!propName.isEmpty())
		{
		    PredicateHelper<UserConfiguration> predicateHelper= getPredicateHelper();
			return (List<UserConfiguration>) this.findByCriteria(predicateHelper,predicateHelper.like(GROUP_ID, UserConfigGroup.getGroupFromId(group).getGroupId()), predicateHelper.in(PROP_NAME, propName));
		}
		return null;
	}
	
	/**
	 * Runs a bulk HQL delete by id using the entity's class name, and returns the number of rows
	 * removed, 0 if none matched.
	 */
	public int deleteConfigParam(long id) 
	{
		String querystr = "delete from " + getEntityClass().getName() + " where id = :id";
		Query<?> queryObj = this.getCurrentSession().createQuery(querystr);
		queryObj.setParameter("id", id);
		return queryObj.executeUpdate();
	}
	/**
	 * Same as deleteConfigParam, for several ids bound as one list parameter.
	 */
	public int deleteConfigParams(List<Long> ids) 
	{
		String querystr = "delete from " + getEntityClass().getName() + " where id in (:list)";
		Query<?> queryObj = this.getCurrentSession().createQuery(querystr);
		queryObj.setParameterList("list", ids);
		return queryObj.executeUpdate();
	}
	
}
