package com.velvivan.imepaysdk;

import java.io.Serializable;

/**
 * A payment callback that can travel as an Intent extra: IMEPayment puts it under "Listener" and
 * IMEPayActivity reads it back with getSerializable.
 */
public abstract class IMEPaymentCallbackProxy implements IMEPaymentCallback, Serializable {
}
