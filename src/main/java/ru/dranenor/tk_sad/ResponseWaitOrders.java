/*
 * Adds a package-private order entity to the status, code and message fields inherited from
 * ResponseStatus.
 */
package ru.dranenor.tk_sad;

class ResponseWaitOrders extends ResponseStatus {
    WaitOrderEntity order;
}
