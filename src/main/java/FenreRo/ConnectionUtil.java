package FenreRo;

/** Reads what a connection's properties say about its organization. */
class ConnectionUtil {

    static QueryContext createQueryContext(MetadataProvider connection) {
        return new QueryContext(connection);
    }

    /** Online when the CRMVersion property says so or the URL is a dynamics.com host. */
    static DeploymentType getDeploymentType(MetadataProvider connection) {
        String version = connection.getProperty("CRMVersion");
        String url = StringUtils.defaultIfEmpty(connection.getProperty(FieldNames.URL), "").toLowerCase();
        if (StringUtils.equalsIgnoreCase(version, "CRMOnline") || StringUtils.equalsIgnoreCase(version, "CRM Online")
                || url.matches("^https?://[^/]*\\.dynamics\\.com(/.*|:.*)?$")) {
            return DeploymentType.VERSION_ONLINE;
        }
        return DeploymentType.VERSION_ONPREMISE;
    }

    /** Internet-facing (claims) sign-in: the ADFS scheme. */
    static boolean isInternetFacing(MetadataProvider connection) {
        return StringUtils.equalsIgnoreCase(connection.getProperty("authscheme"), "ADFS");
    }
}
