/*
 * Builds a share sheet in code and shows it at once: a title, a three-column grid of six target
 * labels, and a cancel row, docked at the bottom of the screen at full width. Every label except
 * "QQ" comes from LanguageUtil. Grid clicks reach the caller only through setOnItemClickListener,
 * with the position being the label's index, 0 to 5. Cancel closes the sheet unless a caller
 * replaces its listener.
 */
package com.fennovel.app.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A bottom sheet of share targets, shown as soon as it is made. Each grid item is a
 * HashMap&lt;String,String&gt; whose "ItemText" is the target's label: copy, WeChat, Moments,
 * QZone, Weibo, QQ.
 */
public class ShareDialog {

    private final Dialog mDialog;
    private final GridView mGrid;
    private final TextView mCancel;

    public ShareDialog(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);
        LanguageUtil language = LanguageUtil.getInstance();

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(ContextCompat.getColor(context, R.color.common_white));

        TextView title = new TextView(context);
        title.setText(R.string.views_share_title);
        title.setGravity(Gravity.CENTER);
        title.setPadding(pad, pad, pad, pad);
        title.setTextColor(ContextCompat.getColor(context, R.color.common_text_1));
        root.addView(title);

        List<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
        // The order here fixes the item positions the click listener receives; six labels in three
        // columns make two rows.
        String[] labels = {language.getString("copy"), language.getString("wechat"), language.getString("friend"),
                language.getString("qzone"), language.getString("weibo"), "QQ"};
        for (String label : labels) {
            HashMap<String, String> item = new HashMap<String, String>();
            item.put("ItemText", label);
            items.add(item);
        }
        mGrid = new GridView(context);
        mGrid.setNumColumns(3);
        // SimpleAdapter copies each map's "ItemText" value into the text1 view of the platform's
        // one-line list item layout.
        mGrid.setAdapter(new SimpleAdapter(context, items, android.R.layout.simple_list_item_1,
                new String[]{"ItemText"}, new int[]{android.R.id.text1}));
        root.addView(mGrid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mCancel = new TextView(context);
        mCancel.setText(R.string.views_cancel);
        mCancel.setGravity(Gravity.CENTER);
        mCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mCancel.setPadding(pad, pad, pad, pad);
        mCancel.setTextColor(ContextCompat.getColor(context, R.color.common_color_3e99ff));
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(mCancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mDialog = new Dialog(context);
        // The platform only accepts window features before content is added, so this must come
        // before setContentView.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(root);
        Window window = mDialog.getWindow();
        if (window != null) {
            // Bottom gravity with a MATCH_PARENT width makes the dialog span the screen along its
            // lower edge.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Non-activity contexts always show; for a finishing activity the object is still built
        // but never shown, and dismiss() does nothing.
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            mDialog.show();
        }
    }

    public void setCancelButtonOnClickListener(View.OnClickListener listener) {
        // This replaces the default listener, so the caller's listener must call dismiss() itself
        // if the sheet should close.
        mCancel.setOnClickListener(listener);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mGrid.setOnItemClickListener(listener);
    }

    public void dismiss() {
        // Dismissing only when showing makes repeated calls harmless.
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
