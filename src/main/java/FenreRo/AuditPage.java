package FenreRo;

import java.util.ArrayList;
import java.util.List;

/** One page of audit records read from a RetrieveMultiple (Execute) answer, and whether more follow. */
class AuditPage {
    List<AuditEntry> entries = new ArrayList<AuditEntry>();
    String hasMore;

    /** Reads the answer's entities (auditid, objectid) and MoreRecords; the page goes to the context. */
    static class Parser extends XmlHandler {
        /** "state element next-state": Results/.../EntityCollection/Entities/Entity/Attributes/pair/key|value[/Id]. */
        private static final String[] MOVES = {"0 Envelope 1", "1 Body 2", "2 ExecuteResponse 3", "3 ExecuteResult 4",
            "4 Results 5", "5 KeyValuePairOfstringanyType 6", "6 value 7", "7 Entities 8", "7 MoreRecords 9", "8 Entity 10",
            "10 Attributes 11", "11 KeyValuePairOfstringanyType 12", "12 key 13", "12 value 14", "14 Id 15"};
        private final AuditPage page = new AuditPage();
        private AuditEntry entry;
        private String key;

        Parser(XmlContext context) {
            super(context);
        }

        @Override
        protected int nextState(int state, String name) {
            for (int i = 0; i < MOVES.length; i++) {
                String[] m = MOVES[i].split(" ");
                if (Integer.parseInt(m[0]) == state && m[1].equalsIgnoreCase(name)) {
                    return Integer.parseInt(m[2]);
                }
            }
            return 255;
        }

        @Override
        protected void startElement(int state, String name) {
            if (state == 10) {
                entry = new AuditEntry();
            }
        }

        @Override
        protected void endElement(int state, String name, String value) {
            if (state == 13) {
                key = value.trim();
            } else if (state == 14 && "auditid".equalsIgnoreCase(key)) {
                entry.auditId = value.trim();
            } else if (state == 15 && "objectid".equalsIgnoreCase(key)) {
                entry.objectId = value.trim();
            } else if (state == 10) {
                page.entries.add(entry);
            } else if (state == 9) {
                page.hasMore = value.trim();
            } else if (state == 3) {
                addResult(page);
            }
        }
    }
}
