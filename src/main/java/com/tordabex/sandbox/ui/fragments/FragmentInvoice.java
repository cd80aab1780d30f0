/*
 * Shows the invoice balance stored in preferences, loads the invoice categories into a spinner,
 * checks the amount and title, and posts the request. Categories are fetched on resume while the
 * list is empty. The spinner shows the category names in list order, so a selected position maps
 * straight to a category. Submitting disables the button; any error re-enables it, and success
 * shows a toast and goes back.
 */
package com.tordabex.sandbox.ui.fragments;

import android.os.Message;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.caltevan.models.InvoiceTypeModel;
import com.caltevan.network.parsers.InvoiceTypeParser;
import com.caltevan.utils.StringUtil;
import com.caltevan.utils.ToastUtil;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.controllers.ViewsController;
import com.tordabex.sandbox.network.serverRequests.InvoiceRequests;
import com.tordabex.sandbox.utils.VolleyUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Requests an invoice (fapiao) out of the invoice balance: amount, title, category and where to
 * deliver it. The categories come from the CRM host.
 */
public class FragmentInvoice extends BaseFragment implements View.OnClickListener {
    /**
     * Parallel to categoryAdapter: index i here is the name at spinner position i.
     */
    private final List<InvoiceTypeModel> categories = new ArrayList<>();
    private ArrayAdapter<String> categoryAdapter;

    private TextInputLayout til_amount;
    private EditText et_amount;
    private TextInputLayout til_title;
    private EditText et_title;
    private EditText et_address;
    private EditText et_addressee;
    private EditText et_phone;
    private Spinner sp_category;
    private Button bt_submit;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_invoice;
    }

    @Override
    protected void findViews(View view) {
        // The balance is formatted to two decimals and placed in the description string.
        super.findViews(view);
        ((TextView) view.findViewById(R.id.tv_invoice_balance)).setText(getString(R.string.str_fapiaos_desc,
                StringUtil.getTwoDeciamlPositionFormattedString(sandboxPreferences.getInvoiceBalance())));
        til_amount = (TextInputLayout) view.findViewById(R.id.til_amount);
        et_amount = (EditText) view.findViewById(R.id.et_amount);
        til_title = (TextInputLayout) view.findViewById(R.id.til_title);
        et_title = (EditText) view.findViewById(R.id.et_title);
        et_address = (EditText) view.findViewById(R.id.et_address);
        et_addressee = (EditText) view.findViewById(R.id.et_addressee);
        et_phone = (EditText) view.findViewById(R.id.et_phone);
        sp_category = (Spinner) view.findViewById(R.id.sp_category);
        // The adapter starts empty and is filled when the categories answer arrives.
        categoryAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item);
        sp_category.setAdapter(categoryAdapter);
        bt_submit = (Button) view.findViewById(R.id.bt_submit);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        bt_submit.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.str_fapiaos);
        // This request runs without a wait dialog; until it answers the spinner has no items.
        if (categories.isEmpty()) {
            InvoiceRequests.getInvoiceCategories(context, this);
        }
    }

    @Override
    public void onClick(View v) {
        // Starting at 0 makes input that cannot be parsed fail the positive check below: "abc" and
        // "-5" both show the warning, while "12.5" passes.
        float amount = 0f;
        try {
            amount = Float.parseFloat(et_amount.getText().toString().trim());
        } catch (NumberFormatException ignore) {
        }
        if (amount <= 0f) {
            ViewsController.showEmptyFieldWarning(context, til_amount, R.string.str_invoice_amount);
            return;
        }
        String title = et_title.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            ViewsController.showEmptyFieldWarning(context, til_title, R.string.str_invoice_title);
            return;
        }
        // AdapterView returns -1 (INVALID_POSITION) when nothing is selected, for example while
        // the spinner is still empty.
        int position = sp_category.getSelectedItemPosition();
        // -1 sends no category
        int categoryId = position >= 0 && position < categories.size() ? categories.get(position).getId() : -1;
        // Disabled before the request; onError turns it back on, and on success the screen closes.
        ViewsController.disableView(bt_submit);
        showWaitDialog();
        // Address, addressee and phone are not checked and are sent trimmed, empty strings
        // included.
        InvoiceRequests.postInvoice(context, this, amount, title, categoryId,
                et_address.getText().toString().trim(), et_addressee.getText().toString().trim(),
                et_phone.getText().toString().trim());
    }

    @Override
    public void onSuccess(String tag, Object key, JSONArray response) {
        if (InvoiceRequests.TAG_GET_INVOICE_CATEGORIES.equals(tag)) {
            categories.clear();
            categories.addAll(InvoiceTypeParser.parseInvoiceTypes(response));
            // The adapter is cleared before it is refilled so that a repeated answer does not
            // duplicate names, and it stays in step with categories.
            categoryAdapter.clear();
            for (InvoiceTypeModel category : categories) {
                categoryAdapter.add(category.getName());
            }
        }
    }

    @Override
    public void onSuccess(String tag, Object key, JSONObject response) {
        if (InvoiceRequests.TAG_POST_INVOICE.equals(tag)) {
            hideWaitDialog();
            ToastUtil.showToastShort(activity, R.string.str_invoice_requested);
            activity.onBackPressed();
        }
    }

    @Override
    public void onError(String tag, Object key, int errorCode, VolleyError error) {
        super.onError(tag, key, errorCode, error);
        // The button is re-enabled on every error, whichever request failed, so the user can
        // submit again.
        ViewsController.enableView(bt_submit);
        VolleyUtils.showVolleyErrorLogAndSnack(context, parentView, error);
    }

    @Override
    public void handleMessage(Message msg) {
    }
}
