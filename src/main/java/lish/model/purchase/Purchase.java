/*
 * The purchase document, whose related documents are its intakes. It offers one detail action that
 * creates an intake from it. The intake copies the purchase through from and keeps a reference to
 * it, which is how loadRelatedDocuments finds it again.
 */
package lish.model.purchase;

import java.util.ArrayList;
import java.util.List;

import lish.model.document.BusinessDocument;
import lish.model.document.BusinessPosition;
import lish.model.document.DocumentView;

import org.minimalj.backend.Backend;
import org.minimalj.frontend.action.ActionGroup;
import org.minimalj.repository.query.By;

public class Purchase extends BusinessDocument<Purchase, Purchase.PurchasePosition> {

	public transient List<Intake> intakes;

	@Override
	public void loadRelatedDocuments(ArrayList<DocumentView> relatedDocuments) {
		// Each stored intake whose purchase field is this purchase is added as a DocumentView.
		Backend.find(Intake.class, By.field(Intake.$.purchase, this)).forEach(i -> relatedDocuments.add(new DocumentView(i)));
	}

	@Override
	public void getDetailActions(ActionGroup actions) {
		actions.add(new FollowUpAction<>(Intake.class, intake -> {
			// The purchase's data is copied first, and then the link that loadRelatedDocuments
			// queries on is set.
			intake.from(this);
			intake.purchase = this;
		}));
	}

	public static class PurchasePosition extends BusinessPosition<PurchasePosition, Purchase> {

		public Purchase document;

		@Override
		public Purchase getDocument() {
			return document;
		}

		@Override
		public void setDocument(Purchase document) {
			this.document = document;
		}
	}
}
