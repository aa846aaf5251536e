/*
 * Creates a sign-up from parameters that the view model builds, then reports the outcome to the
 * model on the main dispatcher. Success hands over the new SignUp, while failure hands over the
 * whole failure result.
 */
package app.ui

import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.signup.SignUp
import com.dradalin.ui.auth.AuthStartViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CreateSignUpLambda(
    private val model: AuthStartViewModel,
    private val passwordless: Boolean,
    private val identifier: String,
    private val password: String,
) {
    suspend fun invoke() {
        val result = SignUp.create(model.signUpParams(passwordless, identifier, password))
        // If the result is neither Success nor Failure, neither callback runs.
        if (result is ClerkResult.Success<SignUp>) {
            val signUp = result.value
            // invoke suspends until the model's callback has returned on Dispatchers.Main.
            withContext(Dispatchers.Main) { model.onSignUpSuccess(signUp) }
        }
        if (result is ClerkResult.Failure<*>) {
            withContext(Dispatchers.Main) { model.onSignUpFailure(result) }
        }
    }
}
