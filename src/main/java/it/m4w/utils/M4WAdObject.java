/*
 * A FrameLayout carrying an AbstractM4WAdaptor and a Context for subclasses; neither constructor
 * sets them, so getInnerAdObject returns null until a subclass assigns innerAdObject.
 */
package it.m4w.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import it.m4w.adaptor.AbstractM4WAdaptor;

public class M4WAdObject extends FrameLayout{

	protected AbstractM4WAdaptor innerAdObject;
	protected Context mContext;
	
	
	public M4WAdObject(Context context) {
		super(context);
	}

	public M4WAdObject(Context context, AttributeSet attrs) {
        super(context, attrs);
	}
	
	public AbstractM4WAdaptor getInnerAdObject() {
		return innerAdObject;
	}

}
