/*
 * The boolean of Login_Confirm_Click tells confirming apart from dismissing; the two result
 * callbacks carry no data.
 */
package com.galmebex.tools.snslogin;

/**
 * Tells the host how a member login ended, and when the user closes the result dialog.
 */
public interface LoginListener {
    void Login_Success();

    void Login_Failed();

    void Login_Confirm_Click(boolean isConfirm);
}
