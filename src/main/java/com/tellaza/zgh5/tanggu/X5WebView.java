/*
 * Subclasses the com.tencent.smtt WebView with only the context-and-attributes constructor, which
 * is the one layout inflation calls.
 */
package com.tellaza.zgh5.tanggu;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

/**
 * The game's web view.
 */
public class X5WebView extends WebView {
    public X5WebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
