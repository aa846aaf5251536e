package com.dradalin.api

import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import stubs.SignInServiceStub

/** Starts the service stand-in and points the api at it, as a host app's start-up would. */
class ServiceRule(val service: SignInServiceStub = SignInServiceStub()) : ExternalResource() {
    override fun before() {
        runBlocking { Clerk.initialize(RuntimeEnvironment.getApplication(), service.baseUrl) }
    }

    override fun after() = service.close()

    /** Signs a new user up with email and password; they are signed in afterwards. */
    fun signUp(email: String = "ada@example.com", password: String = "correct horse") = runBlocking {
        Clerk.auth.signUp(com.dradalin.api.signup.SignUp.CreateParams(email, password, "Ada", "Lovelace"))
    }
}
