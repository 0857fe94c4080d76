// Stand-in for the Paytm payment SDK's PaytmPGService (com.paytm.pgsdk), which no registry serves. Paytm
// is a billing service that can't be reached here; this app only declares a field of this type and
// never starts a transaction with it, so the class has no members.
package com.paytm.pgsdk;

public final class PaytmPGService {

    private PaytmPGService() {
    }
}
