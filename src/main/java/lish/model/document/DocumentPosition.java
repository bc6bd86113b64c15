/*
 * Base type for one line of a document, linked to its parent document through Dependable, with
 * quantity and serial-number handling. The serial-number list is resized to the whole-number part
 * of the quantity with empty slots, and validateSerialNumbers reports empty, out-of-stock and
 * repeated entries per index.
 */
package lish.model.document;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import lish.model.admin.Settings;
import lish.model.article.ArticleBase;
import lish.model.sale.Sale;

import org.jetbrains.annotations.Nullable;
import org.minimalj.frontend.editor.Validator;
import org.minimalj.model.Dependable;
import org.minimalj.model.Keys;
import org.minimalj.model.annotation.Decimal;
import org.minimalj.model.annotation.Enabled;
import org.minimalj.model.annotation.Size;
import org.minimalj.model.annotation.TechnicalField;
import org.minimalj.model.annotation.Visible;
import org.minimalj.model.properties.ChainedProperty;
import org.minimalj.model.validation.InvalidValues;
import org.minimalj.model.validation.ValidationMessage;
import org.minimalj.util.StringUtils;
import org.minimalj.util.resources.Resources;

@SuppressWarnings("unchecked")
public abstract class DocumentPosition<POS extends DocumentPosition<POS, DOC>, DOC extends Document<DOC, POS>> implements Dependable<DOC> {

	public Long id;

	@Decimal(value = 3, minDecimals = 0)
	@Enabled("!articleUnique")
	public BigDecimal qty;

	@TechnicalField(TechnicalField.TechnicalFieldType.EDIT_DATE)
	@Size(Size.TIME_WITH_SECONDS)
	public LocalDateTime lastUpdate;
	
	abstract public POS getKeys();

	@Deprecated
	abstract public POS getPosition();
	
	abstract public DOC getDocument();
	
	abstract public void setDocument(DOC document);
	
	abstract public BusinessPosition.PositionArticle getArticle();

	@Override
	public DOC getParent() {
		// Lets the framework treat the document as the owner of this position.
		return getDocument();
	}
	
	public boolean articleNotEmpty() {
		// A project sale whose only position is this one is exempt; otherwise the settings flag
		// decides whether an article is required.
		boolean isProjectStart = (getDocument() instanceof Sale
								&& ((Sale) getDocument()).saleType == Sale.SaleType.project
								&& getDocument().positions.size() == 1);
		return !isProjectStart && Settings.get().salePositionArticleNotEmpty;
	}

	public boolean articleUnique() {
		return false;
	}

	transient public @Decimal(value = 3, minDecimals = 0) BigDecimal qtyDelivered;

	transient public @Decimal(value = 3, minDecimals = 0) BigDecimal selectedQty;
	
	public boolean serialNumbersVisible() {
		return false;
	}
	
	@Nullable
	public ArticleBase.SerialNumberHandling getSerialNumberHandling() {
		BusinessPosition.PositionArticle article = getArticle();
		// Positions without article report none instead of null.
		return article != null ? article.articleBase.getSerialNumberHandling() : ArticleBase.SerialNumberHandling.none;
	}

	@Visible("serialNumbersVisible") 
	public transient List<String> serialNumbers;

	/**
	 * A list of all serial numbers in a Stock
	 */
	public transient List<String> availableSerialNumbers;

	public List<String> updateSerialNumberList(BigDecimal qty) {
		// When serial numbers are hidden the list becomes an empty immutable list.
		this.serialNumbers = serialNumbersVisible() ? updateSerialNumberList(qty, serialNumbers) : List.of();
		return this.serialNumbers;
	}

	public static List<String> updateSerialNumberList(BigDecimal qty, List<String> serialNumbers) {
		// The quantity is truncated: 2.7 gives 2 and 0.5 gives 0, and 0, a negative or an invalid
		// quantity returns an empty immutable list. A list of three is cut to the first two with
		// subList, a view of the given list; a list of one is copied and padded with one empty
		// string to reach two.
		if (InvalidValues.isValid(qty) && qty.intValue() >= 1) {
			int qtyInteger = qty.intValue();
			if (serialNumbers != null) {
				if (serialNumbers.size() > qtyInteger) {
					serialNumbers = serialNumbers.subList(0, qtyInteger);
					return serialNumbers;
				} else {
					serialNumbers = new ArrayList<>(serialNumbers);
				}				
			} else {
				serialNumbers = new ArrayList<>();
			}
			while (serialNumbers.size() < qtyInteger) {
				serialNumbers.add("");
			}
			return serialNumbers;
		} else {
			return List.of();
		}
	}
	
	public static void validateSerialNumbers(List<ValidationMessage> result, List<String> key, List<String> serialNumbers, List<String>availableSerialNumbers) {
		// At most one message per index, attached to that element of key: an empty entry is
		// required, an entry missing from availableSerialNumbers (when that list is given) is not
		// in stock, and otherwise an entry equal to an earlier one is a duplicate. For A, B, A
		// only index 2 is flagged.
		if (serialNumbers != null) {
			for (int i = 0; i < serialNumbers.size(); i++) {
				String serialNumber = serialNumbers.get(i);
				if (StringUtils.isEmpty(serialNumber)) {
					String message = Resources.getString("EmptyValidator.messageNoCaption");
					result.add(new ValidationMessage(new ChainedProperty(Keys.getProperty(key), new Validator.IndexProperty(i)), message));
				} else {
					if (availableSerialNumbers != null && !availableSerialNumbers.contains(serialNumber)) {
						String message = "Seriennummer nicht an Lager";
						result.add(new ValidationMessage(new ChainedProperty(Keys.getProperty(key), new Validator.IndexProperty(i)), message));
					} else {
						for (int j = 0; j < i; j++) {
							if (StringUtils.equals(serialNumbers.get(j), serialNumber)) {
								String message = "Doppelte Seriennummer";
								result.add(new ValidationMessage(new ChainedProperty(Keys.getProperty(key), new Validator.IndexProperty(i)), message));
								break;
							}
						}
					}
				}
			}
		}
	}

}
