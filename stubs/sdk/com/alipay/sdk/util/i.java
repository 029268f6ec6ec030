// Stand-in for the auth SDK's utilities (com.alipay.sdk.util.i): url check, user-agent suffix,
// and an installed package's signing certificate with its RSA modulus.
package com.alipay.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPublicKey;

public class i {
    /** An installed package's signing certificate. */
    public static class a {
        public byte[] a;
    }

    /** True for a non-empty http or https url. */
    public static boolean b(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /** The user-agent suffix: " (package/versionName)". */
    public static String c(Context context) {
        String version = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return " (" + context.getPackageName() + "/" + version + ")";
    }

    /** The first signature of an installed package, or null when it is not installed. */
    @SuppressWarnings("deprecation")
    public static a a(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return null;
            }
            a cert = new a();
            cert.a = info.signatures[0].toByteArray();
            return cert;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The RSA public key modulus of an X.509 certificate as lower-case hex, or null. */
    public static String a(byte[] cert) {
        try {
            PublicKey key = CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(cert)).getPublicKey();
            return ((RSAPublicKey) key).getModulus().toString(16);
        } catch (Exception e) {
            return null;
        }
    }
}
