package FenreRo;

/**
 * What a component is loaded in: the registry to find it in.
 */
class LoaderContext {
    private final ComponentRegistry registry;

    LoaderContext(ComponentRegistry registry) {
        this.registry = registry;
    }

    ComponentRegistry getRegistry() {
        return registry;
    }
}
