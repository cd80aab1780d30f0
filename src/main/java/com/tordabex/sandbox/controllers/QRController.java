/*
 * Encodes text as a QR bitmap and reads back QR content it recognizes. It builds member links from
 * a domain and an id, classifies scanned text as member, product or other by substring, and
 * extracts the id from it.
 */
package com.tordabex.sandbox.controllers;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Locale;

/**
 * Controller to manage QR
 *
 */
public class QRController {

    public static final int QR_TYPE_MEMBER  = 1;
    public static final int QR_TYPE_PRODUCT = 2;
    public static final int QR_TYPE_OTHER   = 3;

    private static String URL_MEMBER = "%s/forward?model=member&id=%s";

    private static String PARAM_SANDBOX = "sandbox";
    private static String PARAM_MEMBER  = "member";
    private static String PARAM_PRODUCT = "product";

    public static Bitmap generateQR(String content) {

        QRCodeWriter writer = new QRCodeWriter();

        Bitmap bmp = null;

        try {
            // ZXing returns a 1024 × 1024 BitMatrix. Each set cell is painted black and every
            // other cell white, one setPixel at a time, into an RGB_565 bitmap of the same size.
            BitMatrix bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, 1024, 1024);
            int width           = bitMatrix.getWidth();
            int height          = bitMatrix.getHeight();
            bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int x = 0; x < width; x++) {

                for (int y = 0; y < height; y++) {

                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);

                }

            }
        } catch (WriterException e) {
            e.printStackTrace();
        }

        // Null when encoding failed, so callers must check.
        return bmp;
    }


    public static String compileMemeberQRContentById(String domain, String userId) {

        if (TextUtils.isEmpty(domain)) {
            return "";
        }

        if (TextUtils.isEmpty(userId)) {
            return "";
        }

        // For example, domain "D" and id "7" give "D/forward?model=member&id=7". An empty domain
        // or id gives "" instead.
        return String.format(Locale.ENGLISH,URL_MEMBER, domain, userId);
    }

    /**
     * Define the QR type
     */
    public static int getQRType(String qrContent) {

        if (TextUtils.isEmpty(qrContent)) {
            // 0 matches none of the QR_TYPE constants and marks empty input.
            return 0;
        }

        // Matching is a case-sensitive substring search, and the member test runs first, so text
        // containing "sandbox", "member" and "product" counts as a member code. URL_MEMBER
        // supplies "member" itself, so compiled member content is recognized only when its domain
        // contains "sandbox".
        if (qrContent.contains(PARAM_SANDBOX) && qrContent.contains(PARAM_MEMBER)) {
            return QR_TYPE_MEMBER;
        }

        if (qrContent.contains(PARAM_SANDBOX) && qrContent.contains(PARAM_PRODUCT)) {
            return QR_TYPE_PRODUCT;
        }

        return QR_TYPE_OTHER;
    }

    /**
     * return members id in QR
     */
    public static String getMemberIdFromQR(String qrContent) {

        if (TextUtils.isEmpty(qrContent)) {
            return "";
        }

        int idIndex = qrContent.indexOf("id=");
        if (idIndex < 0) {
            return "";
        }


        // Returns everything after the first "id=". "D/forward?model=member&id=7" gives "7", and
        // any text after the id is kept too.
        return  qrContent.substring(idIndex + 3);
    }


}
