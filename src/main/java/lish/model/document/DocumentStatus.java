/*
 * The two states of a business document, where draft is the editable one.
 */
package lish.model.document;

public enum DocumentStatus {
	draft, released
}
