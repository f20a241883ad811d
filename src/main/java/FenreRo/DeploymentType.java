package FenreRo;

/** Where the CRM organization runs. */
enum DeploymentType {
    VERSION_ONPREMISE,
    VERSION_ONLINE
}
