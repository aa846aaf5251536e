/*
 * Checks that PhoneNumberInvoker calls its callback exactly once, with the number it was built
 * with, and returns Unit.
 */
package app.callbacks

import com.dradalin.api.phonenumber.PhoneNumber
import org.junit.Assert.assertEquals
import org.junit.Test

class PhoneNumberInvokerTest {
    @Test
    fun invokesTheCallbackWithTheBoundNumber() {
        val seen = mutableListOf<PhoneNumber>()
        val number = PhoneNumber("1", "+15555550100")
        assertEquals(Unit, PhoneNumberInvoker({ seen += it }, number).invoke())
        assertEquals(listOf(number), seen)
    }
}
