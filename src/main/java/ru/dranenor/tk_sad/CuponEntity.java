package ru.dranenor.tk_sad;

/**
 * Coupon applied to the cart; bonus is subtracted from the cart cost.
 */
public class CuponEntity {
    public int bonus;
}
