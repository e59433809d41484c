package org.syvetra.service;

import com.wellavel.fixx.model.Role;

import java.util.List;

/**
 * Looks up roles.
 */
public interface RoleManager extends GenericManager<Role, Long> {

	/**
	 * Returns the role with this name, or null when there is none.
	 */
	Role getRole(String name);

	/**
	 * Returns every role; the example is not used to narrow the result.
	 */
	List<Role> getRoles(Role example);
}
