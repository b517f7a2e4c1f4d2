/*
 * The contract the dialog manager relies on: a level, a unique flag, and Dialog's isShowing, show
 * and dismiss.
 */
package com.priberix.pop.view.dialog.manager;

/**
 * 管理Dailog，帮助Dailog排队显示，低优先级排队在高优先级后面，等高优先级消失后再弹出
 */
public interface DMDialogInterface {

    void setLevel(int level);

    int getLevel();

    void setUnique(boolean unique);

    boolean isUnique();

    boolean isShowing();

    void show();

    void dismiss();
}
