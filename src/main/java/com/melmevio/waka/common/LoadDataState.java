/*
 * Keeps a user action, the state of the matching server exchange and a loading flag, and calls one
 * listener whenever any of them changes value. setState updates all three together and notifies at
 * most once, while each deprecated setter changes one value and notifies on its own. Setting a
 * value it already holds notifies nobody.
 */
package com.melmevio.waka.common;

/**
 * 保存和通知状态变化
 * 一个对象反应了客户端和服务器交互时的各种状态
 */
public class LoadDataState {
    /**
     * 用户的操作
     */
    public static enum Action {
        normal, // 非操作状态，初始状态
        load, // 加载数据
        refresh, // 刷新下拉
        loadMore // 加载更多
    }
    
    /**
     * 客户端和服务器交互时可能出现的状态
     */
    public static enum ActionState {
        normal, // 非操作状态，初始状态
        doing, // 和服务器交互中
        succeed, // 成功
        failed // 失败
    }
    
    // 是否正在请求数据
    private boolean loading = false;
    // 当前的用户操作
    private Action action = Action.normal;
    // 和服务器交互时可能的状态
    private ActionState actionState = ActionState.normal;
    /**
     * 状态变化时通知的监听器
     */
    private OnStateChangedListener listener;
    
    public LoadDataState(OnStateChangedListener listener) {
        this.listener = listener;
    }
    
    /**
     * Calling this and the other deprecated setters one after another can notify the listener once
     * per call, each time with only part of the new state applied.
     */
    @Deprecated
    public void setAction(Action action) {
        if (this.action != action) {
            this.action = action;
            if (this.listener != null) {
                this.listener.onStateChanged(this);
            }
        }
    }
    
    /**
     * Example: from (load, doing, true), setState(load, succeed, false) changes two values yet
     * calls the listener once; passing null for loading keeps the current flag and compares only
     * the other two.
     */
    public void setState(Action action, ActionState actionState, Boolean loading) {
        boolean shouldNotify = false;
        
        if (this.action != action) {
            this.action = action;
            shouldNotify = true;
        }
        if (this.actionState != actionState) {
            this.actionState = actionState;
            shouldNotify = true;
        }
        if (loading != null && this.loading != loading) {
            this.loading = loading;
            shouldNotify = true;
        }
        if (shouldNotify && this.listener != null) {
            this.listener.onStateChanged(this);
        }
    }
    
    @Deprecated
    public void setActionState(ActionState actionState) {
        if (this.actionState != actionState) {
            this.actionState = actionState;
            if (this.listener != null) {
                this.listener.onStateChanged(this);
            }
        }
    }
    
    /**
     * Replaces the listener without calling it; null stops all notifications.
     */
    public void setListener(OnStateChangedListener listener) {
        this.listener = listener;
    }
    
    @Deprecated
    public void setLoading(boolean isLoading) {
        if (this.loading != isLoading) {
            this.loading = isLoading;
            if (this.listener != null) {
                this.listener.onStateChanged(this);
            }
        }
    }
    
    public boolean isLoading() {
        return loading;
    }
    
    public Action getAction() {
        return action;
    }
    
    public ActionState getActionState() {
        return actionState;
    }
    
    /**
     * 监听状态变化
     */
    public static interface OnStateChangedListener {
        public void onStateChanged(LoadDataState state);
    }
    
}
