/*
 * Plain holders that Gson fills from a RemitterDetails reply: the remitter and its list of
 * beneficiaries, with every value kept as a string. BeneficiaryList builds its rows from the
 * beneficiaries.
 */
package com.norvevex.Models;

import java.util.List;

/**
 * The data of a RemitterDetails reply: the remitter and its beneficiaries. Gson fills the fields
 * from the JSON keys.
 */
public class RemitterDetails {

    private Remitter remitter;
    /**
     * Gson fills this only from the singular JSON key beneficiary. It stays null when that key is
     * absent.
     */
    private List<Beneficiary> beneficiary;

    public Remitter getRemitter() {
        return remitter;
    }

    public List<Beneficiary> getBeneficiary() {
        return beneficiary;
    }

    public static class Remitter {
        /**
         * The field names match the JSON keys, so renaming one stops Gson from filling it.
         */
        private String id, name, mobile;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getMobile() {
            return mobile;
        }
    }

    public static class Beneficiary {
        /**
         * status "1" means verified.
         */
        private String id, name, account, ifsc, status;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getAccount() {
            return account;
        }

        public String getIfsc() {
            return ifsc;
        }

        public String getStatus() {
            return status;
        }
    }
}
