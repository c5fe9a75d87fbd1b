/*
 * Base class for clickable text spans that keep the link color but drop the underline; subclasses
 * supply onClick.
 */
package com.altarex.present.utils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Clickable span drawn without an underline.
 */
public abstract class URLSpanNoUnderline extends ClickableSpan {
    public URLSpanNoUnderline() {
        super();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // The superclass call applies the link color and turns the underline on; it is then turned
        // off here.
        ds.setUnderlineText(false);
    }

    @Override
    public abstract void onClick(View widget);
}
