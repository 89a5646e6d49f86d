/*
 * Message listener that casts each received object to Message.
 */
package app.net.codec;

public final class MessageHandler implements MessageListener {

    public MessageHandler(ConnectionContext context) {

    }

    @Override
    public final void handle(Object o) {
        // Non-Message input throws ClassCastException here.
        Message message = (Message) o;


    }
}
