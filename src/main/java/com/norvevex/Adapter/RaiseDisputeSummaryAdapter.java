/*
 * Binds dispute summaries into a RecyclerView and drives paged loading through a scroll listener
 * that the constructor registers. When the last visible row comes near the end, the listener calls
 * onLoadMoreListener once and sets the loading flag. Further calls are blocked until the owner
 * calls setLoaded. onCreateViewHolder and onBindViewHolder pick between the item row and the
 * spinner row from getItemViewType.
 */
package com.norvevex.Adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvevex.Models.RaiseDisputeSummaryList;
import com.norvevex.R;
import com.norvevex.Utils.OnLoadMoreListener;

import java.util.List;

/**
 * RecyclerView adapter for dispute summaries. It has an item row type and a progress row type
 * chosen by whether the entry is null.
 */
public class RaiseDisputeSummaryAdapter extends RecyclerView.Adapter {

    /**
     * The caller's own list. The adapter reads it directly, so any change to it must be followed
     * by a notify call.
     */
    List<RaiseDisputeSummaryList> list;

    /**
     * loading is set when a load is requested and cleared only by setLoaded.
     */
    private boolean loading, Prog;
    private OnLoadMoreListener onLoadMoreListener;
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;

    /**
     * For example, with 20 entries and row 15 as the last visible one, 15 + 5 >= 20 requests the
     * next page.
     */
    private int visibleThreshold = 5;


    public static class HistoryViewHolder extends RecyclerView.ViewHolder {
        TextView remark,msg,TransID,disputeDate,disputeStatus;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            remark=itemView.findViewById(R.id.txtremark);
            msg=itemView.findViewById(R.id.txtmessage);
            TransID=itemView.findViewById(R.id.trans_id);
            disputeDate=itemView.findViewById(R.id.date_time);
            disputeStatus=itemView.findViewById(R.id.disput_status);

        }
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar1);
        }
    }

    public RaiseDisputeSummaryAdapter(List<RaiseDisputeSummaryList> list, RecyclerView recyclerView) {
        this.list = list;
        // Asks for more once the last visible row is within visibleThreshold of the end.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The cast requires the RecyclerView to use a LinearLayoutManager or a subclass.
                int lastVisible = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                // onLoadMoreListener must be set before the first scroll event reaches this check.
                if (!loading && lastVisible + visibleThreshold >= getItemCount()) {
                    loading = true;
                    onLoadMoreListener.onLoadMore();
                }
            }
        });
    }


    @Override
    public int getItemViewType(int position) {
        // A null entry, which the caller appends while a page loads, is the progress row.
        return list.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.raise_dispute_adapter, parent, false);

            vh = new RaiseDisputeSummaryAdapter.HistoryViewHolder(v);
        } else if (viewType == VIEW_PROG) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.progressbar, parent, false);

            vh = new RaiseDisputeSummaryAdapter.ProgressViewHolder(v);
        } else {
            // Unreachable for the two types that getItemViewType returns.
            vh = null;
        }

        return vh;


    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The holder type follows the view type, so a HistoryViewHolder is always bound to a
        // non-null entry.
        if (holder instanceof HistoryViewHolder) {
            ((HistoryViewHolder) holder).TransID.setText(list.get(position).getTransID());
            ((HistoryViewHolder) holder).disputeDate.setText(list.get(position).getDateTime());
            ((HistoryViewHolder) holder).remark.setText(list.get(position).getDisputeRemark());
            ((HistoryViewHolder) holder). msg.setText(list.get(position).getMessage());
            ((HistoryViewHolder) holder). disputeStatus.setText(list.get(position).getDisputeStatus());

        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }

    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * The owner calls this after a page has been applied so the next near-end scroll can request
     * another page.
     */
    public void setLoaded() {
        loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }
}
