/*
 * Renders a company's header and, when preview is on, opens the tapped logo or cover at large size
 * in a media screen. setAvatar and setCover each store the company id in one shared field, and
 * onClick reads that field to build the large URL, so one of them must run before a tap does
 * anything. Images load through ImageController with a fallback drawable. The avatar URL comes
 * from getAvatarUrl and the cover URLs come from CompanyBackgroundController.
 */
package com.tordabex.sandbox.ui.views;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltevan.akario.controller.ViewController;
import com.caltevan.akario.model.InstanceModel;
import com.caltevan.akario.model.contentdata.TargetType;
import com.caltevan.common.CurrentSession;
import com.caltevan.utils.ImageController;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.controllers.CompanyBackgroundController;
import com.tordabex.sandbox.controllers.MediaController;
import com.tordabex.sandbox.ui.activities.DetailActivityNoCollapsing;
import com.tordabex.sandbox.ui.fragments.FragmentShowMedia;

/**
 * Top of a company profile: cover picture, logo, name and building. The building row stays hidden
 * until setBuilding.
 */
public class CompanyProfileHeaderView extends FrameLayout implements View.OnClickListener {

    private ImageView iv_cover;
    private ImageView iv_avatar;
    private TextView tv_name;
    private View ll_address;
    private TextView tv_building;
    /**
     * -1 means no company yet, and onClick ignores taps until setAvatar or setCover stores an id.
     */
    private int companyId = -1;

    public CompanyProfileHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates into this FrameLayout itself, so the lookups below find the layout's children.
        inflate(context, R.layout.view_company_profile_header, this);
        iv_cover = (ImageView) findViewById(R.id.iv_cover);
        iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
        tv_name = (TextView) findViewById(R.id.tv_name);
        ll_address = findViewById(R.id.ll_address);
        tv_building = (TextView) findViewById(R.id.tv_building);
    }

    /**
     * <image domain>/company/<id>/avatar_<size>.jpg; "" without an instance.
     */
    public static String getAvatarUrl(int companyId, String size) {
        InstanceModel instanceModel = CurrentSession.getInstanceModel();
        if (instanceModel == null) {
            return "";
        }
        // appendPath adds each piece as one encoded path segment, so a size such as "medium" ends
        // the path with avatar_medium.jpg under the company id.
        return Uri.parse(instanceModel.getImageDomain()).buildUpon()
                .appendPath(TargetType.Company.toString())
                .appendPath(String.valueOf(companyId))
                .appendPath("avatar_" + size + ".jpg").toString();
    }

    /**
     * When enabled, a tap on the logo or the cover shows it full size.
     */
    public void enableCoverAndAvatarPreview(boolean enable) {
        // Passing null removes this view as the listener, so a tap no longer opens anything.
        iv_cover.setOnClickListener(enable ? this : null);
        iv_avatar.setOnClickListener(enable ? this : null);
    }

    public void setAvatar(int companyId) {
        this.companyId = companyId;
        // Medium-size thumbnail, with the company logo drawable passed as the fallback.
        ImageController.setImageThumbnail(getContext(), iv_avatar, getAvatarUrl(companyId, "medium"), R.drawable.ic_company_logo);
    }

    public void setCover(int companyId) {
        this.companyId = companyId;
        ImageController.setImageThumbnail(getContext(), iv_cover, CompanyBackgroundController.mediumUrl(companyId), R.drawable.bg_company_cover);
    }

    public View getNameView() {
        return tv_name;
    }

    public void setName(String name) {
        tv_name.setText(name);
    }

    public View getAddressView() {
        return ll_address;
    }

    public void setBuilding(String building) {
        tv_building.setText(building);
        ViewController.showView(ll_address);
    }

    @Override
    public void onClick(View v) {
        // Ignores taps until an id is set, so no URL is built for id -1.
        if (companyId < 0) {
            return;
        }
        // Only the avatar and the cover get this listener, so any view other than the avatar is
        // the cover.
        String url = v == iv_avatar ? getAvatarUrl(companyId, "large") : CompanyBackgroundController.largeUrl(companyId);
        DetailActivityNoCollapsing.openWithFragment(getContext(), FragmentShowMedia.class.getName(),
                FragmentShowMedia.createShowMediaFragmentBundle(url, null, MediaController.MEDIA_TYPE_IMAGE, null, null), true);
    }
}
