package FenreRo;

/** SetState, or the close request CrmXmlBuilder picks, of one record (table, idvalue, statecode, statuscode). */
class StateUpdateStrategy extends UpdateOperation {
    StateUpdateStrategy() {
        super(false);
    }

    @Override
    void addRequests(AttributeRecord p) throws DialectException {
        String id = p.get(FieldNames.ID_VALUE);
        add(id, CrmXmlBuilder.buildRequestXml(p.get("table"), id, p.get(FieldNames.STATE_CODE), p.get(FieldNames.STATUS_CODE),
                p.get(FieldNames.STATE_DESCRIPTION)));
    }
}
