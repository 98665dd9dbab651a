/*
 * Builds the Spring Security user for a console login: it looks the user up by id ignoring case,
 * turns each of the user's stored role names into an authority, and wraps both in
 * AdminUserDetails.
 */
package com.wellato.console.admin.auth;

import com.wellato.console.admin.domain.Role;
import com.wellato.console.admin.domain.User;
import com.wellato.console.admin.service.UserOp;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Repository;

/**
 * 
 * Provides Spring Security UserDetails using
 * com.wellato.console.admin.domain.User/Role
 *
 */
@Repository("adminUserDetailsService")
public class AdminUserDetailsService implements UserDetailsService {

    @Autowired
    private UserOp userOp;

    @Override
    public UserDetails loadUserByUsername(String userName) throws UsernameNotFoundException {
        // The stored user id, not the typed name, is used for the role lookup below, so typing
        // "ADMIN" still loads the roles kept for "admin".
        User user = userOp.getUserByUserIdIgnoreCase(userName);
        if (user == null) {
            throw new UsernameNotFoundException("User does not exist: " + userName);
        }
        List<GrantedAuthority> authorityList = new ArrayList<>();
        List<Role> rolesList = userOp.getRolesByUserId(user.getUserid());
        for (Role role : rolesList) {
            // Role names become authority strings unchanged, so they must carry any prefix checked
            // later, such as ROLE_ADMIN in ConsoleAuthenticationSuccessHandler; a user with no
            // roles gets no authorities.
            authorityList.add(new SimpleGrantedAuthority(role.getName()));
        }
        AdminUserDetails serverUser = new AdminUserDetails(user);
        serverUser.addAllUserAuthorities(authorityList);

        return serverUser;

    }

}
