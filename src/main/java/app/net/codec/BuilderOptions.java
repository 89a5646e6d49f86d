/*
 * Single shared options object: the constructor is private and getDefaultInstance returns that one
 * instance.
 */
package app.net.codec;

public final class BuilderOptions {

    private static final BuilderOptions DEFAULT_INSTANCE = new BuilderOptions();

    private BuilderOptions() {
    }

    public static BuilderOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
