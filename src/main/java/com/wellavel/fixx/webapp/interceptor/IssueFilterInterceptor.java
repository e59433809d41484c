package com.wellavel.fixx.webapp.interceptor;

import com.wellavel.fixx.managers.UserManager;
import com.wellavel.fixx.model.FilterDriven;
import com.wellavel.fixx.model.IssueFilter;
import com.wellavel.fixx.model.enums.IssueFilterStatusField;
import com.wellavel.fixx.service.IssueService;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.AbstractInterceptor;

import java.security.Principal;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.ServletActionContext;
import org.displaytag.tags.TableTagParameters;
import org.displaytag.util.ParamEncoder;
import org.syvetra.util.DateUtil;

/**
 * Builds the IssueFilter of a FilterDriven action from the request parameters that
 * IssueFilter.toString() writes (the q* parameters, ids separated by commas) and from the
 * DisplayTag sort, order and page parameters of the table "issueList". The current user becomes
 * the filter's createdBy, which the DAO reads as the viewer. It sits before "prepare" in the
 * stack, so prepare() already sees the filter.
 */
public class IssueFilterInterceptor extends AbstractInterceptor {

	private static final long serialVersionUID = 5265325817338622311L;
	private IssueService issueService;
	private UserManager userManager;

	public String intercept(ActionInvocation invocation) throws Exception {
		if (invocation.getAction() instanceof FilterDriven) {
			((FilterDriven) invocation.getAction()).setIssueFilter(buildFilter(ServletActionContext.getRequest()));
		}
		return invocation.invoke();
	}

	private IssueFilter buildFilter(HttpServletRequest request) {
		IssueFilter filter = new IssueFilter();
		Principal principal = request.getUserPrincipal();
		if (principal != null) filter.setCreatedBy(userManager.getUserByUsername(principal.getName()));

		if (request.getParameter("qAssignedTo") != null) filter.setAssignedTo(users(request, "qAssignedTo"));
		if (request.getParameter("qWatcher") != null) filter.setWatcher(users(request, "qWatcher"));
		if (request.getParameter("qCreatedBy") != null) filter.setOwner(users(request, "qCreatedBy"));
		if (request.getParameter("qResolvedBy") != null) filter.setResolvedBy(users(request, "qResolvedBy"));
		if (request.getParameter("qArea") != null) {
			List list = new ArrayList();
			for (String id : ids(request, "qArea")) add(list, issueService.getSubProjectById(id));
			filter.setSubProject(list);
		}
		if (request.getParameter("qPriority") != null) {
			List list = new ArrayList();
			for (String id : ids(request, "qPriority")) add(list, issueService.getPriorityById(id));
			filter.setPriority(list);
		}
		if (request.getParameter("qProject") != null) {
			List list = new ArrayList();
			for (String id : ids(request, "qProject")) add(list, issueService.getProjectById(id));
			filter.setProject(list);
		}
		if (request.getParameter("qTag") != null) {
			List list = new ArrayList();
			for (String id : ids(request, "qTag")) add(list, issueService.getTagById(id));
			filter.setTag(list);
		}
		if (request.getParameter("qType") != null) {
			List list = new ArrayList();
			for (String id : ids(request, "qType")) add(list, issueService.getIssueTypeById(id));
			filter.setIssueType(list);
		}
		if (request.getParameter("qFixFor") != null) {
			List list = new ArrayList();
			for (String id : ids(request, "qFixFor")) add(list, issueService.getVersionById(id));
			filter.setFixfor(list);
		}
		if (request.getParameter("qAffected") != null) {
			List list = new ArrayList();
			for (String id : ids(request, "qAffected")) add(list, issueService.getVersionById(id));
			filter.setAffected(list);
		}
		String status = request.getParameter("qStatus");
		if (status != null && status.length() > 0) {
			try {
				filter.setStatus(IssueFilterStatusField.valueOf(status));
			} catch (IllegalArgumentException e) {
				// an unknown status is left out
			}
		}
		if (request.getParameter("qTitle") != null) filter.setTitle(request.getParameter("qTitle"));

		filter.setCreatedOnLowerRange(date(request.getParameter("qCreatedOnLowerRange")));
		filter.setCreatedOnUpperRange(date(request.getParameter("qCreatedOnUpperRange")));
		filter.setDueOnLowerRange(date(request.getParameter("qDueOnLowerRange")));
		filter.setDueOnUpperRange(date(request.getParameter("qDueOnUpperRange")));
		filter.setResolvedOnLowerRange(date(request.getParameter("qResolvedOnLowerRange")));
		filter.setResolvedOnUpperRange(date(request.getParameter("qResolvedOnUpperRange")));

		ParamEncoder encoder = new ParamEncoder("issueList");
		String sort = request.getParameter(encoder.encodeParameterName(TableTagParameters.PARAMETER_SORT));
		if (sort != null && sort.length() > 0) filter.setSortBy(sort);
		// DisplayTag sends 1 for descending and 2 for ascending; IssueFilter counts the other way.
		String order = request.getParameter(encoder.encodeParameterName(TableTagParameters.PARAMETER_ORDER));
		if ("1".equals(order)) filter.setSortOrder(IssueFilter.SORT_DESCENDING);
		if ("2".equals(order)) filter.setSortOrder(IssueFilter.SORT_ASCENDING);
		// DisplayTag pages count from 1, the filter's from 0.
		String page = request.getParameter(encoder.encodeParameterName(TableTagParameters.PARAMETER_PAGE));
		try {
			if (page != null && Integer.parseInt(page) > 1) filter.setCurrentPage(Integer.parseInt(page) - 1);
		} catch (NumberFormatException e) {
			// stays on the first page
		}
		return filter;
	}

	/** The numeric ids of a parameter, which may be sent several times and hold ids separated by commas. */
	private List<String> ids(HttpServletRequest request, String name) {
		List<String> ids = new ArrayList<String>();
		for (String value : request.getParameterValues(name)) {
			for (String id : value.split(",")) {
				if (id.trim().matches("[0-9]+")) ids.add(id.trim());
			}
		}
		return ids;
	}

	private List users(HttpServletRequest request, String name) {
		List list = new ArrayList();
		for (String id : ids(request, name)) add(list, issueService.getUserById(id));
		return list;
	}

	@SuppressWarnings("unchecked")
	private void add(List list, Object entity) {
		if (entity != null) list.add(entity);
	}

	/** Dates come in the DateUtil pattern, as toString writes them; a medium date is read too. */
	private Date date(String value) {
		if (value == null || value.length() == 0) return null;
		try {
			return DateUtil.convertStringToDate(value);
		} catch (ParseException e) {
			try {
				return DateFormat.getDateInstance(DateFormat.MEDIUM).parse(value);
			} catch (ParseException e2) {
				return null;
			}
		}
	}

	public void setIssueService(IssueService issueService) {
		this.issueService = issueService;
	}

	public void setUserManager(UserManager userManager) {
		this.userManager = userManager;
	}
}
