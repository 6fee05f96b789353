/*
 * Holds the three parts of the changing device state. Each nested class compares all its fields
 * with null-safe equality and XORs their null-safe hashes, so two snapshots with the same values
 * are equal and a changed part can be detected. The helpers same and hash are private static
 * members of the outer class, which the nested classes use directly.
 */
package com.lenovo.lsf.push.stat.vo;

/**
 * The changing device state sent with a poll: cell, data access and charging. Each part equals
 * another holding the same values, so only changes are sent.
 */
public class DynamicData {
	private CellInfo cellInfo;
	private DataAccessInfo dataAccessInfo;
	private StateChange stateChange;

	public CellInfo getCellInfo() {
		return cellInfo;
	}

	public void setCellInfo(CellInfo cellInfo) {
		this.cellInfo = cellInfo;
	}

	public DataAccessInfo getDataAccessInfo() {
		return dataAccessInfo;
	}

	public void setDataAccessInfo(DataAccessInfo dataAccessInfo) {
		this.dataAccessInfo = dataAccessInfo;
	}

	public StateChange getStateChange() {
		return stateChange;
	}

	public void setStateChange(StateChange stateChange) {
		this.stateChange = stateChange;
	}

	/**
	 * Two nulls count as equal; a null and a non-null value never do.
	 */
	private static boolean same(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * A null field hashes to 0, so it adds nothing to the XOR.
	 */
	private static int hash(Object o) {
		return o == null ? 0 : o.hashCode();
	}

	public static class CellInfo {
		private String cellID;
		private String locationID;
		private String systemID;
		private String latitude;
		private String longitude;

		public String getCellID() {
			return cellID;
		}

		public void setCellID(String cellID) {
			this.cellID = cellID;
		}

		public String getLocationID() {
			return locationID;
		}

		public void setLocationID(String locationID) {
			this.locationID = locationID;
		}

		public String getSystemID() {
			return systemID;
		}

		public void setSystemID(String systemID) {
			this.systemID = systemID;
		}

		public String getLatitude() {
			return latitude;
		}

		public void setLatitude(String latitude) {
			this.latitude = latitude;
		}

		public String getLongitude() {
			return longitude;
		}

		public void setLongitude(String longitude) {
			this.longitude = longitude;
		}

		@Override
		public boolean equals(Object o) {
			// instanceof is false for null, so equals(null) returns false without a separate
			// check.
			if (!(o instanceof CellInfo)) {
				return false;
			}
			CellInfo c = (CellInfo) o;
			// All five fields must match, so a change in any one, even only the latitude, makes
			// the cell info differ.
			return same(cellID, c.cellID) && same(locationID, c.locationID)
					&& same(systemID, c.systemID) && same(latitude, c.latitude)
					&& same(longitude, c.longitude);
		}

		@Override
		public int hashCode() {
			// XOR keeps hashCode consistent with equals, since equal objects give equal hashes.
			// Two fields holding the same string cancel each other, for example equal latitude and
			// longitude, which only adds collisions and never wrong answers.
			return hash(cellID) ^ hash(locationID) ^ hash(systemID) ^ hash(latitude) ^ hash(longitude);
		}
	}

	public static class DataAccessInfo {
		private String networkMode;
		private String ip;
		private String apn;
		private String operatorCode;
		private String imsi;

		public String getNetworkMode() {
			return networkMode;
		}

		public void setNetworkMode(String networkMode) {
			this.networkMode = networkMode;
		}

		public String getIp() {
			return ip;
		}

		public void setIp(String ip) {
			this.ip = ip;
		}

		public String getApn() {
			return apn;
		}

		public void setApn(String apn) {
			this.apn = apn;
		}

		public String getOperatorCode() {
			return operatorCode;
		}

		public void setOperatorCode(String operatorCode) {
			this.operatorCode = operatorCode;
		}

		public String getImsi() {
			return imsi;
		}

		public void setImsi(String imsi) {
			this.imsi = imsi;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof DataAccessInfo)) {
				return false;
			}
			DataAccessInfo d = (DataAccessInfo) o;
			// A difference in any of network mode, IP, APN, operator code or IMSI makes the access
			// info differ.
			return same(networkMode, d.networkMode) && same(ip, d.ip) && same(apn, d.apn)
					&& same(operatorCode, d.operatorCode) && same(imsi, d.imsi);
		}

		@Override
		public int hashCode() {
			return hash(networkMode) ^ hash(ip) ^ hash(apn) ^ hash(operatorCode) ^ hash(imsi);
		}
	}

	public static class StateChange {
		/**
		 * A Boolean rather than a boolean, so null stands for unknown and differs from both true
		 * and false.
		 */
		private Boolean batteryState;

		public Boolean getBatteryState() {
			return batteryState;
		}

		public void setBatteryState(Boolean batteryState) {
			this.batteryState = batteryState;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof StateChange && same(batteryState, ((StateChange) o).batteryState);
		}

		@Override
		public int hashCode() {
			return hash(batteryState);
		}

		@Override
		public String toString() {
			// An unknown state prints as charging=null.
			return "charging=" + batteryState;
		}
	}
}
