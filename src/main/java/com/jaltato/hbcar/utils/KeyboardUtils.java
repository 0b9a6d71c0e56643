/*
 * Shows, hides or toggles the soft keyboard through the InputMethodManager of the view's context;
 * each call does nothing if that service is unavailable.
 */
package com.jaltato.hbcar.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    /**
     * 显示键盘
     *
     * @param view 要获取焦点的视图
     */
    public static void showKeyboard(View view) {
        InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            // Focus is requested first because the input method shows only for the focused view.
            view.requestFocus();
            inputManager.showSoftInput(view,0);
        }
    }

    /**
     * 隐藏键盘
     *
     * @param view 触发隐藏键盘的视图（即获取焦点的视图）
     */
    public static void hideKeyboard(View view) {
        InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            // Hiding uses the window token of the given view.
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),0);
        }
    }

    /**
     * 切换键盘显示状态
     */
    public static void toggleSoftInput(View view) {
        InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            // Toggles whatever view is passed; the view only supplies the context.
            inputManager.toggleSoftInput(0, 0);//该方法不推荐使用
        }
    }

}
