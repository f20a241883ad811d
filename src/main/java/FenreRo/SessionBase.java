package FenreRo;

import java.util.HashMap;
import java.util.Map;

/** A session of a given type and name; child sessions share its context. */
abstract class SessionBase {

    private final String type;
    private final String name;
    private final Map<String, Object> context;

    protected SessionBase(String type, String name) {
        this(type, name, new HashMap<String, Object>());
    }

    protected SessionBase(String type, String name, Map<String, Object> context) {
        this.type = type;
        this.name = name;
        this.context = context;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    /** Values shared by this session and the sessions made from it. */
    public Map<String, Object> getContext() {
        return context;
    }

    public abstract void setPriority(int priority);

    public abstract void onMessage(SessionRequest message);

    public abstract boolean isPermitted(SessionRequest request) throws Exception;

    /** A new session made from this one. */
    public abstract SessionBase createSession();
}
