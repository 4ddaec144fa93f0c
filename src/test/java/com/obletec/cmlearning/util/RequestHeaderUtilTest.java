/*
 * Checks RequestHeaderUtil.getCommonHeaders against the stored ids. "user-id" is absent with no
 * ids, is the visitor id when only that is stored, and is the user id once one is set. ClientHash
 * is compared with a hash computed here from "1.0", the user id and the salt string.
 */
package com.obletec.cmlearning.util;

import android.util.Base64;

import com.obletec.cmlearning.db.CMPreferenceManager;
import com.obletec.cmlearning.request.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class RequestHeaderUtilTest {

    /**
     * MD5 of the UTF-8 text as 32 lowercase hex digits (%032x restores leading zeros that
     * BigInteger drops), then Base64 of those ASCII digits without line breaks.
     */
    private static String clientHash(String text) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        String hex = String.format("%032x", new BigInteger(1, md5));
        return Base64.encodeToString(hex.getBytes(), Base64.NO_WRAP);
    }

    @Test
    public void theStoredUserIdOrElseTheVisitorIdSignsTheHeaders() throws Exception {
        // Clears the user, so neither id is in the headers at first.
        UserManager.getInstance().clear();
        Map<String, String> headers = RequestHeaderUtil.getCommonHeaders();
        assertFalse(headers.containsKey("user-id"));
        // With no user id, the hashed text is just the version plus the salt string.
        assertEquals(clientHash("1.0CLIENT_HASH_SALT_PLACEHOLDER"), headers.get("ClientHash"));

        CMPreferenceManager.getInstance().setVisitorUserId("v7");
        assertEquals("v7", RequestHeaderUtil.getCommonHeaders().get("user-id"));

        // A stored user id takes precedence over the visitor id set before.
        CMPreferenceManager.getInstance().setUserId("u42");
        headers = RequestHeaderUtil.getCommonHeaders();
        assertEquals("u42", headers.get("user-id"));
        // The user id sits between version and salt: "1.0" + "u42" + salt.
        assertEquals(clientHash("1.0u42CLIENT_HASH_SALT_PLACEHOLDER"), headers.get("ClientHash"));
    }
}
