package FenreRo;

import java.lang.reflect.Method;
import java.util.Hashtable;

public class ComponentLoader {
    private static final Object lock = new Object();
    private static final Hashtable componentCache = new Hashtable();
    private ErrorLog errorLog;

    public static Object newInstanceOf(Class componentClass) throws InstantiationException, IllegalAccessException {
        return componentClass.newInstance();
    }

    public FeedFormatter loadFeedFormatter(String name, LoaderContext loaderContext)
            throws DialectException {
        Object obj = loadComponent(name, 4, loaderContext);
        if (obj == null) {
            throw new DialectException("rsb:load_formatter", "The formatter '" + name + "' could not be found.");
        }

        return (FeedFormatter) obj;
    }

    public Formatter loadFormatter(String name, LoaderContext loaderContext)
            throws DialectException {
        Object obj = loadComponent(name, 2, loaderContext);
        if (obj == null) {
            throw new DialectException("rsb:load_formatter", "The formatter '" + name + "' could not be found.");
        }

        return (Formatter) obj;
    }

    public ItemFormatter loadItemFormatter(String name, LoaderContext loaderContext)
            throws DialectException {
        Object obj = loadComponent(name, 3, loaderContext);
        if (obj == null) {
            throw new DialectException("rsb:load_formatter", "The formatter '" + name + "' could not be found.");
        }

        return (ItemFormatter) obj;
    }

    public UpdateStrategy loadOperation(String op, LoaderContext loaderContext)
            throws DialectException {
        Object obj = loadComponent(op, 1, loaderContext);
        if (obj == null) {
            throw new DialectException("rsb:load_operation", "The operation '" + op + "' could not be found.");
        }

        return (UpdateStrategy) obj;
    }

    public CompiledScript loadCompiledScript(String op, LoaderContext loaderContext)
            throws DialectException {
        ComponentEntry opObj = loaderContext.getRegistry().lookup(op, 5);
        if (opObj == null || opObj.componentClass == null) {
            throw new DialectException("rsb:load_compiled_script", "The compiled script type '" + op + "' could not be found.");
        }
        try {
            return (CompiledScript) newInstanceOf(opObj.componentClass);
        } catch (Exception exc) {
            if (errorLog != null) {
                errorLog.error("Error while instantiating compiled script object", exc);
            }
            throw new DialectException("rsb:load_compiled_script", "Unable to instantiate class " + op + ". " + exc.getMessage());
        }
    }


    public Method loadFunction(String opFunc, String op, String[] argTypesString, LoaderContext loaderContext)
            throws DialectException {
        String methodKey = opFunc + '.' + op + ':' + (argTypesString == null ? "" : String.join(",", argTypesString));
        synchronized (lock) {
            if (componentCache.containsKey(methodKey)) {
                return (Method) componentCache.get(methodKey);
            }
        }

        ComponentEntry opObj = loaderContext.getRegistry().lookup(opFunc, 1);
        if (opObj == null || opObj.componentClass == null) {
            throw new DialectException("rsb:load_function", "The function type '" + opFunc + "' could not be found.");
        }

        Method opMethod = opObj.findMethod(op, argTypesString);
        if (opMethod == null) {
            throw new DialectException("rsb:load_function", "The function '" + op + "' could not be found.");
        }

        synchronized (lock) {
            componentCache.put(methodKey, opMethod);
        }
        return opMethod;
    }

    Object loadComponent(String name, int kind, LoaderContext loaderContext)
            throws DialectException {
        ComponentEntry obj = null;
        ComponentRegistry componentRegistry = loaderContext.getRegistry();
        String pluralName = XmlText.toPlural(name);
        if (pluralName == null) {
            pluralName = name;
        }

        // kinds 2, 3 and 4 are formatters, item formatters and feed formatters
        if (obj == null && (kind == 2 || kind == 3 || kind == 4)) {
            String opPrefix = "";
            if (kind == 2) {
                opPrefix = "rssbus.formatters.";
            } else if (kind == 3) {
                opPrefix = "rssbus.itemformatters.";
            } else if (kind == 4) {
                opPrefix = "rssbus.feedformatters.";
            }

            if (obj == null) {
                obj = componentRegistry.lookup(opPrefix + name.toLowerCase(), kind);
            }
            if (obj == null) {
                obj = componentRegistry.lookup(opPrefix + name, kind);
            }
            if (obj == null) {
                obj = componentRegistry.lookup(name, kind);
            }
        } else {
            if (obj == null) {
                obj = componentRegistry.lookup("rssbus." + pluralName, kind);
            }
            if (obj == null) {
                obj = componentRegistry.lookup(pluralName, kind);
            }
        }

        try {
            if (obj == null || obj.componentClass == null) {
                return null;
            }
            return newInstanceOf(obj.componentClass);
        } catch (Exception exc) {
            if (errorLog != null) {
                errorLog.error("Error while instantiating operation/formatter object", exc);
            }
            throw new DialectException("rsb:load_operation", "Unable to instantiate class " + name + ". " + exc.getMessage());
        }
    }

}
