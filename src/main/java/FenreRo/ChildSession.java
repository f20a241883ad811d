package FenreRo;

import java.util.Map;

/** A session made from a parent session: it shares the parent's context and asks the parent for permissions. */
class ChildSession extends SessionBase {

    private final SessionBase parent;

    ChildSession(Map<String, Object> context, SessionBase parent) {
        super(parent.getType(), parent.getName(), context);
        this.parent = parent;
    }

    @Override
    public void setPriority(int priority) {
    }

    @Override
    public void onMessage(SessionRequest message) {
        parent.onMessage(message);
    }

    @Override
    public boolean isPermitted(SessionRequest request) throws Exception {
        return parent.isPermitted(request);
    }

    @Override
    public SessionBase createSession() {
        return new ChildSession(getContext(), this);
    }
}
