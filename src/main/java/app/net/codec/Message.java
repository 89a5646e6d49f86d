/*
 * Empty class open to subclassing; it holds no state of its own.
 */
package app.net.codec;

public class Message {
}
