/*
 * Holds the shared behaviour of all business documents with a status and a person. Keys are taken
 * from the runtime class, so each concrete subclass such as Sale or Bill works with its own keys
 * without code of its own. It creates the generic editor and the detail page for the concrete
 * type. FollowUpAction creates a new document of another type from the current one and opens its
 * editor.
 */
package lish.model.document;

import java.util.List;
import java.util.function.Consumer;

import lish.frontend.document.AbstractDocumentEditor;
import lish.frontend.document.DocumentPage;
import lish.model.person.PersonView;

import org.minimalj.model.Keys;
import org.minimalj.model.annotation.NotEmpty;
import org.minimalj.repository.query.By;
import org.minimalj.repository.query.Criteria;
import org.minimalj.util.CloneHelper;
import org.minimalj.util.resources.Resources;

@SuppressWarnings("unchecked")
public abstract class BusinessDocument<DOC extends BusinessDocument<DOC, POS>, POS extends BusinessPosition<POS, DOC>> extends Document<DOC, POS> {

	@NotEmpty
	public DocumentStatus status = DocumentStatus.draft;

	public PersonView person;

	@Override
	public DOC getKeys() {
		// Using getClass() rather than a fixed class gives the keys of the concrete subclass.
		return (DOC) Keys.of(getClass());
	}

	@Override
	public POS getPositionKeys() {
		// The position class is not stored anywhere, so it is read from the generic type of the
		// positions property, and the keys of that class are returned.
		return (POS) Keys.of(Keys.getProperty(getKeys().positions).getGenericClass());
	}

	@Override
	public Object getStatusKey() {
		return getKeys().status;
	}

	@Override
	public DocumentStatus getDocumentStatus() {
		return status;
	}

	@Override
	public void setDocumentStatus(DocumentStatus status) {
		this.status = status;
	}

	@Override
	public PersonView getPerson() {
		return person;
	}

	@Override
	public void setPerson(PersonView person) {
		this.person = person;
	}

	@Override
	public Criteria getPersonCriteria() {
		// This finds the documents of this class whose person is the same as this document's
		// person.
		return By.field(getKeys().person, person);
	}

	@Override
	public AbstractDocumentEditor<DOC, POS> createEditor() {
		// The editor is abstract, so an empty anonymous subclass is enough to create one.
		return new AbstractDocumentEditor<DOC, POS>() { };
	}

	@Override
	public DocumentPage<DOC, POS> createPage(List<DocumentView> relatedDocuments) {
		return new DocumentPage<>((DOC) this, relatedDocuments);
	}

	/**
	 * This action creates a new document of the type clazz, lets the from consumer fill it from
	 * the current document, and then opens the editor.
	 */
	public static class FollowUpAction<D extends Document<D, ?>> extends DocumentPage.DocumentAction {
		private final Class<D> clazz;
		private final Consumer<D> from;

		public FollowUpAction(Class<D> clazz, Consumer<D> from) {
			this.clazz = clazz;
			this.from = from;
		}

		@Override
		protected Object[] getNameArguments() {
			return new Object[] { Resources.getString(clazz) };
		}

		@Override
		public void run() {
			D document = CloneHelper.newInstance(clazz);
			document.init();
			from.accept(document);
			// The finished listener has to be set before run. DocumentPage sets it in getActions.
			document.showEditor(getFinishedListener()::accept);
		}

		@Override
		public boolean accept(DocumentStatus documentStatus) {
			// Any status is accepted, so the action is enabled whenever a document is selected.
			return true;
		}
	}
}
