/*
 * Shows each beneficiary as a group in an ExpandableListView and builds its child rows from the
 * map of group title to child strings. The layout of a child row depends on its position and on
 * whether the last child reads "Verify". The first child holds a delete button and middle children
 * are plain text. The last child either opens the verification screen or holds the surcharge and
 * transfer form. Confirmed actions build a JSON request that execute sends as a Volley form POST,
 * and the reply is handled by a branch chosen by a request code. Row ids come from
 * AppController.dataObj by group position, so index i of Items and of its beneficiary list must
 * name the same beneficiary.
 */
package com.norvevex.Adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.design.widget.TextInputEditText;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.norvevex.Activitys.BeneficiaryDeleteVerify;
import com.norvevex.Activitys.RegistrationVerify;
import com.norvevex.Controller.AppController;
import com.norvevex.R;
import com.norvevex.Utils.PrefManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Groups are the Items titles, and children are the strings mapped to each title in
 * ParentListItems.
 */
public class ListAdapter extends BaseExpandableListAdapter {

    /**
     * Used to inflate rows, show toasts and dialogs, start other screens, and restart itself after
     * some transfer replies.
     */
    private Activity context;
    /**
     * Child labels keyed by group title. getChild and getChildrenCount look them up through
     * Items.get(groupPosition).
     */
    private Map<String, List<String>> ParentListItems;
    /**
     * Group titles in display order. A title's index is also its index into the shared beneficiary
     * list.
     */
    private List<String> Items;
    /**
     * Group position of the row whose transfer was confirmed last; the FundTransfer response
     * collapses this group.
     */
    private int pos;
    /**
     * Replaced for each request, and the execute callbacks dismiss whatever HUD it holds when a
     * reply arrives.
     */
    private KProgressHUD hud;
    /**
     * Rebuilt each time a delete or transfer dialog is shown.
     */
    private AlertDialog.Builder builder;
    private TextView item, deleteBen;
    /**
     * Initial per-attempt timeout in milliseconds for the Volley retry policy set in execute.
     */
    private static final int MY_SOCKET_TIMEOUT_MS = 12000;
    private LinearLayout layout;
    private TextView surchargeVal;
    /**
     * Ids of the row whose delete was confirmed last; the BeneficiaryDelete response hands them on.
     * Each row's click listeners use the ids of their own group.
     */
    private String beneficiaryId, remitterId;
    /**
     * Holds the surcharge button of the transfer row bound most recently.
     */
    private Button getSurcharge;
    /**
     * Set from the "surcharge" value of a successful GetSurchargeAmount reply.
     */
    private String surchargeAmt;
    /**
     * One list shared by every transfer row's spinner. It is refilled on each bind, so the
     * selected index maps back to a mode through this list.
     */
    private List<String> fundTypeList=new ArrayList<String>();

    /**
     * Parsed transfer amount. It is written and read within the same button click.
     */
    private int amt;
    private PrefManager prefManager;
    /**
     * Read once in the constructor and sent with every request.
     */
    private String UserID,Password;
    /**
     * FundTransfer body built on the button click and sent later by the dialog's positive handler.
     */
    private HashMap<String,String> params;
    /**
     * Used to collapse the transferred row's group when the FundTransfer reply arrives.
     */
    private ExpandableListView expandableListView;


    /**
     * Reads the stored credentials under the keys "userId" and "password" once. Later changes in
     * PrefManager are not seen by this adapter.
     */
    public ListAdapter(Activity context, List<String> Items, Map<String, List<String>> ParentListItems,ExpandableListView expandableListView) {
        this.context = context;
        this.ParentListItems = ParentListItems;
        this.Items = Items;
        this.expandableListView=expandableListView;
        prefManager=new PrefManager(context);
        HashMap<String, String> userDetails=prefManager.getUserDetails();
        UserID=userDetails.get("userId");
        Password=userDetails.get("password");
    }

    /**
     * Looks up the child list by the group's title, not by its index.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return ParentListItems.get(Items.get(groupPosition)).get(childPosition);
    }

    /**
     * The id is the child position, so it is unique only within one group.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Inflates a new view on every call and never reuses convertView. Any earlier listeners go
     * away with the discarded view.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final String itemName = (String) getChild(groupPosition, childPosition);

        LayoutInflater inflater = context.getLayoutInflater();

        // Resolved on every bind, even for plain text rows. dataObj must hold a remitter and a
        // beneficiary at this group index.
        final String beneficiaryId=AppController.dataObj.getBeneficiary().get(groupPosition).getId();
        final String remitterId=AppController.dataObj.getRemitter().getId();


        // Position 0 always gets the delete row, even when it is also the last child. A group with
        // a single child therefore never shows the transfer form or the verify button.
        if (childPosition!=0) {
            if (isLastChild) {
                // Exact, case-sensitive match on the last child's label. Any other label gets the
                // transfer form.
                if(itemName.equals("Verify"))
                {
                    convertView = inflater.inflate(R.layout.child_item_with_verified_button, null);
                    Button btnVerified = convertView.findViewById(R.id.btnVerify);
                    btnVerified.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Passes both ids and the "VerifyNow" marker to RegistrationVerify.
                            Intent intent=new Intent(context,RegistrationVerify.class);
                            intent.putExtra("BeneficiaryId",beneficiaryId);
                            intent.putExtra("RemitterId",remitterId);
                            intent.putExtra("Verify","VerifyNow");
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            context.startActivity(intent);
                        }
                    });

                }
                else {

                    convertView = inflater.inflate(R.layout.child_item_after_verifiy, null);
                    final MaterialSpinner fundType=convertView.findViewById(R.id.fund_type);
                    // Cleared first so repeated binds keep a single entry. As a result, index 0 of
                    // every spinner is "IMPS".
                    fundTypeList.clear();
                    fundTypeList.add("IMPS");
                    fundType.setItems(fundTypeList);
                    getSurcharge = convertView.findViewById(R.id.btn_getsurcharge);
                    final TextInputEditText edtTransferAmt = convertView.findViewById(R.id.inputAmt);
                    getSurcharge.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try{

                                JSONObject surchargeObj=new JSONObject();

                                surchargeObj.put("MethodName","GetSurchargeAmount");
                                surchargeObj.put("UserID",UserID);
                                surchargeObj.put("Password",Password);
                                // Sends the raw field text, not a parsed number. The server
                                // receives whatever was typed.
                                surchargeObj.put("Amount",edtTransferAmt.getText().toString());


                                HashMap<String,String> params=new HashMap<String,String>();
                                params.put("Request",surchargeObj.toString());
                                // The HUD is built even when the field is empty, but it is shown
                                // only when a request is sent.
                                hud = KProgressHUD.create(context)
                                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                        .setLabel("Please wait")
                                        .setMaxProgress(100);
                                hud.setProgress(90);
                                // Only an empty field is rejected here. Spaces or non-numeric text
                                // are sent as they are.
                                if(edtTransferAmt.getText().toString().length()>0)
                                {
                                    hud.show();
                                    // The reply is handled in the GetSurchargeAmount branch of
                                    // execute. That branch only shows and stores the surcharge and
                                    // changes no view.
                                    execute(Request.Method.POST, AppController.DMR_Url,params,"GetSurchargeAmount");

                                }else{
                                    Toast.makeText(context, "Please Enter Amount", Toast.LENGTH_LONG).show();
                                }

                            }catch (JSONException e)
                            {
                                e.printStackTrace();
                            }




                        }
                    });


                    final TextInputEditText edtTransactionPassword = convertView.findViewById(R.id.input_transPass);
                    Button btnTransferMoney = convertView.findViewById(R.id.btnTransferFund);

                    btnTransferMoney.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Checks run in order: amount present, amount parses, password
                            // present, then range. The first failure shows its own error and
                            // stops.
                            if (!TextUtils.isEmpty(edtTransferAmt.getText().toString())) {
                                // parseInt accepts only an optional sign and digits within int
                                // range. Anything else, such as "10.5" or spaces inside the
                                // number, gets the amount error.
                                try {
                                    amt = Integer.parseInt(edtTransferAmt.getText().toString().trim());
                                } catch (NumberFormatException e) {
                                    edtTransferAmt.setError("Enter Amount Range between Rs 10 to Rs 5000");
                                    return;
                                }

                                // The emptiness test uses the untrimmed text. A password of only
                                // spaces passes and is then sent as "".
                                if (!TextUtils.isEmpty(edtTransactionPassword.getText().toString())) {
                                    String transPass = edtTransactionPassword.getText().toString().trim();





                                    // The range is inclusive. For example, 10 and 5000 are
                                    // accepted, while 9 and 5001 get the toast.
                                    if (!(amt < 10 || amt > 5000)) {

                                        // A new GUID is made on each press of the transfer button.
                                        String uniqueID= UUID.randomUUID().toString();
                                        // The spinner's selected index is mapped back through
                                        // fundTypeList. With its single entry, index 0 gives
                                        // "IMPS".
                                        int modePos=fundType.getSelectedIndex();

                                        JSONObject fundObj=new JSONObject();
                                        try{
                                            fundObj.put("MethodName","FundTransfer");
                                            fundObj.put("UserID",UserID);
                                            fundObj.put("Password",Password);
                                            fundObj.put("RemitterMobile", AppController.dataObj.getRemitter().getMobile());
                                            fundObj.put("RemitterName",AppController.dataObj.getRemitter().getName());
                                            // The beneficiary is re-read from dataObj at click
                                            // time by this row's group position.
                                            fundObj.put("BeneficiaryID",AppController.dataObj.getBeneficiary().get(groupPosition).getId());
                                            fundObj.put("BeneficiaryName",AppController.dataObj.getBeneficiary().get(groupPosition).getName());
                                            fundObj.put("BeneficiaryAccount",AppController.dataObj.getBeneficiary().get(groupPosition).getAccount());
                                            // Sent as the parsed integer's text. For example, "
                                            // 250 " is trimmed, parsed to 250 and sent as "250".
                                            fundObj.put("Amount",String.valueOf(amt));
                                            fundObj.put("Mode",fundTypeList.get(modePos));
                                            fundObj.put("GUID",uniqueID);
                                            fundObj.put("TransactionPassword",transPass);

                                            // Stored in the field because the dialog's positive
                                            // handler sends it only after confirmation.
                                            params = new HashMap<String, String>();
                                            params.put("Request", fundObj.toString());

                                            // Built now but shown only when the user confirms.
                                            hud = KProgressHUD.create(context)
                                                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                                    .setLabel("Please wait")
                                                    .setMaxProgress(100);
                                            hud.setProgress(90);


                                            // Uses the Material alert theme on API 21 and above,
                                            // and the default dialog theme below that.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
                                            } else {
                                                builder = new AlertDialog.Builder(context);
                                            }
                                            builder.setTitle("Fund Transfer")
                                                    .setMessage("Are you sure you want to fund transfer?")
                                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // Recorded only on confirmation, so the reply
                                                            // collapses the row that actually sent the transfer.
                                                            pos=groupPosition;
                                                            hud.show();
                                                            execute(Request.Method.POST, AppController.DMR_Url,params,"FundTransfer");
                                                        }
                                                    })
                                                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();

                                                        }
                                                    })
                                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                                    .show();
                                        }catch (JSONException e)
                                        {
                                            e.printStackTrace();
                                        }

                                    } else {
                                        Toast.makeText(context, "Enter Amount Range between Rs 10 to Rs 5000", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    edtTransactionPassword.setError("Enter Valid Transaction Password");
                                }

                            } else {
                                edtTransferAmt.setError("Enter Amount Range between Rs 10 to Rs 5000");
                            }
                        }
                    });

                }
            }else
            {
                convertView = inflater.inflate(R.layout.child_list_item, null);
                TextView listItem = convertView.findViewById(R.id.list_item);
                listItem.setText(itemName);


            }

        }else
        {
            // The first child row carries the beneficiary's delete button and shows its label.
            convertView = inflater.inflate(R.layout.child_list_item_with_buttons, null);
            deleteBen = convertView.findViewById(R.id.addbutton);
            deleteBen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(context);
                    }
                    builder.setTitle("Delete Beneficiary")
                            .setMessage("Are you sure you want to delete beneficiary?")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Sends this row's ids and keeps them for the response.
                                    ListAdapter.this.beneficiaryId=beneficiaryId;
                                    ListAdapter.this.remitterId=remitterId;
                                    // Identifies the beneficiary by both the remitter id and the
                                    // beneficiary id captured for this row.
                                    JSONObject obj=new JSONObject();
                                    try{
                                        obj.put("MethodName","BeneficiaryDelete");
                                        obj.put("UserID",UserID);
                                        obj.put("Password",Password);
                                        obj.put("RemitterID",remitterId);
                                        obj.put("BeneficiaryID",beneficiaryId);

                                        // This local map shadows the params field, so a pending
                                        // FundTransfer body is left untouched.
                                        HashMap<String,String> params=new HashMap<String, String>();
                                        params.put("Request",obj.toString());

                                        hud = KProgressHUD.create(context)
                                                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                                .setLabel("Please wait")
                                                .setMaxProgress(100);
                                        hud.setProgress(90);
                                        hud.show();
                                        // On reply, the BeneficiaryDelete branch opens the delete
                                        // verification screen with the ids stored above.
                                        execute(Request.Method.POST, AppController.DMR_Url,params,"BeneficiaryDelete");
                                    }catch (JSONException e)
                                    {
                                        e.printStackTrace();
                                    }

                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();

                }
            });

            // Shows the label of the first child in the delete row.
            item = convertView.findViewById(R.id.textView1);
            item.setText(itemName);
        }

        return convertView;
    }
    /**
     * method is a Volley Request.Method constant; callers pass POST.
     * requestCode selects the response branch. The body is form-encoded with a single "Request"
     * key that holds the JSON text.
     */
    public void execute(int method, String Url, final HashMap<String, String> param, final String requestCode) {

        // Volley delivers both callbacks on the main thread, so they can touch views and show
        // toasts directly.
        StringRequest stringRequest = new StringRequest(method,
                Url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before branching, so the HUD closes for every reply, including
                        // ones with an unknown request code.
                        hud.dismiss();


                        // Only the three codes used by this adapter are handled. Any other code
                        // does nothing after the HUD is dismissed.
                        switch (requestCode) {
                            case "FundTransfer":
                                try {
                                    JSONObject obj = new JSONObject(response);

                                    // "ERR" and "TXN" only toast and collapse the row. Every other
                                    // statuscode also restarts the activity. A missing
                                    // "statuscode" or "status" key throws and reaches the catch
                                    // below.
                                    if (obj.getString("statuscode").equals("ERR")) {
                                        Toast.makeText(context, obj.getString("status"), Toast.LENGTH_SHORT).show();
                                        expandableListView.collapseGroup(pos);
                                    } else if (obj.getString("statuscode").equals("TXN")) {
                                        expandableListView.collapseGroup(pos);
                                        Toast.makeText(context, obj.getString("status"), Toast.LENGTH_SHORT).show();
                                    }else{
                                        Toast.makeText(context, obj.getString("status"), Toast.LENGTH_SHORT).show();
                                        expandableListView.collapseGroup(pos);
                                        // Restart the current activity to refresh the list
                                        Intent intent=context.getIntent();
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                        context.finish();
                                        context.startActivity(intent);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(context, "Invalid Response From Server", Toast.LENGTH_SHORT).show();
                                }

                                break;
                            case "GetSurchargeAmount":

                                try{
                                    JSONObject obj=new JSONObject(response);
                                    // Only "TXN" is acted on. Any other statuscode ends silently
                                    // without a toast.
                                    if(obj.getString("statuscode").equals("TXN"))
                                    {
                                        JSONObject data=obj.getJSONObject("data");
                                        surchargeAmt=data.getString("surcharge");
                                        // Also kept in AppController.surchargeAmt, so other code
                                        // can read the last quoted surcharge.
                                        AppController.surchargeAmt=surchargeAmt;
                                        Log.d("Surcharge Amount",surchargeAmt);

                                        Toast.makeText(context, "Surcharge Amount: "+surchargeAmt, Toast.LENGTH_SHORT).show();
                                    }
                                }catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }



                                break;

                            case "BeneficiaryDelete":

                                try {
                                    JSONObject obj=new JSONObject(response);
                                    // The status is shown whatever the statuscode is, and the
                                    // delete verification screen opens in every case. Only a parse
                                    // failure skips the navigation.
                                    Toast.makeText(context, obj.getString("status"), Toast.LENGTH_SHORT).show();
                                    Log.d("response string ",obj.getString("status"));
                                    // Uses the ids stored when the delete was confirmed, not those
                                    // of the row bound last.
                                    Intent intent=new Intent(context,BeneficiaryDeleteVerify.class);
                                    intent.putExtra("BeneficiaryId",beneficiaryId);
                                    intent.putExtra("RemitterId",remitterId);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    context.startActivity(intent);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(context, "Invalid Response From Server", Toast.LENGTH_SHORT).show();
                                }

                                break;

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Every VolleyError, including server error codes, gets the same timeout
                        // message.
                        hud.dismiss();

                        Toast.makeText(context, "Connection Timeout Error !Connect After Some Time", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            public String getBodyContentType() {
                // Volley form-encodes the map from getParams into the body, so the server receives
                // Request=<url-encoded JSON>.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return param;
            }
        };
        // Each attempt starts at 12000 ms, and a retry grows the timeout by the backoff
        // multiplier. A retried FundTransfer resends the same body and the same GUID.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the app-wide request queue under this tag.
        AppController.getInstance().addToRequestQueue(stringRequest, "Json_object_request");
    }

    /**
     * Returns 0 only when the map is null or empty. Otherwise the count comes from the list mapped
     * to this group's title.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        if (ParentListItems != null && ParentListItems.size() > 0) {
            return ParentListItems.get(Items.get(groupPosition)).size();
        } else {
            return 0;
        }

    }

    @Override
    public Object getGroup(int groupPosition) {
        return Items.get(groupPosition);
    }

    /**
     * A null or empty Items list gives no groups.
     */
    @Override
    public int getGroupCount() {
        if (Items != null && Items.size() > 0) {
            return Items.size();
        } else {
            return 0;
        }
    }

    /**
     * Group ids are positions, so they stay tied to a beneficiary only while Items keeps its
     * order.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Unlike the child rows, group rows reuse convertView and only rebind the title text.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        final String beneficiaryName = (String) getGroup(groupPosition);

        if (convertView == null) {

            // Inflated without a parent, so group_layout's root layout params are not applied.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.group_layout, null);

        }
        TextView item = convertView.findViewById(R.id.textView1);
        item.setText(beneficiaryName);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Every child row is selectable.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
