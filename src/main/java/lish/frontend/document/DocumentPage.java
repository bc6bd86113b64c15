/*
 * Shows one document read-only: its header fields, positions, related documents and related files,
 * together with the actions that work on it. The constructor puts the given related documents on
 * the document, and getContent lists them. getActions gathers the generic actions and the
 * document's own ones, passes each of them this document as the selection, and makes finished the
 * callback. When an action ends, finished rereads the document and shows a fresh page, or shows
 * the document list when the document has no id.
 */
package lish.frontend.document;

import java.util.ArrayList;
import java.util.List;

import lish.model.document.Document;
import lish.model.document.Document.RelatedFile;
import lish.model.document.DocumentPosition;
import lish.model.document.DocumentStatus;
import lish.model.document.DocumentView;

import org.minimalj.backend.Backend;
import org.minimalj.frontend.Frontend;
import org.minimalj.frontend.Frontend.IContent;
import org.minimalj.frontend.action.Action;
import org.minimalj.frontend.action.ActionGroup;
import org.minimalj.frontend.editor.Result;
import org.minimalj.frontend.form.Form;
import org.minimalj.frontend.form.element.TableFormElement;
import org.minimalj.frontend.page.Page;
import org.minimalj.frontend.page.TablePage;
import org.minimalj.util.resources.Resources;

@SuppressWarnings("unchecked")
public class DocumentPage<DOC extends Document<DOC, POS>, POS extends DocumentPosition<POS, DOC>> implements Page {

	private final DOC document;

	public DocumentPage(DOC document, List<DocumentView> relatedDocuments) {
		this.document = document;
		// The list is copied into a new ArrayList and set on the document, which changes the
		// passed document object.
		document.relatedDocuments = new ArrayList<>(relatedDocuments);
	}

	@Override
	public String getTitle() {
		// The title is the localized class name followed by the document number.
		return Resources.getString(document.getClass()) + " " + document.number;
	}

	@Override
	public IContent getContent() {
		DOC $ = document.getKeys();
		POS positionKeys = document.getPositionKeys();
		Form<DOC> form = new Form<>(Form.READ_ONLY, 2);
		form.line($.number, $.date);
		form.line($.department, document.getStatusKey());
		form.line($.getPerson(), $.email);
		// The address is shown through getAddressDisplay rather than the raw address field.
		form.line($.getAddressDisplay());
		form.line($.note);
		// Three read-only tables follow: the positions with quantity and article, the related
		// documents, and the related files.
		form.line(new TableFormElement<>($.positions, List.of(positionKeys.qty, positionKeys.getArticle()), List.of(), false));
		form.line(new TableFormElement<>($.getRelatedDocuments(), List.of(DocumentView.$.documentType, DocumentView.$.number, DocumentView.$.date), List.of(), false));
		form.line(new TableFormElement<>($.getRelatedFiles(), List.of(RelatedFile.$.name, RelatedFile.$.date, RelatedFile.$.size), List.of(), false));
		// The object is set only after every line has been added.
		form.setObject(document);
		return form.getContent();
	}

	@Override
	public List<Action> getActions() {
		// The actions keep this order: the document's own actions, then delete, PDF and person,
		// then the detail actions such as follow-ups.
		ActionGroup actions = new ActionGroup(null);
		document.getActions(actions);
		actions.add(new Document.DocumentDeleteAction());
		actions.add(new Document.DocumentPdfAction(this));
		actions.add(new Document.DocumentPersonAction(document));
		document.getDetailActions(actions);
		// Each action in the group must implement both TablePage.ObjectAction and Result, or one
		// of these casts throws.
		for (Action action : actions.getItems()) {
			((TablePage.ObjectAction<Object>) action).selectionChanged(document);
			((Result<Object>) action).setFinishedListener(this::finished);
		}
		return actions.getItems();
	}

	/**
	 * A document without an id has no row to reread, so the list page of its type is shown
	 * instead. Otherwise the document is read again so that its page shows the stored state.
	 */
	private void finished(Object result) {
		if (document.id == null) {
			Frontend.show(new DocumentTablePage(DocumentView.DocumentType.valueOf(document.getClass())));
		} else {
			Document<?, ?> reloaded = Backend.read(document.getClass(), document.id);
			Frontend.show(reloaded.createPage(reloaded.getRelatedDocuments()));
		}
	}

	/**
	 * This base class for document actions accepts either a DocumentView, as a table row, or a
	 * full Document, as on the detail page, and enables itself by the document status.
	 */
	public static abstract class DocumentAction extends TablePage.AbstractObjectAction<Object> {

		@Override
		public void selectionChanged(Object selectedObject) {
			super.selectionChanged(selectedObject);
			updateEnabled(selectedObject);
		}

		protected void updateEnabled(Object selectedObject) {
			if (selectedObject instanceof DocumentView) {
				setEnabled(accept(((DocumentView) selectedObject).status));
			} else {
				// A null selection goes to this branch and always disables the action.
				setEnabled(selectedObject != null && accept(((Document<?, ?>) selectedObject).getDocumentStatus()));
			}
		}

		public abstract boolean accept(DocumentStatus documentStatus);

		@Override
		public Document<?, ?> getSelectedObject() {
			Object selectedObject = super.getSelectedObject();
			if (selectedObject instanceof DocumentView) {
				DocumentView view = (DocumentView) selectedObject;
				// A view is resolved to its full document with a backend read by type class and
				// id, and this read happens on every call.
				return Backend.read(view.documentType.clazz, view.id);
			}
			return (Document<?, ?>) selectedObject;
		}
	}
}
