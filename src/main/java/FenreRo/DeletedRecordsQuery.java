package FenreRo;

/**
 * RetrieveMultiple (Execute) of the deletion audit records of one entity type (objecttypecode property)
 * created after rangestart and up to rangeend, a page (pagecount property, size the pagesize parameter)
 * at a time: one record per deleted record, its id under the primaryid property's name; the first
 * record of a page with more after it carries rows@next ("next page;object type code").
 */
class DeletedRecordsQuery extends QueryContext.ServiceOperation {
    private int page;

    @Override
    String body() {
        page = Math.max(1, StringUtils.toInt(properties.get("pagecount"), 1));
        String size = StringUtils.defaultIfEmpty(request.getParameter(FieldNames.PAGE_SIZE), "5000");
        String operation = StringUtils.equalsIgnoreCase(properties.get(FieldNames.CHANGE_TYPE), "delete") ? "3" : properties.get(FieldNames.CHANGE_TYPE);
        StringBuilder fetch = new StringBuilder("<fetch count=\"" + size + "\" page=\"" + page + "\" mapping=\"logical\"><entity name=\"audit\">"
                + "<attribute name=\"auditid\"/><attribute name=\"objectid\"/><order attribute=\"createdon\"/><filter>");
        condition(fetch, "objecttypecode", "eq", properties.get(FieldNames.OBJECT_TYPE_CODE));
        condition(fetch, "operation", "eq", operation);
        condition(fetch, "createdon", "gt", properties.get(FieldNames.RANGE_START));
        condition(fetch, "createdon", "le", properties.get(FieldNames.RANGE_END));
        fetch.append("</filter></entity></fetch>");
        return QueryContext.executeBody("a:RetrieveMultipleRequest", "RetrieveMultiple",
                "<a:KeyValuePairOfstringanyType><b:key>Query</b:key><b:value i:type=\"a:FetchExpression\"><a:Query>"
                + StringUtils.escapeXml(fetch.toString()) + "</a:Query></b:value></a:KeyValuePairOfstringanyType>");
    }

    private static void condition(StringBuilder fetch, String attribute, String operator, String value) {
        if (!StringUtils.isEmpty(value)) {
            fetch.append("<condition attribute=\"").append(attribute).append("\" operator=\"").append(operator)
                    .append("\" value=\"").append(StringUtils.escapeXml(value)).append("\"/>");
        }
    }

    @Override
    XmlHandler createHandler(XmlContext context) {
        return XmlHandler.forAuditPage(context);
    }

    @Override
    public void handleResponse(Object data) throws DialectException {
        AuditPage result = (AuditPage) data;
        for (int i = 0; i < result.entries.size(); i++) {
            if (i == 0 && StringUtils.toBoolean(result.hasMore, false)) {
                request.put("rows@next", (page + 1) + ";" + properties.get(FieldNames.OBJECT_TYPE_CODE));
            }
            request.put(properties.get(FieldNames.PRIMARY_ID), result.entries.get(i).objectId);
            request.endRow();
        }
    }
}
