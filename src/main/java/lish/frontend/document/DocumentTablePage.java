/*
 * Lists the documents of one type as DocumentView rows, opens a DocumentPage for the row that is
 * picked, and offers actions to create, assign a person, print and delete. Each refresh loads
 * every stored document of the type and converts it. The detail page reads the full document again
 * by the row's id.
 */
package lish.frontend.document;

import java.util.List;
import java.util.stream.Collectors;

import lish.model.document.Document;
import lish.model.document.DocumentView;

import org.minimalj.backend.Backend;
import org.minimalj.frontend.action.Action;
import org.minimalj.frontend.page.Page;
import org.minimalj.frontend.page.TableDetailPage;
import org.minimalj.repository.query.By;
import org.minimalj.util.CloneHelper;
import org.minimalj.util.resources.Resources;

public class DocumentTablePage extends TableDetailPage<DocumentView> {

	private final DocumentView.DocumentType documentType;

	public DocumentTablePage(DocumentView.DocumentType documentType) {
		this.documentType = documentType;
	}

	@Override
	public String getTitle() {
		return Resources.getString(documentType.clazz);
	}

	@Override
	protected Object[] getColumns() {
		// Customer and supplier are both columns, but a view fills only one of them, according to
		// its type.
		return new Object[] { DocumentView.$.number, DocumentView.$.date, DocumentView.$.customer, DocumentView.$.supplier, DocumentView.$.status };
	}

	@Override
	protected List<DocumentView> load() {
		// Every stored document of the type is loaded and converted to a view, with no filter.
		return Backend.find(documentType.clazz, By.ALL).stream().map(DocumentView::new).collect(Collectors.toList());
	}

	@Override
	protected Page getDetailPage(DocumentView view) {
		// The row holds only summary fields, so the full document is read again by id for the
		// detail page.
		Document<?, ?> document = Backend.read(documentType.clazz, view.id);
		return document.createPage(document.getRelatedDocuments());
	}

	@Override
	public List<Action> getTableActions() {
		Action newAction = new Action(Resources.getString("NewDocumentAction")) {
			@Override
			public void run() {
				// A new document is initialized before its editor opens, and the table refreshes
				// when the editor finishes.
				Document<?, ?> document = CloneHelper.newInstance(documentType.clazz);
				document.init();
				document.showEditor(d -> refresh());
			}
		};
		// The person action gets a fresh empty document of the type to work with, and the PDF
		// action gets this page.
		return List.of(newAction, new Document.DocumentPersonAction(CloneHelper.newInstance(documentType.clazz)), new Document.DocumentPdfAction(this), new Document.DocumentDeleteAction());
	}
}
