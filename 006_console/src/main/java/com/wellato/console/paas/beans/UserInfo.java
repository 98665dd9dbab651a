package com.wellato.console.paas.beans;

/**
 * The console user as the Accounts whoami answer describes it: names, e-mail and the role on the
 * environment's account.
 */
public class UserInfo {

	private String firstName;
	private String lastName;
	private String email;
	private String role;

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}
}
