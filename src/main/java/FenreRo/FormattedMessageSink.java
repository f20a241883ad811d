package FenreRo;

/**
 * Receives a message id with its parameters.
 */
public interface FormattedMessageSink {
    public void log(String messageId, Object[] parameters);
}
