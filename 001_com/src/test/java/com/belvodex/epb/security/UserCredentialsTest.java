/*
 * Checks UserCredentials: setting a password stores SHA-1 and NT hashes in hex and drops the
 * plaintext. Plain-password checks work against whichever hash or plaintext is present. NTLMv1
 * challenge responses are built and verified against the stored NT hash.
 */
package com.belvodex.epb.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvodex.epb.security.model.UserCredentials;

import org.apache.commons.codec.binary.Hex;
import org.junit.Test;

/**
 * Passwords: hashes and their checks.
 */
public class UserCredentialsTest {

    @Test
    public void storesHashesAndChecksPasswordsAgainstThem() {
        UserCredentials credentials = new UserCredentials();
        credentials.setPassword("password");
        assertNull(credentials.getPwdPlaintext());
        // Both hex digests are derived from "password" at the time it is set, and only these
        // digests are kept.
        assertEquals("5bc321d213e91c51bdc9f308e3206873acf1293f", credentials.getPwdSHA1Hex());
        assertEquals("88323d4fbf6258dd0f1e22eb939a2da0", credentials.getPwdNtHashHex());
        assertTrue(credentials.checkPlainPassword("password"));
        assertFalse(credentials.checkPlainPassword("Password"));
        assertFalse(credentials.checkPlainPassword(""));
        // The empty string and null are both rejected rather than throwing.
        assertFalse(credentials.checkPlainPassword(null));

        // With the SHA-1 hash removed, the NT hash alone decides. An NT hash that is not hex makes
        // the check fail instead of throwing.
        credentials.setPwdSHA1Hex(null);
        assertTrue("the NT hash alone checks", credentials.checkPlainPassword("password"));
        credentials.setPwdNtHashHex("not hex");
        assertFalse(credentials.checkPlainPassword("password"));

        // A credential holding only plaintext is checked by plaintext, and getSHA1 derives its
        // digest from that text.
        UserCredentials plain = new UserCredentials();
        plain.setPwdPlaintext("open");
        assertTrue(plain.checkPlainPassword("open"));
        assertArrayEquals(UserCredentials.doSHA1("open"), plain.getSHA1());
    }

    @Test
    public void answersAnNtlmV1Challenge() throws Exception {
        // The challenge is 8 bytes. The expected response has 48 hex digits, which is 24 bytes.
        byte[] challenge = Hex.decodeHex("0123456789abcdef".toCharArray());
        UserCredentials credentials = new UserCredentials();
        credentials.changePassword("Password");
        byte[] response = UserCredentials.getNTLMv1Response(challenge, UserCredentials.doNTHash("Password"));
        assertEquals("6735bf6d1f9e8fd1349db357e055478bb3ca9f0a9375bbcb", UserCredentials.toHexString(response));
        assertTrue(credentials.checkNtlmHash(challenge, response));
        assertFalse(credentials.checkNtlmHash(challenge, UserCredentials.getNTLMv1Response(challenge, UserCredentials.doNTHash("other"))));
        // A fresh credential with no NT hash never accepts a response.
        assertFalse(new UserCredentials().checkNtlmHash(challenge, response));
    }
}
