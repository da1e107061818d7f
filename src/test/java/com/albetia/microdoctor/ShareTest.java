/*
 * Opens the home screen with a city saved, logs in through the login screen, and opens the share
 * popup. It then picks each of the popup's two rows and checks the WeChat request that
 * WXAPIFactory records. It also checks that the entry activity started afterwards finishes at
 * once. The home activity is kept in a field because the test taps the share row on it again after
 * shareWindow returns.
 */
package com.albetia.microdoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.app.Activity;
import android.os.Looper;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.albetia.microdoctor.utils.UserInfoUtils;
import com.albetia.microdoctor.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/** Share the app to WeChat, WeChat's answer through the entry activity. */
public class ShareTest extends AppTestBase {

    private MainActivity home;

    /** Home, "mine" tab, share row; logs in through LoginActivity when the gate sends there. */
    private GridView shareWindow() {
        UserInfoUtils.saveUserInfo(app, "city_id", "31");
        home = open(MainActivity.class, null);
        click(home.findViewById(R.id.rb_main_user));
        click(home.findViewById(R.id.tv_share));
        // The first tap on the share row, made while logged out, starts LoginActivity instead of
        // the popup; only the second tap, after login, opens it.
        Activity login = follow(home);
        assertTrue(login instanceof LoginActivity);
        login((LoginActivity) login, "13800000001");
        click(home.findViewById(R.id.tv_share));
        PopupWindow window = shadowOf(app).getLatestPopupWindow();
        assertTrue(window.isShowing());
        GridView grid = window.getContentView().findViewById(R.id.gv_share);
        // rows joins each row's text with a trailing newline, so this pins exactly two rows,
        // friends first and moments second.
        assertEquals(str(R.string.share_wx) + "\n" + str(R.string.share_wx_timeline) + "\n", rows(grid));
        return grid;
    }

    private static void pick(GridView grid, int position) {
        // The row view comes straight from the adapter and is never attached; the position is
        // passed again as the row id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        // Runs the work the item click posted to the main looper, so the request exists before the
        // caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shareRowSendsTheDownloadLinkToWeChatFriendsOrMomentsAndTheEntryActivityCloses() {
        // Cleared so that a request left by an earlier test cannot satisfy the checks below.
        WXAPIFactory.lastRequest = null;
        GridView grid = shareWindow();
        pick(grid, 0);
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastRequest;
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("http://api.app.example/download/1.html", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals(str(R.string.app_name), req.message.title);
        assertEquals(str(R.string.app_name), req.message.description);
        assertNotNull(req.message.thumbData);
        Activity entry = follow(home);
        assertTrue(entry instanceof WXEntryActivity);
        assertTrue(entry.isFinishing());
        click(home.findViewById(R.id.tv_share));
        pick(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.gv_share), 1);
        // Row 1 sends the same request with the moments scene instead of the friends scene.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) WXAPIFactory.lastRequest).scene);
    }
}
