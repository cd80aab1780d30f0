/*
 * Binds one row per print job. The description and date are shown as given, the price goes through
 * str_print_points_cost, and the numeric status goes through STATUS_TEXT, whose index is the
 * status minus one.
 */
package com.tordabex.sandbox.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltevan.models.PrintHistoryModel;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.ui.activities.BaseActivity;

import java.util.List;

/**
 * Past print jobs: what was printed, when, its cost in print points and its status. The adapter
 * holds the caller's list.
 */
public class PrintHistoryAdapter extends RecyclerView.Adapter<PrintHistoryAdapter.PrintViewHolder> {

    // status 1 printed, 2 printing, 3 failed; others show no status
    private static final int[] STATUS_TEXT = {R.string.str_print_status_printed,
            R.string.str_print_status_printing, R.string.str_print_status_failed};

    private final BaseActivity activity;
    /**
     * Kept as the caller passed it, not copied.
     */
    private final List<PrintHistoryModel> prints;

    public PrintHistoryAdapter(BaseActivity activity, List<PrintHistoryModel> prints) {
        this.activity = activity;
        this.prints = prints;
    }

    @Override
    public PrintViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PrintViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_print_history, parent, false));
    }

    @Override
    public void onBindViewHolder(PrintViewHolder holder, int position) {
        PrintHistoryModel print = prints.get(position);
        holder.tv_description.setText(print.getDescription());
        holder.tv_date.setText(print.getDate());
        // The price is an argument of the str_print_points_cost format, so the unit text comes
        // from that string.
        holder.tv_price.setText(activity.getString(R.string.str_print_points_cost, print.getPrice()));
        int status = print.getStatus();
        // Status 2 passes the 1..3 check and reads STATUS_TEXT[1], which is printing. Status 0 or
        // 4 fails the check and sets an empty text, which also clears any status a recycled row
        // showed for an earlier job.
        holder.tv_status.setText(status >= 1 && status <= STATUS_TEXT.length
                ? activity.getString(STATUS_TEXT[status - 1]) : "");
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return prints == null ? 0 : prints.size();
    }

    /**
     * Static because it only holds the four text views and needs nothing from the adapter.
     */
    static class PrintViewHolder extends RecyclerView.ViewHolder {
        final TextView tv_description;
        final TextView tv_date;
        final TextView tv_price;
        final TextView tv_status;

        PrintViewHolder(View view) {
            super(view);
            tv_description = (TextView) view.findViewById(R.id.tv_description);
            tv_date = (TextView) view.findViewById(R.id.tv_date);
            tv_price = (TextView) view.findViewById(R.id.tv_price);
            tv_status = (TextView) view.findViewById(R.id.tv_status);
        }
    }
}
