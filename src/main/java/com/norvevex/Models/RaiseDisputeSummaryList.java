package com.norvevex.Models;

/**
 * One dispute of a RaiseDisputeSummary reply; Gson fills the fields from the JSON keys.
 */
public class RaiseDisputeSummaryList {

    private String TransID, DateTime, DisputeRemark, Message, DisputeStatus;

    public String getTransID() {
        return TransID;
    }

    public String getDateTime() {
        return DateTime;
    }

    public String getDisputeRemark() {
        return DisputeRemark;
    }

    public String getMessage() {
        return Message;
    }

    public String getDisputeStatus() {
        return DisputeStatus;
    }
}
