/*
 * The base data of an article: its name, how serial numbers are handled, and whether it is managed
 * in charges.
 */
package lish.model.article;

import org.minimalj.model.Code;
import org.minimalj.model.Keys;
import org.minimalj.model.Rendering;
import org.minimalj.model.annotation.NotEmpty;
import org.minimalj.model.annotation.Size;

public class ArticleBase implements Code, Rendering {

	public static final ArticleBase $ = Keys.of(ArticleBase.class);

	public enum SerialNumberHandling { none, inStock, atDelivery }

	public Integer id;

	@Size(64) @NotEmpty
	public String name;

	/**
	 * A new article starts with no serial number handling.
	 */
	public SerialNumberHandling serialNumberHandling = SerialNumberHandling.none;

	public Boolean charges;

	public SerialNumberHandling getSerialNumberHandling() {
		return serialNumberHandling;
	}

	public boolean hasCharges() {
		// A null value for charges counts as false.
		return Boolean.TRUE.equals(charges);
	}

	@Override
	public CharSequence render() {
		return name;
	}
}
