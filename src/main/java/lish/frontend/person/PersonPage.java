/*
 * A read-only page that shows the name, address and email of one Person, which it looks up by the
 * id of a PersonView.
 */
package lish.frontend.person;

import lish.model.person.Person;
import lish.model.person.PersonView;

import org.minimalj.frontend.form.Form;
import org.minimalj.frontend.page.ObjectPage;

public class PersonPage extends ObjectPage<Person> {

	public PersonPage(PersonView person) {
		// Only the view's id is passed on, and the page identifies the Person by class and that
		// id.
		super(Person.class, person.id);
	}

	@Override
	protected Form<Person> createForm() {
		Form<Person> form = new Form<>(Form.READ_ONLY);
		form.line(Person.$.name);
		form.line(Person.$.address);
		form.line(Person.$.email);
		return form;
	}
}
