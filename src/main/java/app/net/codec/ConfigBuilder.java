/*
 * Builder for BuilderOptions, seeded with the default options instance.
 */
package app.net.codec;

public final class ConfigBuilder
    extends AbstractBuilder<BuilderOptions, ConfigBuilder>
    implements BuildableSpec {

    public ConfigBuilder() {
        super(BuilderOptions.getDefaultInstance());
    }
}
