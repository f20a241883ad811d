package FenreRo;

/** The sign-in of an Online organization. */
class OnlineAuthentication {
    /** The sign-in service of the organization at the server URL. */
    String signInUrl(String serverUrl) {
        String url = StringUtils.defaultIfEmpty(serverUrl, "");
        return (url.endsWith("/") ? url.substring(0, url.length() - 1) : url) + "/signin";
    }
}
