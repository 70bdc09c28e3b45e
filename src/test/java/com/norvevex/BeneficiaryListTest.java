/*
 * Drives BeneficiaryList against ServerTest's local server. It covers the list built from
 * RemitterDetails, the error and connection toasts, surcharge and fund transfer from the Transfer
 * row, and the verify and delete flows that open RegistrationVerify and BeneficiaryDeleteVerify.
 * The helpers share controller and list, so openList must run before row, transferForm or next. A
 * second openList pauses and resumes the same screen so it asks the server again. Rows are built
 * by calling the adapter's getChildView directly.
 */
package com.norvevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.norvevex.Activitys.BeneficiaryDeleteVerify;
import com.norvevex.Activitys.BeneficiaryList;
import com.norvevex.Activitys.RegistrationVerify;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class BeneficiaryListTest extends ServerTest {

    private ActivityController<BeneficiaryList> controller;
    private ExpandableListView list;

    /** Shows Ravi (B1, verified) and Meena (B2, with that status); a second call brings the screen back. */
    private void openList(String meenaStatus) throws Exception {
        // Meena's status is spliced into the JSON. "1" makes both groups end in Transfer, and any
        // other value leaves Meena's last row as Verify.
        replies.put("RemitterDetails", reply("TXN", "OK", "{\"remitter\":{\"id\":\"R1\",\"name\":\"Asha\",\"mobile\":\"98765\"},\"beneficiary\":["
                + "{\"id\":\"B1\",\"name\":\"Ravi\",\"account\":\"111\",\"ifsc\":\"SBIN01\",\"status\":\"1\"},"
                + "{\"id\":\"B2\",\"name\":\"Meena\",\"account\":\"222\",\"ifsc\":\"HDFC02\",\"status\":\"" + meenaStatus + "\"}]}"));
        if (controller == null) {
            controller = Robolectric.buildActivity(BeneficiaryList.class, new Intent().putExtra("RemitterMobile", "98765")).setup();
            list = (ExpandableListView) controller.get().findViewById(R.id.expandableListView);
        } else {
            // Pausing and resuming runs onResume again, which sends a fresh RemitterDetails
            // request that gets the new reply.
            controller.pause().resume();
        }
        assertEquals("98765", lastRequest("RemitterDetails").getString("RemitterMobile"));
        String last = "1".equals(meenaStatus) ? "Transfer" : "Verify";
        // Waits on Meena's last child at index 3 because the adapter from an earlier load may
        // still be set. Only the expected text shows that the new reply was bound.
        await(() -> list.getExpandableListAdapter() != null && last.equals(list.getExpandableListAdapter().getChild(1, 3)));
    }

    /** Builds a child row as the list does when it shows it. */
    private View row(int group, int child) {
        // isLastChild is true only for child 3, the fourth of the four children each group has.
        return list.getExpandableListAdapter().getChildView(group, child, child == 3, null, list);
    }

    private static void confirm() {
        // Clicks the positive button of the newest dialog, so a dialog must already be showing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private View transferForm(String amount) {
        // Row 3 of group 0 is Ravi's Transfer row, since Ravi is verified in every openList reply.
        // The test finds the amount and transaction password inputs in it.
        View form = row(0, 3);
        ((EditText) form.findViewById(R.id.inputAmt)).setText(amount);
        ((EditText) form.findViewById(R.id.input_transPass)).setText("4321");
        return form;
    }

    private Activity next(Class<? extends Activity> screen) throws Exception {
        // The start may follow a server reply, so the test waits for it before taking the intent
        // off the queue.
        await(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The intent is replayed into a new instance of the expected screen so its extras reach
        // onCreate.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private Activity deleteVerifyScreen() throws Exception {
        openList("0");
        replies.put("BeneficiaryDelete", reply("TXN", "OTP sent", "null"));
        // Group 1 is Meena, whose ID is B2, so the delete request must name B2.
        row(1, 0).findViewById(R.id.addbutton).performClick();
        confirm();
        assertEquals("B2", lastRequest("BeneficiaryDelete").getString("BeneficiaryID"));
        return next(BeneficiaryDeleteVerify.class);
    }

    private JSONObject submitOtp(Activity screen, String otp, String methodName) throws Exception {
        ((EditText) screen.findViewById(R.id.inputOtp)).setText(otp);
        screen.findViewById(R.id.btnSubmitOtp).performClick();
        JSONObject request = lastRequest(methodName);
        // Joins the three values into one check. For example, OTP 123456 with R1 and B2 must give
        // 123456R1B2.
        assertEquals(otp + "R1B2", request.getString("OTP") + request.get("RemitterID") + request.get("BeneficiaryID"));
        return request;
    }

    @Test
    public void listShowsEachBeneficiaryFromTheReply() throws Exception {
        openList("0");
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount());
        assertEquals("Ravi", adapter.getGroup(0));
        assertEquals("Account: 222", adapter.getChild(1, 1));
        assertEquals("Transfer", adapter.getChild(0, 3));
        // The first request carries the user ID saved by ServerTest.
        assertEquals("RT1", requests.get(0).getString("UserID"));
    }

    @Test
    public void errorReplyAndNoConnectionShowToasts() throws Exception {
        replies.put("RemitterDetails", reply("ERR", "Remitter not found", "null"));
        // With no RemitterMobile extra, that key is left out of the request. The ERR reply only
        // toasts, and no adapter is set.
        controller = Robolectric.buildActivity(BeneficiaryList.class, new Intent()).setup();
        await(() -> "Remitter not found".equals(ShadowToast.getTextOfLatestToast()));
        // With the server stopped, the request from the next resume cannot connect, and the error
        // listener's toast shows.
        server.stop(0);
        controller.pause().resume();
        await(() -> "Connection Timeout Error !Connect After Some Time".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void surchargeNeedsAnAmountAndShowsTheServersAnswer() throws Exception {
        openList("1");
        replies.put("GetSurchargeAmount", reply("TXN", "OK", "{\"surcharge\":\"10.00\"}"));
        // An empty amount gets its toast at once, with no wait for a server reply.
        transferForm("").findViewById(R.id.btn_getsurcharge).performClick();
        assertEquals("Please Enter Amount", ShadowToast.getTextOfLatestToast());
        transferForm("500").findViewById(R.id.btn_getsurcharge).performClick();
        assertEquals("500", lastRequest("GetSurchargeAmount").getString("Amount"));
        await(() -> "Surcharge Amount: 10.00".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void transferSendsEveryFieldAndCollapsesItsGroup() throws Exception {
        openList("1");
        list.expandGroup(0);
        transferForm("9").findViewById(R.id.btnTransferFund).performClick();
        // An amount of 9 gets the range toast, and 10.5 gets an error on the amount field instead.
        assertEquals("Enter Amount Range between Rs 10 to Rs 5000", ShadowToast.getTextOfLatestToast());
        View decimal = transferForm("10.5");
        decimal.findViewById(R.id.btnTransferFund).performClick();
        assertNotNull(((EditText) decimal.findViewById(R.id.inputAmt)).getError());
        replies.put("FundTransfer", reply("TXN", "Transfer done", "null"));
        transferForm("100").findViewById(R.id.btnTransferFund).performClick();
        confirm();
        JSONObject request = lastRequest("FundTransfer");
        // Each pair is checked by rebuilding name=value from the request, so a failure prints the
        // expected and actual pairs side by side.
        for (String field : new String[]{"RemitterMobile=98765", "RemitterName=Asha", "BeneficiaryID=B1", "BeneficiaryName=Ravi",
                "BeneficiaryAccount=111", "Amount=100", "Mode=IMPS", "TransactionPassword=4321", "Password=pw"}) {
            assertEquals(field, field.split("=")[0] + "=" + request.get(field.split("=")[0]));
        }
        // 36 characters is the length of a UUID's text form.
        assertEquals(36, request.getString("GUID").length());
        await(() -> "Transfer done".equals(ShadowToast.getTextOfLatestToast()));
        // A successful transfer collapses the group it was sent from.
        assertFalse(list.isGroupExpanded(0));
    }

    @Test
    public void eachRowActsOnItsOwnGroupWhenTwoAreExpanded() throws Exception {
        openList("0");
        list.expandGroup(0);
        list.expandGroup(1);
        View verifyRow = row(1, 3);
        View form = transferForm("100");
        View header = row(0, 0);
        verifyRow.findViewById(R.id.btnVerify).performClick();
        assertEquals("B2", shadowOf(controller.get()).getNextStartedActivity().getStringExtra("BeneficiaryId"));
        // Builds another row of group 1 between the clicks. The Ravi form built earlier must still
        // act on group 0.
        row(1, 1);
        replies.put("FundTransfer", reply("TXN", "Transfer done", "null"));
        form.findViewById(R.id.btnTransferFund).performClick();
        confirm();
        // Only Ravi's group collapses, and Meena's stays expanded.
        await(() -> !list.isGroupExpanded(0));
        assertTrue(list.isGroupExpanded(1));
        replies.put("BeneficiaryDelete", reply("TXN", "OTP sent", "null"));
        header.findViewById(R.id.addbutton).performClick();
        confirm();
        // The header built for group 0 before the other actions still deletes B1.
        assertEquals("B1", lastRequest("BeneficiaryDelete").getString("BeneficiaryID"));
        await(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        assertEquals("B1", shadowOf(controller.get()).getNextStartedActivity().getStringExtra("BeneficiaryId"));
    }

    @Test
    public void verifyButtonAsksForAnOtpAndVerifies() throws Exception {
        openList("0");
        replies.put("BeneficiaryRegistrationResendOTP", reply("TXN", "OTP sent", "null"));
        replies.put("BeneficiaryRegistrationValidate", reply("TXN", "Beneficiary verified", "null"));
        row(1, 3).findViewById(R.id.btnVerify).performClick();
        Activity verify = next(RegistrationVerify.class);
        // The resend comes from RegistrationVerify's onCreate, which sends it only when the intent
        // carries VerifyNow.
        assertEquals("B2", lastRequest("BeneficiaryRegistrationResendOTP").getString("BeneficiaryID"));
        submitOtp(verify, "123456", "BeneficiaryRegistrationValidate");
        await(verify::isFinishing);
        assertEquals("Beneficiary verified", ShadowToast.getTextOfLatestToast());
        // Reopening with Meena at status 1 checks that her group now ends with Transfer.
        openList("1");
    }

    @Test
    public void deleteSendsTheOtpAndGoesBack() throws Exception {
        Activity verify = deleteVerifyScreen();
        replies.put("BeneficiaryDeleteValidate", reply("TXN", "Beneficiary deleted", "null"));
        submitOtp(verify, "654321", "BeneficiaryDeleteValidate");
        await(verify::isFinishing);
    }

    @Test
    public void emptyOrWrongOtpKeepsTheScreen() throws Exception {
        Activity verify = deleteVerifyScreen();
        replies.put("BeneficiaryDeleteValidate", reply("ERR", "Invalid OTP", "null"));
        int sent = requests.size();
        verify.findViewById(R.id.btnSubmitOtp).performClick();
        assertNotNull(((EditText) verify.findViewById(R.id.inputOtp)).getError());
        // An empty OTP sends nothing, so the request count is unchanged.
        assertEquals(sent, requests.size());
        submitOtp(verify, "000000", "BeneficiaryDeleteValidate");
        await(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));
        // An ERR reply only toasts, so the screen stays open.
        assertFalse(verify.isFinishing());
    }
}
