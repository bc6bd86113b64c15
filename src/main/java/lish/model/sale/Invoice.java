/*
 * The invoice document, which adds subject, header and footer texts that the editor and the PDF
 * output pick up through DocumentWithTexts.
 */
package lish.model.sale;

import lish.model.document.BusinessDocument;
import lish.model.document.BusinessPosition;
import lish.model.document.Document;

public class Invoice extends BusinessDocument<Invoice, Invoice.InvoicePosition> implements Document.DocumentWithTexts {

	/**
	 * This is final and created together with the invoice, so getDocumentTexts never returns null.
	 */
	public final DocumentTexts texts = new DocumentTexts();

	@Override
	public DocumentTexts getDocumentTexts() {
		return texts;
	}

	public static class InvoicePosition extends BusinessPosition<InvoicePosition, Invoice> {

		public Invoice document;

		@Override
		public Invoice getDocument() {
			return document;
		}

		@Override
		public void setDocument(Invoice document) {
			this.document = document;
		}
	}
}
