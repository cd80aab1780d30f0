/*
 * Shows the current user's member card from the per-user cache as soon as the screen resumes, then
 * requests the card and the VIP status from the server. Both answers come back through onSuccess,
 * which tells them apart by tag. Card and block answers are cached and redrawn through the same
 * showMemberCard, so after a block the screen shows the status the server returns. The report-loss
 * button appears only for an authed card, and it confirms with a dialog before showing the wait
 * dialog and sending the block request.
 */
package com.tordabex.sandbox.modules.memberCard.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.caltevan.akario.controller.ViewController;
import com.caltevan.common.CurrentSession;
import com.caltevan.utils.json.JsonUtils;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.modules.memberCard.models.MemberCardModel;
import com.tordabex.sandbox.modules.memberCard.parsers.MemberCardParser;
import com.tordabex.sandbox.modules.memberCard.storage.MemberCardPreferences;
import com.tordabex.sandbox.network.serverRequests.UserAccountRequests;
import com.tordabex.sandbox.ui.fragments.BaseFragment;
import com.tordabex.sandbox.utils.DateUtils;
import com.tordabex.sandbox.utils.VolleyUtils;

import org.json.JSONObject;

/**
 * The user's member card: number, holder, status and VIP level, drawn from the cache and then
 * refreshed. An authed card can be reported lost, which blocks it.
 */
public class FragmentMemberCard extends BaseFragment implements View.OnClickListener {
    private TextView tv_card_number;
    private TextView tv_name;
    private TextView tv_phone;
    private TextView tv_status;
    private TextView tv_vip;
    private View bt_report_loss;
    /**
     * Created in onCreate for the current username, so each user reads and writes their own cache;
     * onResume depends on it already being set.
     */
    private MemberCardPreferences memberCardPreferences;

    public static Bundle makeArguments() {
        return new Bundle();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_member_card;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        memberCardPreferences = MemberCardPreferences.getInstance(context, CurrentSession.getCurrentUserUsername());
    }

    @Override
    protected void findViews(View view) {
        super.findViews(view);
        tv_card_number = (TextView) view.findViewById(R.id.tv_card_number);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_phone = (TextView) view.findViewById(R.id.tv_phone);
        tv_status = (TextView) view.findViewById(R.id.tv_status);
        tv_vip = (TextView) view.findViewById(R.id.tv_vip);
        bt_report_loss = view.findViewById(R.id.bt_report_loss);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        bt_report_loss.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.str_member_card);
        // The cache may be empty. The parser then returns null, so every field is cleared, the
        // not-bound text shows and the report button is hidden until the server answers.
        showMemberCard(memberCardPreferences.getMemberCardResponse());
        UserAccountRequests.getMemberCard(activity, this);
        UserAccountRequests.getUserVipStatus(activity, this);
    }

    private void showMemberCard(JSONObject response) {
        MemberCardModel card = MemberCardParser.parseMemberCard(response);
        // Null both when there is no card and when the parser did not recognise the status value.
        MemberCardModel.MemberCardStatus status = card == null ? null : card.getStatus();
        ViewController.setText(tv_card_number, card == null ? null : card.getCard_number());
        ViewController.setText(tv_name, card == null ? null : card.getName());
        ViewController.setText(tv_phone, card == null ? null : card.getPhone());
        // Three-way choice: authed and lost get their own text, and anything else, unauthed or
        // null, gets the not-bound description.
        tv_status.setText(status == MemberCardModel.MemberCardStatus.authed ? R.string.str_member_card_authed
                : status == MemberCardModel.MemberCardStatus.lost ? R.string.str_member_card_lost
                : R.string.str_member_card_not_binded_desc);
        ViewController.setVisible(status == MemberCardModel.MemberCardStatus.authed, bt_report_loss);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_report_loss) {
            new AlertDialog.Builder(context, R.style.SandboxDialogBox)
                    .setTitle(R.string.str_confirmation)
                    .setMessage(R.string.str_report_loss_message)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The wait dialog is hidden in onSuccess when the block answer arrives
                            // with its tag.
                            showWaitDialog();
                            UserAccountRequests.blockMemberCard(activity, FragmentMemberCard.this);
                        }
                    })
                    .show();
        }
    }

    @Override
    public void handleMessage(Message msg) {
    }

    @Override
    public void onSuccess(String tag, Object key, JSONObject response) {
        if (UserAccountRequests.TAG_GET_MEMBER_CARD.equals(tag)
                || UserAccountRequests.TAG_POST_BLOCK_MEMBER_CARD.equals(tag)) {
            // Also runs for the plain card fetch, where no wait dialog was shown.
            hideWaitDialog();
            // Saved before drawing, so the next resume starts from this answer, including a lost
            // status returned after a block.
            memberCardPreferences.saveMemberCardResponse(response);
            showMemberCard(response);
        } else if (UserAccountRequests.TAG_GET_USER_VIP.equals(tag)) {
            // For example, vip true with level "Gold" and an expire_date fills str_vip_until with
            // "Gold" and that date's calendar day. Any other vip value shows the not-VIP text.
            tv_vip.setText(JsonUtils.getBoolean(response, "vip")
                    ? getString(R.string.str_vip_until, JsonUtils.getString(response, "level"),
                    DateUtils.getCalendarDay(JsonUtils.getString(response, "expire_date")))
                    : getString(R.string.str_not_vip));
        }
    }

    @Override
    public void onError(String tag, Object key, int errorCode, VolleyError error) {
        super.onError(tag, key, errorCode, error);
        // Covers the card, VIP and block requests alike. The card already on screen stays as it
        // was.
        VolleyUtils.showVolleyErrorLogAndSnack(context, parentView, error);
    }
}
