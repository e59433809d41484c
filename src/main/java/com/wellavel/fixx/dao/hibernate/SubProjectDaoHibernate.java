/*
 * Queries SubProject entities by parent project id or by a case-insensitive term over name and
 * description. It also splits a subproject's issues into closed and open lists, all through HQL on
 * the inherited template.
 */
package com.wellavel.fixx.dao.hibernate;

import com.wellavel.fixx.dao.SubProjectDao;
import com.wellavel.fixx.model.Issue;
import com.wellavel.fixx.model.SubProject;

import java.util.List;

import org.syvetra.dao.hibernate.GenericDaoHibernate;

public class SubProjectDaoHibernate extends GenericDaoHibernate<SubProject, Long> implements SubProjectDao {

    public SubProjectDaoHibernate() {
        super(SubProject.class);
    }

    @SuppressWarnings("unchecked")
    public List<SubProject> getSubProjectsByProjectID(Long projectId){
        return getHibernateTemplate().find("from SubProject where project.id=" + projectId);
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public List<SubProject> search(String query) {
        // The same pattern is bound to both placeholders. Both sides are lowercased before
        // comparison. The grouping names every selected column, as HSQLDB asks.
        return getHibernateTemplate().find("from SubProject where lower(name) like lower(?) or lower(description) like lower(?) group by id, name, description, project", new Object[] { "%" + query + "%", "%" + query + "%" });
    }
    
    @SuppressWarnings("unchecked")
    public List<Issue> getClosedIssues(SubProject subproject) {
        // Closed here means closed or resolved, and getOpenIssues uses the exact negation. An
        // issue whose closed flag is not null therefore lands in exactly one of the two lists.
        return getHibernateTemplate().find("from Issue where (closed = true or resolution is not null) and subProject.id = " + subproject.getId());
    }
    
    @SuppressWarnings("unchecked")
    public List<Issue> getOpenIssues(SubProject subproject) {
        return getHibernateTemplate().find("from Issue where closed = false and resolution is null and subProject.id = " + subproject.getId());
    }
}
