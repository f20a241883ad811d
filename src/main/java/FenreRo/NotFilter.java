package FenreRo;

/** NOT of a condition. */
class NotFilter extends IdValue {
    private final IdValue operand;

    NotFilter(IdValue operand) {
        this.operand = operand;
    }

    IdValue getOperand() {
        return operand;
    }
}
