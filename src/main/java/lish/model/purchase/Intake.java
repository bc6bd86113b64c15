/*
 * The intake document, which can point to the purchase it was created from.
 */
package lish.model.purchase;

import lish.model.document.BusinessDocument;
import lish.model.document.BusinessPosition;

import org.minimalj.model.Keys;

public class Intake extends BusinessDocument<Intake, Intake.IntakePosition> {

	public static final Intake $ = Keys.of(Intake.class);

	/**
	 * The follow-up action of Purchase sets this field, and Purchase finds its intakes by querying
	 * it.
	 */
	public Purchase purchase;

	public static class IntakePosition extends BusinessPosition<IntakePosition, Intake> {

		public Intake document;

		@Override
		public Intake getDocument() {
			return document;
		}

		@Override
		public void setDocument(Intake document) {
			this.document = document;
		}
	}
}
