/*
 * A header and footer text template for one document type and language, which can be switched on
 * or off.
 */
package lish.model.common;

import lish.model.document.DocumentView;

import org.minimalj.model.Code;
import org.minimalj.model.Keys;
import org.minimalj.model.annotation.Size;

public class TextTemplate implements Code {

	public static final TextTemplate $ = Keys.of(TextTemplate.class);

	public Integer id;

	public DocumentView.DocumentType documentType;

	@Size(2)
	public String language;

	public Boolean active;

	@Size(1023)
	public String header;

	@Size(1023)
	public String footer;

	public boolean isActive() {
		// A null value for active counts as inactive.
		return Boolean.TRUE.equals(active);
	}
}
