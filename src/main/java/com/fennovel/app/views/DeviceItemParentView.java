/*
 * Keeps a column of DeviceItemView rows in step with an array of strings written into one cell
 * index. The first refreshChildText call records how many rows came from the layout. Later calls
 * add rows when the array is longer; when it is shorter, they blank the extra rows, hide the rows
 * that were added, and keep the layout's own rows visible. Children that are not DeviceItemView
 * are skipped when rows are counted and filled.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovel.app.R;

/**
 * A vertical list of DeviceItemView rows (label at child 0, value after it).
 * refreshChildText(index, texts) puts texts[i] into child {@code index} of row i. Rows beyond the
 * texts are hidden; texts beyond the rows get new rows labelled like the last row of the layout.
 */
public class DeviceItemParentView extends LinearLayout {

    /**
     * -1 means the count has not been recorded yet. It is set once, at the first refresh, so rows
     * added later never count as layout rows.
     */
    private int mLayoutRows = -1;

    public DeviceItemParentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setShowDividers(SHOW_DIVIDER_MIDDLE);
    }

    public void refreshChildText(int index, String[] texts) {
        if (mLayoutRows < 0) {
            mLayoutRows = rowCount();
        }
        // A null array is treated as empty: every row is blanked and every added row is hidden.
        int count = texts == null ? 0 : texts.length;
        while (rowCount() < count) {
            // New rows get cells 0 through index, so setIndexChildText(index, ...) has a cell to
            // write into. Index 2 gives a label plus two value cells.
            addRow(index);
        }
        int row = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child instanceof DeviceItemView)) {
                continue;
            }
            DeviceItemView item = (DeviceItemView) child;
            // row counts only DeviceItemView children, so texts[row] goes to the row-th row, not
            // the row-th child.
            if (row < count) {
                item.setVisibility(VISIBLE);
                // A null entry is written as an empty string.
                item.setIndexChildText(index, texts[row] == null ? "" : texts[row], false);
            } else {
                // Suppose the layout had 3 rows, an earlier call grew the list to 5, and this call
                // passes 2 texts. Row 2 stays visible but blank, and rows 3 and 4 are hidden.
                item.setVisibility(row < mLayoutRows ? VISIBLE : GONE);
                item.setIndexChildText(index, "", false);
            }
            row++;
        }
    }

    private int rowCount() {
        int rows = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof DeviceItemView) {
                rows++;
            }
        }
        return rows;
    }

    /**
     * Returns null when there are no rows, and addRow then gives the new row an empty label.
     */
    private DeviceItemView lastRow() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) instanceof DeviceItemView) {
                return (DeviceItemView) getChildAt(i);
            }
        }
        return null;
    }

    /** A row with a label (copied from the last row) and value cells up to valueIndex. */
    private void addRow(int valueIndex) {
        Context context = getContext();
        float density = getResources().getDisplayMetrics().density;
        DeviceItemView last = lastRow();
        DeviceItemView row = new DeviceItemView(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * density);
        row.setPadding(pad, pad, pad, pad);
        for (int i = 0; i <= valueIndex; i++) {
            TextView text = new TextView(context);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            if (i == 0) {
                text.setTextColor(ContextCompat.getColor(context, R.color.common_text_4));
                // lastRow is read before the new row is added, so a series of added rows all copy
                // the label of the last row that existed before it.
                text.setText(last != null ? last.getChildTextContent(0) : "");
                row.addView(text, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                text.setTextColor(ContextCompat.getColor(context, R.color.common_text_1));
                text.setGravity(Gravity.END);
                // Value cells share the remaining width by weight and are right-aligned.
                row.addView(text, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }
        }
        addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
