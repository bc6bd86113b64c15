/*
 * Sums a BigDecimal property over the entities that match the criteria: the key gives the
 * property, and the backend queries that property's declaring class. Null values are skipped, so
 * no match yields zero.
 */
package lish.repository;

import java.math.BigDecimal;
import java.util.Objects;

import org.minimalj.backend.Backend;
import org.minimalj.model.Keys;
import org.minimalj.model.properties.Property;
import org.minimalj.repository.query.Criteria;

@SuppressWarnings("unchecked")
public class LisheaneRepository {

	public static <T, R> R sum(Object key, Criteria criteria) {
		Property property = Keys.getProperty(key);
		return (R) Backend.find((Class<T>) property.getDeclaringClass(), criteria).stream()
				.map(o -> (BigDecimal) property.getValue(o)).filter(Objects::nonNull).reduce(BigDecimal.ZERO, BigDecimal::add);
	}
}
