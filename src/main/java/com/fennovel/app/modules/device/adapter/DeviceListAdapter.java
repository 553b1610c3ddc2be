/*
 * Feeds an ExpandableListView with device groups and each group's devices, and draws every device
 * row with colours, icon and labels that depend on its status. Groups come in through setGroupData
 * or addGroupData, and device lists keyed by group id come in through setChildData or
 * addChildData. Each non-empty device list starts a background thread that downloads its icons and
 * publishes them into the shared mBitmaps map on the UI thread, where getChildView picks them up
 * by index. Row buttons open map, track, history, command or more screens unless the device is
 * blocked, choosing web or native screens from a stored preference. Groups must be set before rows
 * are drawn, because children are looked up by the id of the group at the same position.
 */
package com.fennovel.app.modules.device.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.DevListOrganize;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.modules.device.CommandActivity;
import com.fennovel.app.modules.device.DevicePointActivity;
import com.fennovel.app.modules.device.DevicePointWebActivity;
import com.fennovel.app.modules.device.DeviceSingleActivity;
import com.fennovel.app.modules.device.DeviceSingleWebActivity;
import com.fennovel.app.modules.device.DeviceTrackActivity;
import com.fennovel.app.modules.device.DeviceTrackWebActivity;
import com.fennovel.app.modules.device.MoreOperationActivity;
import com.fennovel.app.modules.device.NavigationActivity;
import com.fennovel.app.modules.device.listener.LoadMoreListener;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.dockexpandablelistView.controller.IDockingController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also answers the docking header controller through getDockingState, built from the expanded
 * state of the list view and the child counts below.
 */
public class DeviceListAdapter extends BaseExpandableListAdapter implements IDockingController
{
	/**
	 * One helper serves both the background downloads in getWebBitmap and the direct loadImage
	 * calls made while rows are bound.
	 */
	private final ImageHelper mImageHelper;
	private Activity mActivity;

	/**
	 * List order is the group order; getGroupId returns the position itself, so ids shift whenever
	 * this list changes.
	 */
	private List<DevListOrganize> mOrganizes = new ArrayList<DevListOrganize>();
	/**
	 * Keyed by DevListOrganize.id. A group with no entry here reports zero children and its rows
	 * are not bound.
	 */
	private Map<String, List<Device>> mMapChild = new HashMap<String, List<Device>>();

	/**
	 * Shared field holding the holder of the row bound most recently; the click listeners capture
	 * the device and positions rather than this field.
	 */
	private ChildHolder holder;
	private ExpandableListView mListView;
	/**
	 * Called with the group position and the next page number when a group's load-more link is
	 * tapped.
	 */
	private LoadMoreListener mLoadMoreListener;
	protected boolean needGetWebData = true;

	// 每个分组的设备图标Bitmap，按分组id存放
	protected Map<String, List<Bitmap>> mBitmaps;

	/**
	 * Read once when the adapter is built; it decides both the command button's label and what
	 * tapping it does.
	 */
	private boolean hasOrderFlag = MainApplication.getInstance().getOrderFlag();
	/**
	 * Overwritten from preferences at the start of every click that opens a map screen, so a
	 * changed setting applies without rebuilding the list.
	 */
	private boolean mIsShowWebMap;
	private SharedPreferences mSharedPreferences;

	public DeviceListAdapter(Activity activity, ExpandableListView expandableListView)
	{
		this.mActivity = activity;

		mImageHelper = new ImageHelper(mActivity);
		mBitmaps = new HashMap<>();

		this.mListView = expandableListView;
		this.mSharedPreferences = mActivity.getSharedPreferences(SharedPre.WEB_MAP_SHARED, Context.MODE_PRIVATE);
	}

	public void setLoadMoreListener(LoadMoreListener l)
	{
		this.mLoadMoreListener = l;
	}

	public void setGroupData(List<DevListOrganize> organizes)
	{
		// Replaces the groups but leaves mMapChild alone; callers are expected to follow with
		// setChildData so ids match.
		mOrganizes.clear();
		mOrganizes.addAll(organizes);
	}

	public void setChildData(Map<String, List<Device>> devices)
	{
		// Replaces every device list. Clearing mBitmaps right after makes all rows use the default
		// icon until the new download threads publish.
		mMapChild.clear();
		mMapChild.putAll(devices);

		//更新所有的图标的Bitmap
		this.mBitmaps.clear();
		// One download thread per group; getWebBitmap returns at once for an empty list, leaving
		// that group with no bitmap entry.
		for (Map.Entry<String, List<Device>> entry : devices.entrySet())
		{
			getWebBitmap(entry.getKey(), entry.getValue());
		}
	}

	public void addGroupData(List<DevListOrganize> organizes)
	{
		mOrganizes.addAll(organizes);
	}

	public void addChildData(Map<String, List<Device>> devices)
	{
		// A group id already present has its list replaced. Its old mBitmaps entry stays until the
		// new thread finishes, and the identity check in getWebBitmap drops results from the older
		// thread.
		mMapChild.putAll(devices);
		//更新所有的图标的Bitmap
		for (Map.Entry<String, List<Device>> entry : devices.entrySet())
		{
			getWebBitmap(entry.getKey(), entry.getValue());
		}
	}

	public Map<String, List<Device>> getChildData()
	{
		// Returns the adapter's own map, so changes made through it reach the rows directly.
		return mMapChild;
	}

	@Override
	public int getGroupCount()
	{
		return mOrganizes.size();
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		// Returns 0 both when no lists are loaded and when this group's id has no list yet.
		if (mMapChild.size() > 0 && mMapChild.containsKey(mOrganizes.get(groupPosition).id))
		{
			return mMapChild.get(mOrganizes.get(groupPosition).id).size();
		}
		else
		{
			return 0;
		}
	}

	@Override
	public DevListOrganize getGroup(int groupPosition)
	{
		return mOrganizes.get(groupPosition);
	}

	public List<Device> getChildList(int groupPosition)
	{
		return mMapChild.get(mOrganizes.get(groupPosition).id);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		// Expects the group to have a list; unlike getChildrenCount there is no check here.
		return mMapChild.get(mOrganizes.get(groupPosition).id).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		// Ids are plain positions, which matches hasStableIds returning false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		GroupHolder holder;
		// A new group row is inflated once and its views cached in the tag; recycled rows reuse
		// the cached holder.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.misc_ui_devicegroup_bomb_parent_item, parent, false);
			holder = new GroupHolder();
			holder.mGroupAddImg = ((ImageView) convertView.findViewById(R.id.iv_groupaddimg));
			holder.groupName = ((TextView) convertView.findViewById(R.id.tv_groupname));
			holder.groupName.setTextColor(Color.argb(255, 48, 48, 48));
			holder.mTotal = ((TextView) convertView.findViewById(R.id.tv_total));
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
			convertView.setTag(holder);
		}
		else
		{
			holder = ((GroupHolder) convertView.getTag());
		}
		// Expanded groups show the drop-down arrow, collapsed ones the other drawable.
		if (isExpanded)
		{
			holder.mGroupAddImg.setBackgroundResource(R.drawable.selected_drop_down);
		}
		else
		{
			holder.mGroupAddImg.setBackgroundResource(R.drawable.selected_up_down);
		}

		// Count text: a null total with a non-empty deviceInfoList of 5 gives "(5)"; a null or
		// empty total otherwise gives "(0)". An empty total is not counted from deviceInfoList, so
		// "" with 5 entries still shows "(0)".
		String total = mOrganizes.get(groupPosition).total;
		if (total == null && mOrganizes.get(groupPosition).deviceInfoList != null && mOrganizes.get(groupPosition).deviceInfoList.size() > 0)
		{
			total = "" + mOrganizes.get(groupPosition).deviceInfoList.size();
		}
		else if (total == null || "".equalsIgnoreCase(total))
		{
			total = "0";
		}

		// A group named with the fixed Chinese default-group label is shown with the localized
		// "default_group" text instead.
		if ("默认组".equals(mOrganizes.get(groupPosition).organizeName))
		{
			holder.groupName.setText(LanguageUtil.getInstance().getString("default_group"));
			holder.mTotal.setText("(" + total + ")");
		}
		else
		{
			holder.groupName.setText(mOrganizes.get(groupPosition).organizeName);
			holder.mTotal.setText("(" + total + ")");
		}

		return convertView;
	}

	private void getWebBitmap(final String id, final List<Device> devices)
	{

		// Nothing is started for an empty list, so no mBitmaps entry is made for that group.
		if (devices.size() <= 0)
		{
			return;
		}

		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				final List<Bitmap> bitmaps = new ArrayList<Bitmap>();
				// 循环下载
				for (int i = 0; i < devices.size(); i++)
				{
					// getPngName builds the icon URL; the bitmap list keeps the same order as the
					// device list.
					String image = getPngName(devices.get(i));
					Bitmap bitmap = mImageHelper.getBitmap(image);
					bitmaps.add(bitmap);
					// Stores the list index in the device, which getChildView uses to pick the
					// bitmap from mBitmaps. This field is written from the background thread.
					devices.get(i).bitmap = i;
				}
				// The list is published on the UI thread only after every icon has been fetched,
				// and only while the group still holds the devices it was fetched for, so an older
				// thread cannot overwrite a newer list; the rows are then drawn again. Until then
				// getChildView finds no entry for the group and falls back to the default icon.
				mActivity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (mMapChild.get(id) == devices)
						{
							mBitmaps.put(id, bitmaps);
							notifyDataSetChanged();
						}
					}
				});
			}

		}).start();
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		View itemView = convertView;
		String stateString = null;
		// For a group with no list the view passed in is returned as it came, without binding.
		if (mMapChild.size() > 0 && mMapChild.containsKey(mOrganizes.get(groupPosition).id))
		{

			// A reused view without a tag is inflated afresh, so only tagged views are recycled.
			// The holder is kept in a field; the load-more click hides the link that was tapped.
			if (itemView == null || itemView.getTag() == null)
			{
				itemView = LayoutInflater.from(mActivity).inflate(R.layout.device_list_item, parent, false);
				holder = new ChildHolder();
				holder.tv_loadMore = (TextView) itemView.findViewById(R.id.device_list_load_more);
				holder.ll_car = itemView.findViewById(R.id.ll_car);
				holder.icon = ((ImageView) itemView.findViewById(R.id.device_list_item_car_img));
				holder.tv_name = (TextView) itemView.findViewById(R.id.device_list_item_car_name);
				holder.tv_time = (TextView) itemView.findViewById(R.id.device_list_item_car_time);
				holder.tv_state = (TextView) itemView.findViewById(R.id.device_list_item_car_state);
				holder.tv_imei = (TextView) itemView.findViewById(R.id.device_list_item_car_imei);
				holder.tv_distance = (TextView) itemView.findViewById(R.id.device_list_item_car_distance);
				holder.tv_track = (TextView) itemView.findViewById(R.id.device_list_item_track);
				holder.tv_history = (TextView) itemView.findViewById(R.id.device_list_item_history);
				holder.tv_command = (TextView) itemView.findViewById(R.id.device_list_item_command);
				holder.tv_more = (TextView) itemView.findViewById(R.id.device_list_item_more);
				holder.tv_device_Num = (TextView) itemView.findViewById(R.id.device_num);

				holder.tv_track.setText(LanguageUtil.getInstance().getString("common_track"));
				holder.tv_history.setText(LanguageUtil.getInstance().getString("common_trace"));

				// With the order flag off, the command button becomes a fixed chase-car label with
				// its own icon and opens navigation instead.
				if (hasOrderFlag)
				{
					holder.tv_command.setText(LanguageUtil.getInstance().getString("common_commond"));
				}
				else
				{
					holder.tv_command.setText("追车");
					holder.tv_command.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.device_chase_car, 0, 0);
				}
				holder.tv_more.setText(LanguageUtil.getInstance().getString("main_list_more"));


			}
			else
			{
				holder = (ChildHolder) itemView.getTag();
			}

			final DevListOrganize parentGroup = mOrganizes.get(groupPosition);
			final List<Device> devices = mMapChild.get(mOrganizes.get(groupPosition).id);

			// The link shows only on the group's last row and only while more pages remain.
			// Example: page 0 of 3 gives 3 > 1, so it shows and asks for page 1; page 2 of 3 gives
			// 3 > 3, so it is hidden.
			if (devices != null && (childPosition == devices.size() - 1) && parentGroup.getTotalPage() > (parentGroup.getPageNo() + 1))
			{
				holder.tv_loadMore.setVisibility(View.VISIBLE);
				holder.tv_loadMore.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						if (mLoadMoreListener != null)
						{
							mLoadMoreListener.onLoad(groupPosition, parentGroup.getPageNo() + 1);
						}
						// INVISIBLE keeps the link's space but hides it until the row is bound
						// again after the next page arrives.
						v.setVisibility(View.INVISIBLE);
					}
				});
			}
			else
			{
				holder.tv_loadMore.setVisibility(View.GONE);
			}

			final Device pDevice = devices.get(childPosition);

			// The owner and plate line is hidden entirely when empty so it leaves no blank gap.
			if (TextUtils.isEmpty(pDevice.getCarOwnerAndPlateNumber())) {
				holder.tv_device_Num.setVisibility(View.GONE);
			} else {
				holder.tv_device_Num.setVisibility(View.VISIBLE);
				holder.tv_device_Num.setText(pDevice.getCarOwnerAndPlateNumber());
			}

			String time;
			// Only a non-empty time is formatted; an empty one stays empty and later hides the
			// time view.
			if (!"".equals(pDevice.time))
			{
				time = Functions.getIdelTiem(pDevice.time);
			}
			else
			{
				time = "";
			}

			// 定义图片

			Bitmap bitmap = null;
			// Used only by the running and default status cases, which load the full-colour icon
			// straight from this URL.
			String png = getPngName(pDevice);

			// The cached bitmap is taken by the device's stored index, and the size check keeps
			// that index inside the published list; before publishing, the lookup fails and the
			// default icon is used.
			if (mBitmaps.size() > 0 
					&& mBitmaps.get(mOrganizes.get(groupPosition).id) != null 
					&& mBitmaps.get(mOrganizes.get(groupPosition).id).size() > pDevice.bitmap)
			{
				bitmap = mBitmaps.get(mOrganizes.get(groupPosition).id).get(pDevice.bitmap);
			}
			// Covers a group not yet downloaded and an icon that came back null.
			if (bitmap == null)
			{
				bitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.device_list_icon);
			}

			// 设备被停用或者未激活
			if ("DISABLE".equalsIgnoreCase(pDevice.shutDownStatus) || "0".equals(pDevice.activationFlag))
			{

				// When a device is both disabled and unactivated, the disabled text wins.
				stateString = "DISABLE".equalsIgnoreCase(pDevice.shutDownStatus) ? LanguageUtil.getInstance().getString("device_stop_used") : LanguageUtil.getInstance().getString("main_device_status_unactivated");

				// Saturation 0 gives a grey icon; if the call returns null, the icon view keeps
				// whatever image it already had.
				Bitmap b = toGrayscale(bitmap, 0);
				if (b != null)
				{
					holder.icon.setImageBitmap(b);
				}

				holder.tv_device_Num.setTextColor(mActivity.getResources().getColor(R.color.common_color_bcbcbc));
				holder.tv_imei.setTextColor(mActivity.getResources().getColor(R.color.common_color_bcbcbc));
				holder.tv_state.setTextColor(mActivity.getResources().getColor(R.color.common_color_bcbcbc));
				// Disabled and unactivated rows hide time and location and grey every text.
				holder.tv_time.setVisibility(View.GONE);
				holder.tv_name.setTextColor(mActivity.getResources().getColor(R.color.common_color_bcbcbc));
				holder.tv_imei.setTextColor(mActivity.getResources().getColor(R.color.common_color_bcbcbc));
				holder.tv_distance.setTextColor(mActivity.getResources().getColor(R.color.common_color_bcbcbc));
				holder.tv_distance.setVisibility(View.GONE);
			}
			else
			{
				// 到期
				if("0".equals(pDevice.expireFlag)){
					// An expire flag of "0" greys the row like a disabled device and uses the
					// expiry text.
					stateString = LanguageUtil.getInstance().getString("device_expire");

					Bitmap b = toGrayscale(bitmap, 0);
					if (b != null)
					{
							holder.icon.setImageBitmap(b);
					}
					holder.tv_device_Num.setTextColor(mActivity.getResources().getColor(R.color.common_color_bcbcbc));
					holder.tv_imei.setTextColor(mActivity.getResources().getColor(R.color.common_color_bcbcbc));
					holder.tv_state.setTextColor(mActivity.getResources().getColor(R.color.common_color_bcbcbc));
					holder.tv_time.setVisibility(View.GONE);
					holder.tv_name.setTextColor(mActivity.getResources().getColor(R.color.common_color_bcbcbc));
					holder.tv_imei.setTextColor(mActivity.getResources().getColor(R.color.common_color_bcbcbc));
					holder.tv_distance.setTextColor(mActivity.getResources().getColor(R.color.common_color_bcbcbc));
					holder.tv_distance.setVisibility(View.GONE);
				} else {
					// Time and location are made visible again before the switch, since the grey
					// branches above hide them.
					holder.tv_time.setVisibility(View.VISIBLE);
					holder.tv_distance.setVisibility(View.VISIBLE);
					// Status "0" offline greys everything, "1" static darkens the icon and colours
					// state and time, "2" running loads the colour icon and hides time, and any
					// other value loads the colour icon with neutral state colour.
					switch (pDevice.status) {
						case "0":
							Bitmap b = toGrayscale(bitmap, 0);
							if (b != null)
							{
									holder.icon.setImageBitmap(b);
							}
							holder.tv_state.setTextColor(mActivity.getResources().getColor(R.color.common_color_bcbcbc));
							holder.tv_time.setTextColor(mActivity.getResources().getColor(R.color.common_color_bcbcbc));
							holder.tv_device_Num.setTextColor(mActivity.getResources().getColor(R.color.common_color_bcbcbc));
							stateString = LanguageUtil.getInstance().getString("main_device_status_offline");
							holder.tv_name.setTextColor(mActivity.getResources().getColor(R.color.common_color_bcbcbc));
							holder.tv_imei.setTextColor(mActivity.getResources().getColor(R.color.common_color_bcbcbc));
							holder.tv_distance.setTextColor(mActivity.getResources().getColor(R.color.common_color_bcbcbc));
							break;
						case "1":
							// Degree 10 gives a scale of (10 + 64) / 128 ≈ 0.578, so each colour
							// channel drops to about 58% and alpha is kept.
							Bitmap newBm = getTransparentBitmap(bitmap, 10);
							if (newBm != null)
							{
									holder.icon.setImageBitmap(newBm);
							}
							holder.tv_state.setTextColor(mActivity.getResources().getColor(R.color.common_color_f10627));
							holder.tv_time.setTextColor(mActivity.getResources().getColor(R.color.common_color_f10627));
							holder.tv_device_Num.setTextColor(mActivity.getResources().getColor(R.color.common_text_4));
							holder.tv_name.setTextColor(mActivity.getResources().getColor(R.color.common_text_4));
							holder.tv_imei.setTextColor(mActivity.getResources().getColor(R.color.common_color_5d5d5d));
							holder.tv_distance.setTextColor(mActivity.getResources().getColor(R.color.common_color_9a9a9a));
							stateString = LanguageUtil.getInstance().getString("main_device_status_static");
							break;
						case "2":
							mImageHelper.loadImage(png, holder.icon);
							holder.tv_state.setTextColor(mActivity.getResources().getColor(R.color.common_color_4bde1c));
							holder.tv_device_Num.setTextColor(mActivity.getResources().getColor(R.color.common_text_4));
							stateString = LanguageUtil.getInstance().getString("main_device_status_running");
							// A running device shows no idle time.
							holder.tv_time.setVisibility(View.GONE);
							holder.tv_name.setTextColor(mActivity.getResources().getColor(R.color.common_text_4));
							holder.tv_imei.setTextColor(mActivity.getResources().getColor(R.color.common_color_5d5d5d));
							holder.tv_distance.setTextColor(mActivity.getResources().getColor(R.color.common_color_9a9a9a));
							break;
						default:
							mImageHelper.loadImage(png, holder.icon);
							holder.tv_state.setTextColor(mActivity.getResources().getColor(R.color.common_color_bcbcbc));
							holder.tv_device_Num.setTextColor(mActivity.getResources().getColor(R.color.common_text_4));
							holder.tv_name.setTextColor(mActivity.getResources().getColor(R.color.common_text_4));
							holder.tv_imei.setTextColor(mActivity.getResources().getColor(R.color.common_color_5d5d5d));
							holder.tv_distance.setTextColor(mActivity.getResources().getColor(R.color.common_color_9a9a9a));
							break;
					}
					// Any speed type other than "0" on a device that is not offline overrides the
					// label to online and clears the time.
					if (!("0".equalsIgnoreCase(pDevice.speedType)) && !("0".equalsIgnoreCase(pDevice.status)))
					{
						stateString = LanguageUtil.getInstance().getString("common_online");
						time = "";
					}
				}

			}

			holder.tv_time.setText(time);

			// Whatever branch ran, an empty time ends up hidden here.
			if ("".equals(holder.tv_time.getText()))
			{
				holder.tv_time.setVisibility(View.GONE);
			}
			holder.tv_state.setText(stateString);
			holder.tv_name.setText(pDevice.deviceName);

			// The equipment type text is appended straight after the IMEI number.
			holder.tv_imei.setText("IMEI:" + pDevice.imei + pDevice.getEquipTypeS());

			String locateString = "";

			// Any other position type leaves the location text empty.
			switch (pDevice.posType)
			{
				case "GPS": // GPS

					locateString = LanguageUtil.getInstance().getString("main_device_list_locate_gps");

					break;
				case "LBS":
					locateString = LanguageUtil.getInstance().getString("main_device_list_locate_lbs");
					break;
				case "WIFI":
					locateString = LanguageUtil.getInstance().getString("main_device_list_locate_wifi");
					break;
				case "BEACON":
					locateString = LanguageUtil.getInstance().getString("main_device_list_locate_bluetooth");
					break;
				default:
					break;
			}
			holder.tv_distance.setText(locateString);

			// Every button handler shares one gate: a disabled device shows one message, a device
			// with activation flag "1" and expire flag "0" shows another, and only other devices
			// get their screen. This differs from the row colouring, which greys on activation "0"
			// or expire "0".
			holder.ll_car.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// 设备被停用
					if ("DISABLE".equalsIgnoreCase(pDevice.shutDownStatus))
					{
						ToastUtil.showToast(mActivity, LanguageUtil.getInstance().getString("device_stop_use_provider"));
					}
					else if ("1".equalsIgnoreCase(pDevice.activationFlag) && "0".equalsIgnoreCase(pDevice.expireFlag))
					{
						ToastUtil.showToast(mActivity, LanguageUtil.getInstance().getString("user_cant_use_device"));
					}
					else
					{
						Bundle b = new Bundle();
						b.putParcelable("device", pDevice);
						// getDeviceList clears latLng and marker on the same Device objects this
						// adapter shows, then returns only the devices that pass the gate.
						b.putSerializable("arraylist", getDeviceList(mOrganizes.get(groupPosition).id));
						Intent intent;

						// Read at click time so the web or native choice follows the current
						// setting.
						mIsShowWebMap = mSharedPreferences.getBoolean(SharedPre.IS_SHOW_WEB_MAP, false);
						if (mIsShowWebMap) {//加载网页
							intent = new Intent(mActivity, DeviceSingleWebActivity.class);
						} else {//加载原生地图
							intent = new Intent(mActivity, DeviceSingleActivity.class);
						}

						intent.putExtras(b);
						mActivity.startActivity(intent);
					}
				}
			});
			holder.tv_track.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// 设备已被停用或未激活
					if ("DISABLE".equalsIgnoreCase(pDevice.shutDownStatus))
					{
						ToastUtil.showToast(mActivity, LanguageUtil.getInstance().getString("device_stop_use_provider"));
					}
					else if ("1".equalsIgnoreCase(pDevice.activationFlag) && "0".equalsIgnoreCase(pDevice.expireFlag))
					{
						ToastUtil.showToast(mActivity, LanguageUtil.getInstance().getString("user_cant_use_device"));
					}
					else
					{
						Bundle b = new Bundle();
						b.putString("imei", pDevice.imei);
						// The track screen receives the owner and plate text under the
						// "devicename" key, not deviceName.
						b.putString("devicename", pDevice.getCarOwnerAndPlateNumber());
						b.putString("speedType", pDevice.speedType);
						b.putString("ActivationFlag", pDevice.activationFlag);
						b.putString("ExpireFlag", pDevice.expireFlag);
						b.putSerializable("arraylist", getDeviceList(mOrganizes.get(groupPosition).id));
						// The user id is added only when a logged-in user with an id exists.
						if (GlobalData.getUser() != null && GlobalData.getUser().id != null)
						{
							b.putSerializable("userid", GlobalData.getUser().id);
						}

						Intent intent;
						mIsShowWebMap = mSharedPreferences.getBoolean(SharedPre.IS_SHOW_WEB_MAP, false);
						if (mIsShowWebMap) {//加载网页
							intent = new Intent(mActivity, DeviceTrackWebActivity.class);
						} else {//加载原生地图
							intent = new Intent(mActivity, DeviceTrackActivity.class);
						}

						intent.putExtras(b);
						mActivity.startActivity(intent);
					}
				}
			});
			holder.tv_history.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// 设备被停用或未激活
					if ("DISABLE".equalsIgnoreCase(pDevice.shutDownStatus))
					{
						ToastUtil.showToast(mActivity, LanguageUtil.getInstance().getString("device_stop_use_provider"));
					}
					else if ("1".equalsIgnoreCase(pDevice.activationFlag) && "0".equalsIgnoreCase(pDevice.expireFlag))
					{
						ToastUtil.showToast(mActivity, LanguageUtil.getInstance().getString("user_cant_use_device"));
					}
					else
					{
						Bundle b = new Bundle();
						b.putString("imei", pDevice.imei);
						b.putString("icon", pDevice.icon);
						b.putString("devicename", pDevice.getCarOwnerAndPlateNumber());
						b.putString("tripflag", pDevice.tripFlag);
						b.putString("isobd", pDevice.isOBDflag);
						Intent intent;
						mIsShowWebMap = mSharedPreferences.getBoolean(SharedPre.IS_SHOW_WEB_MAP, false);
						if (mIsShowWebMap) {//加载网页
							intent = new Intent(mActivity, DevicePointWebActivity.class);
						} else {//加载原生地图
							intent = new Intent(mActivity, DevicePointActivity.class);
						}
						intent.putExtras(b);
						mActivity.startActivity(intent);
					}
				}
			});
			holder.tv_command.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{

					// Without the order flag the button opens navigation for the IMEI and skips
					// all device checks.
					if (!hasOrderFlag)
					{
						Bundle bundle = new Bundle();
						bundle.putString("imei", pDevice.imei);
						NavigationActivity.start_(mActivity, bundle);
					}
					else
					{
						// Trial accounts are stopped before the device checks when the order flag
						// is on.
						if (Functions.isTasteAccount(mActivity))
						{
							ToastUtil.showToast(mActivity, LanguageUtil.getInstance().getString("protocol_test_account_no_right"));
							return;
						}
						// 设备被停用或未激活
						if ("DISABLE".equalsIgnoreCase(pDevice.shutDownStatus))
						{
							ToastUtil.showToast(mActivity, LanguageUtil.getInstance().getString("device_stop_use_provider"));
						}
						else if ("1".equalsIgnoreCase(pDevice.activationFlag) && "0".equalsIgnoreCase(pDevice.expireFlag))
						{
							ToastUtil.showToast(mActivity, LanguageUtil.getInstance().getString("user_cant_use_device"));
						}
						else
						{
							Intent intent = new Intent(mActivity, CommandActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("imei", pDevice.imei);
							bundle.putString("icon", pDevice.icon);
							intent.putExtras(bundle);
							mActivity.startActivity(intent);
						}

					}
				}
			});

			holder.tv_more.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// 设备被停用或未激活
					if ("DISABLE".equalsIgnoreCase(pDevice.shutDownStatus))
					{
						ToastUtil.showToast(mActivity, LanguageUtil.getInstance().getString("device_stop_use_provider"));
					}
					else if ("1".equalsIgnoreCase(pDevice.activationFlag) && "0".equalsIgnoreCase(pDevice.expireFlag))
					{
						ToastUtil.showToast(mActivity, LanguageUtil.getInstance().getString("user_cant_use_device"));
					}
					else
					{
						Intent intent = new Intent(mActivity, MoreOperationActivity.class);
						// Extras go straight on the intent here instead of through a Bundle, under
						// the same "device" and "arraylist" keys as the row click.
						intent.putExtra("device", pDevice);
						intent.putExtra("arraylist", getDeviceList(mOrganizes.get(groupPosition).id));
						mActivity.startActivity(intent);
					}
				}
			});
		}
		return itemView;
	}

	private String getPngName(Device pDevice)
	{

		if (pDevice != null && pDevice.icon != null)
		{
			// Example: icon "car" on a screen 1080 pixels wide gives ICON_HOST + "list_car_3.png";
			// an empty icon gives "list_other", and a null device or icon gives "".
			StringBuffer b = new StringBuffer(Constant.ICON_HOST);
			b.append(pDevice.icon.isEmpty() ? "list_other" : "list_" + pDevice.icon);
			// Screens wider than 720 pixels get the "_3" images, others the "_2" ones.
			if (GlobalData.mScreenWidth > 720)
			{
				b.append("_3.png");
			}
			else
			{
				b.append("_2.png");
			}
			return b.toString();
		}
		return "";
	}

	/**
	 * Redraws the bitmap through a saturation colour matrix. A value of 0, as every caller here
	 * passes, removes all colour and gives grayscale, while 1 leaves the image unchanged. A null
	 * input is returned as null.
	 */
	public static Bitmap toGrayscale(Bitmap bmpOriginal, double saturation)
	{
		if (bmpOriginal != null)
		{
			final Paint mPaint = new Paint();
			int width, height;
			height = bmpOriginal.getHeight();
			width = bmpOriginal.getWidth();

			Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bmpGrayscale);
			ColorMatrix cm = new ColorMatrix();
			cm.setSaturation((float) saturation);
			mPaint.setColorFilter(new ColorMatrixColorFilter(cm));
			c.drawBitmap(bmpOriginal, 0, 0, mPaint);
			return bmpGrayscale;
		}
		else
		{
			return bmpOriginal;
		}

	}

	/**
	 * Caches the views of one group row in its tag so recycled rows skip findViewById.
	 */
	public class GroupHolder
	{
		TextView groupName;
		ImageView mGroupAddImg;
		public TextView mTotal;
		public ProgressBar progressBar;
	}

	private Bitmap getTransparentBitmap(Bitmap sourceImg, int degree)
	{
		if (sourceImg == null)
		{
			return null;
		}
		Bitmap newBm = Bitmap.createBitmap(sourceImg.getWidth(), sourceImg.getHeight(), Bitmap.Config.ARGB_8888);
		// 按比例缩放RGB通道，透明度不变
		float scale = (degree + 64) / 128.0f;
		// Only the three colour channels are multiplied by the scale; the alpha row stays 1. A
		// degree of 64 would give a scale of 1.0 and an unchanged image.
		ColorMatrix matrix = new ColorMatrix(new float[]{scale, 0, 0, 0, 0, 0, scale, 0, 0, 0, 0, 0, scale, 0, 0, 0, 0, 0,
				1, 0});
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		new Canvas(newBm).drawBitmap(sourceImg, 0, 0, paint);
		return newBm;
	}

	private Serializable getDeviceList(String key)
	{
		List<Device> devices = new ArrayList<Device>();
		// Expects the key to have a list; an empty list yields an empty result.
		if (mMapChild.get(key).size() > 0)
		{
			for (Device d : mMapChild.get(key))
			{
				d.latLng = null;
				d.marker = null;
				// 设备被停用或者已到期的不加入列表
				if (!("DISABLE".equalsIgnoreCase(d.shutDownStatus) || ("1".equalsIgnoreCase(d.activationFlag) && "0".equalsIgnoreCase(d.expireFlag))))
				{
					devices.add(d);
				}
			}
		}
		// The ArrayList built above is itself Serializable, so the cast holds.
		return (Serializable) devices;
	}

	@Override
	public int getDockingState(int groupPosition, int childPosition)
	{
		// A childPosition of -1 on a collapsed group hides the docked header.
		if (childPosition == -1 && !mListView.isGroupExpanded(groupPosition))
			return DOCKING_HEADER_HIDDEN;
		// The last child of a group gives the docking state. For an expanded empty group the count
		// is 0, so a childPosition of -1 also matches here.
		if (childPosition == getChildrenCount(groupPosition) - 1)
		{
			return DOCKING_HEADER_DOCKING;
		}
		return 3;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		// Child rows are selectable.
		return true;
	}
}
