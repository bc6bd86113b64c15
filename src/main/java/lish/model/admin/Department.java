/*
 * A department code with a required name of up to 64 characters, shown by that name. Role names of
 * users are matched against it.
 */
package lish.model.admin;

import org.minimalj.model.Code;
import org.minimalj.model.Keys;
import org.minimalj.model.Rendering;
import org.minimalj.model.annotation.NotEmpty;
import org.minimalj.model.annotation.Size;

public class Department implements Code, Rendering {

	public static final Department $ = Keys.of(Department.class);

	public Integer id;

	@Size(64) @NotEmpty
	public String name;

	@Override
	public CharSequence render() {
		// The name is what lists and combo boxes show.
		return name;
	}
}
