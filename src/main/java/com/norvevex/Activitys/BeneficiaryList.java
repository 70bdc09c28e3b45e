package com.norvevex.Activitys;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ExpandableListView;

import com.google.gson.Gson;
import com.norvevex.Adapter.ListAdapter;
import com.norvevex.Controller.AppController;
import com.norvevex.Models.RemitterDetails;
import com.norvevex.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The remitter's beneficiaries, one group each, shown through ListAdapter.
 */
public class BeneficiaryList extends Activity {

    private ExpandableListView expandableListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beneficiary_list);
        expandableListView = findViewById(R.id.expandableListView);
    }

    /**
     * Asks the server afresh each time the screen comes to the front, so a transfer, verify or
     * delete shows in the list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppController.post(this, "RemitterDetails", new AppController.Reply() {
            @Override
            public void onTxn(JSONObject reply) throws JSONException {
                AppController.dataObj = new Gson().fromJson(reply.getJSONObject("data").toString(), RemitterDetails.class);
                // Groups in dataObj's order, as ListAdapter requires. Child 0 is the header row
                // with the delete control; the last is "Verify" until the server reports status 1.
                List<String> items = new ArrayList<String>();
                Map<String, List<String>> children = new HashMap<String, List<String>>();
                for (RemitterDetails.Beneficiary beneficiary : AppController.dataObj.getBeneficiary()) {
                    items.add(beneficiary.getName());
                    children.put(beneficiary.getName(), Arrays.asList(beneficiary.getName(),
                            "Account: " + beneficiary.getAccount(), "IFSC: " + beneficiary.getIfsc(),
                            beneficiary.getStatus().equals("1") ? "Transfer" : "Verify"));
                }
                expandableListView.setAdapter(new ListAdapter(BeneficiaryList.this, items, children, expandableListView));
            }
        }, "RemitterMobile", getIntent().getStringExtra("RemitterMobile"));
    }
}
