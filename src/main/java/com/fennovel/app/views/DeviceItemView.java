/*
 * Builds a LinearLayout whose children come from a layout resource named in XML, then reads and
 * writes the text and left-hand icon of those children by child index. Each setter looks the child
 * up with getChildAt and does nothing when the index holds no TextView or is out of range, because
 * getChildAt returns null there and instanceof rejects null. Icons get explicit bounds before
 * setCompoundDrawables, which draws a drawable only at its set bounds.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovel.app.R;

public class DeviceItemView extends LinearLayout
{
    public DeviceItemView(Context context) {
        this(context, null);
    }

    public DeviceItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DeviceItemView);
        // Index 0 is the first attribute of the DeviceItemView styleable; -1 is the fallback used
        // when no layout reference is given.
        int layout = typedArray.getResourceId(0, -1);
        typedArray.recycle();
        // Without a layout attribute nothing is inflated, the view stays empty, and every
        // index-based call below becomes a no-op.
        if (layout!=-1)
        {
            LayoutInflater.from(context).inflate(layout, this);
        }



    }

    public void setIndexChildTextContent(int index,String text,int resourceId)
    {
        View childAt = getChildAt(index);
        if (childAt instanceof TextView)
        {
            // An id that names no resource makes getDrawable throw before the text is set.
            Drawable drawable = getResources().getDrawable(resourceId);
            TextView tv = (TextView) childAt;
            if (null!=drawable)
            {
                // Bounds are taken from the drawable's minimum size, so the icon appears at its
                // own size on the left and replaces any earlier left icon.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv.setCompoundDrawables(drawable, null, null, null);
            }



            tv.setText(text);
        }
    }

    public void setIndexChildTextContent(int index,String text,Drawable drawable)
    {
        View childAt = getChildAt(index);
        if (childAt instanceof TextView)
        {

            TextView tv = (TextView) childAt;
            if (null!=drawable)
            {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv.setCompoundDrawables(drawable, null, null, null);
            }

            tv.setText(text);
        }
    }

    public void setIndexChildText(int index, String text,boolean changeTextColor) {
        View childAt = getChildAt(index);
        if (childAt instanceof TextView)
        {

            TextView tv = (TextView) childAt;
            tv.setText(text);
            // When false the current text color is kept; when true it switches to the
            // common_font_item_left color.
            if (changeTextColor)
            {
                tv.setTextColor(ContextCompat.getColor(getContext(), R.color.common_font_item_left));
            }
        }
    }

    public String getChildTextContent(int index) {
        View childAt = getChildAt(index);
        // Returns an empty string, not null, for a missing or non-TextView child, so callers
        // cannot tell an empty label from a missing one.
        return childAt instanceof TextView ? ((TextView) childAt).getText().toString() : "";
    }

    public void setChildTextDrawable(int index, int resId) {
        View childAt = getChildAt(index);
        if (childAt instanceof TextView)
        {
            Drawable drawable = getResources().getDrawable(resId);
            if (null!=drawable)
            {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                ((TextView) childAt).setCompoundDrawables(drawable, null, null, null);
            }
        }
    }

    public void setChildTextDrawable(int index, Drawable drawable) {
        View childAt = getChildAt(index);
        // A null drawable leaves any existing icon in place; it does not clear it.
        if (childAt instanceof TextView && null != drawable)
        {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            ((TextView) childAt).setCompoundDrawables(drawable, null, null, null);
        }
    }
}
