/*
 * Profile data holder, with flags for linked VK and OK sign-in.
 */
package ru.dranenor.tk_sad;

public class UserEntity {
    public String name;
    public String phone;
    public String pay;
    public String email;
    public boolean oauth_vk;
    public boolean oauth_ok;
}
