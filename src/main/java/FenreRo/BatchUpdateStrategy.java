package FenreRo;

/** Assign of a batch of records: Entityset, Id, ownerid and owneridtype of items entitystartindex.. (entitycount of them). */
class BatchUpdateStrategy extends OwnerUpdateStrategy {
    BatchUpdateStrategy() {
        super(true);
    }

    @Override
    void addRequests(AttributeRecord p) throws DialectException {
        int start = StringUtils.toInt(p.get("entitystartindex"), 0);
        for (int i = start; i < start + count(p); i++) {
            add(p.get(FieldNames.RECORD_ID + at(i)), assign(p.get(FieldNames.ENTITY_NAME + at(i)), p.get(FieldNames.RECORD_ID + at(i)),
                    p.get(FieldNames.OWNER_LOGICAL_NAME + at(i)), p.get(FieldNames.OWNER_ID + at(i))));
        }
    }
}
