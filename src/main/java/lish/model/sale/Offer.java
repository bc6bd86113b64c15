/*
 * The offer document, which adds subject, header and footer texts that the editor and the PDF
 * output pick up through DocumentWithTexts.
 */
package lish.model.sale;

import lish.model.document.BusinessDocument;
import lish.model.document.BusinessPosition;
import lish.model.document.Document;

public class Offer extends BusinessDocument<Offer, Offer.OfferPosition> implements Document.DocumentWithTexts {

	/**
	 * This is final and created together with the offer, so getDocumentTexts never returns null.
	 */
	public final DocumentTexts texts = new DocumentTexts();

	@Override
	public DocumentTexts getDocumentTexts() {
		return texts;
	}

	public static class OfferPosition extends BusinessPosition<OfferPosition, Offer> {

		public Offer document;

		@Override
		public Offer getDocument() {
			return document;
		}

		@Override
		public void setDocument(Offer document) {
			this.document = document;
		}
	}
}
