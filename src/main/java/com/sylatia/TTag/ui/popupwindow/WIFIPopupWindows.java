/*
 * Each action moves one entry between the two lists, writes both lists back through WIFIUtil, then
 * calls initData to reload them, so the adapters show what was stored rather than the edited
 * lists. initData must run before the popup is used, because both lists are null until then. The
 * back view goes to the caller's listener, which decides whether to dismiss.
 */
package com.sylatia.TTag.ui.popupwindow;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.sylatia.TTag.R;
import com.sylatia.TTag.databinding.PopupWifiBinding;
import com.sylatia.TTag.ui.adapter.WifiListItemAdapter;
import com.sylatia.TTag.util.WIFIUtil;

import java.util.List;

/**
 * Full-screen Wi-Fi setting popup: the networks seen (each with an add button) and the chosen
 * networks (each removable by its swipe menu). A network moves between the two lists, so it is
 * never in both.
 */
public class WIFIPopupWindows extends PopupWindow {

    private PopupWifiBinding binding;
    private WifiListItemAdapter wifiAdapter, settingWifiAdapter;
    /**
     * Null until initData runs. Each initData call replaces both with newly loaded lists, and the
     * click handlers read these fields at the moment they run.
     */
    private List<WIFIUtil.MyWifiInfo> dataList, settingDataList;

    public WIFIPopupWindows(final Activity context, View.OnClickListener onClickListener) {
        super(context);
        binding = PopupWifiBinding.inflate(LayoutInflater.from(context));
        setContentView(binding.getRoot());
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        binding.ivBack.setOnClickListener(onClickListener);

        wifiAdapter = new WifiListItemAdapter(context, false, new WifiListItemAdapter.AddWifiOnClickListener() {
            @Override
            public void addWifiOnClickListener(int position) {
                // position indexes dataList, which matches the adapter because both were set from
                // the same list in initData. For example, add on row 1 of [a, b, c] leaves [a, c]
                // and appends b to the chosen list.
                WIFIUtil.MyWifiInfo myWifiInfo = dataList.remove(position);
                settingDataList.add(myWifiInfo);
                WIFIUtil.updateSetDataList(settingDataList);
                WIFIUtil.updateDataList(dataList);
                initData();
            }
        });
        binding.wifiGridview.setAdapter(wifiAdapter);

        // The chosen list gets no add listener; removal goes through the swipe menu instead.
        settingWifiAdapter = new WifiListItemAdapter(context, true, null);
        binding.settingWifiGridview.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem delete = new SwipeMenuItem(context);
                // Red background for the delete item.
                delete.setBackground(new ColorDrawable(Color.rgb(253, 0X49, 0X3A)));
                // 70 dp converted to pixels for this screen, for example 210 px at density 3.0.
                delete.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70,
                        context.getResources().getDisplayMetrics()));
                delete.setIcon(R.mipmap.delete_icon);
                menu.addMenuItem(delete);
            }
        });
        binding.settingWifiGridview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Mirror of the add handler: the swiped row goes back to the seen list, and both
                // lists are saved and reloaded.
                WIFIUtil.MyWifiInfo myWifiInfo = settingDataList.remove(position);
                dataList.add(myWifiInfo);
                WIFIUtil.updateSetDataList(settingDataList);
                WIFIUtil.updateDataList(dataList);
                initData();
                return false;
            }
        });
        binding.settingWifiGridview.setAdapter(settingWifiAdapter);
    }

    /**
     * Reloads both lists from SettingSP through WIFIUtil.
     */
    public void initData() {
        // Both lists are loaded again, so they reflect the state just saved.
        dataList = WIFIUtil.getDataList();
        settingDataList = WIFIUtil.getSettingDataList();
        wifiAdapter.setWifiInfoList(dataList);
        settingWifiAdapter.setWifiInfoList(settingDataList);
    }
}
