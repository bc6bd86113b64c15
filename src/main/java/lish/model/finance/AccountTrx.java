/*
 * An account transaction of type invoice, payment or discount, with an amount to two decimal
 * places, linked to a document by an integer.
 */
package lish.model.finance;

import java.math.BigDecimal;

import org.minimalj.model.Keys;
import org.minimalj.model.annotation.Decimal;

public class AccountTrx {

	public static final AccountTrx $ = Keys.of(AccountTrx.class);

	public enum AccountTrxType { invoice, payment, discount }

	public Integer id;

	/**
	 * The document is held as a plain Integer, not as an object reference.
	 */
	public Integer document;

	public AccountTrxType type;

	@Decimal(2)
	public BigDecimal amount;
}
