/*
 * Checks the plug-in against the Downjoy class on the test classpath. The host callback counts
 * inits and relogins and keeps each login URL. The tests answer login dialogs by hand through
 * Robolectric's shadows. Log lines tagged Downjoy show what reached the SDK, and lines tagged
 * THIRD_SDK show the failures the plug-in reports. Each test gets a fresh activity and plug-in,
 * and tearDown destroys the SDK.
 */
package com.zenvivel.hgame.thirdsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.downjoy.Downjoy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HGameThirdSDKImplTest {

    /**
     * A role report in the host's JSON form; %d fills in the type, so one template covers every
     * role type.
     */
    private static final String ROLE = "{\"serverid\":\"s1\",\"servername\":\"S1\",\"roleid\":\"r1\","
            + "\"rolename\":\"Hero\",\"rolelevel\":3,\"type\":%d}";

    private Activity activity;
    private HGameThirdSDKImpl sdk;
    private int inits;
    private int relogins;
    private final List<String> logins = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = new HGameThirdSDKImpl(activity, new HGameResultCallback() {
            @Override
            public void onInitSuccess() {
                inits++;
            }

            @Override
            public void onLoginSuccess(HGameThirdSDKImpl.PTLoginData loginData) {
                logins.add(loginData.toUrl());
            }

            @Override
            public void onRelogin() {
                relogins++;
            }
        }, "{}");
    }

    @After
    public void tearDown() {
        sdk.onDestroy();
    }

    /**
     * Opens the login dialog and answers it. Downjoy gives status 2000 for the positive button
     * with a non-empty name, 2001 for an empty name, and 2002 for any other button.
     */
    private void answerLogin(String account, int button) {
        sdk.login();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) Shadows.shadowOf(dialog).getView()).setText(account);
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reads one value from a URL of the form ?k=v&k=v after skipping the leading ?. The first
     * matching key wins, values are not decoded, and a missing key gives null. For example, from
     * in ?username=a&from=wd gives wd.
     */
    private static String param(String url, String key) {
        for (String pair : url.substring(1).split("&")) {
            if (pair.startsWith(key + "=")) {
                return pair.substring(key.length() + 1);
            }
        }
        return null;
    }

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void initStartsTheSdkAndTellsTheHost() {
        sdk.init();
        assertEquals(1, inits);
        assertNotNull(Downjoy.getInstance());

        sdk.init();
        assertEquals(2, inits);
    }

    @Test
    public void loginHandsTheAccountToTheHostOnlyOnSuccess() {
        sdk.login();
        // The test expects login before init to show no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        sdk.init();
        answerLogin("", AlertDialog.BUTTON_POSITIVE);
        answerLogin("alice", AlertDialog.BUTTON_NEGATIVE);
        assertEquals(0, logins.size());

        answerLogin("alice", AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, logins.size());
        String url = logins.get(0);
        // The five pairs are username, nickname, from, umid and token; Downjoy sets username and
        // nickname both to the typed name.
        assertTrue(url, url.startsWith("?") && url.split("&").length == 5);
        assertEquals("alice", param(url, "username"));
        assertEquals("alice", param(url, "nickname"));
        assertEquals("wd", param(url, "from"));
        assertNotNull(param(url, "umid"));
        assertNotNull(param(url, "token"));
    }

    @Test
    public void logoutAndSwitchAccountAskTheHostToRelogin() {
        sdk.init();
        // Downjoy.logout uses its logout listener without a null check, so this call needs init to
        // have set one. With no account logged in it reports an error, and that must not ask the
        // host to log in again.
        Downjoy.getInstance().logout(activity);
        assertEquals(0, relogins);

        answerLogin("bob", AlertDialog.BUTTON_POSITIVE);
        Downjoy.getInstance().logout(activity);
        assertEquals(1, relogins);

        sdk.switchAccount();
        assertEquals(2, relogins);
    }

    @Test
    public void roleReportMapsTheTypeAndLogsARefusal() {
        sdk.init();
        sdk.reportRoleInfo(String.format(ROLE, 0));
        // While nobody is logged in, Downjoy answers a role report with the string false, and the
        // plug-in is expected to log its failure message.
        assertTrue(logs("THIRD_SDK").contains("上报角色数据失败"));

        answerLogin("carol", AlertDialog.BUTTON_POSITIVE);
        // Drops the earlier Downjoy lines, so the four reports become the first four entries.
        ShadowLog.clear();
        for (int type : new int[] {0, 1, 2, 7}) {
            sdk.reportRoleInfo(String.format(ROLE, type));
        }
        List<String> sent = logs("Downjoy");
        for (int i = 0; i < 4; i++) {
            // Types 0, 1 and 2 and the unknown type 7 must reach Downjoy as data types 1, 2, 3 and
            // 1.
            assertTrue(sent.get(i), sent.get(i).endsWith("type=" + new int[] {1, 2, 3, 1}[i]));
        }
        assertTrue(logs("THIRD_SDK").isEmpty());
    }

    @Test
    public void paymentSignsTheOrderAndLogsTheUnpaidAnswer() throws Exception {
        sdk.init();
        answerLogin("dave", AlertDialog.BUTTON_POSITIVE);
        sdk.reportRoleInfo(String.format(ROLE, 0));
        sdk.pay("{\"cpOrder\":\"o1\",\"amount\":\"6\",\"subject\":\"gems\"}");

        // The expected sign input joins these with |: cpOrder twice, the amount with two decimals
        // (6 becomes 6.00), role id r1, the umid from the login and the key.
        String origin = "o1|o1|6.00|r1|" + param(logins.get(0), "umid") + "|YOUR_SIGN_KEY";
        byte[] digest = MessageDigest.getInstance("MD5").digest(origin.getBytes("UTF-8"));
        // Signum 1 reads the digest as unsigned, and %032x puts back the leading zeros that
        // BigInteger drops, giving 32 lowercase hex digits.
        String sign = String.format("%032x", new BigInteger(1, digest));
        List<String> sent = logs("Downjoy");
        assertTrue(sent.toString(), sent.get(sent.size() - 1).endsWith("cpOrder=o1 sign=" + sign));
        // Downjoy always answers a payment with status 2001, so the plug-in must log its payment
        // failure.
        assertTrue(logs("THIRD_SDK").contains("支付失败"));
    }

    @Test
    public void lifecycleIsHandedToTheSdk() {
        sdk.init();
        sdk.onPause();
        sdk.onResume();
        assertTrue(logs("Downjoy").containsAll(List.of("pause", "resume")));

        sdk.onDestroy();
        // Downjoy.destroy clears the instance. After that, login must open no dialog, and a second
        // init must build a new instance and tell the host again.
        assertNull(Downjoy.getInstance());
        sdk.login();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        sdk.init();
        assertEquals(2, inits);
        assertNotNull(Downjoy.getInstance());
    }
}
