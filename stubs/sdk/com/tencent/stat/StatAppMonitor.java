// Stand-in for the Tencent stat SDK's request monitor, which no registry serves: calls do nothing.
package com.tencent.stat;

public class StatAppMonitor {

	public StatAppMonitor(String actionName) {
	}

	public void setMillisecondsConsume(long millisecondsConsume) {
	}

	public void setReturnCode(int returnCode) {
	}

	public void setResultType(int resultType) {
	}

	public void setSampling(int sampling) {
	}
}
