package FenreRo;

/**
 * Doubly linked list whose nodes the caller walks and removes directly.
 */
class LinkedNodeList {

    static class Node {
        Object value;
        Node next;
        Node prev;
    }

    private Node first;
    private Node last;

    Node getFirst() {
        return first;
    }

    void add(Object value) {
        Node node = new Node();
        node.value = value;
        node.prev = last;
        if (last == null) {
            first = node;
        } else {
            last.next = node;
        }
        last = node;
    }

    /** Unlinks node; its next stays set so a walk can go on from it. */
    void remove(Node node) {
        if (node.prev == null) {
            first = node.next;
        } else {
            node.prev.next = node.next;
        }
        if (node.next == null) {
            last = node.prev;
        } else {
            node.next.prev = node.prev;
        }
    }
}
