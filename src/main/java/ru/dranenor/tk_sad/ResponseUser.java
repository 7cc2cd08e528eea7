/*
 * Plain data holder for a reply with a status flag, code, message and one user.
 */
package ru.dranenor.tk_sad;

class ResponseUser {
    public boolean status;
    public int code;
    public String message;
    public UserEntity user;
}
