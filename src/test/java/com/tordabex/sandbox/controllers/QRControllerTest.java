/*
 * Checks that member QR content built from a base address carries the member id and is recognised
 * as a member code, while other addresses are not. It also checks that generated codes are
 * 1024-pixel bitmaps with a light corner and some dark modules.
 */
package com.tordabex.sandbox.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.tordabex.sandbox.AppTest;

import org.junit.Test;

public class QRControllerTest extends AppTest {

    @Test
    public void memberCodeCarriesTheMemberIdAndType() {
        String content = QRController.compileMemeberQRContentById("https://sandbox.local", "42");
        assertEquals(QRController.QR_TYPE_MEMBER, QRController.getQRType(content));
        assertEquals("42", QRController.getMemberIdFromQR(content));
        assertEquals(QRController.QR_TYPE_OTHER, QRController.getQRType("https://elsewhere.local/page"));
        // An empty base address gives empty content.
        assertEquals("", QRController.compileMemeberQRContentById("", "42"));
    }

    @Test
    public void generatedCodeIsDrawnInBlackAndWhite() {
        Bitmap bmp = QRController.generateQR("sandbox member 42");
        assertEquals(1024, bmp.getWidth());
        // The quiet zone is light; the finder pattern on the diagonal is dark.
        assertEquals(Color.WHITE, bmp.getPixel(0, 0));
        int dark = 0;
        // Counting black pixels along the diagonal, which runs through the top-left finder
        // pattern, shows that some modules were drawn dark.
        for (int i = 0; i < 1024; i++) {
            if (bmp.getPixel(i, i) == Color.BLACK) {
                dark++;
            }
        }
        assertNotEquals(0, dark);
    }
}
