/*
 * Shows the retailer's disputes in a RecyclerView, fetching them page by page with the
 * RaiseDisputeSummary method. The same list object is handed to the adapter and then changed here,
 * with a notify call after each change. onCreate asks for page 1. When the adapter reports a
 * scroll near the end, a null placeholder is appended and the next page is requested. Each
 * non-empty reply advances pageNo and releases the adapter's loading state.
 */
package com.norvevex.Activitys;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;
import com.norvevex.Adapter.RaiseDisputeSummaryAdapter;
import com.norvevex.Controller.AppController;
import com.norvevex.Models.RaiseDisputeSummaryList;
import com.norvevex.R;
import com.norvevex.Utils.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The retailer's disputes, a page at a time; scrolling near the end loads the next page.
 */
public class RaiseDisputeSummary extends Activity {

    private List<RaiseDisputeSummaryList> list = new ArrayList<RaiseDisputeSummaryList>();
    private RaiseDisputeSummaryAdapter adapter;
    /**
     * The page the next loadPage call asks for. It starts at 1 and advances only after a page that
     * had entries.
     */
    private int pageNo = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_raise_dispute_summary);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RaiseDisputeSummaryAdapter(list, recyclerView);
        recyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A null entry is the progress row while the page loads.
                list.add(null);
                // The placeholder is inserted at the end so the progress row shows below the last
                // dispute while the request is out.
                adapter.notifyItemInserted(list.size() - 1);
                loadPage();
            }
        });
        loadPage();
    }

    /**
     * Appends the next page. An empty page leaves the adapter loading, which ends the paging.
     */
    private void loadPage() {
        AppController.post(this, "RaiseDisputeSummary", new AppController.Reply() {
            @Override
            public void onTxn(JSONObject reply) throws JSONException {
                // Removes the progress row if one was added. On the first page there is none and
                // remove changes nothing. remove(Object) drops only the first null.
                list.remove(null);
                List<RaiseDisputeSummaryList> page = Arrays.asList(new Gson().fromJson(
                        reply.getJSONArray("data").toString(), RaiseDisputeSummaryList[].class));
                list.addAll(page);
                adapter.notifyDataSetChanged();
                // With ten disputes on page 1, pageNo becomes 2 and setLoaded lets the next scroll
                // call onLoadMore again. With an empty page neither happens.
                if (!page.isEmpty()) {
                    pageNo++;
                    adapter.setLoaded();
                }
            }
        }, "PageNo", String.valueOf(pageNo));
    }
}
