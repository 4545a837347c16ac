/*
 * Wraps a platform dialog whose content, progress and key handling all come from a shared popup
 * controller. Each constructor creates the controller on this dialog's window with type 0.
 * onCreate has the controller install its content, and onStart/onStop tell it whether the dialog
 * is showing. Key events go to the controller first and fall back to the default handling. Builder
 * gathers settings in a params object, and create applies them to a new dialog's controller.
 */
package com.lge.sns.client.cc;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * Progressbar및 popup등 다양한 feature 적용
 */

public class Sns_Lime_Common_PopupDialog extends Dialog implements DialogInterface {
	
	private Sns_Lime_Common_PopupController mPopupCtl;

	protected Sns_Lime_Common_PopupDialog(Context arContext) {
		super(arContext);
		// The controller is tied to this dialog's window, so it exists before onCreate calls
		// installContent.
		mPopupCtl = new Sns_Lime_Common_PopupController(arContext, this, getWindow());
		mPopupCtl.setDialogType(0);
	}

	protected Sns_Lime_Common_PopupDialog(Context arContext, int arInt) {
		super(arContext, arInt);
		mPopupCtl = new Sns_Lime_Common_PopupController(arContext, this, getWindow());
		mPopupCtl.setDialogType(0);
    }

	@Override
    public void onStart() {
        super.onStart();
        // Lets the controller know the dialog is on screen; onStop clears it again.
        mPopupCtl.mProgressStarted = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mPopupCtl.mProgressStarted = false;
    }

    public void incrementProgressBy(int diff) {
    	mPopupCtl.setIncrementProgressBy(diff);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content is installed after the superclass setup, from the type and values the controller
        // holds at that time.
        mPopupCtl.installContent();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// A true return from the controller consumes the key, so the default handling such as
    	// back-to-cancel does not run.
    	if (mPopupCtl.onKeyDown(keyCode, event)) return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	if (mPopupCtl.onKeyUp(keyCode, event)) return true;
        return super.onKeyUp(keyCode, event);
    }
    
    /**
     * A builder class for creating alert popup dialog.
     */
    public static class Builder {  
        /**
         * Collects settings only; nothing reaches a dialog until create is called.
         */
        private final Sns_Lime_Common_PopupController.PopupParams mPopupParms;
        
        public Builder(Context aContext) {
            mPopupParms = new Sns_Lime_Common_PopupController.PopupParams(aContext);
        }

        public Builder setMessage(CharSequence message) {
        	mPopupParms.mMessage = message;
            return this;
        }
        
        public Builder setDialogType(int pupupDialogType){
        	mPopupParms.mDialogType = pupupDialogType;
        	return this;
        }

        public Sns_Lime_Common_PopupDialog create() {
        	// The dialog uses the context stored in the params and the one-argument constructor,
        	// so the default theme applies.
        	final Sns_Lime_Common_PopupDialog dialog = new Sns_Lime_Common_PopupDialog(mPopupParms.mContext);
        	// Applying params after construction replaces the default type 0 with any type set on
        	// the builder.
        	mPopupParms.apply(dialog.mPopupCtl);
            dialog.setCancelable(mPopupParms.mCancelable);
            dialog.setOnCancelListener(mPopupParms.mOnCancelListener);
            // The key listener is set only when one was given, while the cancel listener is passed
            // even when it is null.
            if (mPopupParms.mOnKeyListener != null) {
                dialog.setOnKeyListener(mPopupParms.mOnKeyListener);
            }

            return dialog;
        }
    }
}
