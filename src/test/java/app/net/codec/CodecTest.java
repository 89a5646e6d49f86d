/*
 * Checks that a new ConfigBuilder's base is the shared default options object itself, and that
 * MessageHandler accepts a Message but throws ClassCastException for a String.
 */
package app.net.codec;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class CodecTest {

    @Test
    public void newConfigBuilderStartsFromTheDefaultOptions() {
        assertSame(BuilderOptions.getDefaultInstance(), new ConfigBuilder().base);
    }

    @Test
    public void messageHandlerTakesMessagesOnly() {
        MessageListener listener = new MessageHandler(new ConnectionContext());
        listener.handle(new Message());
        assertThrows(ClassCastException.class, () -> listener.handle("not a message"));
    }
}
