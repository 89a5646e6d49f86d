package app.net.codec;

public abstract class AbstractBuilder<M, B> {

    // What a new builder starts from.
    protected final M base;

    protected AbstractBuilder(M base) {
        this.base = base;
    }
}
