/*
 * A reduced view of Person with only its id and name, which is also the text it is shown with.
 */
package lish.model.person;

import org.minimalj.model.Code;
import org.minimalj.model.Rendering;
import org.minimalj.model.View;

public class PersonView implements View<Person>, Code, Rendering {

	public Integer id;

	public String name;

	@Override
	public CharSequence render() {
		return name;
	}
}
