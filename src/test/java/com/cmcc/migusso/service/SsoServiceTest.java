/*
 * Runs the account commands straight against SsoService's binder, skipping the signature check
 * that AuthnHelperTest shows refusing the app. setUp stores the app-id record a passed check would
 * store, then wraps the service's binder. send passes a command number and key/value pairs through
 * LoggedIn.sso and returns the reply Bundle. Registration, SMS codes and logins build on one
 * another: register asks for a code with command 13, reads it from StandIns.signIn and sends
 * command 10.
 */
package com.cmcc.migusso.service;

import com.obletec.cmlearning.LoggedIn;
import android.app.Application;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.obletec.cmlearning.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import pay.core.PrefsStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account SDK's jobs through its service and worker against the sign-in stand-in. They begin
 * behind the app-signature check (AuthnHelperTest shows it refusing the app's placeholder key):
 * the test keeps what a passed check keeps for the app and sends the command that follows it.
 */
@RunWith(RobolectricTestRunner.class)
public class SsoServiceTest {
    private Application app;
    private ISsoService service;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        app = RuntimeEnvironment.getApplication();
        // Keeps, under the app id, what a passed check would keep; the token checked in
        // passwordLogin carries the first field of this record after the btid.
        PrefsStore.putString(app, "YOUR_APP_ID", "300101,1,,");
        // onBind is called on a service built by Robolectric and wrapped with asInterface, so
        // commands are plain calls within the test process.
        service = ISsoService.Stub.asInterface(Robolectric.buildService(SsoService.class).create().get().onBind(null));
    }

    /**
     * pairs alternates keys and values, for example "username", number, "password", text.
     */
    private Bundle send(int command, String... pairs) throws Exception {
        return LoggedIn.sso(service, command, pairs);
    }

    private String code(String msisdn, String busiType) throws Exception {
        assertEquals(102000, send(13, "username", msisdn, "busitype", busiType).getInt("resultCode"));
        // Reads the code last sent to that number, so it must follow the request on the line
        // above.
        return StandIns.signIn.lastSmsCode(msisdn);
    }

    private Bundle login(String user, String password) throws Exception {
        return send(5, "username", user, "password", password);
    }

    private void register(String msisdn, String password) throws Exception {
        // busitype "1" is the kind of code registration uses; the other tests use "2", "3", "6"
        // and "7" before reset, code login and phone binding.
        String code = code(msisdn, "1");
        assertEquals(102000, send(10, "username", msisdn, "password", password, "validcode", code).getInt("resultCode"));
    }

    @Test
    public void passwordLogin() throws Exception {
        Bundle reply = login("13800000001", "abc123");
        assertEquals(102000, reply.getInt("resultCode"));
        assertEquals("100000001", reply.getString("passid"));
        // The token begins with the btid kept for this passid, then the app-id field from setUp,
        // each followed by a dot.
        assertTrue(reply.getString("token").startsWith(pay.core.AccountStore.getBtid(app, "100000001") + ".300101."));
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersText() throws Exception {
        register("13900000020", "right12");
        Bundle reply = login("13900000020", "wrong12");
        assertEquals(103105, reply.getInt("resultCode"));
        assertEquals("密码错误", reply.getString("resultString"));
    }

    @Test
    public void theFifthWrongPasswordLocksTheAccount() throws Exception {
        register("13900000021", "right12");
        // Four wrong tries are allowed without a lock; their replies are not checked.
        for (int i = 0; i < 4; i++) {
            login("13900000021", "wrong12");
        }
        assertEquals(103507, login("13900000021", "wrong12").getInt("resultCode"));
        // Once locked, even the right password gets the lock code.
        assertEquals("locked", 103507, login("13900000021", "right12").getInt("resultCode"));
    }

    @Test
    public void smsCodeLogin() throws Exception {
        String code = code("13800000001", "3");
        Bundle reply = send(6, "username", "13800000001", "password", code);
        assertEquals(102000, reply.getInt("resultCode"));
        assertEquals("100000001", reply.getString("passid"));
        // Sending the same code again is refused with the code that a wrong code gets.
        assertEquals("the code is good once", 103108, send(6, "username", "13800000001", "password", code).getInt("resultCode"));
    }

    @Test
    public void register() throws Exception {
        register("13900000001", "pass123");
        assertEquals(102000, login("13900000001", "pass123").getInt("resultCode"));
        // A second code request for an already registered number, again with busitype 1, is
        // refused.
        assertEquals("a number registers once", 103265, send(13, "username", "13900000001", "busitype", "1").getInt("resultCode"));
    }

    @Test
    public void registerRefusesAWrongCodeAndAnAccountThatIsNoNumber() throws Exception {
        code("13900000002", "1");
        // The code "000000x" cannot match any code sent, since it has seven characters including a
        // letter.
        assertEquals(103108, send(10, "username", "13900000002", "password", "pass123", "validcode", "000000x").getInt("resultCode"));
        // A seven-digit user name is refused before the code is looked at.
        assertEquals(103106, send(10, "username", "1390000", "password", "pass123", "validcode", "123456").getInt("resultCode"));
    }

    @Test
    public void resetPassword() throws Exception {
        register("13900000003", "first12");
        String code = code("13900000003", "2");
        assertEquals(102000, send(11, "username", "13900000003", "password", "second12", "validcode", code).getInt("resultCode"));
        assertEquals(102000, login("13900000003", "second12").getInt("resultCode"));
        // After the reset the old password is refused with the same code as any wrong password.
        assertEquals(103105, login("13900000003", "first12").getInt("resultCode"));
    }

    @Test
    public void changePassword() throws Exception {
        register("13900000004", "first12");
        // A wrong current password is refused and changes nothing, so the right one still works on
        // the next line.
        assertEquals(103213, send(12, "username", "13900000004", "password", "nothat1", "newpassword", "second12").getInt("resultCode"));
        assertEquals(102000, send(12, "username", "13900000004", "password", "first12", "newpassword", "second12").getInt("resultCode"));
        assertEquals(102000, login("13900000004", "second12").getInt("resultCode"));
    }

    @Test
    public void upgradeAccount() throws Exception {
        // Before command 26 this account cannot log in with the new password.
        assertEquals(103105, login("13800000002", "upgraded1").getInt("resultCode"));
        assertEquals(102000, send(26, "username", "13800000002", "password", "upgraded1").getInt("resultCode"));
        assertEquals(102000, login("13800000002", "upgraded1").getInt("resultCode"));
        // After the upgrade, the profile's "implicit" field reads "0".
        assertEquals("0", send(17, "username", "13800000002").getString("implicit"));
    }

    @Test
    public void userInfoNicknameAndAvatar() throws Exception {
        register("13900000005", "pass123");
        Bundle profile = send(17, "username", "13900000005");
        assertEquals(102000, profile.getInt("resultCode"));
        assertEquals("13900000005", profile.getString("msisdn"));
        assertEquals(102000, send(18, "username", "13900000005", "nickname", "小明").getInt("resultCode"));
        File image = new File(app.getFilesDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // Only the four bytes that begin a PNG signature are written; the upload needs nothing
            // more.
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        }
        Bundle avatar = send(21, "username", "13900000005", "avatarfilepath", image.getPath());
        assertEquals(102000, avatar.getInt("resultCode"));
        profile = send(17, "username", "13900000005");
        assertEquals("小明", profile.getString("nickname"));
        // The profile shows the same avatar value that the upload replied with.
        assertEquals(avatar.getString("avatar"), profile.getString("avatar"));
    }

    @Test
    public void bindNewPhone() throws Exception {
        register("13900000006", "pass123");
        String oldCode = code("13900000006", "7");
        // The old number is confirmed with its own code (busitype 7) before the new number's code
        // (busitype 6) is asked for.
        assertEquals(102000, send(19, "oldmsisdn", "13900000006", "validcode", oldCode).getInt("resultCode"));
        String newCode = code("13900000007", "6");
        assertEquals(102000, send(20, "username", "13900000006", "newmsisdn", "13900000007", "validcode", newCode).getInt("resultCode"));
        // The profile is looked up by the new number, which is now the account's msisdn.
        assertEquals("13900000007", send(17, "username", "13900000007").getString("msisdn"));
    }

    @Test
    public void autoLoginUsesTheStoredKeyWithTheNextSequenceNumber() throws Exception {
        String first = login("13800000001", "abc123").getString("token");
        Bundle reply = send(3, "username", "13800000001", "logintype", "gba,wap,datasms,mannal");
        assertEquals(102000, reply.getInt("resultCode"));
        // The part before the first dot, the stored btid, is the same, yet the whole token differs
        // from the first login's.
        assertEquals(first.split("\\.")[0], reply.getString("token").split("\\.")[0]);
        assertNotEquals(first, reply.getString("token"));
    }

    @Test
    public void logoutClosesTheSessionAndAClosedOneDropsTheStoredKey() throws Exception {
        register("13900000008", "pass123");
        String passid = login("13900000008", "pass123").getString("passid");
        assertEquals(102000, send(9, "passid", passid).getInt("resultCode"));
        // Logging out a second time is still accepted.
        assertEquals(102000, send(9, "passid", passid).getInt("resultCode"));
        // After logout, auto login no longer has a stored key and asks for a manual login.
        assertEquals("manual login needed", 102201,
                send(3, "username", "13900000008", "logintype", "gba,wap,datasms,mannal").getInt("resultCode"));
    }

    @Test
    public void withoutNetworkNothingIsSent() throws Exception {
        // With no active network the login comes back with a code of its own.
        shadowOf((ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(102101, login("13800000001", "abc123").getInt("resultCode"));
    }
}
