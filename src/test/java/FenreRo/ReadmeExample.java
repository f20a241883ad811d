package FenreRo;

/**
 * The README's example: with the CRM stand-in running, a SELECT (D1) and an UPDATE (D4) through the library,
 * printing the rows before and after. Argument: the service URL (default http://127.0.0.1:8555).
 */
public class ReadmeExample {

    public static void main(String[] args) throws Exception {
        MetadataProvider connection = new MetadataProvider();
        connection.setProperty(FieldNames.URL, args.length > 0 ? args[0] : "http://127.0.0.1:8555");
        connection.setProperty("languageCode", "auto");

        String select = "SELECT accountid, name, revenue FROM account WHERE revenue > 0 ORDER BY name";
        print("before", select, connection);
        String update = "UPDATE account SET revenue = 2500000 WHERE name = 'Fourth Coffee'";
        LoadRequest request = new LoadRequest(connection);
        request.setObject("query", new QueryHolder(QueryCommand.parse(update).getColumnSet(), update));
        new BulkUpdateCommand().persistSession(request);
        System.out.println(update + ": " + request.getRows().get(0).get("@affectedrows") + " row(s)");
        print("after", select, connection);
    }

    private static void print(String title, String sql, MetadataProvider connection) throws Exception {
        LoadRequest request = new LoadRequest(connection);
        request.setObject("query", QueryHolder.of(sql));
        new FetchXmlDataLoader().persistSession(request);
        System.out.println(title + ":");
        for (AttributeRecord row : request.getRows()) {
            System.out.println("  " + row.get("Id") + "  " + row.get("name") + "  " + row.get("revenue"));
        }
    }
}
