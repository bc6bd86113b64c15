/*
 * A flat row that summarizes any document: its type, id, number, date, person and status. It is
 * used for document tables and lists of related documents. The nested DocumentType enum maps each
 * type name to its document class, and its order also separates the sale types from the purchase
 * types. Building a view from a document puts the person in customer or supplier according to that
 * order.
 */
package lish.model.document;

import java.time.LocalDate;
import java.util.Arrays;

import lish.model.person.PersonView;
import lish.model.purchase.Bill;
import lish.model.purchase.Intake;
import lish.model.purchase.Purchase;
import lish.model.sale.Delivery;
import lish.model.sale.Invoice;
import lish.model.sale.Offer;
import lish.model.sale.Reminder;
import lish.model.sale.Sale;

import org.minimalj.model.Keys;
import org.minimalj.model.annotation.Size;

public class DocumentView {

	public static final DocumentView $ = Keys.of(DocumentView.class);

	public enum DocumentType {
		offer(Offer.class), sale(Sale.class), delivery(Delivery.class), invoice(Invoice.class), reminder(Reminder.class),
		purchase(Purchase.class), intake(Intake.class), bill(Bill.class);

		/**
		 * This is the concrete document class that is stored and created for this type.
		 */
		public final Class<? extends Document<?, ?>> clazz;

		private DocumentType(Class<? extends Document<?, ?>> clazz) {
			this.clazz = clazz;
		}

		public static DocumentType valueOf(Class<?> clazz) {
			// Classes are compared with ==, so only the exact class listed here matches. Any other
			// class, subclasses included, throws IllegalArgumentException.
			return Arrays.stream(values()).filter(t -> t.clazz == clazz).findFirst().orElseThrow(IllegalArgumentException::new);
		}
	}

	public DocumentType documentType;

	public Integer id;

	@Size(32)
	public String number;

	public LocalDate date;

	public PersonView customer, supplier;

	public DocumentStatus status;

	public DocumentView() {
	}

	public DocumentView(Document<?, ?> document) {
		// A document class that is not in the enum throws here.
		documentType = DocumentType.valueOf(document.getClass());
		id = document.id;
		number = document.number;
		date = document.date;
		// the types before purchase are the sale side
		if (documentType.ordinal() < DocumentType.purchase.ordinal()) {
			// Invoice (ordinal 3) ends up here as a customer, while bill (ordinal 7) takes the
			// else branch as a supplier.
			customer = document.getPerson();
		} else {
			supplier = document.getPerson();
		}
		status = document.getDocumentStatus();
	}
}
