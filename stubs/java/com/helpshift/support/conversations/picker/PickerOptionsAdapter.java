// Stand-in for the Helpshift SDK (not served): the option picker's list, one text row per option; a
// tap on a row hands its option to the presenter.
package com.helpshift.support.conversations.picker;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.helpshift.support.adapters.ConversationPresenter;
import com.helpshift.ui.picker.OptionUIModel;

import java.util.List;

public class PickerOptionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<OptionUIModel> options;
    private final ConversationPresenter presenter;

    public PickerOptionsAdapter(List<OptionUIModel> options, ConversationPresenter presenter) {
        this.options = options;
        this.presenter = presenter;
    }

    public void updateOptions(List<OptionUIModel> options) {
        this.options = options;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView text = new TextView(parent.getContext());
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(text) {
        };
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onOptionSelected(options.get(holder.getAdapterPosition()), false);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(options.get(position).title);
    }

    @Override
    public int getItemCount() {
        return options.size();
    }
}
