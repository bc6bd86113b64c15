/*
 * A generic table-and-form editor for a master data class, driven by a list of property keys. The
 * same keys give the table columns and the form lines, and the table shows every stored row.
 */
package lish.frontend.admin;

import java.util.List;

import org.minimalj.backend.Backend;
import org.minimalj.frontend.form.Form;
import org.minimalj.frontend.page.SimpleTableEditorPage;
import org.minimalj.repository.query.By;

public class MasterDataPage<T> extends SimpleTableEditorPage<T> {

	private final Class<T> clazz;
	/**
	 * These are property keys, and their order is the order of both the columns and the form
	 * lines.
	 */
	private final Object[] keys;

	public MasterDataPage(Class<T> clazz, Object... keys) {
		this.clazz = clazz;
		this.keys = keys;
	}

	@Override
	protected Class<T> getClazz() {
		return clazz;
	}

	@Override
	protected Object[] getColumns() {
		return keys;
	}

	@Override
	protected List<T> load() {
		// There is no filter or paging, so every stored row of the class is loaded.
		return Backend.find(clazz, By.ALL);
	}

	@Override
	protected Form<T> createForm(boolean editable, boolean newObject) {
		// The same lines are built whether the object is new or already stored.
		Form<T> form = new Form<>(editable);
		for (Object key : keys) {
			form.line(key);
		}
		return form;
	}
}
