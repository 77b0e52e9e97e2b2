/*
 * Checks that the manifest makes Robolectric create PaymentApp as the application, that
 * PaymentApp.get returns that same instance, and that its companion analytics object is already
 * set.
 */
package com.elletor.donottouch;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentAppTest {

    @Test
    public void manifestStartsTheApplicationObject() {
        PaymentApp app = (PaymentApp) RuntimeEnvironment.getApplication();
        assertSame(app, PaymentApp.get());
        assertNotNull(PaymentApp.Companion.getAnalytics());
    }
}
