package com.amazon.inapp.purchasing;

import java.util.Date;

/**
 * Stand-in for SubscriptionPeriod of the Amazon In-App Purchasing API (version 1). A null end date
 * means the subscription is still running.
 */
public final class SubscriptionPeriod {

    private final Date _startDate;
    private final Date _endDate;

    SubscriptionPeriod(Date startDate, Date endDate) {
        _startDate = startDate;
        _endDate = endDate;
    }

    public Date getStartDate() {
        return _startDate;
    }

    public Date getEndDate() {
        return _endDate;
    }
}
