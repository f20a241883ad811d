package FenreRo;

/**
 * An item of a service.
 */
interface ServiceItem {
}
