/*
 * Base for the media fragments shown inside MediaVideoDetailsActivity. It registers on the
 * EventBus between attach and detach so reply events reach it. deleteUserFile sends a file-delete
 * request and remembers the key, then shows a wait dialog. onEventMainThread takes the reply,
 * shows the result, and on success posts the key and this fragment as events. The progress helpers
 * keep at most one WaitProgressDialog per fragment.
 */
package com.fennovel.app.modules.device;

import android.content.Context;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.fennovel.app.common.C;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.PhotoVieoData;
import com.fennovel.app.service.ServiceProcessProxy;
import com.fennovel.app.views.WaitProgressDialog;

import de.greenrobot.event.EventBus;

import java.util.List;

public abstract class MediaBaseFragment extends Fragment {

    public static final String ACTION_SHARE_FILE = "SHARE_FILE";
    public static final String ACTION_SAVE_FILE = "SAVE_FILE";
    public static String SHARE_FILE_FLAG = "share_";

    public static final int ON_FILE_SAVE_COMPLETE = 0x01;
    public static final int ON_FILE_SAVE_FAILED = 0x02;
    public static final int ON_SOURCE_FILE_GET_SUCCESSFUL = 0x03;

    public static final int ON_SOURCE_FILE_GET_FAILED = 0x04;

    /**
     * Resolved once when the class loads, from the public DCIM directory.
     */
    public static final String TARGET_FILE_PARENT_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();

    private MediaVideoDetailsActivity mMediaVideoDetailsActivity;

    public boolean mIsshow = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be MediaVideoDetailsActivity; any other context throws ClassCastException
        // here.
        mMediaVideoDetailsActivity = ((MediaVideoDetailsActivity) context);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onResume() {
        super.onResume();

    }


    /**
     * Subclasses define what deleting means for their own media.
     */
    public abstract void delete();

    /**
     * Key of the pending delete; non-null marks this fragment as the one awaiting the reply.
     */
    private String mKey;

    protected void deleteUserFile(String imeil, String key, int position) {
        showProgressDialog("删除中~");
        mKey = key;
        // If sending throws at once, the key and dialog are reset and failure is shown straight
        // away.
        try {
            Log.e("yzy", "deleteUserFile: 81------------------");
            ServiceProcessProxy.getInstance().Method("delete_Device_FIle_By_FileId", imeil, key);
        } catch (Exception e) {
            e.printStackTrace();
            mKey = null;
            closeProgressDialog();
            ToastUtil.showToast(getActivity(), "删除失败");
        }
    }


    public void onEvent(String tag) {
    }

    public void onEventMainThread(EventBusModel<PackageModel<List<PhotoVieoData>>> event) {
        if (event.flag.equals(C.message.getSuccessFlag("delete_Device_FIle_By_FileId"))) {
            // The success reply is handled only by the fragment that started the delete (its key
            // is set) and when the activity's isClickToCel flag is set; both are cleared so a
            // repeated reply is ignored.
            if (mMediaVideoDetailsActivity.isClickToCel && mKey != null) {
                closeProgressDialog();
                Log.e("yzy", "onEventMainThread:响应92 ");
                mMediaVideoDetailsActivity.isClickToCel = false;
                if (event.getCode() == 0) {
                    ToastUtil.showToast(getActivity(), "删除成功!");
                    // Success posts two events: the deleted key tagged "entity" and this fragment
                    // tagged "fragment".
                    EventBus.getDefault().post(new EventBusModel<String>("entity", mKey));
                    EventBus.getDefault().post(new EventBusModel<MediaBaseFragment>("fragment", MediaBaseFragment.this));
                } else {
                    ToastUtil.showToast(getActivity(), "删除失败");
                }
                mKey = null;
            }
        } else if (mKey != null && event.flag.equals(C.message.getFailureFlag("delete_Device_FIle_By_FileId"))) {
            // Failure closes the deleting fragment's dialog whatever the activity flag holds.
            mKey = null;
            closeProgressDialog();
            ToastUtil.showToast(getActivity(), "删除失败");
        }
    }

    protected WaitProgressDialog mProgressDialog = null;

    public void showProgressDialog(String msg, boolean cancelable) {
        // Any open dialog is closed first, so a new call replaces it rather than stacking a second
        // one.
        closeProgressDialog();
        mProgressDialog = new WaitProgressDialog();
        mProgressDialog.show(getActivity(), msg, cancelable);
    }

    public void showProgressDialog(String msg) {
        // Dialogs are cancelable unless the caller says otherwise.
        showProgressDialog(msg, true);
    }

    public void showProgressDialog(int resid) {
        showProgressDialog(this.getString(resid), true);
    }

    public void showProgressDialog(int resid, boolean cancelable) {
        showProgressDialog(this.getString(resid), cancelable);
    }

    public void closeProgressDialog() {
        // The reference is kept after dismissing; the next show replaces it.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

}
