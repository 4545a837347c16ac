/*
 * A plain EditText subclass with only the two-argument constructor, so it can be created through
 * layout inflation and not from code.
 */
package com.lge.sns.client.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The text box of the status, comment, tweet and caption screens, named in their layouts. Callers
 * use only EditText's own methods, so only the inflation constructor is added.
 */
public class EditComment extends EditText {

	public EditComment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
