// Stand-in for the Tencent XG push SDK's XGPushClickedResult (a notification-click result); the stand-in never produces one.
package com.tencent.android.tpush;

public class XGPushClickedResult {
}
