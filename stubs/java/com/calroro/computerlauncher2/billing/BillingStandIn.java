package com.calroro.computerlauncher2.billing;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the store's billing: every purchase answers UNPAID. Only a test may mark a SKU paid.
 */
public final class BillingStandIn {
    public static final int UNPAID = 0;
    public static final int PAID = 1;
    private static final Set<String> paidSkus = new HashSet<>();

    private BillingStandIn() {
    }

    /** Asks the store for the SKU; answers PAID only for a SKU a test marked paid. */
    public static int purchase(String sku) {
        return paidSkus.contains(sku) ? PAID : UNPAID;
    }

    /** For tests only. */
    public static void setPaid(String sku, boolean paid) {
        if (paid) paidSkus.add(sku);
        else paidSkus.remove(sku);
    }
}
