/*
 * Checks how GetFoxDeviceId picks an id: with nothing stored it makes a 32-digit lowercase hex id,
 * stores it and returns the same id on later calls, while a saved id is returned as it is.
 */
package com.syremex.fis.edu.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.AppHost;

@RunWith(RobolectricTestRunner.class)
public class GetFoxDeviceIdTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppHost.boot();
    }

    @Test
    public void storedIdWinsElseNewMd5IsStored() {
        assertNull(GetFoxDeviceId.readDeviceID(context));
        String id = GetFoxDeviceId.getDeviceId(context);
        assertTrue(id, id.matches("[0-9a-f]{32}"));
        assertEquals(id, GetFoxDeviceId.readDeviceID(context));
        assertEquals(id, GetFoxDeviceId.getDeviceId(context));

        GetFoxDeviceId.saveDeviceID("stored-id", context);
        assertEquals("stored-id", GetFoxDeviceId.getDeviceId(context));
        // An empty saved id counts as none, so a fresh 32-digit hex id is made instead of
        // returning the empty string.
        GetFoxDeviceId.saveDeviceID("", context);
        assertTrue(GetFoxDeviceId.getDeviceId(context).matches("[0-9a-f]{32}"));
    }
}
