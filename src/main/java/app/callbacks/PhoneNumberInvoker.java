/*
 * Wraps a one-argument callback and a phone number as a no-argument function, so calling invoke
 * later hands the stored number to the callback.
 */
package app.callbacks;

import com.dradalin.api.phonenumber.PhoneNumber;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class PhoneNumberInvoker implements Function0<Unit> {
    public final Function1<? super PhoneNumber, Unit> callback;
    public final PhoneNumber phoneNumber;

    public PhoneNumberInvoker(Function1<? super PhoneNumber, Unit> callback, PhoneNumber phoneNumber) {
        this.callback = callback;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public final Unit invoke() {
        callback.invoke(phoneNumber);
        // Function0<Unit> needs a returned value, so Unit.INSTANCE is returned and the callback's
        // own result is dropped.
        return Unit.INSTANCE;
    }
}
