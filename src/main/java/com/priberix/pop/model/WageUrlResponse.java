/*
 * Result pairing a wageAgreement flag with its wageAgreementUrl string.
 */
package com.priberix.pop.model;

public class WageUrlResponse {
    public boolean wageAgreement;
    public String wageAgreementUrl;
}
