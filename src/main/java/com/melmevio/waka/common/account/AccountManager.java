/*
 * Process-wide singleton that holds the current and previous account, saves each update through
 * PreferenceHelper and notifies weakly held listeners. The getters never return null: a missing
 * account becomes a placeholder whose token is a marker plus a random UUID. updateAccount is the
 * single place where the current account changes. notifyLogin and notifyLogout send their own
 * callback first, then go through it, and it adds onUserChanged or onUserInfoUpdated.
 */
package com.melmevio.waka.common.account;

import android.content.Context;
import android.support.annotation.Nullable;

import com.melmevio.waka.common.util.PreferenceHelper;
import com.melmevio.waka.entities.model.account.AccountInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Manages account.
 * As a singleton.
 */

public class AccountManager {
    private static final String lockTag = "AccountManager";
    private static AccountManager instance = null;

    /**
     * Weak references keep a registration from holding its listener alive; cleared entries are
     * skipped while notifying and pruned only by removeListener.
     */
    private ArrayList<WeakReference<AccountListener>> listeners = null;

    private AccountInfo currentAccount = null;
    private AccountInfo previousAccount = null;

    private Context context = null;

    private AccountManager(Context ctx) {
        context = ctx.getApplicationContext();
        currentAccount = createInvalidAccount();
        previousAccount = createInvalidAccount();
        this.listeners = new ArrayList<>();
    }

    /**
     * With a null context and no instance yet, this returns null, so callers null-check the
     * result. The first call with a context loads the saved account and applies it through
     * updateAccount while no listener is registered yet.
     */
    public static AccountManager getInstance(@Nullable Context context) {
        if (instance == null) {
            synchronized (lockTag) {
                if ((instance == null) && (context != null)) {
                    instance = new AccountManager(context);
                    instance.updateAccount(PreferenceHelper.getInstance(context).getAccountInfo());
                }
            }
        }
        return instance;
    }

    /**
     * The random suffix gives each placeholder its own token.
     */
    private AccountInfo createInvalidAccount() {
        return new AccountInfo().setToken("%%invalid-token%%" + UUID.randomUUID().toString());
    }

    public AccountInfo getCurrentAccount() {
        if (currentAccount == null) {
            currentAccount = createInvalidAccount();
        }
        return currentAccount;
    }

    public void addListener(AccountListener listener) {
        this.listeners.add(new WeakReference<>(listener));
    }

    public void notifyLogin(AccountInfo account) {
        for (WeakReference<AccountListener> listener : this.listeners) {
            AccountListener l = listener.get();
            if (l != null) {
                l.onLogin(account);
            }
        }
        updateAccount(account);
    }

    /**
     * Listeners receive the outgoing account before it is replaced by a placeholder.
     */
    public void notifyLogout() {
        for (WeakReference<AccountListener> listener : this.listeners) {
            AccountListener l = listener.get();
            if (l != null) {
                l.onLogout(getCurrentAccount());
            }
        }
        updateAccount((AccountInfo) null);
    }

    /**
     * Matches are collected first and removed afterwards, so the list is not modified while it is
     * iterated; references to listeners that have been collected are dropped too.
     */
    public void removeListener(AccountListener listener) {
        ArrayList<WeakReference<AccountListener>> toBeRemoved = new ArrayList<>();
        for (WeakReference<AccountListener> ref : this.listeners) {
            AccountListener l = ref.get();
            if ((l == null) || (l.equals(listener))) {
                toBeRemoved.add(ref);
            }
        }
        for (WeakReference<AccountListener> ref : toBeRemoved) {
            this.listeners.remove(ref);
        }
    }

    /**
     * Order matters: the old current account becomes the previous one before the new account is
     * stored and saved, so callbacks see both. Saving is skipped when
     * PreferenceHelper.getInstance(null) returns null. A different user uuid fires onUserChanged;
     * the same uuid fires onUserInfoUpdated.
     */
    public void updateAccount(AccountInfo account) {
        if (account == null) {
            account = createInvalidAccount();
        }

        setPreviousAccount(getCurrentAccount());

        currentAccount = account;

        PreferenceHelper helper = PreferenceHelper.getInstance(null);
        if (helper != null) {
            helper.saveAccountInfo(account);
        }

        if (!getCurrentAccount().isSameUser(getPreviousAccount().getUserUuid())) {
            for (WeakReference<AccountListener> listener : listeners) {
                AccountListener l = listener.get();
                if (l != null) {
                    l.onUserChanged(getCurrentAccount(), getPreviousAccount());
                }
            }

        } else {
            for (WeakReference<AccountListener> listener : listeners) {
                AccountListener l = listener.get();
                if (l != null) {
                    l.onUserInfoUpdated(getCurrentAccount(), getPreviousAccount());
                }
            }
        }
    }

    public AccountInfo getPreviousAccount() {
        if (previousAccount == null) {
            previousAccount = createInvalidAccount();
        }

        return previousAccount;
    }

    public void setPreviousAccount(AccountInfo previousAccount) {
        this.previousAccount = previousAccount;
    }

    /**
     * Returns null only when no singleton exists and the context is null.
     */
    public static AccountInfo getAccount(Context context) {
        return AccountUtil.getAccountInfo(context);
    }

    /**
     * 登录指手机号注册用户，游客不算。
     */
    public static boolean isLogin(Context context) {
        return getAccount(context).isRegister();
    }

    public static void registerListener(Context context, AccountListener listener) {
        AccountUtil.addListener(context, listener);
    }

    public static void unregisterListener(Context context, AccountListener listener) {
        AccountUtil.removeListener(context, listener);
    }
}
