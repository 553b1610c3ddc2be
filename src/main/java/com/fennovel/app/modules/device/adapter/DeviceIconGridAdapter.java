/*
 * Turns a list of IconBean into image cells for a grid. Each call reuses or builds an ImageView,
 * clears its old image, starts a remote load through ImageHelper, and paints the background to
 * mark the selected icon. Selection lives in the beans, so moving the frame means changing the
 * beans and redrawing the grid.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.entitys.IconBean;
import com.fennovel.app.utils.Constant;

import java.util.List;

/**
 * Grid of the device icons on the edit screen: each cell shows the icon named by
 * IconBean.getIconSrc() (ICON_HOST + "list_<name>_2|3.png") and is framed when isSelect().
 */
public class DeviceIconGridAdapter extends BaseAdapter {

    private final List<IconBean> mIcons;
    private final Context mContext;
    private final ImageHelper mImageHelper;

    public DeviceIconGridAdapter(List<IconBean> icons, Context context) {
        mIcons = icons;
        mContext = context;
        mImageHelper = new ImageHelper(context);
    }

    @Override
    public int getCount() {
        return mIcons == null ? 0 : mIcons.size();
    }

    @Override
    public IconBean getItem(int position) {
        return mIcons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        float density = mContext.getResources().getDisplayMetrics().density;
        if (convertView instanceof ImageView) {
            imageView = (ImageView) convertView;
        } else {
            imageView = new ImageView(mContext);
            // Cell height is 56dp in pixels, for example 112 px at density 2.0; the width fills
            // the grid column.
            int size = (int) (56 * density);
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        // Padding is applied on every bind, and the background colour shows through it as a border
        // around the image, 6dp or 12 px at density 2.0.
        int pad = (int) (6 * density);
        imageView.setPadding(pad, pad, pad, pad);
        IconBean icon = getItem(position);
        // Clears the recycled cell's previous icon, so it does not show while the new one loads,
        // or at all when the name is null.
        imageView.setImageDrawable(null);
        String name = icon.getIconSrc();
        if (name != null) {
            // Example: the name "car" on a 1080-px-wide screen gives ICON_HOST + "list_car_3.png";
            // an empty name on a 720-px screen gives "list_other_2.png", because 720 is not above
            // 720.
            String url = Constant.ICON_HOST + "list_" + (name.isEmpty() ? "other" : name)
                    + (GlobalData.mScreenWidth > 720 ? "_3.png" : "_2.png");
            mImageHelper.loadImage(url, imageView);
        }
        if (icon.isSelect()) {
            imageView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.common_color_3e99ff));
        } else {
            imageView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.common_white));
        }
        return imageView;
    }
}
