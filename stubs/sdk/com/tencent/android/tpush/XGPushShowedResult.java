// Stand-in for the Tencent XG push SDK's XGPushShowedResult (a shown-notification result); the stand-in never produces one.
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
