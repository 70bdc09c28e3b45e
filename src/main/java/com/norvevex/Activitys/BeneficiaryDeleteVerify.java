package com.norvevex.Activitys;

/**
 * Deletes a beneficiary with the OTP that the server sent on BeneficiaryDelete.
 */
public class BeneficiaryDeleteVerify extends RegistrationVerify {

    @Override
    protected String validateMethod() {
        return "BeneficiaryDeleteValidate";
    }
}
