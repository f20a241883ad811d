package FenreRo;

/** One audit record: the audit id and the id of the record it is about. */
class AuditEntry {
    String auditId;
    String objectId;
}
