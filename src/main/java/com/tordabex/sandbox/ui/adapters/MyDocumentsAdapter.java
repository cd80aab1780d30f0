/*
 * Shows the caller's list of documents in a RecyclerView, one row per document with its name, date
 * and size as the model gives them. Each row's three text views are looked up once, when its
 * holder is made. Rebinding the holder to another document changes only their text.
 */
package com.tordabex.sandbox.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltevan.models.MyDocumentsModel;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.ui.activities.BaseActivity;

import java.util.List;

/**
 * The user's printable documents: name, upload date and size. The adapter holds the caller's list.
 */
public class MyDocumentsAdapter extends RecyclerView.Adapter<MyDocumentsAdapter.DocumentViewHolder> {

    private final BaseActivity activity;
    private final List<MyDocumentsModel> documents;

    public MyDocumentsAdapter(BaseActivity activity, List<MyDocumentsModel> documents) {
        this.activity = activity;
        this.documents = documents;
    }

    @Override
    public DocumentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching lets the row take the RecyclerView's
        // layout parameters, while the RecyclerView attaches it later itself.
        return new DocumentViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_my_document, parent, false));
    }

    @Override
    public void onBindViewHolder(DocumentViewHolder holder, int position) {
        MyDocumentsModel document = documents.get(position);
        holder.tv_name.setText(document.getName());
        holder.tv_date.setText(document.getDate());
        holder.tv_size.setText(document.getSize());
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return documents == null ? 0 : documents.size();
    }

    /**
     * Holds the three text views of one row so that binding does no view lookups.
     */
    static class DocumentViewHolder extends RecyclerView.ViewHolder {
        final TextView tv_name;
        final TextView tv_date;
        final TextView tv_size;

        DocumentViewHolder(View view) {
            super(view);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_date = (TextView) view.findViewById(R.id.tv_date);
            tv_size = (TextView) view.findViewById(R.id.tv_size);
        }
    }
}
