/*
 * Adapts a stored User to Spring Security's UserDetails. The constructor copies the userid, the
 * password and the enabled flag once, so later changes to the User are not seen. Authorities start
 * empty and are filled only through addAllUserAuthorities. Expiry, lock and credential checks
 * always pass, so only the enabled flag can refuse a sign-in.
 */
package com.wellato.console.admin.auth;

import com.wellato.console.admin.domain.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * A console user as Spring Security sees it: the stored userid and password digest, enabled as the
 * user is, with the authorities of its roles.
 */
public class AdminUserDetails implements UserDetails {

    private static final long serialVersionUID = 1L;

    private final String username;
    private final String password;
    private final boolean enabled;
    private final List<GrantedAuthority> authorities = new ArrayList<>();

    public AdminUserDetails(User user) {
        this.username = user.getUserid();
        this.password = user.getPassword();
        // Boolean.TRUE.equals is false for null, so only an explicit TRUE enables the account and
        // a null flag disables it.
        this.enabled = Boolean.TRUE.equals(user.getEnabled());
    }

    /**
     * Appends without removing duplicates: adding the same list twice lists each authority twice.
     */
    public void addAllUserAuthorities(List<GrantedAuthority> userAuthorities) {
        authorities.addAll(userAuthorities);
    }

    @Override
    public Collection<? extends GrantedAuthority> getAuthorities() {
        // Returns the internal list itself, so a caller that changes it changes this user's
        // authorities.
        return authorities;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public boolean isAccountNonExpired() {
        return true;
    }

    @Override
    public boolean isAccountNonLocked() {
        return true;
    }

    @Override
    public boolean isCredentialsNonExpired() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }
}
