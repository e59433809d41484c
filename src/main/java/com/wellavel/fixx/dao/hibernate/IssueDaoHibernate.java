/*
 * Builds Hibernate queries for Issue entities, from simple HQL lookups by title, comment, user,
 * project, subproject or resolution to a filter-driven Criteria search. findByIssueFilter and
 * getResultsCount both build on createCriteriaFromFilter. That method hides restricted projects
 * from non-members, always drops archived projects and applies each non-empty filter field. Only
 * findByIssueFilter adds paging and query caching. getOverdueIssues and getAllClientIssues build
 * their own Criteria on the current session, and every method shown here only reads.
 */
package com.wellavel.fixx.dao.hibernate;

import com.wellavel.fixx.dao.IssueDao;
import com.wellavel.fixx.model.Issue;
import com.wellavel.fixx.model.IssueFilter;
import com.wellavel.fixx.model.Project;
import com.wellavel.fixx.model.SubProject;
import com.wellavel.fixx.model.Tag;
import com.wellavel.fixx.model.User;
import com.wellavel.fixx.model.enums.IssueFilterStatusField;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.syvetra.dao.hibernate.GenericDaoHibernate;
import org.hibernate.Criteria;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Expression;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Subqueries;

/**
 * This class interacts with stored issue objects.
 **/
public class IssueDaoHibernate extends GenericDaoHibernate<Issue, Long> implements IssueDao {

	/**
	 * Constructor that sets the entity type to persist and the extra searchable fields
	 */
	public IssueDaoHibernate() {
		// Adds dotted association paths from Issue into comments, tags, type and resolution to the
		// inherited annotatedFields list, next to the entity type passed to the superclass.
		super(Issue.class);
		annotatedFields.add("comments.text");
		annotatedFields.add("tags.label");
		annotatedFields.add("type.name");
		annotatedFields.add("type.description");
		annotatedFields.add("resolution.name");
	}

    /**
     * Returns list of issues by partial Title
     * */
	@SuppressWarnings("unchecked")
	public List<Issue> findByTitle(String title) {
		
		// The term is wrapped in % on both sides, so it matches anywhere in the title. Any % or _
		// inside it also acts as a wildcard, and a null title becomes the pattern %null%.
		String sQuery = "from Issue where title like ?";
		return getHibernateTemplate().find(sQuery, "%" + title + "%") ;
	}
	
	@SuppressWarnings("unchecked")
	public List<Issue> findByComment(String comment) {
		// The join yields one row per matching comment, so distinct keeps an issue with two
		// matching comments from appearing twice.
		return getHibernateTemplate().find("select distinct i from Issue i join i.comments c where c.text like ?", "%" + comment + "%");
	}
	
	@SuppressWarnings("unchecked")
	public List<Issue> findByAssignedTo(User assignedTo) {
		// Delegates by id, so a null user throws NullPointerException before any query runs.
		return  findByAssignedTo(assignedTo.getId());
	}
	
	@SuppressWarnings("unchecked")
	public List<Issue> findByAssignedTo(Long userId) {
		return getHibernateTemplate().find("from Issue where assignedTo.id=?", userId);
	}
	
	@SuppressWarnings("unchecked")
	public List<Issue> findByCreatedBy(Long userId) {
		return getHibernateTemplate().find("from Issue where createdBy.id=?",userId);
	}
	
	@SuppressWarnings("unchecked")
	public List<Issue> findByCreatedBy(User createdBy) {
		// Same delegation as findByAssignedTo(User): a null user fails before querying.
		return  findByCreatedBy(createdBy.getId());
	}
	
	@SuppressWarnings("unchecked")
	public List<Issue> findByProject(Project project){
		// The path goes through subProject, an implicit inner join, so issues with no subproject
		// never match.
		return getHibernateTemplate().find("from Issue where subProject.project.id =" + project.getId());
	}
	
	@SuppressWarnings("unchecked")
	public List<Issue> findByProject(Long projectId){
		return getHibernateTemplate().find("from Issue where subProject.project.id =" + projectId);
	}
	
	@SuppressWarnings("unchecked")
	public List<Issue> findByProject(String project){
		// Binds the same pattern twice and lowercases both sides, so the term matches
		// case-insensitively against the project name or description.
		return getHibernateTemplate().find("from Issue where lower(subProject.project.name) like lower(?) or lower(subProject.project.description) like lower(?)", new Object[] { "%" + project + "%", "%" + project + "%" });
	}
	
	@SuppressWarnings("unchecked")
	public List<Issue> findBySubProject(SubProject subproject){
		// Compares the subProject association with the given entity, which Hibernate resolves by
		// identifier. The Long overload below reaches the same rows through HQL.
		return getSession().createCriteria(Issue.class).add(Expression.eq("subProject", subproject)).list();
	}
	
	@SuppressWarnings("unchecked")
	public List<Issue> findBySubProject(Long subProjectId){
		return getHibernateTemplate().find("from Issue where subProject.id=?", subProjectId);
	}
	
	@SuppressWarnings("unchecked")
	public List<Issue> findByResolution(String resolution){
		// Case-insensitive substring match on the resolution name; issues with no resolution drop
		// out through the implicit join.
		return getHibernateTemplate().find("from Issue where lower(resolution.name) like lower(?)", "%" + resolution + "%");
	}
	
	/**
	 * Returns a list of issues based on the criteria passed in 
	 */
	@SuppressWarnings("unchecked")
	public List<Issue> findByCriteria(final DetachedCriteria detachedCriteria) {
		
		// Runs the caller's criteria with no restrictions of its own, so restricted and archived
		// projects are not filtered out here.
		return getHibernateTemplate().findByCriteria(detachedCriteria);
	}
	
	@SuppressWarnings("unchecked")
    public List<Issue> findByIssueFilter(IssueFilter issueFilter) {
		Criteria criteria = createCriteriaFromFilter(issueFilter);
		
		// Only this path marks the query cacheable; getResultsCount leaves its criteria uncached.
		criteria.setCacheable(true);

		// Paging applies only when a page size is set. With pageSize 0 or less, the whole filtered
		// list comes back, whatever firstResult and maxResults hold.
		if (issueFilter.getPageSize() > 0) {
		    criteria.setFirstResult(issueFilter.getFirstResult());
		    	criteria.setMaxResults(issueFilter.getMaxResults());
		}
		
		return criteria.list();
	}
	
	   public int getResultsCount(IssueFilter issueFilter) {
	        // Reuses the full filter and ordering but no paging, then counts the loaded rows, so
	        // it gives the total that findByIssueFilter pages through.
	        Criteria criteria = createCriteriaFromFilter(issueFilter);
	        return criteria.list().size();
	    }
	
	private Criteria createCriteriaFromFilter(IssueFilter issueFilter)
	{
	    Criteria criteria = getSession().createCriteria(Issue.class);
	    List<Project> restrictedProjects;
	                
	    // An administrator creator sees every project, so the exclusion list stays empty. For
	    // anyone else, or for a null creator, all non-archived restricted projects start out
	    // excluded.
	    if (issueFilter.getCreatedBy() != null && issueFilter.getCreatedBy().isAdministrator()) {
	        restrictedProjects = new ArrayList<Project>();
	    }else{
	        restrictedProjects = (List<Project>)getHibernateTemplate().find("from Project where archived = false and restricted = true");
	        
	        if(issueFilter.getCreatedBy() != null){
	            // projects the user is a member of are not restricted for them
	            for(Iterator<Project> it = restrictedProjects.iterator(); it.hasNext();){
	                Project p = it.next();
	                // Removing through the iterator avoids a ConcurrentModificationException.
	                // After the loop, the list holds only restricted projects the creator is not a
	                // member of; with a null creator, none are removed.
	                if(p.isRestricted() && p.getUsers().contains(issueFilter.getCreatedBy())){
	                    it.remove();
	                }
	            }
	        }
	    }
	    
	    // The four branches cover each mix of a project filter and an exclusion list. Every one
	    // joins subProject as sp and adds archived = false on the project, so issues in archived
	    // projects never appear. Example: a filter of projects A and B, where A is restricted and
	    // the creator is not a member, returns only B's issues.
	    if(!issueFilter.getProject().isEmpty() && !restrictedProjects.isEmpty()){	        
	        criteria.createAlias("subProject", "sp").add(Expression.in("sp.project", issueFilter.getProject()))
	            .add(Expression.not(Expression.in("sp.project", restrictedProjects)))
	            .createCriteria("sp.project").add(Expression.eq("archived", false));
	    }else if(issueFilter.getProject().isEmpty() && !restrictedProjects.isEmpty()){
	        criteria.createAlias("subProject", "sp")
	            .add(Expression.not(Expression.in("sp.project", restrictedProjects)))
	            .createCriteria("sp.project").add(Expression.eq("archived", false));
	    }else if(!issueFilter.getProject().isEmpty() && restrictedProjects.isEmpty()){
	        criteria.createAlias("subProject", "sp").add(Expression.in("sp.project", issueFilter.getProject()))
	            .createCriteria("sp.project").add(Expression.eq("archived", false));
	    }else{
	        criteria.createAlias("subProject", "sp").createCriteria("sp.project").add(Expression.eq("archived", false));
	    }
	    
	    // criteria still refers to the root Issue criteria, since the project subcriteria above
	    // was never assigned. This and every later restriction therefore applies to Issue
	    // properties.
	    if(!issueFilter.getSubProject().isEmpty()){
            criteria.add(Expression.in("subProject", issueFilter.getSubProject()));
	    }
	    
	    // All date bounds are exclusive, so an issue created exactly at a bound is left out. Each
	    // bound is optional, and one bound alone gives an open-ended range.
	    if(issueFilter.getCreatedOnLowerRange() != null){
	        criteria.add(Expression.gt("createdOn", issueFilter.getCreatedOnLowerRange()));
	    }
	    
	    if(issueFilter.getCreatedOnUpperRange() != null){
	        criteria.add(Expression.lt("createdOn", issueFilter.getCreatedOnUpperRange()));
	    }
	    
	    if(issueFilter.getDueOnLowerRange() != null){
	        criteria.add(Expression.gt("dueOn", issueFilter.getDueOnLowerRange()));
	    }
	    
	    if(issueFilter.getDueOnUpperRange() != null){
	        criteria.add(Expression.lt("dueOn", issueFilter.getDueOnUpperRange()));
	    }
	    
	    if(issueFilter.getResolvedOnLowerRange() != null){
	        criteria.add(Expression.gt("resolvedOn", issueFilter.getResolvedOnLowerRange()));
	    }
	    
	    if(issueFilter.getResolvedOnUpperRange() != null){
	        criteria.add(Expression.lt("resolvedOn", issueFilter.getResolvedOnUpperRange()));
	    }
	    
	    // Each collection filter becomes an IN over the property, and an empty collection means no
	    // restriction rather than no match.
	    if(!issueFilter.getAssignedTo().isEmpty()){
	        criteria.add(Expression.in("assignedTo", issueFilter.getAssignedTo()));
	    }
	    
	    if(!issueFilter.getResolvedBy().isEmpty()){
	        criteria.add(Expression.in("resolvedBy", issueFilter.getResolvedBy()));
	    }
	    
	    if(!issueFilter.getOwner().isEmpty()){
	        criteria.add(Expression.in("createdBy", issueFilter.getOwner()));
	    }
	    
	    // The subqueries are ANDed, so with tags A and B an issue must carry both. The watcher
	    // loop below likewise requires every listed watcher.
	    if(!issueFilter.getTag().isEmpty()){
	        // each tag in a subquery of its own, as one criteria may join the tags only once; the
	        // watchers below likewise
	        for(Tag t : issueFilter.getTag()){
	            criteria.add(Subqueries.propertyIn("id", DetachedCriteria.forClass(Issue.class).createAlias("tags", "t").add(Expression.eq("t.id", t.getId())).setProjection(Projections.id())));
	        }
	    }
	    
	    if(!issueFilter.getPriority().isEmpty()){
	        criteria.add(Expression.in("priority", issueFilter.getPriority()));
	    }
	    
	    if(!issueFilter.getWatcher().isEmpty()){
	        for (User u : issueFilter.getWatcher())
	        {
	            criteria.add(Subqueries.propertyIn("id", DetachedCriteria.forClass(Issue.class).createAlias("watchers", "w").add(Expression.eq("w.id", u.getId())).setProjection(Projections.id())));           
	        }
	    }
	    
	    if(!issueFilter.getIssueType().isEmpty()){
            criteria.add(Expression.in("type", issueFilter.getIssueType()));
	    }
	    
	    if(!issueFilter.getFixfor().isEmpty()){
            criteria.add(Expression.in("fixfor", issueFilter.getFixfor()));
	    }
	    
        if(!issueFilter.getAffected().isEmpty()){
            criteria.add(Expression.in("affected", issueFilter.getAffected()));
        }
	    
        // Open means not closed and unresolved, Closed means the flag is set, and Resolved means
        // any resolution, closed or not. A status matching none of the three adds no condition.
        // With no status, only closed = false applies, so resolved but unclosed issues still show.
        if(issueFilter.getStatus() != null)
	    {
	        if(issueFilter.getStatus().equals(IssueFilterStatusField.Open)){
	            criteria.add(Expression.eq("closed", false));
	            criteria.add(Expression.isNull("resolution"));
	        }
	        
	        if(issueFilter.getStatus().equals(IssueFilterStatusField.Closed)){
	            criteria.add(Expression.eq("closed", true));
	        }
	        
	        if(issueFilter.getStatus().equals(IssueFilterStatusField.Resolved)){
	            criteria.add(Expression.isNotNull("resolution"));
	        }
	        
	    }else{
	        criteria.add(Expression.eq("closed", false));
	    }
	    
	    //default sort order for issues is priority weight
	    if(issueFilter.getSortBy().equalsIgnoreCase("title")){
	        if(issueFilter.getSortOrder() == IssueFilter.SORT_DESCENDING){
	            criteria.addOrder(Order.desc("title").ignoreCase());
	        }else{
	            criteria.addOrder(Order.asc("title").ignoreCase());
	        }
	    }else if(issueFilter.getSortBy().equalsIgnoreCase("type")){
	        if(issueFilter.getSortOrder() == IssueFilter.SORT_DESCENDING){
	            criteria.createCriteria("type").addOrder(Order.desc("name").ignoreCase());
	        }else{
	            criteria.createCriteria("type").addOrder(Order.asc("name").ignoreCase());
	        }
	    }else if(issueFilter.getSortBy().equalsIgnoreCase("assignedTo")){
            if(issueFilter.getSortOrder() == IssueFilter.SORT_DESCENDING){
                criteria.createCriteria("assignedTo").addOrder(Order.desc("lastName").ignoreCase());
            }else{
                criteria.createCriteria("assignedTo").addOrder(Order.asc("lastName").ignoreCase());
            }
	    }else if(issueFilter.getSortBy().equalsIgnoreCase("id")){
            if(issueFilter.getSortOrder() == IssueFilter.SORT_DESCENDING){
                criteria.addOrder(Order.desc("id"));
            }else{
                criteria.addOrder(Order.asc("id"));
            }
        }else{
            if(issueFilter.getSortOrder() == IssueFilter.SORT_DESCENDING){
                criteria.createCriteria("priority").addOrder(Order.desc("weight"));
            }else{
                criteria.createCriteria("priority").addOrder(Order.asc("weight"));
            }
        }
	    //default sub order for issues is dueOn
	    criteria.addOrder(Order.desc("dueOn"));
	    
	    return criteria;
	}
    
	@SuppressWarnings("unchecked")
    public List<Issue> getAllClientIssues(User currentUser) {

		Criteria criteria = getSession().createCriteria(Issue.class);
		// Returns null rather than an empty list when the user has no client projects, so callers
		// must check for null. A null user throws NullPointerException.
		if (currentUser.getClientProjects().size() > 0) {
			criteria.createCriteria("subProject").add(Expression.in("project", currentUser.getClientProjects()));

			// Orders on the priority property itself, unlike the filter search, which sorts by the
			// priority's weight.
			criteria.addOrder(Order.desc("priority"));
			return criteria.list();
		}
		return null;
	}

	@SuppressWarnings("unchecked")
    public List<Issue> getOverdueIssues(User currentUser, int count)
	{
		Criteria criteria = getSession().createCriteria(Issue.class);
		// A null user skips the assignee join, giving overdue issues across all assignees.
		if(currentUser != null)
		{
			criteria.createCriteria("assignedTo").add(Expression.eq("id", currentUser.getId()));
		}
		// Overdue means due before now, not closed and unresolved. Issues with no due date fail
		// the lt test and are excluded.
		criteria.add(Expression.lt("dueOn", new Date()));
		criteria.add(Expression.eq("closed", false));
		criteria.add(Expression.isNull("resolution"));
		
		// Earliest due date first, so a count of 5 returns the five most overdue issues; a count
		// of 0 or less means no limit.
		criteria.addOrder(Order.asc("dueOn"));
		
		if(count > 0)
		{
			criteria.setMaxResults(count);
		}
		
		return criteria.list();
	}
}
