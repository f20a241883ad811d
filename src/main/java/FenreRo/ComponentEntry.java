package FenreRo;

import java.lang.reflect.Method;

/**
 * A registered component: the class loaded from its name (null if it cannot be loaded).
 */
class ComponentEntry {
    Class componentClass;

    ComponentEntry(String className) {
        try {
            componentClass = Class.forName(className);
        } catch (ClassNotFoundException | LinkageError e) {
            componentClass = null;
        }
    }

    /**
     * The public method of the class with this name whose parameter types are named
     * (simple or full names) by argTypes, in order; null argTypes means no parameters.
     */
    Method findMethod(String name, String[] argTypes) {
        int count = argTypes == null ? 0 : argTypes.length;
        for (Method m : componentClass.getMethods()) {
            Class[] params = m.getParameterTypes();
            if (!m.getName().equals(name) || params.length != count) {
                continue;
            }
            boolean same = true;
            for (int i = 0; i < count && same; i++) {
                same = params[i].getName().equals(argTypes[i]) || params[i].getSimpleName().equals(argTypes[i]);
            }
            if (same) {
                return m;
            }
        }
        return null;
    }
}
