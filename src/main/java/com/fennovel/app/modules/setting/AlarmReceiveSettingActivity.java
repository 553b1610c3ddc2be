/*
 * Loads the per-item alarm settings from the server, lists them, and keeps one master checkbox
 * that is ticked when any item is enabled. Requests go out through mSProxy by method name, and
 * every answer comes back through EventBus to onEventMainThread, which matches it by flag. A row
 * toggle sends SetAppSet and the master box sends SetAppSetAll. A success reloads the list from
 * the server, and a failure rolls the local change back. The activity registers with EventBus in
 * onCreate and unregisters in onDestroy.
 */
package com.fennovel.app.modules.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.AlarmReceiveEntity;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * <p>
 *   一键设置-消息接收-消息提醒
 */
@ContentView(R.layout.activity_alarm_receive_setting)
public class AlarmReceiveSettingActivity extends BaseActivity implements View.OnClickListener,LoadingView.onNetworkRetryListener {

	/**
	 * Replaced on each successful GetAppSet and shared with the adapter, changeMCB and resetClick.
	 */
	private ArrayList<AlarmReceiveEntity> mList;
	private AlarmReceiveSettingAdapter mAdapter;
	/**
	 * This holder and currentPosition record the last row toggle so resetClick can undo it; both
	 * are cleared after each reload.
	 */
	private AlarmReceiveSettingAdapter.ViewHolder currentHolder;
	private int currentPosition = -1;

	@ViewInject(R.id.common_listview)
	PullToRefreshListView mRefreshListView;
	@ViewInject(R.id.common_loadingview)
	LoadingView mLoadingView;
	@ViewInject(R.id.alarm_receive_setting_item_cb)
	CheckBox mAlarmCB; //消息提醒
	@ViewInject(R.id.alarm_receive_setting_layout)
	View layoutView;

	private AlarmReceiveEntity mEntity;
	//多语言适配
	@ViewInject(R.id.tv_alert_notify)TextView tvAlertNotify;
	@ViewInject(R.id.alarm_receive_setting_item_tv)TextView tvSettingsItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registration happens before the first request, so the GetAppSet answer cannot arrive
		// unheard.
		EventBus.getDefault().register(this);
		initview();

	}

	private void initview(){
		//多语言适配
		tvAlertNotify.setText(mLanguageUtil.getString("setting_notice2"));
		tvSettingsItem.setText(mLanguageUtil.getString("common_msg_alarm_text"));

		mAlarmCB.setOnClickListener(this);
		mAdapter = new AlarmReceiveSettingAdapter(this);
		mRefreshListView.setAdapter(mAdapter);
		// Pull-to-refresh is off, so the list reloads only on retry or after a successful change.
		mRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mRefreshListView.getRefreshableView().setDividerHeight(0);

		//load data
		mLoadingView.setVisibility(View.VISIBLE);
		mLoadingView.showLoadingView();
		mLoadingView.setNetworkRetryListener(this);
		//network data
		getNetData();
	}

	/**
	 * 请求数据
	 */
	private void getNetData(){
		// The answer arrives asynchronously as a GetAppSet success or failure event.
		mSProxy.Method("GetAppSet");
	}

	/**
	 * EventBus - UI响应事件
	 * @param responseModel
	 */
	public void onEventMainThread(EventBusModel responseModel){
		closeProgressDialog();
		if (responseModel.flag.equals(C.message.getSuccessFlag("GetAppSet"))) {
			final PackageModel model = responseModel.getData();
			// Code 0 means the list is valid; any other code shows the no-result view and hides
			// the settings layout.
			if (model.code == 0) {
				mList = (ArrayList<AlarmReceiveEntity>) model.getData();
				mAdapter.setData(mList);
				changeMCB();
				mLoadingView.setVisibility(View.GONE);
				layoutView.setVisibility(View.VISIBLE);
				// The reloaded list now matches the server, so there is no pending toggle left to
				// undo.
				currentPosition = -1;
				currentHolder = null;
			}else{
				mLoadingView.setVisibility(View.VISIBLE);
				mLoadingView.showNoResultData();
				layoutView.setVisibility(View.GONE);
			}
			closeProgressDialog();
		}else if (responseModel.flag.equals(C.message.getFailureFlag("GetAppSet"))) {
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadingView.showNetworkError();
			layoutView.setVisibility(View.GONE);
		}
		// A successful single change refetches the list instead of trusting the local edit.
		if (responseModel.flag.equals(C.message.getSuccessFlag("SetAppSet"))) {
			getNetData();
		}else if (responseModel.flag.equals(C.message.getFailureFlag("SetAppSet"))) {
			resetClick();
			showToast(mLanguageUtil.getString("protocol_network_none"));
			closeProgressDialog();
		}

		if (responseModel.flag.equals(C.message.getSuccessFlag("SetAppSetAll"))){
			// A success flag can still carry a nonzero code; that case shows the code's message
			// and flips the master box back.
			if (responseModel.getCode() == 0){
				getNetData();
			}else {
				showToast(RetCode.getCodeMsg(AlarmReceiveSettingActivity.this, responseModel.getCode()));
				resetAll();
			}
			closeProgressDialog();
		}else if(responseModel.flag.equals(C.message.getFailureFlag("SetAppSetAll"))){
			closeProgressDialog();
			resetAll();
			showToast(mLanguageUtil.getString("protocol_network_none"));
		}



	}

	/**
	 * 列表改变消息接收按钮
	 */
	private void changeMCB(){
		// For configs ["0","1"] the box is ticked at i = 1; for ["0","0"] it is cleared at the
		// last index; an empty list leaves the box as it was.
		for (int i = 0; i < mList.size(); i++) {
			if ("1".equals(mList.get(i).getAlarmConfig())){
				//列表中任一开启则勾选，否则取消勾选
				mAlarmCB.setChecked(true);
				break;
			}
			if (i == mList.size()-1){
				mAlarmCB.setChecked(false);
			}
		}
	}

	/**
	 * ListView item click 开关提醒
	 * @param entity
	 */
	public void onAlarmClick(AlarmReceiveEntity  entity,int position,AlarmReceiveSettingAdapter.ViewHolder holder) {
		showProgressDialog(mLanguageUtil.getString("common_sending_request"), false);
		currentPosition  = position;
		if (holder.alarmStatu.isChecked()) {
			entity.setFlag(getFlag(true));
			entity.setAlarmConfig(getFlag(true));
		} else {
			entity.setFlag(getFlag(false));
			entity.setAlarmConfig(getFlag(false));
		}
		currentHolder  =holder;
		setAppSet(entity);
	}

	public void resetClick() {
		if (currentPosition != -1 && currentHolder != null){
			// Writes the inverse of the row checkbox state: a ticked box sets "0". This undoes the
			// value written in onAlarmClick, then the adapter is rebound.
			mList.get(currentPosition).setAlarmConfig(getFlag(!currentHolder.alarmStatu.isChecked()));
			mList.get(currentPosition).setFlag(getFlag(!currentHolder.alarmStatu.isChecked()));
		}
		mAdapter.setData(mList);
	}

	public void resetAll(){
		// Inverts the master box to undo the user's click after SetAppSetAll fails.
		if (mAlarmCB.isChecked()){
			mAlarmCB.setChecked(false);
		}else{
			mAlarmCB.setChecked(true);
		}
	}

	/**
	 * 接口 SetAppSet
	 * 参数：id、AlarmConfig
	 * @param entity
	 */
	private void setAppSet(AlarmReceiveEntity entity){
		// Sends only the item id and its new config value.
		mSProxy.Method("SetAppSet", entity.getId(), entity.getAlarmConfig());
	}

	/**
	 * 设置标题栏
	 */
	@Override
	public void initNavigationBar() {
		getNavigation().setNavTitle(mLanguageUtil.getString("common_msg_alarm_text"));
		getNavigation().setShowBackButton(false);
		getNavigation().setShowRightImage(true);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// The flag follows the box state after the click: ticked sends "1", cleared sends "0".
		String flag = "0";
		if (mAlarmCB.isChecked()){
			flag = "1";
		}
		showProgressDialog(mLanguageUtil.getString("common_sending_request"), false);
		mSProxy.Method("SetAppSetAll", flag);
	}

	@Override
	public void onNetworkRetryEvent() {
		getNetData();
	}

	private String getFlag(boolean flag){
		return flag ? "1" : "0";
	}
}
