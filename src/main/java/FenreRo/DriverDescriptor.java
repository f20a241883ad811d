package FenreRo;

/** A driver known by its class name only. */
abstract class DriverDescriptor extends ConnectionProvider {
}
