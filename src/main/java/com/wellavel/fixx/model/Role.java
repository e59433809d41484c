package com.wellavel.fixx.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.springframework.security.GrantedAuthority;

/**
 * A security role. The setup data creates, in this order (and so with these ids):
 * 1 ROLE_ADMIN, 2 ROLE_USER (the default role of imported users), 3 ROLE_CLIENT, 4 ROLE_PUBLIC.
 * The role name is the Spring Security authority.
 */
@Entity
@Table(name = "role")
@XStreamAlias("role")
public class Role extends BaseObject implements GrantedAuthority {

    private static final long serialVersionUID = 3690197650654049848L;

    public static final String ADMIN = "ROLE_ADMIN";
    public static final String USER = "ROLE_USER";
    public static final String CLIENT = "ROLE_CLIENT";
    public static final String PUBLIC = "ROLE_PUBLIC";

    private Long id;
    private String name;

    public Role() {
    }

    public Role(final String name) {
        this.name = name;
    }

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public Long getId() {
        return id;
    }

    @Column(length = 50)
    public String getName() {
        return name;
    }

    /**
     * The authority granted by this role is its name.
     */
    @Transient
    public String getAuthority() {
        return getName();
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Orders roles by authority, as GrantedAuthority is Comparable.
     */
    public int compareTo(Object o) {
        if (o instanceof GrantedAuthority) {
            String mine = getAuthority() == null ? "" : getAuthority();
            String theirs = ((GrantedAuthority) o).getAuthority();
            return mine.compareTo(theirs == null ? "" : theirs);
        }
        return -1;
    }

    /**
     * Roles are equal by name.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Role)) {
            return false;
        }
        final Role role = (Role) o;
        return (getName() != null) ? getName().equals(role.getName()) : role.getName() == null;
    }

    @Override
    public int hashCode() {
        return (getName() != null) ? getName().hashCode() : 0;
    }

    @Override
    public String toString() {
        return getName();
    }
}
