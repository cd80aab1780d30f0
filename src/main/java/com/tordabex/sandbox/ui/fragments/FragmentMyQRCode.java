/*
 * Shows the current user's header and a QR code generated from their member id, and lets the user
 * pick an image to scan for a code. The header uses the profile cached in preferences; when none
 * is cached, it fetches the basic profile and redraws it in onSuccess. A picked image is decoded
 * to a bitmap and its pixels are handed to ZXing. The resulting text is routed by openQRContent: a
 * member code with a positive id opens that member, a network URL opens in the web view, and
 * anything else shows a not-found snackbar.
 */
package com.tordabex.sandbox.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.caltevan.common.CurrentSession;
import com.caltevan.models.UserProfileModel;
import com.caltevan.network.parsers.UserProfileParser;
import com.caltevan.utils.MLog;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.controllers.MemberController;
import com.tordabex.sandbox.controllers.NavigationController;
import com.tordabex.sandbox.controllers.QRController;
import com.tordabex.sandbox.controllers.ViewsController;
import com.tordabex.sandbox.network.networkUtils.SnackUtils;
import com.tordabex.sandbox.network.serverRequests.ServerRequest;
import com.tordabex.sandbox.network.serverRequests.UserProfileRequests;
import com.tordabex.sandbox.ui.views.BasicMemberView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * The user's member QR code, and a scan of a picture holding a code: a member code opens that
 * member, a link opens its page.
 */
public class FragmentMyQRCode extends BaseFragment implements View.OnClickListener {

    private static final String TAG = FragmentMyQRCode.class.getSimpleName();
    /**
     * Request code that ties the chooser's result back to onActivityResult.
     */
    private static final int REQUEST_PICK_PICTURE = 1;

    private BasicMemberView bmv_header;
    private ImageView iv_qr_code;
    private View bt_scan;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_qr_code;
    }

    @Override
    protected void findViews(View view) {
        super.findViews(view);
        bmv_header = (BasicMemberView) view.findViewById(R.id.bmv_header);
        iv_qr_code = (ImageView) view.findViewById(R.id.iv_qr_code);
        bt_scan = view.findViewById(R.id.bt_scan);

        String userId = String.valueOf(CurrentSession.getCurrentRestUserId());
        UserProfileModel profile = sandboxPreferences.getProfileById(context, userId);
        // Called even when profile is null, before any fetch has answered.
        bmv_header.updateView(profile, null);
        if (profile == null) {
            UserProfileRequests.retrieveBasicProfile(context, this, CurrentSession.getCurrentRestUserId());
        }
        // The code content is built from the mobile root address and the user id, then rendered as
        // a bitmap.
        iv_qr_code.setImageBitmap(QRController.generateQR(
                QRController.compileMemeberQRContentById(ServerRequest.ROOT_MOBILE, userId)));
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        ViewsController.setClickListener(bt_scan, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.title_my_qr_code);
    }

    @Override
    public void handleMessage(Message msg) {
    }

    @Override
    public void onSuccess(String tag, Object key, JSONObject response) {
        // Skips the redraw when the fragment is no longer attached to its activity by the time the
        // answer arrives.
        if (UserProfileRequests.TAG_RETRIEVE_BASIC_PROFILE.equals(tag) && isAdded()) {
            bmv_header.updateView(UserProfileParser.parseProfile(context, response), null);
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (v.getId() == R.id.bt_scan) {
            // Any image type is offered, and the chooser title reuses the scan string.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            startActivityForResult(Intent.createChooser(intent, getString(R.string.str_scan_qr_code)), REQUEST_PICK_PICTURE);
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without a content Uri are ignored.
        if (requestCode == REQUEST_PICK_PICTURE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            // A failed read gives null, which openQRContent receives as it is.
            openQRContent(readQRCode(data.getData()));
        }
    }

    /**
     * The text of the QR code in the picture, or null.
     */
    private String readQRCode(Uri picture) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(picture);
            // decodeStream returns null for data that is not a decodable image, which ends the
            // scan with null.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                return null;
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // One ARGB int per pixel, row by row with stride width; for example, a 400×300 image
            // fills 120000 entries.
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            // HybridBinarizer turns luminance into black and white for the reader, and
            // MultiFormatReader tries its supported barcode formats, not only QR.
            BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            return new MultiFormatReader().decode(image).getText();
        } catch (Exception e) {
            // no code found, or the picture can't be read
            MLog.e(TAG, e);
            return null;
        } finally {
            // Errors while closing are ignored so they cannot replace the result already returned.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    private void openQRContent(String content) {
        if (QRController.getQRType(content) == QRController.QR_TYPE_MEMBER) {
            // Stays 0 when the id part is not numeric, which the check below treats as not found.
            int memberId = 0;
            try {
                memberId = Integer.parseInt(QRController.getMemberIdFromQR(content));
            } catch (NumberFormatException ignored) {
            }
            if (memberId > 0) {
                // A fresh model carrying only the id is passed to the member screen.
                UserProfileModel profile = new UserProfileModel();
                profile.setUser_id(memberId);
                // the member screen loads the rest of the profile
                MemberController.openMemberProfile(context, profile, null);
                return;
            }
        } else if (URLUtil.isNetworkUrl(content)) {
            NavigationController.goToWebView(context, content);
            return;
        }
        // Reached for a member code without a positive id and for content that is neither a member
        // code nor a network URL.
        SnackUtils.showSnackToast(parentView, R.string.str_qr_code_not_found, true);
    }
}
