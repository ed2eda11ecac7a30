/*
 * Base activity that keeps the GlobalData singleton and adds helpers to show and hide the soft
 * keyboard. Both finish() and onDestroy() hide the keyboard before passing to the superclass. The
 * lifecycle and setContentView overrides only call through to the superclass.
 */
package com.pridenor.app124548.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.pridenor.app124548.app.GlobalData;

public abstract class AppActivity extends Activity {

	protected GlobalData mGlobalData;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is the instance App.onCreate created. It is null if that has not run.
		mGlobalData = GlobalData.getInstance();
	}
	
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
	}
	
    /**
     * Acts only when a view has focus and that view has a window token. Otherwise it does nothing.
     */
    public void hideKeyboard() {

        View view = getWindow().getCurrentFocus();
        if (view != null) {
            IBinder binder = view.getWindowToken();
            if (binder != null) {

                // Force the EditText to commit it's data
                if (view instanceof EditText) {
                    ((EditText) view).setText(((EditText) view).getText().toString());
                }

                // HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
    
    /**
     * Targets the focused view, and does nothing when no view has focus. The overload below takes
     * the view to use directly.
     */
    protected void showKeyboard() {
        View view = getWindow().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_FORCED keeps the keyboard open until it is hidden explicitly.
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        }
    }

    protected void showKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        }
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }
    
    @Override
    public void onStop() {
        super.onStop();
    }    
    
    @Override
    public void finish() {
        // Hiding here runs while the window still has its focused view and token.
        hideKeyboard();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        hideKeyboard();
        super.onDestroy();
    }
}
