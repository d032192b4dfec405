// Stand-in for the Testin agent's crash record: the facts collected at a crash.
package com.testin.agent.db;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class CrashRecord {
	private final Map<String, Object> m = new LinkedHashMap<String, Object>();
	private int status, uploadFlag;

	public void setType(String s) { m.put("type", s); }
	public void setTime(String s) { m.put("time", s); }
	public void setAction(String s) { m.put("action", s); }
	public void setVersion(String s) { m.put("version", s); }
	public void setDeviceInfo(String s) { m.put("deviceInfo", s); }
	public void setCpuInfo(String s) { m.put("cpuInfo", s); }
	public void setMemoryInfo(String s) { m.put("memoryInfo", s); }
	public void setNetworkInfo(String s) { m.put("networkInfo", s); }
	public void setPackageInfo(String s) { m.put("packageInfo", s); }
	public void setStackTrace(String s) { m.put("stackTrace", s); }
	public void setRunningState(String s) { m.put("runningState", s); }
	public void setLogInfo(String s) { m.put("logInfo", s); }
	public void setStatus(int i) { status = i; }
	public void setUploadFlag(int i) { uploadFlag = i; }

	public String getType() { return (String) m.get("type"); }
	public String getTime() { return (String) m.get("time"); }
	public String getAction() { return (String) m.get("action"); }
	public String getVersion() { return (String) m.get("version"); }
	public String getDeviceInfo() { return (String) m.get("deviceInfo"); }
	public String getCpuInfo() { return (String) m.get("cpuInfo"); }
	public String getMemoryInfo() { return (String) m.get("memoryInfo"); }
	public String getNetworkInfo() { return (String) m.get("networkInfo"); }
	public String getPackageInfo() { return (String) m.get("packageInfo"); }
	public String getStackTrace() { return (String) m.get("stackTrace"); }
	public String getRunningState() { return (String) m.get("runningState"); }
	public String getLogInfo() { return (String) m.get("logInfo"); }
	public int getStatus() { return status; }
	public int getUploadFlag() { return uploadFlag; }

	public JSONObject toJson() {
		Map<String, Object> all = new LinkedHashMap<String, Object>(m);
		all.put("status", status);
		all.put("uploadFlag", uploadFlag);
		return new JSONObject(all);
	}
}
