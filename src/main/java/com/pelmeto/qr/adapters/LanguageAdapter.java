package com.pelmeto.qr.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmeto.qr.MainActivity;
import com.pelmeto.qr.R;
import com.pelmeto.qr.classes.LanguageRow;

import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.ViewHolder> {
    private List<LanguageRow> mDataset;
    /**
     * Static, so it is shared by all instances, and each constructor call replaces it.
     */
    private static MainActivity mainActivity;
    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public  TextView lang;
        public  TextView status;
        public LinearLayout itemLayout;

        public ViewHolder(View v) {
            super(v);
            lang = v.findViewById(R.id.language);
            status = (TextView) v.findViewById(R.id.status);
            itemLayout = v.findViewById(R.id.lang_item);
        }
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public LanguageAdapter(List<LanguageRow> myDataset, MainActivity activity) {
        mDataset = myDataset;
        this.mainActivity = activity;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public LanguageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                     int viewType) {
        // There is a single view type, so every row uses row_language.
        ViewHolder vh;
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_language, parent, false);
        vh = new ViewHolder(v);

        return vh;
    }


    @Override
    public void onBindViewHolder(LanguageAdapter.ViewHolder holder, int pos) {

        // Set a click listener for the item layout
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.onLanguageClick(pos);
            }
        });


        if (holder.lang != null)
            holder.lang.setText(mDataset.get(pos).text);
        if (holder.status != null)
            holder.status.setText(mDataset.get(pos).status);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
