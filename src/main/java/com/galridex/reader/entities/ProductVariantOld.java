/*
 * Holds a course's pricing plans as plain serializable data. Each plan has an id, a product type
 * and a list of validity variants, and each variant carries its own prices as strings along with
 * its recurrence, trial and gateway-charge settings. Only getters are exposed, so the values come
 * from whatever fills the fields. The field initialisers are the defaults for any key left unset.
 */
package com.galridex.reader.entities;

import java.io.Serializable;
import java.util.ArrayList;

/** A pricing plan of a course ("productVariants"): its validity variants carry the prices. */
public class ProductVariantOld implements Serializable {

    /** One price of a plan (JSON as the server sends it; Gson-serialised into the order's "vv"). */
    public static class ValidityVariant implements Serializable {
        private String id = "";
        private String label = "";
        /**
         * Amounts are strings with "0" defaults, so callers must parse them, and a variant without
         * a price reads as "0", not null.
         */
        private String price = "0";
        private String mrp = "0";
        private String discount = "0";
        /**
         * Unlike the other strings, this one has no default and stays null when unset.
         */
        private String priceWithoutTax;
        /**
         * Defaults to "ONE_TIME", while recurPeriod and totalPayments default to empty and 0.
         */
        private String pricingPlanType = "ONE_TIME";
        private String setupFee = "0";
        private String recurPeriod = "";
        private int totalPayments;
        private int trialDays;
        private boolean freeTrial;
        private boolean pgChargesLearner;
        private double pgChargesLearnerPercent;

        public String getId() { return id; }
        public String getLabel() { return label; }
        public String getPrice() { return price; }
        public String getMrp() { return mrp; }
        public String getDiscount() { return discount; }
        public String getPriceWithoutTax() { return priceWithoutTax; }
        public String getPricingPlanType() { return pricingPlanType; }
        public String getSetupFee() { return setupFee; }
        public String getRecurPeriod() { return recurPeriod; }
        public int getTotalPayments() { return totalPayments; }
        public int getTrialDays() { return trialDays; }
        public boolean isFreeTrial() { return freeTrial; }
        public boolean isPgChargesLearner() { return pgChargesLearner; }
        public double getPgChargesLearnerPercent() { return pgChargesLearnerPercent; }
    }

    private String id = "";
    private String productType = "";
    /**
     * Starts as an empty list, so a new plan has no variants rather than null.
     */
    private ArrayList<ValidityVariant> validityVariants = new ArrayList<>();

    public String getId() { return id; }
    public String getProductType() { return productType; }
    /**
     * Returns the live list, not a copy, so callers that change it change the plan.
     */
    public ArrayList<ValidityVariant> getValidityVariants() { return validityVariants; }
}
