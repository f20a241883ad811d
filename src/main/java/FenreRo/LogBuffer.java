package FenreRo;

/** Log text held by a component (LogSettings keeps one; no caller reads it). */
class LogBuffer {
}
