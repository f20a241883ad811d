package FenreRo;

/** Assign of one record (table, idvalue) to its new owner (ownerid, owneridtype). */
class OwnerUpdateStrategy extends UpdateOperation {
    OwnerUpdateStrategy() {
        super(false);
    }

    OwnerUpdateStrategy(boolean batch) {
        super(batch);
    }

    @Override
    void addRequests(AttributeRecord p) throws DialectException {
        add(p.get(FieldNames.ID_VALUE), assign(p.get("table"), p.get(FieldNames.ID_VALUE), p.get(FieldNames.OWNER_LOGICAL_NAME), p.get(FieldNames.OWNER_ID)));
    }

    static String assign(String entity, String id, String ownerEntity, String ownerId) {
        return "<c:OrganizationRequest i:type=\"a:AssignRequest\"><a:Parameters>" + reference("Target", entity, id)
                + reference("Assignee", ownerEntity, ownerId) + "</a:Parameters><a:RequestId i:nil=\"true\"/><a:RequestName>Assign</a:RequestName></c:OrganizationRequest>";
    }

    private static String reference(String key, String entity, String id) {
        return "<a:KeyValuePairOfstringanyType><b:key>" + key + "</b:key><b:value i:type=\"a:EntityReference\"><a:Id>" + StringUtils.escapeXml(id)
                + "</a:Id><a:LogicalName>" + StringUtils.escapeXml(entity) + "</a:LogicalName><a:Name i:nil=\"true\"/></b:value></a:KeyValuePairOfstringanyType>";
    }
}
