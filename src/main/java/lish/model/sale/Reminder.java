/*
 * The reminder document, which adds subject, header and footer texts that the editor and the PDF
 * output pick up through DocumentWithTexts.
 */
package lish.model.sale;

import lish.model.document.BusinessDocument;
import lish.model.document.BusinessPosition;
import lish.model.document.Document;

public class Reminder extends BusinessDocument<Reminder, Reminder.ReminderPosition> implements Document.DocumentWithTexts {

	/**
	 * This is final and created together with the reminder, so getDocumentTexts never returns
	 * null.
	 */
	public final DocumentTexts texts = new DocumentTexts();

	@Override
	public DocumentTexts getDocumentTexts() {
		return texts;
	}

	public static class ReminderPosition extends BusinessPosition<ReminderPosition, Reminder> {

		public Reminder document;

		@Override
		public Reminder getDocument() {
			return document;
		}

		@Override
		public void setDocument(Reminder document) {
			this.document = document;
		}
	}
}
