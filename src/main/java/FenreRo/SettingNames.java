package FenreRo;

/**
 * Names of the paging and QueryExpression settings of a request.
 */
class SettingNames {

    static final String PAGE_NUMBER = "pagenumber";
    static final String PAGE_SIZE = "pagesize";
    static final String ROW_OFFSET = "rowoffset";
    static final String TOTAL_ROWS = "totalrows";
    static final String PROPERTY_COLUMN_XML = "columnxml";
    static final String PROPERTY_FILTER_XML = "filterxml";
    static final String PROPERTY_ORDER_XML = "orderxml";
}
