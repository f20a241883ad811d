/*
 * Resolves named components (operations, three kinds of formatter, compiled scripts and reflected
 * methods) through the registry that a LoaderContext supplies, and creates instances of them
 * reflectively. The typed load methods pass a kind number to loadComponent, which tries several
 * spellings of the name and returns a new instance or null. The wrappers turn null into a
 * DialectException and cast the result. loadCompiledScript and loadFunction query the registry
 * directly. loadFunction keeps resolved Method objects in a static table that every loader
 * instance shares, guarded by a static lock.
 */
package FenreRo;

import java.lang.reflect.Method;
import java.util.Hashtable;

public class ComponentLoader {
    /**
     * Every read and write of methodCache happens inside a block synchronized on this lock.
     */
    private static final Object lock = new Object();
    /**
     * Maps keys of the form functionType.functionName:argTypes to Method objects. The static table
     * is shared across loaders, and nothing here removes entries.
     */
    private static final Hashtable methodCache = new Hashtable();
    /**
     * Nothing here assigns this field. While it is null, instantiation failures are reported only
     * through the thrown DialectException.
     */
    private ErrorLog errorLog;

    /**
     * Invokes the no-argument constructor via Class.newInstance, so registered classes need one
     * that is accessible.
     */
    public static Object newInstanceOf(Class componentClass) throws InstantiationException, IllegalAccessException {
        return componentClass.newInstance();
    }

    public FeedFormatter loadFeedFormatter(String name, LoaderContext loaderContext)
            throws DialectException {
        Object component = loadComponent(name, 4, loaderContext);
        if (component == null) {
            throw new DialectException("rsb:load_formatter", "The formatter '" + name + "' could not be found.");
        }

        // The registry entry's class must implement FeedFormatter, or this cast throws
        // ClassCastException instead of a DialectException.
        return (FeedFormatter) component;
    }

    public Formatter loadFormatter(String name, LoaderContext loaderContext)
            throws DialectException {
        Object component = loadComponent(name, 2, loaderContext);
        if (component == null) {
            throw new DialectException("rsb:load_formatter", "The formatter '" + name + "' could not be found.");
        }

        return (Formatter) component;
    }

    public ItemFormatter loadItemFormatter(String name, LoaderContext loaderContext)
            throws DialectException {
        Object component = loadComponent(name, 3, loaderContext);
        if (component == null) {
            throw new DialectException("rsb:load_formatter", "The formatter '" + name + "' could not be found.");
        }

        return (ItemFormatter) component;
    }

    public UpdateStrategy loadOperation(String op, LoaderContext loaderContext)
            throws DialectException {
        Object component = loadComponent(op, 1, loaderContext);
        if (component == null) {
            throw new DialectException("rsb:load_operation", "The operation '" + op + "' could not be found.");
        }

        return (UpdateStrategy) component;
    }

    public CompiledScript loadCompiledScript(String scriptType, LoaderContext loaderContext)
            throws DialectException {
        // Kind 5 is looked up by the exact scriptType only, without the prefix and plural variants
        // that loadComponent tries.
        ComponentEntry entry = loaderContext.getRegistry().lookup(scriptType, 5);
        if (entry == null || entry.componentClass == null) {
            throw new DialectException("rsb:load_compiled_script", "The compiled script type '" + scriptType + "' could not be found.");
        }
        try {
            // Any failure, including a failed cast, is logged when a log is set and then rewrapped
            // as rsb:load_compiled_script.
            return (CompiledScript) newInstanceOf(entry.componentClass);
        } catch (Exception exc) {
            if (errorLog != null) {
                errorLog.error("Error while instantiating compiled script object", exc);
            }
            throw new DialectException("rsb:load_compiled_script", "Unable to instantiate class " + scriptType + ". " + exc.getMessage());
        }
    }


    public Method loadFunction(String functionType, String functionName, String[] argTypes, LoaderContext loaderContext)
            throws DialectException {
        // With type "math", name "abs" and argTypes {"int","int"} the key is "math.abs:int,int". A
        // null argTypes gives "math.abs:", the same key as an empty array.
        String methodKey = functionType + '.' + functionName + ':' + (argTypes == null ? "" : String.join(",", argTypes));
        synchronized (lock) {
            if (methodCache.containsKey(methodKey)) {
                return (Method) methodCache.get(methodKey);
            }
        }

        // Kind 1 is the same kind that loadOperation uses.
        ComponentEntry entry = loaderContext.getRegistry().lookup(functionType, 1);
        if (entry == null || entry.componentClass == null) {
            throw new DialectException("rsb:load_function", "The function type '" + functionType + "' could not be found.");
        }

        Method method = entry.findMethod(functionName, argTypes);
        if (method == null) {
            throw new DialectException("rsb:load_function", "The function '" + functionName + "' could not be found.");
        }

        // Only successful lookups are cached, so names that fail are searched again on every call.
        synchronized (lock) {
            methodCache.put(methodKey, method);
        }
        return method;
    }

    /**
     * Returns a new instance of the first matching registry entry, or null when no spelling of the
     * name matches, so each caller can throw its own error code.
     */
    Object loadComponent(String name, int kind, LoaderContext loaderContext)
            throws DialectException {
        ComponentEntry entry = null;
        ComponentRegistry componentRegistry = loaderContext.getRegistry();
        // The plural form is used only for non-formatter kinds. When toPlural yields null, the
        // name itself is used.
        String pluralName = XmlText.toPlural(name);
        if (pluralName == null) {
            pluralName = name;
        }

        // kinds 2, 3 and 4 are formatters, item formatters and feed formatters
        if (entry == null && (kind == 2 || kind == 3 || kind == 4)) {
            // For name "Json" and kind 2 the lookups run in order as "rssbus.formatters.json",
            // "rssbus.formatters.Json", then "Json".
            String prefix = "";
            if (kind == 2) {
                prefix = "rssbus.formatters.";
            } else if (kind == 3) {
                prefix = "rssbus.itemformatters.";
            } else if (kind == 4) {
                prefix = "rssbus.feedformatters.";
            }

            if (entry == null) {
                entry = componentRegistry.lookup(prefix + name.toLowerCase(), kind);
            }
            if (entry == null) {
                entry = componentRegistry.lookup(prefix + name, kind);
            }
            if (entry == null) {
                entry = componentRegistry.lookup(name, kind);
            }
        } else {
            if (entry == null) {
                // Other kinds try the prefixed plural first, then the bare plural.
                entry = componentRegistry.lookup("rssbus." + pluralName, kind);
            }
            if (entry == null) {
                entry = componentRegistry.lookup(pluralName, kind);
            }
        }

        try {
            if (entry == null || entry.componentClass == null) {
                return null;
            }
            return newInstanceOf(entry.componentClass);
        } catch (Exception exc) {
            if (errorLog != null) {
                errorLog.error("Error while instantiating operation/formatter object", exc);
            }
            // This error code is also used when a formatter fails to instantiate.
            throw new DialectException("rsb:load_operation", "Unable to instantiate class " + name + ". " + exc.getMessage());
        }
    }

}
