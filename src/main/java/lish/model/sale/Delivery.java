/*
 * The delivery document, which can point to the sale it was created from.
 */
package lish.model.sale;

import lish.model.document.BusinessDocument;
import lish.model.document.BusinessPosition;

import org.minimalj.model.Keys;

public class Delivery extends BusinessDocument<Delivery, Delivery.DeliveryPosition> {

	public static final Delivery $ = Keys.of(Delivery.class);

	/**
	 * The follow-up action of Sale sets this field, and Sale finds its deliveries by querying it.
	 */
	public Sale sale;

	public static class DeliveryPosition extends BusinessPosition<DeliveryPosition, Delivery> {

		public Delivery document;

		@Override
		public Delivery getDocument() {
			return document;
		}

		@Override
		public void setDocument(Delivery document) {
			this.document = document;
		}
	}
}
