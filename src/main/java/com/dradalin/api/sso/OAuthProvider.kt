package com.dradalin.api.sso

import com.dradalin.api.Clerk

/** The OAuth providers that the sign-in service offers. */
public enum class OAuthProvider(internal val key: String, internal val providerName: String) {
    GOOGLE("google", "Google"),
    APPLE("apple", "Apple"),
    GITHUB("github", "GitHub"),
    ;

    /**
     * The strategy name the service expects, for example "oauth_github" for GITHUB.
     */
    internal val strategy: String get() = "oauth_$key"
}

fun getProviderName(provider: OAuthProvider): String = provider.providerName

/** Where the service keeps the provider's logo. */
fun getLogoUrl(provider: OAuthProvider): String? = "${Clerk.baseUrl}/v1/oauth/${provider.key}/logo.png"
