package com.wellato.console.admin.controllers;

import com.wellato.console.admin.domain.Role;
import com.wellato.console.admin.domain.User;
import com.wellato.console.admin.service.UserOp;
import com.wellato.console.admin.util.AdminUtil;
import com.wellato.console.common.Page;
import com.wellato.console.utilities.ConsoleMessages;
import com.wellato.console.utilities.GeneralUtils;
import com.wellato.console.utilities.InputValidator;
import com.wellato.console.utilities.JsonResponse;
import com.wellato.mobilefabric.fendenor.Logger;
import com.wellato.mobilefabric.util.Optionals;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Class contains methods to perform operation on user form page
 */
@Component
public class UserControllerHandler {

	@Autowired
	private UserOp userOp;

	private static final Logger LOGGER = Logger.getLogger(UserControllerHandler.class);

	/**
	 * Method is used to perform operation for edit user
	 * 
	 * @param userid		user id of method which is provided from client
	 * @return				{@link User}
	 */
	public User loadEditUserView(String userid, HttpServletRequest req, HttpServletResponse res) {
		try {
			// An invalid userid is answered with 400 before any lookup is made.
			if (!InputValidator.isInputValid(userid)) {
				res.sendError(HttpServletResponse.SC_BAD_REQUEST,
						ConsoleMessages.getMessage("User.userId.malicious"));
				return null;
			}
			User user = userOp.getUserByUserId(userid);
			if (user == null) {
				String errMsg = "User with userid " + userid + " does not exist.";
				// A 404 is sent, and then the method falls through and returns the null user.
				res.sendError(HttpServletResponse.SC_NOT_FOUND, errMsg);
			} else {
				// The password is blanked on the returned object so the edit view never receives
				// the stored value.
				user.setPassword("");
			}
			return user;
		} catch (Exception e) {
			LOGGER.E().errorLog(LOGGER.T, "{}", e);
			res.setStatus(500);
		}
		return null;
	}

	/**
	 * Method is used to fetch list of user which is used on user list page
	 * 
	 * @param page          current page number which is provided from client
	 * @param rows          number of record to be fetched on one page
	 * @param sortCol       column name on which sorting will be performed
	 * @param sortDir		sort direction
	 * @return		{@link Page} list of {@link User}, current page number, total
	 *         record count, total page count
	 */
	public Page<User> getUserList(int page, int rows, String sortCol, String sortDir, boolean search, String filters) {
		try {
			Map<Integer, List<User>> searchUserMap = null;
			if(search) {
				searchUserMap = userOp.getUserBySearchCriteria(filters, page, rows, sortCol, sortDir);
			} else {
				searchUserMap = userOp.getAllUsers(rows, page, sortCol, sortDir);
			}
			
			// The service returns a map whose single entry holds the total record count as its key
			// and the current page of users as its value, and only that first entry is read. An
			// empty map makes next() throw, and the catch below then returns an empty page.
			Map.Entry<Integer, List<User>> entry = searchUserMap.entrySet().iterator().next();
			int totalRecordCnt = Integer.valueOf(entry.getKey().toString());
			List<User> searchUserList = entry.getValue();

			// Role display names are joined with commas, using one role lookup per listed user.
			// For example, roles "Admin" and "Viewer" give "Admin,Viewer", and a user with no
			// roles gets "".
			for (User user : searchUserList) {
				String roleNames = "";
				for (Role role : userOp.getRolesByUserId(user.getUserid())) {
					if (!roleNames.isEmpty())
						roleNames += ",";
					roleNames += role.getDisplay_name();
				}
				user.setRoleNames(roleNames);
			}

			int totalPageCnt = GeneralUtils.getTotalPageRows(rows, totalRecordCnt);
			return new Page<>(searchUserList, page, totalRecordCnt, totalPageCnt);
		} catch (Exception e) {
			LOGGER.E().errorLog(LOGGER.T, "{}", e);
			// On any failure the page carries a null list and zero counts, so callers must accept
			// a null list.
			return new Page<>(null, page, 0, 0);
		}
	}

	/**
	 * Method is used to save user in data base
	 * 
	 * @param user	{@link User}
	 * @return		{@link JsonResponse}
	 */
	public JsonResponse saveUser(User user, HttpServletRequest request, HttpServletResponse res) {
		JsonResponse jsonResponse = new JsonResponse();
		try {
			if (validateInputData(user, jsonResponse)) {
				User oldUser = userOp.getUserByUserId(user.getUserid());
				// There are three outcomes: an unknown userid is inserted, an existing but deleted
				// user is restored by overwriting its row and reported as added, and an existing
				// active user is rejected.
				if(oldUser == null) {
					// Roles are resolved from the id string here for a new user; populateUser
					// resolves them for a restored or edited one.
					User newUser = new User();
					populateUser(user, newUser);
					newUser.setRoles(user.getRoleIds() == null ? new HashSet<>(0) : prepareRoles(user.getRoleIds()));
					if (userOp.saveUser(newUser)) {
						jsonResponse.setStatus("SUCCESS");
						jsonResponse.setMessage("User " + newUser.getUserid() + " added successfully.");
					} else {
						jsonResponse.setErrorMessage("Unable to add user " + newUser.getUserid());
					}
				} else if(oldUser.getDeleted()) {
					populateUser(user, oldUser);
					// The second argument is the same flag that editUser receives as encodePasswd
					// below, and it is true only when a non-blank password was supplied.
					if (userOp.editUser(oldUser, StringUtils.isNotBlank(user.getPassword()))) {
						jsonResponse.setStatus("SUCCESS");
						jsonResponse.setMessage("User " + user.getUserid() + " added successfully.");
					} else {
						jsonResponse.setErrorMessage("Unable to add user " + user.getUserid());
					}
				} else {
					jsonResponse.setErrorMessage("User " + user.getUserid() + " already exists");
				}
			}
		} catch (Exception e) {
			LOGGER.E().errorLog(LOGGER.T, "{}", e);
			jsonResponse.setErrorMessage("Unable to add user " + user.getUserid());
			res.setStatus(500);
		}
		return jsonResponse;
	}

	/**
	 * Method is used to edit user
	 * 
	 * @param id			id of user which is to be fetched
	 * @param user			user object which is to fetched
	 * @param req			HttpServletRequest from request
	 * @param res			HttpServletResponse for response
	 * @return				{@link JsonResponse}
	 */
	public JsonResponse editUser(long id, User user, HttpServletRequest req, HttpServletResponse res) {
		JsonResponse jsonResponse = new JsonResponse();
		try {
			if (validateInputData(user, jsonResponse)) {
				User userById = userOp.getUserById(id);
				if (userById != null) {
					populateUser(user, userById);
					// A password is encoded only when a non-blank one was supplied. When it is
					// blank, the password already stored on userById is kept as it is.
					boolean encodePasswd = StringUtils.isNotBlank(user.getPassword());
					if (userOp.editUser(userById, encodePasswd)) {
						jsonResponse.setStatus("SUCCESS");
						jsonResponse.setMessage("User " + userById.getUserid() + " updated successfully.");
					} else {
						jsonResponse.setErrorMessage("Unable to edit User " + userById.getUserid());
					}
				} else {
					jsonResponse.setErrorMessage("The given user does not exist.");
				}
			}
		} catch (Exception e) {
			LOGGER.E().errorLog(LOGGER.T, "{}", e);
			jsonResponse.setErrorMessage("Unable to edit user.");
			res.setStatus(500);
		}
		return jsonResponse;
	}

	/**
	 * Method is used to delete user 
	 * 
	 * @param id			id of user which is to be delete
	 * @param res			HttpServletResponse for response
	 * @return				{@link JsonResponse}
	 */
	public JsonResponse deleteUser(long id, HttpServletResponse res) {
		JsonResponse jsonResponse = new JsonResponse();
		try {
			User user = userOp.getUserById(id);
			if (user == null) {
				jsonResponse.setErrorMessage("The given user does not exist.");
			} else if (user.getUserid().equals(getLoggedInUserId())) {
				jsonResponse.setErrorMessage(
						"You cannot delete the logged in user. Selected list contains logged in user");
			} else {
				if (userOp.deleteUser(id)) {
					jsonResponse.setStatus("SUCCESS");
					jsonResponse.setMessage("User(s) deleted successfully.");
				} else {
					jsonResponse.setErrorMessage("Unable to delete selected users");
				}
			}
		} catch (Exception e) {
			LOGGER.E().errorLog(LOGGER.T, "{}", e);
			jsonResponse.setErrorMessage("Unable to delete user.");
			res.setStatus(500);
		}
		return jsonResponse;
	}

	/**
	 * Get the logged in user name
	 * @return			logged in user name
	 */
	public String getLoggedInUserId() {
		return AdminUtil.getLoggedInUserName();
	}

	/**
	 * Get the role by role Id
	 * @param id		role Id
	 * @return			Role {@link Role}
	 */
	public Role getRoleByID(long id, HttpServletRequest req, HttpServletResponse res) {
		try {
			return userOp.getRoleByRoleId(id);
		} catch (Exception e) {
			// Exceptions are logged and swallowed, and the caller receives null.
			LOGGER.E().errorLog(LOGGER.T, "{}", e);
		}
		return null;
	}

	/**
	 * Method is used fetch list of all roles
	 * @return		List of all Roles 			{@link Role}
	 */
	public List<Role> getRolesList() {
		try {
			return userOp.getAllRoles();
		} catch (Exception e) {
			LOGGER.E().errorLog(LOGGER.T, "{}", e);
		}
		return null;
	}

	/**
	 * Method is to validate input data for user
	 * @param user			provided user object {@link User}
	 * @param jsonResponse  {@link JsonResponse}
	 * @return				true if all fields are valid
	 */
	public boolean validateInputData(User user, JsonResponse jsonResponse) {
		//@formatter:off
		return isInputValid(jsonResponse, user.getUserid(), "User.userId.malicious", user::setUserid) &&
				isInputValid(jsonResponse, user.getPassword(), "User.password.malicious", user::setPassword) &&
				isInputValid(jsonResponse, user.getConfirmPassword(), "User.confirmPassword.malicious", user::setConfirmPassword) &&
				isInputValid(jsonResponse, user.getName(), "User.name.malicious", user::setName) &&
				isInputValid(jsonResponse, user.getEmail(), "User.email.malicious", user::setEmail);
		//@formatter:on
	}

	/**
	 * Method is used to populate data from user object to user persistent
	 * @param fromUser			user object passed from client/server side
	 * @param toUser			persistent user object fetched from db
	 */
	protected void populateUser(User fromUser,User toUser) {
		// A field is copied only when its Optional is present, so values absent from the form
		// leave the target unchanged. A null source or target leaves the target untouched.
		if (fromUser != null && toUser != null) {
			Optionals.ofStringBlank(fromUser.getUserid()).ifPresent(toUser::setUserid);
			Optionals.ofStringBlank(fromUser.getPassword()).ifPresent(toUser::setPassword);
			Optionals.ofStringBlank(fromUser.getName()).ifPresent(toUser::setName);
			Optionals.ofStringBlank(fromUser.getEmail()).ifPresent(toUser::setEmail);
			Optionals.ofStringBlank(fromUser.getRoleIds()).ifPresent(toUser::setRoleIds);
			Optionals.ofStringBlank(fromUser.getRoleIds()).map(this::prepareRoles).ifPresent(toUser::setRoles);
			Optional.ofNullable(fromUser.getDeleted()).ifPresent(toUser::setDeleted);
			Optional.ofNullable(fromUser.getEnabled()).ifPresent(toUser::setEnabled);
		}
	}

	/**
	 * Method is used prepare Roles fetching roleIds from roleIdString
	 * @param roleIdString			roleIds in form "1,2,3,4..."
	 * @return						Set of {@link Role}
	 */
	protected Set<Role> prepareRoles(String roleIdString) {
		String[] roleIds = roleIdString.split(",");
		Set<Role> roles = new HashSet<>(0);
		for (String id : roleIds) {
			// Items that are not all digits, such as blanks or "x", are skipped, and ids with no
			// matching role are dropped. For example, "1, 2,x,,99" gives roles 1 and 2 when role
			// 99 does not exist.
			if (id.trim().matches("[\\d]+")) {
				Role role = userOp.getRoleByRoleId(Long.parseLong(id.trim()));
				if (role != null) {
					roles.add(role);
				}
			}
		}
		return roles;
	}

	/**
	 * Sets the error message and cleans the field through the setter when the input is not valid
	 */
	private static boolean isInputValid(JsonResponse jsonResponse, String input, String messageKey,
			Consumer<String> setter) {
		// On failure, the response message is set and the field is replaced with its cleaned form,
		// so the rejected text is not echoed back. Callers chain these calls with &&, so only the
		// first invalid field is reported.
		if (!InputValidator.isInputValid(input)) {
			jsonResponse.setErrorMessage(ConsoleMessages.getMessage(messageKey));
			setter.accept(InputValidator.cleanInput(input));
			return false;
		}
		return true;
	}
}
