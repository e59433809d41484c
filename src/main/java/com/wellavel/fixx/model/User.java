/*
 * Maps a user account to the user table and also serves as the Spring Security UserDetails for it.
 * JPA reads the mapping from the getters, so every getter not marked @Transient becomes a column.
 * The account flags are stored in the negative, and the UserDetails methods invert them. Role
 * checks and the authority array both walk the roles set, treating a null set as having no roles.
 * XStream export leaves out the password, confirm password, reset key, roles and both relation
 * lists. Identity is the username, not the generated id.
 */
package com.wellavel.fixx.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.springframework.security.GrantedAuthority;
import org.springframework.security.userdetails.UserDetails;

/**
 * A user account; also the Spring Security principal (UserDaoHibernate loads it by username or
 * openid). The setup wizard inserts the administrator directly into the table, so the column
 * names of the name and account flags are fixed.
 */
@Entity
@Table(name = "user")
@XStreamAlias("user")
public class User extends BaseObject implements UserDetails {

    private static final long serialVersionUID = 3832626162173359411L;

    /**
     * Null on a new User until the persistence provider assigns it on save.
     */
    private Long id;
    private String username;
    @XStreamOmitField
    private String password;
    @XStreamOmitField
    private String confirmPassword;
    private String firstName;
    private String lastName;
    private String email;
    private String openid;
    private String twitterid;
    @XStreamOmitField
    private String resetPasswordKey;
    /**
     * A new User has all four flags false, so it starts disabled but not expired, locked or
     * credential-expired; setEnabled(true) is needed before it can log in.
     */
    private boolean enabled;
    private boolean accountExpired;
    private boolean accountLocked;
    private boolean credentialsExpired;
    @XStreamOmitField
    private Set<Role> roles = new HashSet<Role>();
    /**
     * This field and watchedIssues have no initializer, so they stay null until set or loaded.
     */
    @XStreamOmitField
    private List<Project> clientProjects;
    @XStreamOmitField
    private List<Issue> watchedIssues;

    public User() {
    }

    public User(final String username) {
        this.username = username;
    }

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public Long getId() {
        return id;
    }

    /**
     * The username is the key for equals and hashCode as well as the login name.
     */
    @Column(nullable = false, length = 50, unique = true)
    public String getUsername() {
        return username;
    }

    /**
     * The hex SHA digest of the password.
     */
    public String getPassword() {
        return password;
    }

    /**
     * Only used by the profile form to confirm a new password; never stored.
     */
    @Transient
    public String getConfirmPassword() {
        return confirmPassword;
    }

    @Column(name = "first_name", length = 50)
    public String getFirstName() {
        return firstName;
    }

    @Column(name = "last_name", length = 50)
    public String getLastName() {
        return lastName;
    }

    /**
     * Unique: the importers rely on a duplicate e-mail raising a data integrity error.
     */
    @Column(unique = true)
    public String getEmail() {
        return email;
    }

    public String getOpenid() {
        return openid;
    }

    public String getTwitterid() {
        return twitterid;
    }

    public String getResetPasswordKey() {
        return resetPasswordKey;
    }

    /**
     * First name and last name separated by a space.
     */
    @Transient
    public String getFullName() {
        // For example, first name "X" and last name "Y" give "X Y", only "Y" gives "Y", and
        // neither gives an empty string.
        StringBuffer fullName = new StringBuffer();
        if (firstName != null) {
            fullName.append(firstName);
        }
        if (lastName != null) {
            // The space is added only after an appended first name, so a missing first name leaves
            // no leading space.
            if (fullName.length() > 0) {
                fullName.append(" ");
            }
            fullName.append(lastName);
        }
        return fullName.toString();
    }

    /**
     * Loaded with the user, by a separate select so that queries on users (and on entities
     * referring to users) do not return duplicate rows.
     */
    @ManyToMany(fetch = FetchType.EAGER)
    @Fetch(FetchMode.SELECT)
    @JoinTable(name = "user_role",
            joinColumns = { @JoinColumn(name = "user_id", referencedColumnName = "id") },
            inverseJoinColumns = { @JoinColumn(name = "role_id", referencedColumnName = "id") })
    public Set<Role> getRoles() {
        return roles;
    }

    /**
     * Projects this user is a client of; the other side of Project.clients, which owns the link.
     */
    @ManyToMany(mappedBy = "clients")
    public List<Project> getClientProjects() {
        return clientProjects;
    }

    /**
     * Issues this user watches; the other side of Issue.watchers, which owns the link.
     */
    @ManyToMany(mappedBy = "watchers")
    public List<Issue> getWatchedIssues() {
        return watchedIssues;
    }

    public void addRole(Role role) {
        getRoles().add(role);
    }

    /**
     * The argument is the receiver of equals, so a role whose name is null simply fails to match
     * instead of throwing.
     */
    private boolean hasRole(String name) {
        if (roles == null) {
            return false;
        }
        for (Role role : roles) {
            if (name.equals(role.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Derived from roles on each call and never stored; the same holds for isClient and
     * isPublicUser.
     */
    @Transient
    public boolean isAdministrator() {
        return hasRole(Role.ADMIN);
    }

    @Transient
    public boolean isClient() {
        return hasRole(Role.CLIENT);
    }

    @Transient
    public boolean isPublicUser() {
        return hasRole(Role.PUBLIC);
    }

    /**
     * The roles, as Spring Security authorities.
     */
    @Transient
    public GrantedAuthority[] getAuthorities() {
        // A sized target array is passed to toArray, so each Role must be a GrantedAuthority;
        // otherwise toArray throws ArrayStoreException.
        if (roles == null) {
            return new GrantedAuthority[0];
        }
        return roles.toArray(new GrantedAuthority[roles.size()]);
    }

    @Column(name = "account_enabled", nullable = false)
    public boolean isEnabled() {
        return enabled;
    }

    @Column(name = "account_expired", nullable = false)
    public boolean isAccountExpired() {
        return accountExpired;
    }

    /**
     * The Non* getters exist for UserDetails and only negate the stored flags, so the table keeps
     * the single expired, locked and credentials-expired columns.
     */
    @Transient
    public boolean isAccountNonExpired() {
        return !isAccountExpired();
    }

    @Column(name = "account_locked", nullable = false)
    public boolean isAccountLocked() {
        return accountLocked;
    }

    @Transient
    public boolean isAccountNonLocked() {
        return !isAccountLocked();
    }

    @Column(name = "credentials_expired", nullable = false)
    public boolean isCredentialsExpired() {
        return credentialsExpired;
    }

    @Transient
    public boolean isCredentialsNonExpired() {
        return !isCredentialsExpired();
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setConfirmPassword(String confirmPassword) {
        this.confirmPassword = confirmPassword;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setTwitterid(String twitterid) {
        this.twitterid = twitterid;
    }

    public void setResetPasswordKey(String resetPasswordKey) {
        this.resetPasswordKey = resetPasswordKey;
    }

    public void setRoles(Set<Role> roles) {
        this.roles = roles;
    }

    public void setClientProjects(List<Project> clientProjects) {
        this.clientProjects = clientProjects;
    }

    public void setWatchedIssues(List<Issue> watchedIssues) {
        this.watchedIssues = watchedIssues;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setAccountExpired(boolean accountExpired) {
        this.accountExpired = accountExpired;
    }

    public void setAccountLocked(boolean accountLocked) {
        this.accountLocked = accountLocked;
    }

    public void setCredentialsExpired(boolean credentialsExpired) {
        this.credentialsExpired = credentialsExpired;
    }

    /**
     * Users are equal by username, which is unique.
     */
    @Override
    public boolean equals(Object o) {
        // Two users with the same username are equal even when one is unsaved, and two users with
        // null usernames are equal.
        if (this == o) {
            return true;
        }
        if (!(o instanceof User)) {
            return false;
        }
        final User user = (User) o;
        return (getUsername() != null) ? getUsername().equals(user.getUsername()) : user.getUsername() == null;
    }

    @Override
    public int hashCode() {
        // The hash comes from the username, so changing the username of a User already held in a
        // hash set or map leaves it under the old hash.
        return (getUsername() != null) ? getUsername().hashCode() : 0;
    }

    @Override
    public String toString() {
        // A null username prints as the text "null".
        return (getUsername() != null) ? getUsername() : "null";
    }
}
