/*
 * Marker interface with no members of its own.
 */
package app.net.codec;

public interface BuildableSpec {
}
