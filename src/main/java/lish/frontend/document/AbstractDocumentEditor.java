/*
 * Edits a business document and its positions in a two-column form, and is enabled only while a
 * new or draft document is selected. The selected document is stored by selectionChanged, and
 * createObject and createForm both read it later. Because of that, a selection has to arrive
 * before the editor runs. The positions are edited inline as a list, and saving goes straight to
 * the backend.
 */
package lish.frontend.document;

import lish.model.document.Document;
import lish.model.document.Document.DocumentTexts;
import lish.model.document.Document.DocumentWithTexts;
import lish.model.document.DocumentPosition;
import lish.model.sale.Sale;

import org.minimalj.backend.Backend;
import org.minimalj.frontend.editor.Editor;
import org.minimalj.frontend.form.Form;
import org.minimalj.frontend.form.element.ListFormElement;
import org.minimalj.frontend.page.TablePage;
import org.minimalj.model.Rendering;
import org.minimalj.util.CloneHelper;

@SuppressWarnings("unchecked")
public abstract class AbstractDocumentEditor<DOC extends Document<DOC, POS>, POS extends DocumentPosition<POS, DOC>> extends Editor<DOC, DOC> implements TablePage.ObjectAction<DOC> {

	/**
	 * This holds the last selection. It is null until selectionChanged is called, which is why the
	 * constructor starts the editor disabled.
	 */
	private DOC document;

	public AbstractDocumentEditor() {
		setEnabled(false);
	}

	@Override
	public void selectionChanged(DOC selectedObject) {
		document = selectedObject;
		// A null selection, or a document that is neither new nor draft, leaves the editor
		// disabled.
		setEnabled(document != null && document.isNewOrDraft());
	}

	@Override
	protected DOC createObject() {
		// The editor works on a clone made by CloneHelper, not on the selected instance itself.
		return CloneHelper.clone(document);
	}

	@Override
	protected Form<DOC> createForm() {
		// These are the key objects of the document's runtime class, and they name the fields the
		// form shows.
		DOC $ = document.getKeys();
		Form<DOC> form = new Form<>(2);
		form.line($.number, $.date);
		form.line($.department, document.getStatusKey());
		form.line($.getPerson(), $.email);
		// Only Sale has a saleType, so the field appears only for that class.
		if (document instanceof Sale) {
			form.line(Sale.$.saleType);
		}
		form.line($.address);
		form.line($.note);
		// Subject, header and footer appear only for document classes that implement
		// DocumentWithTexts.
		if ($ instanceof DocumentWithTexts) {
			DocumentTexts texts = ((DocumentWithTexts) $).getDocumentTexts();
			form.line(texts.subject);
			form.line(texts.header);
			form.line(texts.footer);
		}
		form.line(new ListFormElement<POS>($.positions) {
			@Override
			protected Class<POS> getEditedClass() {
				// The edited class is the runtime class of the position key object, for example
				// the nested position class of the document.
				return (Class<POS>) document.getPositionKeys().getClass();
			}

			@Override
			protected POS createEntry() {
				POS position = super.createEntry();
				// Each new position is linked to the document being edited, which is the clone,
				// before the user fills it in.
				position.setDocument(getObject());
				return position;
			}

			@Override
			protected CharSequence render(POS position) {
				// A list entry shows the quantity followed by the article, so a quantity of 3 with
				// the article "Chair red" reads "3 Chair red".
				return Rendering.toString(position.qty) + " " + Rendering.toString(position.getArticle());
			}

			@Override
			protected Form<POS> createForm(boolean newObject) {
				POS keys = document.getPositionKeys();
				Form<POS> form = new Form<>(2);
				form.line(keys.qty, keys.getArticle());
				return form;
			}
		});
		return form;
	}

	@Override
	protected DOC save(DOC object) {
		return Backend.save(object);
	}
}
