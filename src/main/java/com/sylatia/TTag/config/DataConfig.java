/*
 * Supplies the list of supported device types, built lazily from an in-code table the first time
 * getDeviceTypeList finds the list empty. Each table row maps by position to icon, device name,
 * explanation, filter-name array and gif name. The single row uses the ESK and ESK_05 prefixes
 * from BaseConfig.
 */
package com.sylatia.TTag.config;

import com.sylatia.TTag.domain.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class DataConfig {
    public static DataConfig dataConfig;
    private List<DeviceType> deviceTypeList = new ArrayList<>();

    public static DataConfig getInstance() {
        if (dataConfig == null) {
            dataConfig = new DataConfig();
        }
        return dataConfig;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        String[] names = {
                BaseConfig.DEVICE_TYPE_NAME_ESK,
                BaseConfig.DEVICE_TYPE_NAME_ESK_05
        };

        Object[][] datas = {
                {
                        "tag", "T-tag", "",
                        names,
                        "tag_gif"
                },
        };
        // The list is cleared first so a rebuild never leaves duplicate rows.
        deviceTypeList.clear();
        for (int i = 0; i < datas.length; i++) {
            DeviceType da = new DeviceType();
            da.setIcon((String) datas[i][0]);
            da.setDevice_name((String) datas[i][1]);
            da.setExplain((String) datas[i][2]);
            da.setFilter_name((String[]) datas[i][3]);
            da.setImg_gif((String) datas[i][4]);
            deviceTypeList.add(da);
        }
    }

    /**
     * 设备列表类型
     */
    public List<DeviceType> getDeviceTypeList() {
        // The list is rebuilt whenever it is empty, so a caller that clears the returned list gets
        // it refilled on the next call. The list itself is returned, not a copy, so changes made
        // by callers are shared.
        if (deviceTypeList.size() == 0) {
            initData();
        }
        return deviceTypeList;
    }


}
