/*
 * Declares the queries for the device's radio and network state and the battery flag. Callers
 * choose a SIM with getReadySim and pass it to the cell and operator lookups, or use the two
 * aggregate methods that build value objects.
 */
package com.lenovo.lsf.push.stat;

import android.content.Context;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.lenovo.lsf.push.stat.vo.DynamicData;

public interface IDynamicData {
	public CdmaCellLocation getCdmaCellLocation(Context context, int readySim);

	public GsmCellLocation getGsmCellLocation(Context context, int readySim);
	
	public int getReadySim(Context context);
	
	public String getNetworkMode(Context context);
	
	public String getIP(Context context);
	
	public String getAPN(Context context);
	
	public String getOperatorCode(Context context, int simId);
	
	public String getIMSI(Context context, int simId);
	
	public String getSSID(Context context);
	
	public DynamicData.CellInfo getCellInfo(Context context);
	
	public DynamicData.DataAccessInfo getDataAccessInfo(Context context);
	
	/**
	 * Stores the battery flag that getBatteryState later reports.
	 */
	public void setBarraryState(boolean value);
	
	public boolean getBatteryState();
}
