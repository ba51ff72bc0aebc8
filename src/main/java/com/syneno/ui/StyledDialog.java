/*
 * A Dialog that defaults to R.style.dialog_style and runs a subclass hook, initWindow, from its
 * constructor. It keeps references to its content view and an optional title view. show switches
 * to a system alert window when no Activity backs the dialog, and it swallows any failure from
 * showing.
 */
package com.syneno.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.syneno.R;

/**
 * Dialog using the app's dialog style by default.
 */
public class StyledDialog extends Dialog {
    
    protected View contentView;
    protected TextView titleView;
    
    private boolean keyEventBlocked = false;
    
    public StyledDialog(Context context, int theme) {
        super(context, theme);
        // Runs during construction, before subclass field initializers, so an override must not
        // rely on them.
        initWindow(context);
    }
    
    public StyledDialog(Context context) {
        this(context, R.style.dialog_style);
    }
    
    // Hook for subclasses, called from the constructor.
    public void initWindow(Context context) {
    }

    @Override
    public void show() {  // Without an Activity context the dialog is shown as a system alert window
        Context context = getContext();
        Context c = context;
        // Only one wrapper layer is removed; an Activity wrapped more deeply counts as a
        // non-Activity.
        if (context instanceof ContextThemeWrapper) c = ((ContextThemeWrapper) context).getBaseContext();
        if (!(c instanceof Activity)) {
            Window window = getWindow();
            window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);            
        }
        // Exceptions are only printed, so callers cannot tell that the dialog did not appear.
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        contentView = view;
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        contentView = view;
    }

    @Override
    public void setTitle(int resId) {
        // super is not called, so the window title is never set. Nothing happens unless a subclass
        // set titleView and resId is positive.
        if (titleView != null && resId > 0) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(resId);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (keyEventBlocked) {
            return false;
        }
        return super.dispatchKeyEvent(event);
    }
}
