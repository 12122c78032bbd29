/*
 * Reads the first signing certificate of a package through PackageManager and formats certificate
 * fingerprints as colon-separated hex. The constructor sets certificate only when status ends up
 * "success". On each failure it returns early, leaving certificate null and an error text in
 * status. getCertificateDigest then hashes the encoded certificate with a named MessageDigest
 * algorithm or with CRC32.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.zip.CRC32;

public class SignatureInfo {
    public X509Certificate certificate;
    public String status;

    /**
     * Integer.toHexString sign-extends negative bytes, so only the last two characters are kept,
     * and single digits are zero-padded: bytes 10 and -1 become "0A:FF".
     */
    public static String toHex(byte[] fingerprint) {
        StringBuilder sb = new StringBuilder(fingerprint.length * 2);
        String hex;
        int len;
        for (int i = 0; i < fingerprint.length; i++) {
            hex = Integer.toHexString(fingerprint[i]);
            len = hex.length();
            if (len == 1) hex = "0" + hex;
            if (len > 2) hex = hex.substring(len - 2, len);
            sb.append(hex.toUpperCase());
            if (i < fingerprint.length - 1) sb.append(':');
        }
        return sb.toString();
    }

    /**
     * Returns uppercase colon-separated hex of the encoded certificate's digest, or of its CRC32 for
     * "CRC32". If the algorithm name is unknown or encoding fails, it returns an error message instead.
     */
    public static String getCertificateDigest(X509Certificate certificate, String algorithm) {
        String result;
        byte[] digest;
        try {
            if ("CRC32".equals(algorithm)) {
                // CRC32 is no MessageDigest algorithm: its four bytes, big-endian, take the same hex form.
                CRC32 crc = new CRC32();
                crc.update(certificate.getEncoded());
                // getValue holds an unsigned 32-bit value in a long; the int cast keeps those same
                // 32 bits for the big-endian buffer.
                digest = ByteBuffer.allocate(4).putInt((int) crc.getValue()).array();
            } else {
                digest = MessageDigest.getInstance(algorithm).digest(certificate.getEncoded());
            }
            result = toHex(digest);
        } catch (NoSuchAlgorithmException | CertificateEncodingException e) {
            result = "尝试获取哈希值失败" + e;
        }
        return result;
    }

    public SignatureInfo(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo;
        // 拿到包里签名相关的信息
        try {
            packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            status = "尝试查找签名失败" + e;
            return;
        }
        // Only the first entry of signatures is read, so a package with several signers yields
        // just that one.
        byte[] rawCert = packageInfo.signatures[0].toByteArray();
        ByteArrayInputStream certStream = new ByteArrayInputStream(rawCert);
        CertificateFactory certFactory;
        try {
            certFactory = CertificateFactory.getInstance("X509");
        } catch (CertificateException e) {
            status = "尝试获取证书失败" + e;
            return;
        }
        try {
            certificate = (X509Certificate) certFactory.generateCertificate(certStream);
        } catch (CertificateException e) {
            status = "尝试获取证书失败" + e;
            return;
        }
        status = "success";
    }
}
