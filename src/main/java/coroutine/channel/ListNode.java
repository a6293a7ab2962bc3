package coroutine.channel;

/**
 * Node of a circular doubly linked list whose head is a plain ListNode; the head also guards the
 * list: every read or change of links holds its monitor.
 */
public class ListNode {
    private ListNode next = this;
    private ListNode prev = this;
    private ListNode head = this;

    /**
     * The node before this one; for the head, the last node (the head itself when empty).
     */
    public final ListNode previous() {
        synchronized (head) {
            return prev;
        }
    }

    /**
     * The node after this one; for the head, the first node (the head itself when empty).
     */
    public final ListNode next() {
        synchronized (head) {
            return next;
        }
    }

    /**
     * Links node right after this one, but only while this one is still followed by next.
     */
    public final boolean addAfter(ListNode node, ListNode next) {
        synchronized (head) {
            if (this.next != next) return false;
            node.head = head;
            node.prev = this;
            node.next = next;
            next.prev = node;
            this.next = node;
            return true;
        }
    }

    /**
     * Unlinks this node from its list.
     */
    public final void remove() {
        synchronized (head) {
            prev.next = next;
            next.prev = prev;
            next = prev = this;
        }
    }
}
