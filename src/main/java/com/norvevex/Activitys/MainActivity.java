/*
 * Collects the retailer's user ID and password, plus the remitter's mobile for the beneficiary
 * button, saves the login through PrefManager and opens BeneficiaryList or RaiseDisputeSummary.
 * Both buttons share one listener that tells them apart by view id. The saved login is what later
 * DMR requests read back as UserID and Password.
 */
package com.norvevex.Activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.norvevex.R;
import com.norvevex.Utils.PrefManager;

/**
 * The start: the retailer's login and the remitter's mobile, then the beneficiary list or the
 * dispute summary.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        final EditText userId = findViewById(R.id.inputUserId);
        final EditText password = findViewById(R.id.inputPassword);
        final EditText mobile = findViewById(R.id.inputMobile);

        View.OnClickListener open = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any id other than btnBeneficiaries counts as the disputes button, so another
                // button given this listener would open the dispute summary.
                boolean list = view.getId() == R.id.btnBeneficiaries;
                // The mobile is needed only by the beneficiary list.
                for (EditText field : list ? new EditText[]{userId, password, mobile} : new EditText[]{userId, password}) {
                    // Only the first empty field gets the error, and trimming means a field
                    // holding only spaces counts as empty.
                    if (TextUtils.isEmpty(field.getText().toString().trim())) {
                        field.setError(getString(R.string.required));
                        return;
                    }
                }
                // The login is saved before the next screen starts because that screen's first
                // request reads the credentials back from preferences.
                new PrefManager(MainActivity.this).createLogin(userId.getText().toString().trim(), password.getText().toString().trim());
                Intent intent = new Intent(MainActivity.this, list ? BeneficiaryList.class : RaiseDisputeSummary.class);
                // For the dispute summary the mobile was never checked, so this extra may be empty
                // there.
                intent.putExtra("RemitterMobile", mobile.getText().toString().trim());
                startActivity(intent);
            }
        };
        findViewById(R.id.btnBeneficiaries).setOnClickListener(open);
        findViewById(R.id.btnDisputes).setOnClickListener(open);
    }
}
