/*
 * Provides a fragment base class that inflates a ViewBinding from its generic type and ties the
 * fragment to its host MainActivity. Each time the view is created, it inflates the binding, takes
 * the service from the activity, and registers callbacks that send the activity's back and refresh
 * events into abstract hooks. It then runs the setup hooks. Subclasses reach the activity, the
 * broadcast relay and the service through lazy getters that keep their first non-null result.
 */
package com.sylatia.TTag.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBinding;

import com.dylanc.viewbinding.base.ViewBindingUtil;
import com.sylatia.TTag.ble.BleBroadcast;
import com.sylatia.TTag.ble.BleService;
import com.sylatia.TTag.ui.activity.MainActivity;

public abstract class BaseBindingFragment<VB extends ViewBinding> extends Fragment {
    private VB binding;

    public VB getBinding(){
        return binding;
    }

    private Context mContext;

    private MainActivity mainActivity;
    /**
     * Casts the host on first use and caches it, throwing ClassCastException if the host is not a
     * MainActivity. While the fragment is detached, getActivity gives null, so nothing is cached
     * and the next call tries again.
     */
    public MainActivity getMainActivity() {
        if (mainActivity == null){
            mainActivity = (MainActivity)getActivity();
        }
        return mainActivity;
    }

    private BleBroadcast bleBroadcast;
    public BleBroadcast getBleBroadcast(){
        if (bleBroadcast == null){
            bleBroadcast = getMainActivity().getBleBroadcast();
        }
        return bleBroadcast;
    }
    public void setBleBroadcast(BleBroadcast bleBroadcast) {
        this.bleBroadcast = bleBroadcast;
    }

    public BleService mService;
    public BleService getmService() {
        if (mService == null){
            mService = getMainActivity().getMService();
        }
        return mService;
    }

    public void setmService(BleService mService) {
        this.mService = mService;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Resolves VB from the subclass's type argument, so the subclass must declare a concrete
        // ViewBinding type.
        binding = ViewBindingUtil.inflateWithGeneric(this, getLayoutInflater());
        mContext = getContext();
        mainActivity = getMainActivity();
        // Unlike getmService, which fetches only while the field is null, this replaces the stored
        // service every time the view is created.
        setmService(getMainActivity().getMService());

        getMainActivity().setComeBack(new BaseBindingActivity.ComeBack() {
            @Override
            public void comeBack() {
                toComeBack();
            }
        });

        getMainActivity().setRefreshData(new BaseBindingActivity.RefreshData() {
            @Override
            public void refreshData(String address, int type) {
                refreshChildView(address,type);
            }
        });

        //这些方法按顺序
        init();
        // The binding is assigned above, so these hooks can already use getBinding.
        setUpView();
        setUpData();
        refreshView();

        return binding.getRoot();
    }

    protected void init() {}

    protected abstract void setUpView();

    protected abstract void refreshView();

    protected abstract void setUpData();

    protected abstract void toComeBack();

    protected abstract void refreshChildView(String address,int what);

    protected void homeRefreshView(){};

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, getBinding returns null until the next onCreateView, so any callback that
        // outlives the view must check for null.
        binding = null;
    }
}
