/*
 * Opens app screens the way the app does: after logging in, a test clicks an entry on MainActivity
 * and builds the activity from the intent Robolectric recorded (waitStarted). Login, start, click,
 * the waits and the server come from VersionBTest, and reset runs VersionBTest's reset before each
 * test. Tests arrange server data through server().api (bind, recordOrder), and members get random
 * phone numbers so a test rarely meets a number bound earlier in the same server. openQuery,
 * myResults and openScanner open the shared screens; qrFrame makes camera frames for the scanner.
 */
package com.priberix.pop.activities;

import static com.priberix.pop.activities.VersionBTest.ACC1;
import static com.priberix.pop.activities.VersionBTest.ACC3;
import static com.priberix.pop.activities.VersionBTest.PWD1;
import static com.priberix.pop.activities.VersionBTest.PWD3;
import static com.priberix.pop.activities.VersionBTest.click;
import static com.priberix.pop.activities.VersionBTest.idleFor;
import static com.priberix.pop.activities.VersionBTest.login;
import static com.priberix.pop.activities.VersionBTest.restorePassword;
import static com.priberix.pop.activities.VersionBTest.server;
import static com.priberix.pop.activities.VersionBTest.start;
import static com.priberix.pop.activities.VersionBTest.texts;
import static com.priberix.pop.activities.VersionBTest.waitFor;
import static com.priberix.pop.activities.VersionBTest.waitForToast;
import static com.priberix.pop.activities.VersionBTest.waitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.priberix.pop.sp.AccountPreference;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.priberix.pop.R;
import com.priberix.pop.sp.CommonPreference;
import com.priberix.pop.share.WxTool;
import com.priberix.pop.views.QueryCompleted;
import com.priberix.pop.views.ShareDialog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.xys.libzxing.zxing.activity.CaptureActivity;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Version B's other screens (issue 13: B5-B11, B14, B16), each started as its caller starts it,
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionBScreensTest {
    /**
     * A second account that the list and timeline tests bind their members to.
     */
    static final String ACC2 = "13800000002", PWD2 = "pass5678";
    private static final Random RANDOM = new Random();

    @Before
    public void reset() throws Exception {
        new VersionBTest().reset();
    }

    /** A member phone no test has bound yet. */
    static String newPhone() {
        // "139" followed by 8 zero-padded random digits, 11 digits in all; e.g. nextInt giving 42
        // yields "13900000042". The generator has no seed, so a number already bound is unlikely
        // but possible.
        return "139" + String.format("%08d", RANDOM.nextInt(100000000));
    }

    static String mask(String phone) {
        // Keeps the first 3 and the last 4 digits: "13900000042" becomes "139****0042"; the input
        // needs at least 7 characters.
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /**
     * Main's query entry. Robolectric's clock stands still while the main looper idles, and
     * pull-to-refresh's scroll re-posts itself until time passes, so each page's scroll durations
     * are set to 0 as the pager adds it (before its first refresh runs).
     */
    static QueryActivity openQuery(MainActivity main) {
        click(main.findViewById(R.id.rl_query));
        // Built in separate lifecycle steps instead of setup so the listener below can be attached
        // before visible() lays out the pager and it adds its pages.
        ActivityController<QueryActivity> c = Robolectric.buildActivity(QueryActivity.class, waitStarted(QueryActivity.class))
                .create().start().postCreate(null).resume();
        c.get().vp.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View page) {
                // Each page the pager adds is expected to contain a ptrFrameLayout, since its
                // scroll durations are set here without a null check.
                PtrFrameLayout ptr = page.findViewById(R.id.ptrFrameLayout);
                ptr.setDurationToClose(0);
                ptr.setDurationToCloseHeader(0);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        // visible() makes the pager add its pages, which passes each one through the listener
        // above.
        return c.visible().get();
    }

    /** The "我的业绩" tab once its first page is shown. */
    static View myResults(MainActivity main) {
        QueryActivity query = openQuery(main);
        click(query.indicator.findViewById(R.id.rl_tab2));
        RecyclerView list = query.queryCompleted.findViewById(R.id.recyclerView);
        // Waits until the list has items and the first refresh has ended, so the rows can be read
        // in a settled state.
        waitFor("my results", 10, () -> list.getAdapter().getItemCount() > 0 && !query.queryCompleted.ptrFrameLayout.isRefreshing());
        return query.queryCompleted;
    }

    static CaptureActivity openScanner() {
        MainActivity main = login(ACC1, PWD1);
        click(main.findViewById(R.id.rl_scan));
        return start(CaptureActivity.class, waitStarted(CaptureActivity.class));
    }

    @Test
    public void personalInfoShowsTheServersFields() {
        MainActivity main = login(ACC1, PWD1);
        // tv_store is the entry that opens InfoModiActivity.
        click(main.tv_store);
        InfoModiActivity info = start(InfoModiActivity.class, waitStarted(InfoModiActivity.class));
        // The ID card field is the one waited on, and the other fields are checked only after it
        // has text.
        waitFor("user info", () -> info.tv_idcard.getText().length() > 0);
        assertEquals("张伟", info.tv_name.getText().toString());
        assertEquals(ACC1, info.tv_phone.getText().toString());
        assertEquals("示例商家", info.tv_vender.getText().toString());
        assertEquals("示例一店", info.tv_store.getText().toString());
        assertEquals("110101199001011234", info.tv_idcard.getText().toString());
    }

    @Test
    public void addedMemberIsInTheUserList() {
        MainActivity main = login(ACC1, PWD1);
        String phone = newPhone();
        // InputActivity is started with an explicit intent, not through a click.
        InputActivity input = start(InputActivity.class, new Intent(main, InputActivity.class));
        input.et_phone.setText(phone);
        input.et_name.setText("新会员");
        click(input.findViewById(R.id.btn_submit));
        waitForToast("添加成功!");
        // A successful add clears the phone field, and the new member appears masked in the
        // results list.
        assertEquals("", input.et_phone.getText().toString());
        assertTrue(texts(myResults(main)).contains(mask(phone)));
    }

    @Test
    public void changedPasswordLogsIn() throws Exception {
        MainActivity main = login(ACC3, PWD3);
        PwdActivity pwd = start(PwdActivity.class, new Intent(main, PwdActivity.class));
        pwd.et_former.setText(PWD3);
        pwd.et_new1.setText("changed1");
        pwd.et_new2.setText("changed2");
        click(pwd.findViewById(R.id.btn_submit));
        // The mismatch is refused on the device, so the toast is there at once with no wait.
        assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
        pwd.et_new2.setText("changed1");
        click(pwd.findViewById(R.id.btn_submit));
        waitForToast("修改成功!");
        assertTrue(pwd.isFinishing());
        // A successful change empties the stored "pwd"; "none" would mean the key is missing, not
        // cleared.
        assertEquals("", CommonPreference.getString("pwd", "none"));
        assertEquals("王强", login(ACC3, "changed1").tv_name.getText().toString());
        // Sets the old password back so later tests can still log in with the third account.
        restorePassword("changed1", PWD3);
    }

    @Test
    public void rankForTheStoreThenForAll() {
        String mine = newPhone(), other = newPhone();
        // Members are bound to accounts 1 and 3, and each gets one order, so both staff members
        // have one first-order user.
        server().api.bind(ACC1, mine, "scan", System.currentTimeMillis());
        server().api.bind(ACC3, other, "phone", System.currentTimeMillis());
        server().api.recordOrder(mine, "A1", "10.00", null);
        server().api.recordOrder(other, "A2", "20.00", null);
        QueryActivity query = openQuery(login(ACC1, PWD1));
        waitFor("store rank", 10, () -> texts(query.queryRank).contains("人员姓名：李娜"));
        String store = texts(query.queryRank);
        assertTrue(store.contains("人员姓名：张伟\nAPP首单用户数：1"));
        // The store ranking leaves out the third account's staff member, who appears only in the
        // overall ranking.
        assertFalse(store.contains("王强"));
        // The refresh has to end before root is clicked, which opens a popup whose list chooses
        // the ranking.
        waitFor("rank refreshed", 10, () -> !query.queryRank.ptrFrameLayout.isRefreshing());
        click(query.queryRank.findViewById(R.id.root));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        android.widget.ListView lv = popup.findViewById(R.id.lv);
        // getView builds a fresh view for item 1 of the popup list, and clicking it switches to
        // the overall ranking.
        click(lv.getAdapter().getView(1, null, lv));
        waitFor("all rank", 10, () -> texts(query.queryRank).contains("人员姓名：王强\nAPP首单用户数：1"));
        assertTrue(texts(query.queryRank).contains("全部排行榜"));
    }

    @Test
    public void myResultsLoadMore() {
        long now = System.currentTimeMillis();
        // Timestamps now-i give the 25 members a fixed order; bound counts every phone bound to
        // this account, including earlier ones.
        for (int i = 0; i < 25; i++) server().api.bind(ACC2, newPhone(), "scan", now - i);
        int bound = server().api.boundPhones(ACC2).size();
        View results = myResults(login(ACC2, PWD2));
        RecyclerView list = results.findViewById(R.id.recyclerView);
        // A first page of 20 rows plus one extra item makes 21.
        assertEquals(21, list.getAdapter().getItemCount());
        list.smoothScrollToPosition(20);
        // Loading the next page adds up to 20 more rows: with 25 bound, 26 items; with 40 or more,
        // 41.
        waitFor("next page", 10, () -> list.getAdapter().getItemCount() == Math.min(41, bound + 1));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void listEndReachedDuringARefreshLeavesTheNextPullARefresh() throws Exception {
        long now = System.currentTimeMillis();
        for (int i = 0; i < 25; i++) server().api.bind(ACC2, newPhone(), "scan", now - i);
        QueryCompleted results = (QueryCompleted) myResults(login(ACC2, PWD2));
        RecyclerView list = results.findViewById(R.id.recyclerView);
        // a pull-down refresh runs while the list comes to rest at its end
        results.ptrFrameLayout.autoRefresh();
        list.scrollToPosition(20);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        assertFalse(list.canScrollVertically(1));
        // RecyclerView keeps its scroll listeners in the private mScrollListeners; telling each
        // one the scroll went idle acts as reaching the end while the refresh runs.
        Field listeners = RecyclerView.class.getDeclaredField("mScrollListeners");
        listeners.setAccessible(true);
        for (RecyclerView.OnScrollListener l : (List<RecyclerView.OnScrollListener>) listeners.get(list)) {
            l.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
        }
        waitFor("refresh", 10, () -> !results.ptrFrameLayout.isRefreshing());
        // The pull after that must be a refresh again, so the list comes back to the first page of
        // 21 items, not 41.
        results.ptrFrameLayout.autoRefresh();
        waitFor("next refresh", 10, () -> !results.ptrFrameLayout.isRefreshing());
        assertEquals(21, list.getAdapter().getItemCount());
    }

    @Test
    public void rowOpensTheRecordTimeline() {
        String member = newPhone();
        // A bind time 60 s ahead puts this member first, at adapter position 1 after the extra
        // item at 0.
        server().api.bind(ACC2, member, "scan", System.currentTimeMillis() + 60000);
        // The fourth argument is text that must show up in the record timeline.
        server().api.recordOrder(member, "B7", "0.01", "订单已退款");
        RecyclerView list = myResults(login(ACC2, PWD2)).findViewById(R.id.recyclerView);
        click(list.findViewHolderForAdapterPosition(1).itemView);
        AchievementDetailActivity detail = start(AchievementDetailActivity.class, waitStarted(AchievementDetailActivity.class));
        assertEquals("会员：" + mask(member), detail.tv_customer.getText().toString());
        String timeline = texts(detail.rv_detail);
        assertTrue(timeline.contains("订单无效") && timeline.contains("订单已退款") && timeline.contains("查看订单"));
        assertTrue(timeline.contains("扫码绑定，绑定人李娜"));
        // a row holder reused for an ordinary record drops the invalid order's button and colour
        RecyclerView.Adapter adapter = detail.rv_detail.getAdapter();
        // One holder of view type 0 is bound to position 0 and then position 1, so the second bind
        // must undo the button visibility and text colour the first one set.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(detail.rv_detail, 0);
        int plain = ((TextView) holder.itemView.findViewById(R.id.tv_name)).getCurrentTextColor();
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.bottomLayout).getVisibility());
        assertEquals(plain, ((TextView) holder.itemView.findViewById(R.id.tv_name)).getCurrentTextColor());
    }

    @Test
    public void decodedFrameBindsTheMemberAndPreviewRestartsAfter2000ms() throws Exception {
        CaptureActivity capture = openScanner();
        Camera camera = capture.getCamera();
        String member = newPhone();
        // The frame holds a QR code of the member's phone; decoding it stops the preview and sends
        // the bind request.
        shadowOf(camera).invokePreviewCallback(qrFrame(member, 640, 480));
        assertFalse(shadowOf(camera).isPreviewing());
        waitForToast("绑定成功：" + mask(member));
        assertTrue(server().api.boundPhones(ACC1).contains(member));
        // the main clock may have moved a few ms while the answer was awaited
        idleFor(1900);
        assertFalse(shadowOf(camera).isPreviewing());
        idleFor(100);
        assertTrue(shadowOf(camera).isPreviewing());
    }

    @Test
    public void typedInvalidPhoneIsRefusedLocally() {
        CaptureActivity capture = openScanner();
        EditText phone = capture.findViewById(R.id.et_phone_number);
        // Seven digits fail the check on the device: the text stays and no progress dialog
        // appears, so no request was sent.
        phone.setText("1380000");
        click(capture.findViewById(R.id.btn_submit));
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertEquals("1380000", phone.getText().toString());
        assertFalse(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
    }

    @Test
    public void qrPageLoadsItsUrlWithTheLocation() {
        MainActivity main = login(ACC1, PWD1);
        click(main.findViewById(R.id.rl_code));
        NewQrActivity qr = start(NewQrActivity.class, waitStarted(NewQrActivity.class));
        // The loaded URL carries the user id and the device location, and the token header equals
        // the stored account's token.
        assertEquals("https://api.retail.example/app/share/qrCodePage?mktUserId=1001&longitude=116.25&latitude=39.5",
                shadowOf(qr.wv).getLastLoadedUrl());
        assertEquals(AccountPreference.getInstance().getAccount().token, shadowOf(qr.wv).getLastAdditionalHttpHeaders().get("token"));
    }

    @Test
    public void shareToFriendCallsWeChatWithTheSessionScene() throws Exception {
        // WeChat itself is absent: the SDK's IWXAPI is replaced by one that records the requests
        List<BaseReq> sent = new ArrayList<>();
        // WxTool's api field is private, so it is swapped by reflection and put back in the
        // finally block.
        Field api = WxTool.class.getDeclaredField("api");
        api.setAccessible(true);
        Object real = api.get(WxTool.getInstance());
        api.set(WxTool.getInstance(), Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, m, args) -> {
                    if (m.getName().equals("sendReq")) sent.add((BaseReq) args[0]);
                    // Methods returning boolean answer true, so the share code sees success; every
                    // other method returns null.
                    return m.getReturnType() == boolean.class ? true : null;
                }));
        try {
            MainActivity main = login(ACC1, PWD1);
            click(main.findViewById(R.id.rl_code));
            NewQrActivity qr = start(NewQrActivity.class, waitStarted(NewQrActivity.class));
            click(qr.iv_right);
            waitFor("share dialog", () -> ShadowDialog.getLatestDialog() instanceof ShareDialog);
            click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_friend));
        } finally {
            api.set(WxTool.getInstance(), real);
        }
        // The first recorded request must be a session-scene share whose web page URL ends in the
        // registration path with the user id.
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("示例一店邀请您注册会员", req.message.title);
        assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.endsWith("/app/mkt/regPage?erpUserId=1001"));
    }

    /** An NV21 preview frame showing a QR code of text. */
    static byte[] qrFrame(String text, int width, int height) throws Exception {
        // For 640x480 the NV21 frame holds 640*480 = 307200 luma bytes plus 153600 chroma bytes,
        // 460800 in all.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        byte[] frame = new byte[width * height * 3 / 2];
        // 128 everywhere leaves the chroma neutral; the loop below then overwrites only the luma
        // plane.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The 300x300 code is centred: for 640x480 it starts at x 170 and y 90, and pixels
                // outside it stay light (255).
                int qx = x - (width - 300) / 2, qy = y - (height - 300) / 2;
                boolean dark = qx >= 0 && qy >= 0 && qx < 300 && qy < 300 && m.get(qx, qy);
                frame[y * width + x] = (byte) (dark ? 0 : 255);
            }
        }
        return frame;
    }
}
