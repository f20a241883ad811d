package FenreRo;

/**
 * A fault that the service reported, with its message.
 */
class ServiceFault extends Exception {

    ServiceFault(String message) {
        super(message);
    }

    static class Builder {
        private String message = "";

        Builder message(String pattern, Object... args) {
            this.message = StringUtils.format(pattern, args);
            return this;
        }

        ServiceFault build() {
            return new ServiceFault(message);
        }
    }
}
