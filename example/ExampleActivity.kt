package example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.lifecycle.lifecycleScope
import com.dradalin.api.Clerk
import com.dradalin.api.signup.SignUp
import com.dradalin.api.sso.OAuthProvider
import com.dradalin.ui.core.button.social.ClerkSocialButton
import com.dradalin.ui.userprofile.account.UserProfileAccountView
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import stubs.SignInServiceStub

/**
 * The library's start, as a host app writes it: the api against the sign-in service (here its
 * stand-in), a user signed in, the account screen and a social button.
 */
class ExampleActivity : ComponentActivity() {
    private val service = SignInServiceStub()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both calls finish before the first composition, so the account view starts with the
        // signed-up user; runBlocking holds onCreate until they return.
        runBlocking {
            Clerk.initialize(this@ExampleActivity, service.baseUrl)
            Clerk.auth.signUp(SignUp.CreateParams("ada@example.com", "correct horse", "Ada", "Lovelace"))
        }
        setContent {
            Column {
                // The launch is tied to the activity's lifecycle, so an OAuth sign-in still
                // running is cancelled with the activity.
                ClerkSocialButton(OAuthProvider.GOOGLE, onClick = { lifecycleScope.launch { Clerk.auth.signInWithOAuth(it) } })
                UserProfileAccountView(onClick = {}, onBackPressed = ::finish, onClickEdit = {})
            }
        }
    }

    override fun onDestroy() {
        service.close()
        super.onDestroy()
    }
}
