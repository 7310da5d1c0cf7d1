/*
 * Base fragment that answers network callbacks by closing a shared progress dialog, unless the
 * host activity is gone, and lets subclasses open that dialog before a request.
 */
package com.melrovan.manager.fragment;

import android.app.Dialog;
import android.support.v4.app.Fragment;

import com.melrovan.manager.http.IRequestCallBack;
import com.melrovan.manager.http.ResponseData;
import com.melrovan.manager.widget.CustomProgressDialog;

public class BaseFragment extends Fragment implements IRequestCallBack {

    protected Dialog mProgressDialog;

    @Override
    public void callback(ResponseData responseData, int requestCode) {
        if(getActivity() == null || getActivity().isFinishing()){
            return;
        }
        stopProgressDialog();
    }

    /**
     * Needs an attached activity, since getActivity() is used unchecked; the dialog is made once
     * and reused, and showing it while it is already shown does nothing.
     */
    public void startProgressDialog(){
        if(getActivity().isFinishing()){
            return;
        }
        if(mProgressDialog==null){
            mProgressDialog = new CustomProgressDialog(getActivity());

        }
        if(!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public void stopProgressDialog(){
        if(mProgressDialog!=null&&mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
        }
    }

    public String getTitle(){
        return "";
    }
}
