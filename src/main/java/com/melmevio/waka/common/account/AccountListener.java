/*
 * Callback base for account changes: subclasses must handle a switch of user, while login, logout
 * and same-user updates default to doing nothing.
 */
package com.melmevio.waka.common.account;

import com.melmevio.waka.entities.model.account.AccountInfo;

public abstract class AccountListener {
    public abstract void onUserChanged(AccountInfo currentAccount, AccountInfo previousAccount);
    public void onLogin(AccountInfo account) {}
    public void onLogout(AccountInfo account) {}
    public void onUserInfoUpdated(AccountInfo currentAccount, AccountInfo previousAccount) {}
}
