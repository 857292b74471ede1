package com.belvodex.epb.security.model;

import com.belvodex.epb.security.logger.EisSecurityLogger;
import com.belvodex.epb.security.logger.SecurityLoggerMessages;
import com.belvodex.ipb.base.annotations.CanExtend;
import com.belvodex.ipb.base.annotations.CanInvoke;
import com.belvodex.ipb.base.datatypes.BaseEntity;

import java.nio.charset.Charset;
import java.util.Arrays;

import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

import jcifs.util.DES;
import jcifs.util.MD4;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

/**
 * Provide user credentials.
 * It can provide different passwords for user or client application. For example sha1-password for User
 * and nt-password for third-party application.
 */
@Entity
@Table(name = "S_USER_CREDENTIALS")
@CanInvoke
@CanExtend
@SuppressWarnings("PMD.LinguisticNaming")
public class UserCredentials extends BaseEntity {
    /**
     * Credentials for one login, kept as plaintext, as an NT hash in hex, as a SHA-1 hash in hex,
     * or as any mix of these.
     */
    private static final long serialVersionUID = -1018792221995214695L;
    protected static final EisSecurityLogger log = EisSecurityLogger.getLog();

    /** User login name */
    private String login;
    /**
     * User's password in plaintext. Set, if you really accept, that passwords are stored and obtainable in plain text.
     * Use instead {@link #pwdNtHashHex} and {@link #pwdSHA1Hex} to store passwords in irrevocable encrypted form.
     */
    private String pwdPlaintext;
    /**
     * User's password in a MD4 Unicode hash (Windows NT hash) format.
     * Usable for NTLMv1 authentication.
     */
    private String pwdNtHashHex;
    /**
     * User's password in a SHA-1 hash format encoded to hex.
     * SHA-1 hashed password are more usable for third-party software and irrevocable.
     */
    private String pwdSHA1Hex;

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPwdNtHashHex() {
        return pwdNtHashHex;
    }

    public void setPwdNtHashHex(String pwdNtHashHex) {
        this.pwdNtHashHex = pwdNtHashHex;
    }

    public String getPwdPlaintext() {
        return pwdPlaintext;
    }

    public void setPwdPlaintext(String pwdPlaintext) {
        this.pwdPlaintext = pwdPlaintext;
    }

    public String getPwdSHA1Hex() {
        return pwdSHA1Hex;
    }

    public void setPwdSHA1Hex(String pwdSHA1Hex) {
        this.pwdSHA1Hex = pwdSHA1Hex;
    }

    /** Sets the password by storing its hashes; see {@link #changePassword(String)}. */
    @Transient
    public void setPassword(String pwd) {
        // Marked @Transient, so JPA does not map a password property. The value is stored only
        // through the hashes set by changePassword.
        changePassword(pwd);
    }

    /** Hash plain-text password and store it hashed.*/
    public void changePassword(String newRawPassword) {
        // Plaintext is cleared first so that getNTHash, getSHA1 and checkPlainPassword cannot fall
        // back to an earlier plaintext value.
        setPwdPlaintext(null);
        // Both hashes are stored so that both the plain-password check and the NTLMv1 check work.
        // A null password throws NullPointerException in the hash helpers.
        setPwdNtHashHex(toHexString(doNTHash(newRawPassword)));
        setPwdSHA1Hex(toHexString(doSHA1(newRawPassword)));
    }

    /**
     * Checks run in order: empty input is refused, then plaintext, then SHA-1, then NT hash. The
     * first match returns true.
     */
    public boolean checkPlainPassword(String givenPassword) {
        if (givenPassword == null || "".equals(givenPassword)) {
            log.warn(SecurityLoggerMessages.MSG_PASSWORD_NOT_SUPPLIED_WARN);
            return false;
        }
        // A plaintext match still succeeds, but it is logged as a warning for this login.
        if (givenPassword.equals(getPwdPlaintext())) {
            log.warn(SecurityLoggerMessages.MSG_USER_CREDENTIALS_WARN, getLogin());
            return true;
        }

        final byte[] sha1 = getSHA1();
        if (sha1 != null) {
            final byte[] given = doSHA1(givenPassword);
            if (Arrays.equals(sha1, given)) {
                return true;
            }
        }

        // Reached when SHA-1 is absent or did not match. A match on the NT hash alone is enough.
        final byte[] nthash = getNTHash();
        if (nthash != null) {
            final byte[] given = doNTHash(givenPassword);
            if (Arrays.equals(nthash, given)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Recomputes the expected response from the stored NT hash and the challenge. With no NT hash
     * the result is false.
     */
    public boolean checkNtlmHash(byte[] serverChallenge, byte[] givenNtlmHash) {
        byte[] nthash = getNTHash();
        if (nthash == null) {
            return false;
        }
        return Arrays.equals(getNTLMv1Response(serverChallenge, nthash), givenNtlmHash);
    }

    /**
     * Splits the 16-byte NT hash into DES keys of 7, 7 and 2 bytes, the last padded with five zero
     * bytes. Each key encrypts the challenge, and the 3 x 8 output bytes form the 24-byte
     * response. A hash shorter than 16 bytes throws ArrayIndexOutOfBoundsException.
     */
    public static byte[] getNTLMv1Response(byte[] challenge, byte[] nthash) {
        byte[] r;
        final byte[] k1 = new byte[7];
        System.arraycopy(nthash, 0, k1, 0, 7);
        final byte[] k2 = new byte[7];
        System.arraycopy(nthash, 7, k2, 0, 7);
        final byte[] k3 = new byte[7];
        System.arraycopy(nthash, 14, k3, 0, 2);

        r = new byte[24];
        byte[] p;

        p = new DES(k1).encrypt(challenge);
        System.arraycopy(p, 0, r, 0, 8);
        p = new DES(k2).encrypt(challenge);
        System.arraycopy(p, 0, r, 8, 8);
        p = new DES(k3).encrypt(challenge);
        System.arraycopy(p, 0, r, 16, 8);

        return r;
    }

    /**
     * A stored hex hash takes priority over plaintext. Bad hex is logged and gives null, which the
     * checks treat as no hash.
     */
    public byte[] getNTHash() {
        final String nthashHex = getPwdNtHashHex();
        byte[] md4 = null;
        if (nthashHex != null) {
            try {
                md4 = Hex.decodeHex(nthashHex.toCharArray());
            } catch (DecoderException e) {
                log.error("Not a MD4 hexadecimal string", e);
            }
        } else if (getPwdPlaintext() != null) {
            md4 = doNTHash(getPwdPlaintext());
        }
        return md4;
    }

    /**
     * Follows the same rules as getNTHash, for the SHA-1 value.
     */
    public byte[] getSHA1() {
        final String sha1hex = getPwdSHA1Hex();
        byte[] sha1 = null;
        if (sha1hex != null) {
            try {
                sha1 = Hex.decodeHex(sha1hex.toCharArray());
            } catch (DecoderException e) {
                log.error("Not a SHA1 hexadecimal string", e);
            }
        } else if (getPwdPlaintext() != null) {
            sha1 = doSHA1(getPwdPlaintext());
        }
        return sha1;
    }

    /**
     * MD4 over the UTF-16LE bytes of the password; the digest is 16 bytes.
     */
    public static byte[] doNTHash(String plain) {
        return new MD4().digest(Charset.forName("UTF-16LE").encode(plain).array());
    }

    /**
     * The SHA-1 digest is 20 bytes, which is 40 characters once hex-encoded.
     */
    public static byte[] doSHA1(String plain) {
        return DigestUtils.sha(plain.getBytes());
    }

    /**
     * Lowercase hex with two characters per byte, so 16 bytes become 32 characters.
     */
    public static String toHexString(byte[] bytes) {
        return new String(Hex.encodeHex(bytes));
    }
}
