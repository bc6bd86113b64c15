/*
 * The bill document, which only fixes its position type and links each position back to its bill.
 */
package lish.model.purchase;

import lish.model.document.BusinessDocument;
import lish.model.document.BusinessPosition;

public class Bill extends BusinessDocument<Bill, Bill.BillPosition> {

	public static class BillPosition extends BusinessPosition<BillPosition, Bill> {

		/**
		 * The editor sets this back reference through setDocument when it creates a new entry.
		 */
		public Bill document;

		@Override
		public Bill getDocument() {
			return document;
		}

		@Override
		public void setDocument(Bill document) {
			this.document = document;
		}
	}
}
