/*
 * Stand-in for com.tencent.tauth.IUiListener (QQ Connect SDK, not served by any registry): the
 * result of a QQ sign-in, user-info or share call.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
