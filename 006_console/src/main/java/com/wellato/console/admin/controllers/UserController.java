/*
 * Spring controller, with no class-level path, that exposes user and role endpoints and delegates
 * every call to UserControllerHandler, returning its result as the response body. GET and POST on
 * "User" list and create users, while GET, POST and DELETE on "User/{id}" load, edit and remove
 * one user. Two GET routes serve a single role by id or the full role list.
 */
package com.wellato.console.admin.controllers;

import com.wellato.console.admin.domain.Role;
import com.wellato.console.admin.domain.User;
import com.wellato.console.common.Page;
import com.wellato.console.utilities.JsonResponse;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class UserController {

	@Autowired
	private UserControllerHandler userHandler;
	
	/**
	 * The user id is taken as a String here, while edit and delete parse theirs as long.
	 */
	@RequestMapping(value = "User/{userid}", method = RequestMethod.GET)
	public @ResponseBody
	User loadEditUserView(@PathVariable(value = "userid") String userid,
			HttpServletRequest req, HttpServletResponse res) {
		return userHandler.loadEditUserView(userid, req, res);

	}

	/**
	 * page defaults to 1 and rows to 20; a missing _search becomes false because Spring maps an
	 * absent primitive boolean to false, and non-numeric page or rows are rejected before the
	 * handler runs.
	 */
	@RequestMapping(value = "User", method = RequestMethod.GET)
	public @ResponseBody
	Page<User> getUserList(@RequestParam(value = "page", required = false, defaultValue = "1") int page,
			@RequestParam(value = "rows", required = false, defaultValue = "20") int rows,
			@RequestParam(value = "sidx", required = false) String sortCol,
			@RequestParam(value = "sord", required = false) String sortDir,
			@RequestParam(value = "_search", required = false) boolean search,
			@RequestParam(value = "filters", required = false) String filters) {

		return userHandler.getUserList(page, rows, sortCol, sortDir, search, filters);
	}

	@RequestMapping(value = "User", method = RequestMethod.POST)
	public @ResponseBody
	JsonResponse saveUser(@ModelAttribute("user") User user,
			HttpServletRequest request, HttpServletResponse res) {

		return userHandler.saveUser(user, request, res);
	}

	@RequestMapping(value = "User/{id}", method = RequestMethod.POST)
	public @ResponseBody
	JsonResponse editUser(@PathVariable("id") long id,
			@ModelAttribute("user") User user, HttpServletRequest req,
			HttpServletResponse res) {
		return userHandler.editUser(id, user, req, res);
	}

	@RequestMapping(value = "User/{id}", method = RequestMethod.DELETE)
	public @ResponseBody
	JsonResponse deleteUser(@PathVariable("id") long id, HttpServletResponse res) {

		return userHandler.deleteUser(id, res);
	}

	@RequestMapping(value = "Role/{id}", method = RequestMethod.GET)
	public @ResponseBody
	Role getRoleByID(@PathVariable("id") long id, HttpServletRequest req,
			HttpServletResponse res) {

		return userHandler.getRoleByID(id, req, res);
	}

	@RequestMapping(value = "Role", method = RequestMethod.GET)
	public @ResponseBody
	List<Role> getRolesList() {

		return userHandler.getRolesList();
	}

}
