// Stand-in for the Tencent XG push SDK's XGPushRegisterResult (a registration result); the stand-in never produces one.
package com.tencent.android.tpush;

public class XGPushRegisterResult {
}
