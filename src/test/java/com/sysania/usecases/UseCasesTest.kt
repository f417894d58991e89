/*
 * Checks that a bookings fetch still succeeds after the server has revoked the app's session. The
 * test signs in, signs in again on the backend directly, then runs UCMyBookings and waits for
 * either the list or any callback that gives up.
 */
package com.sysania.usecases

import com.sysania.TestBackend
import com.sysania.data.injection.DependencyProviderData
import com.sysania.domain.entities.Prebooking
import com.sysania.shotl.AppDriver
import com.sysania.usecases.rides.MyBookingsCallback
import com.sysania.usecases.rides.UCMyBookings
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Rules of the use cases that every signed-in job rests on. */
@RunWith(RobolectricTestRunner::class)
class UseCasesTest {

    /** NG0002: a session revoked by a sign-in elsewhere is renewed with the stored credentials, and the call is replayed. */
    @Test
    fun revokedSessionIsRenewedAndTheCallReplayed() {
        val d = AppDriver()
        d.logIn()
        val users = DependencyProviderData.provideUserRepository()
        val revoked = users.getUserSession()
        val backend = TestBackend.server.backend
        // This direct login under the backend's lock stands for the sign-in elsewhere.
        synchronized(backend) { backend.login("demo@example.com", "demo1234", null) }

        var shown: List<Prebooking>? = null
        // Set by each callback that ends without a list, so the wait below stops either way.
        var left = false
        UCMyBookings(object : MyBookingsCallback {
            override fun showProgressBar() {}
            override fun hideProgressBar() {}
            override fun goToLoading() { left = true }
            override fun goToError() { left = true }
            override fun showPrebookings(prebookings: List<Prebooking>) { shown = prebookings }
            override fun showToast(msg: String?) {}
            override fun removePrebookingUI(prebooking: Prebooking) {}
            override fun showSnackbar(msg: String?) { left = true }
        }).requestMyBookings()

        assertTrue(d.runUntil { shown != null || left })
        assertTrue("the list was not fetched again", shown != null)
        // The stored session must have changed, showing that it was renewed.
        assertNotEquals(revoked, users.getUserSession())
    }
}
