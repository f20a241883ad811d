package FenreRo;

/** SetState (or close) requests of a batch of records: the requestxml of each item (CrmXmlBuilder.buildRequestXml). */
class UpdateSelectStrategy extends UpdateOperation {
    UpdateSelectStrategy() {
        super(true);
    }

    @Override
    void addRequests(AttributeRecord p) throws DialectException {
        for (int i = 0; i < count(p); i++) {
            String xml = p.get(FieldNames.REQUEST_XML + at(i));
            // the record's id is the first <a:Id> of each request CrmXmlBuilder builds
            int s = xml.indexOf("<a:Id>") + 6;
            add(xml.substring(s, xml.indexOf("</a:Id>", s)), xml);
        }
    }
}
