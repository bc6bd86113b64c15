/*
 * An empty abstract base type with no members.
 */
package lish.model.common;

public abstract class DboBase {

}
