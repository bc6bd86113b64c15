/*
 * A stored person with a required name, an address and an email, each with a size limit.
 */
package lish.model.person;

import org.minimalj.model.Keys;
import org.minimalj.model.annotation.NotEmpty;
import org.minimalj.model.annotation.Size;

public class Person {

	public static final Person $ = Keys.of(Person.class);

	public Integer id;

	@Size(64) @NotEmpty
	public String name;

	@Size(1023)
	public String address;

	@Size(255)
	public String email;
}
