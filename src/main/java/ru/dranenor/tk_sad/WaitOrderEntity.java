/*
 * Data holder for a titled group of waiting orders.
 */
package ru.dranenor.tk_sad;

import java.util.List;

public class WaitOrderEntity {
    String title;
    List<Order> list;

    static class Order {
        String prods;
        String summ;
        long order_id;

        /**
         * Truncates the long id to int, so ids 4294967297 and 1 share hash 1; equals still tells
         * them apart.
         */
        @Override
        public int hashCode() {
            return (int) order_id;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof Order)) {
                return false;
            }
            return ((Order) obj).order_id == order_id;
        }
    }
}
