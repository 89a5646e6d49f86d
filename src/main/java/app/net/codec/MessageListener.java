/*
 * Callback that takes any object; implementations choose which types they accept.
 */
package app.net.codec;

public interface MessageListener {

    void handle(Object o);
}
