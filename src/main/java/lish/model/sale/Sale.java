/*
 * The sale document, which has an optional sale type and whose related documents are its
 * deliveries. Its one detail action creates a delivery that copies the sale through from and keeps
 * a reference back to it. Because of that link, loadRelatedDocuments can find every delivery of a
 * sale. The sale type is the only field that the generic editor shows just for this class.
 */
package lish.model.sale;

import java.util.ArrayList;
import java.util.List;

import lish.model.document.BusinessDocument;
import lish.model.document.BusinessPosition;
import lish.model.document.DocumentView;

import org.minimalj.backend.Backend;
import org.minimalj.frontend.action.ActionGroup;
import org.minimalj.model.Keys;
import org.minimalj.repository.query.By;

public class Sale extends BusinessDocument<Sale, Sale.SalePosition> {

	public static final Sale $ = Keys.of(Sale.class);

	public enum SaleType { order, project }

	/**
	 * The document editor adds a line for this field only when the document is a Sale.
	 */
	public SaleType saleType;

	public transient List<Delivery> deliveries;

	@Override
	public void loadRelatedDocuments(ArrayList<DocumentView> relatedDocuments) {
		// Each stored delivery whose sale field is this sale is added as a DocumentView.
		Backend.find(Delivery.class, By.field(Delivery.$.sale, this)).forEach(d -> relatedDocuments.add(new DocumentView(d)));
	}

	@Override
	public void getDetailActions(ActionGroup actions) {
		actions.add(new FollowUpAction<>(Delivery.class, delivery -> {
			// The sale's data is copied first, and then the link that loadRelatedDocuments queries
			// on is set.
			delivery.from(this);
			delivery.sale = this;
		}));
	}

	public static class SalePosition extends BusinessPosition<SalePosition, Sale> {

		public Sale document;

		@Override
		public Sale getDocument() {
			return document;
		}

		@Override
		public void setDocument(Sale document) {
			this.document = document;
		}
	}
}
