// Stand-in for the card scanner's card brands.
package com.jumio.bam.enums;

public enum CreditCardType {
    VISA,
    MASTER_CARD,
    AMERICAN_EXPRESS,
    DINERS_CLUB,
    DISCOVER,
    CHINA_UNIONPAY,
    JCB
}
