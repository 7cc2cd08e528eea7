/*
 * Plain data holder for the reviews reply; ReviewsFragment reads its status, code, message and
 * list.
 */
package ru.dranenor.tk_sad;

import java.util.ArrayList;

class ResponseReviews {
    public boolean status;
    public int code;
    public String message;
    public ArrayList<ReviewEntity> list;
}
