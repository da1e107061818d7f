// Stand-in for the WeChat Open SDK's ConstantsAPI (command types).
package com.tencent.mm.sdk.constants;

public interface ConstantsAPI {
	int COMMAND_SENDMESSAGE_TO_WX = 2;
	int COMMAND_PAY_BY_WX = 5;
}
