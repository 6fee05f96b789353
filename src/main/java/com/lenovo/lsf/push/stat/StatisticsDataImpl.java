/*
 * Assembles the statistics payload and keeps the bookkeeping that decides what goes into it.
 * getStatDataXML compares fresh cell and data-access readings and the inherited stateChange with
 * the last values cached in dynamicData(). It passes only the changed parts, any pending
 * feedBackData and, until the device is marked reported, the device record to
 * PullBuildXMLService.buildAllXmlSecret, then clears feedBackData. The reported flag and the last
 * seen version code live in the "statistics" SharedPreferences file: postDevice sets the flag,
 * while removeDevice and a version change seen by checkDeviceVer clear it.
 */
package com.lenovo.lsf.push.stat;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.lenovo.lsf.push.log.PushLog;
import com.lenovo.lsf.push.stat.vo.Device;
import com.lenovo.lsf.push.stat.vo.DynamicData;

/**
 * 统计
 *
 */
public class StatisticsDataImpl extends AbstractData implements IStatisticsData {

    /**
     * Lazily created by getInstance and shared by every caller of it.
     */
    private static IStatisticsData instance = null;

    private static final String STATICTIDS = "statistics"; // 统计数据的存储文件
    /**
     * Boolean flag; an absent key reads as false, so removing it is the same as marking the device
     * unreported.
     */
    private static final String STATICTIDS_DEVICE_KEY = "lsf_device_state"; // 设备信息是否已上报
	/**
	 * Holds the versionCode seen by the last checkDeviceVer; reads as 0 when never written.
	 */
	private static final String DEVICE_VERSION_KEY = "lsf_device_version"; // 上次记录的应用版本号

    private StatisticsDataImpl() {

    }

    @Override
    public String getDynamicDataXML() {
        return null;
    }

    @Override
    public String getFeedBackDataXML() {
        return null;
    }

    @Override
    public String getDeviceXML() {
        return null;
    }

    public static IStatisticsData getInstance() {
        if (instance == null) {
            instance = new StatisticsDataImpl();
        }
        return instance;

    }

    public String getDeviceXML(Context context) {

        return null;
    }

    /**
         * 获得统计数据
         * 
         */
    @Override
    public synchronized String getStatDataXML(Context context) {
        // Stays null once the device is reported, which makes buildDevice skip the Device section.
        Device device = null;
        if (!isPostDevice(context)) {
            device = DeviceDataImpl.getInstance().getDevice(context);
        }
        // Collects only the dynamic values that differ from the cached ones; the cache in
        // dynamicData() is updated in the same step, so the next call reports only later changes.
        DynamicData dynamicDataReturn = new DynamicData();

        // 动态数据
        IDynamicData dynamicDataImpl = DynamicDataImpl.getInstance(context);
        // 动态数据－CellInfo
        DynamicData.CellInfo cellInfo = dynamicDataImpl.getCellInfo(context);
        // On a first call, with the cache still null, the cell info is always reported; later
        // calls report it only when equals says it changed.
        if (dynamicData().getCellInfo() == null || !dynamicData().getCellInfo().equals(cellInfo)) {
            dynamicDataReturn.setCellInfo(cellInfo);
            dynamicData().setCellInfo(cellInfo);
        }
        // 动态数据-DataAccessInfo
        DynamicData.DataAccessInfo dataAccessInfo = dynamicDataImpl.getDataAccessInfo(context);
        if (dynamicData().getDataAccessInfo() == null || !dynamicData().getDataAccessInfo().equals(dataAccessInfo)) {
            dynamicData().setDataAccessInfo(dataAccessInfo);
            dynamicDataReturn.setDataAccessInfo(dataAccessInfo);
        }
        // 动态数据-充电
        if (stateChange != null && !stateChange.equals(dynamicData().getStateChange())) {
            // A fresh StateChange carrying only the battery state is both sent and cached, so the
            // next equals check compares stateChange with this copy.
            DynamicData.StateChange stateChangeData = new DynamicData.StateChange();
            stateChangeData.setBatteryState(stateChange.getBatteryState());
            dynamicDataReturn.setStateChange(stateChangeData);
            dynamicData().setStateChange(stateChangeData);
        }
        PushLog.log(context, PushLog.LEVEL.DEBUG, "StatisticsDataImpl.getStatDataXML", "stateChange :" + stateChange
                + " dynamicData().getStateChange()" + dynamicData().getStateChange());
        String stat = "";
        // Nothing is built when no dynamic value changed, no feedback is pending and the device
        // was already reported. For example, unchanged cell and network data, no feedback and a
        // true device flag return "".
        if ((dynamicDataReturn != null && (dynamicDataReturn.getCellInfo() != null
                || dynamicDataReturn.getDataAccessInfo() != null || dynamicDataReturn.getStateChange() != null))
                || feedBackData != null || !isPostDevice(context)) {
            // May be null when serialization or encryption failed.
            stat = PullBuildXMLService.buildAllXmlSecret(context, device, dynamicDataReturn, feedBackData);
            PushLog.log(context, PushLog.LEVEL.DEBUG, "StatisticsDataImpl.getStatDataXML", "stat is :" + stat);
        }

        // 清空反馈数据
        feedBackData = null;
        // feedBackData has already been cleared even when stat is empty or null, so that feedback
        // is not available to the next call.
        return stat;
    }

    /**
         * 标记设备信息已上报
         */
    @Override
    public void postDevice(Context context) {
        SharedPreferences _prf = context.getSharedPreferences(STATICTIDS, Context.MODE_PRIVATE);
        SharedPreferences.Editor statEditor = _prf.edit();
        // commit writes synchronously, so isPostDevice sees true right after this returns.
        statEditor.putBoolean(STATICTIDS_DEVICE_KEY, true);
        statEditor.commit();
    }

	/**
	 * 应用版本变化时重置设备信息上报状态
	 */
	@Override
	public void checkDeviceVer(Context context) {
		// Stays 0 when the package lookup throws, which then counts as version 0.
		int code = 0;
		try {
			code = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionCode;
		} catch (Exception e) {
		}
		SharedPreferences _prf = context.getSharedPreferences(STATICTIDS, Context.MODE_PRIVATE);
		int version = _prf.getInt(DEVICE_VERSION_KEY, 0);
		// Example: a stored 0 and an installed versionCode of 12 differ, so the reported flag is
		// removed and 12 is stored, and the next getStatDataXML includes the device again. Equal
		// values leave both keys untouched.
		if (code != version) {
			SharedPreferences.Editor statEditor = _prf.edit();
			statEditor.remove(STATICTIDS_DEVICE_KEY);
			statEditor.putInt(DEVICE_VERSION_KEY, code);
			statEditor.commit();
		}
	}

    /**
         * 判断是否上传过设备信息
         */
    @Override
    public boolean isPostDevice(Context context) {
        SharedPreferences _prf = context.getSharedPreferences(STATICTIDS, Context.MODE_PRIVATE);
        // Defaults to false, so a fresh install or a cleared flag makes getStatDataXML include the
        // device.
        return _prf.getBoolean(STATICTIDS_DEVICE_KEY, false);
    }

    @Override
    public void removeDevice(Context context) {
        SharedPreferences _prf = context.getSharedPreferences(STATICTIDS, Context.MODE_PRIVATE);
        SharedPreferences.Editor statEditor = _prf.edit();
        statEditor.remove(STATICTIDS_DEVICE_KEY);
        statEditor.commit();
    }

}
