package FenreRo;

import java.util.Map;

/** Permits every request. */
class AlwaysYesRule implements AccessRule {

    private final Map<String, Object> context;

    AlwaysYesRule(Map<String, Object> context) {
        this.context = context;
    }

    @Override
    public Decision check(SessionRequest request) {
        return Decision.YES;
    }
}
