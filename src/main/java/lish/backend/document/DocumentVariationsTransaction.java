/*
 * A transaction that loads one document by class and id and reports whether any of its positions
 * refers to an article with a variation.
 */
package lish.backend.document;

import lish.model.document.Document;

import org.minimalj.transaction.Transaction;
import org.minimalj.util.ClassHolder;

public record DocumentVariationsTransaction(ClassHolder<?> documentClass, Integer id) implements Transaction<Boolean> {

	@Override
	public Boolean execute() {
		Document<?, ?> document = (Document<?, ?>) read(documentClass.getClazz(), id);
		// Positions without an article are skipped, and a document with no positions gives false.
		return document.positions.stream().anyMatch(p -> p.getArticle() != null && p.getArticle().hasVariations());
	}
}
