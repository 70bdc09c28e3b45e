/*
 * Takes the OTP for one beneficiary and sends it with the remitter and beneficiary IDs from the
 * intent. BeneficiaryDeleteVerify reuses the screen by overriding validateMethod. When the Verify
 * extra is VerifyNow, the screen first asks the server to resend the OTP. A TXN reply to the
 * validate call toasts its status and finishes, while any other reply leaves the screen open with
 * AppController's toast.
 */
package com.norvevex.Activitys;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.norvevex.Controller.AppController;
import com.norvevex.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Verifies a beneficiary with the OTP the server sends; on success it goes back to the list.
 */
public class RegistrationVerify extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_otp);
        final String beneficiaryId = getIntent().getStringExtra("BeneficiaryId");
        final String remitterId = getIntent().getStringExtra("RemitterId");
        final EditText otp = findViewById(R.id.inputOtp);

        // equals is called on the constant, so a missing extra is simply false. The resend passes
        // no Reply, so even its TXN answer only shows as a toast.
        if ("VerifyNow".equals(getIntent().getStringExtra("Verify"))) {
            AppController.post(this, "BeneficiaryRegistrationResendOTP", null,
                    "RemitterID", remitterId, "BeneficiaryID", beneficiaryId);
        }
        findViewById(R.id.btnSubmitOtp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty OTP sends nothing and marks the field instead.
                if (TextUtils.isEmpty(otp.getText().toString().trim())) {
                    otp.setError("Enter OTP");
                    return;
                }
                // The OTP is read and trimmed at click time. The method name comes from
                // validateMethod, so a subclass changes only which server method validates.
                AppController.post(RegistrationVerify.this, validateMethod(), new AppController.Reply() {
                    @Override
                    public void onTxn(JSONObject reply) throws JSONException {
                        Toast.makeText(RegistrationVerify.this, reply.getString("status"), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }, "RemitterID", remitterId, "BeneficiaryID", beneficiaryId, "OTP", otp.getText().toString().trim());
            }
        });
    }

    /**
     * Subclasses return another method name, and the fields sent stay the same.
     */
    protected String validateMethod() {
        return "BeneficiaryRegistrationValidate";
    }
}
