/*
 * Declares an abstract class with no members of its own.
 */
package app.ui;

public abstract class AbstractIotaBase {
}
