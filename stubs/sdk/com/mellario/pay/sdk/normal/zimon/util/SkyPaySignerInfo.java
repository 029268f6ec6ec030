// Stand-in for the pay SDK's SkyPaySignerInfo: collects the merchant's order fields and signs
// them with an MD5 over the values joined with the merchant password.
package com.mellario.pay.sdk.normal.zimon.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SkyPaySignerInfo {
    private String merchantPasswd = "";
    private String merchantId = "";
    private String appId = "";
    private String appName = "";
    private String appVersion = "";
    private String payType = "";
    private String price = "";
    private String orderId = "";
    private String reserved1 = "";
    private String reserved2 = "";
    private String reserved3 = "";

    public void setMerchantPasswd(String merchantPasswd) {
        this.merchantPasswd = merchantPasswd;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setReserved1(String reserved1, boolean urlEncode) {
        this.reserved1 = encode(reserved1, urlEncode);
    }

    public void setReserved2(String reserved2, boolean urlEncode) {
        this.reserved2 = encode(reserved2, urlEncode);
    }

    public void setReserved3(String reserved3, boolean urlEncode) {
        this.reserved3 = encode(reserved3, urlEncode);
    }

    public String getOrderString() {
        String[] names = {"merchantId", "appId", "appName", "appVersion", "payType", "price",
                "orderId", "reserved1", "reserved2", "reserved3"};
        String[] values = {merchantId, appId, appName, appVersion, payType, price,
                orderId, reserved1, reserved2, reserved3};
        StringBuilder order = new StringBuilder();
        StringBuilder signed = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            order.append(names[i]).append('=').append(values[i]).append('&');
            signed.append(values[i]);
        }
        signed.append(merchantPasswd);
        return order.append("merchantSign=").append(md5Hex(signed.toString())).toString();
    }

    private static String encode(String value, boolean urlEncode) {
        if (value == null || !urlEncode) {
            return value;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    private static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
