/*
 * Empty final class; it cannot be subclassed and holds no state.
 */
package app.net.codec;

public final class ConnectionContext {
}
