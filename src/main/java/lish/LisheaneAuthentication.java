/*
 * Checks users against a text file and maps the current user to a Department, using the user's
 * first role name as the department's name.
 */
package lish;

import lish.model.admin.Department;

import org.minimalj.security.Subject;
import org.minimalj.security.TextFileAuthentication;
import org.minimalj.util.Codes;

public class LisheaneAuthentication extends TextFileAuthentication {
	private static final long serialVersionUID = 1L;

	public LisheaneAuthentication(String userTextFile) {
		super(userTextFile);
	}

	/**
	 * This returns null when there is no subject, no user, no role, or when no department code has
	 * that exact name.
	 */
	public static Department getDepartment() {
		Subject subject = Subject.getCurrent();
		if (subject == null || subject.getUser() == null) {
			return null;
		}
		String role = subject.getUser().getRoleNames().stream().findFirst().orElse(null);
		return Codes.get(Department.class).stream().filter(d -> d.name.equals(role)).findFirst().orElse(null);
	}
}
