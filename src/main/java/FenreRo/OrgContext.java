package FenreRo;

/** A connection to a CRM organization, as metadata lookups take it. */
interface OrgContext {
}
