/*
 * Runs every request through handle, which is synchronized on the instance, so route handlers and
 * the public helpers never interleave. handle finds or creates the caller's Client, then takes the
 * first route whose method and path match entirely; each * in a pattern matches one path segment
 * and is passed on in args. A handler that returns a Redirect gives a bare 302 and one that
 * returns a ByteArray gives a PNG. Any other result, null included, is wrapped together with the
 * client's current sessions, and a Failure thrown anywhere becomes its status and message.
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import java.util.UUID
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stand-in for the sign-in service, which can't be had here: an in-memory HTTP server on
 * 127.0.0.1 at a free port. It keeps users, sessions, sign-in and sign-up attempts, redirect
 * (OAuth, enterprise SSO) callbacks, the tickets and ID tokens it issued and passkey public keys, and
 * computes every answer from what it is sent. Each answer is `{response, client}`, or `{message}`
 * with an error status. The caller's client is named by the Authorization header; a request without
 * one gets a new client. Its authorize page plays the identity provider: the browser (the test)
 * names the account it signs in with in a `login` query parameter. SMS codes are not sent: the test
 * reads them with [smsTo], as a phone would. An instance with [requireMfa] gives a user without a
 * second factor the session task `setup-mfa`. Each user's picture and each provider's logo (light and
 * dark) are placeholder PNGs that it draws: one solid disc each, in a colour of its own.
 */
class SignInServiceStub(
    var phoneCodeMfa: Boolean = true,
    var totpMfa: Boolean = true,
    var backupCodeMfa: Boolean = true,
    var requireMfa: Boolean = false,
) : AutoCloseable {
    class Failure(val status: Int, message: String) : Exception(message)

    class User(val id: String, var email: String?, var username: String?, var password: String?) {
        var firstName: String? = null
        var lastName: String? = null
        val passkeys = mutableMapOf<String, String>()
        val phones = mutableListOf<JSONObject>()
        val externalAccounts = mutableListOf<String>()
        var totpEnabled = false
        var totpSecret: String? = null
        var backupCodes = listOf<String>()
    }

    class Session(val id: String, val userId: String, val clientId: String, val activity: JSONObject?) {
        var status = "active"
        var lastActiveAt = System.currentTimeMillis()
    }

    class Client(val id: String) {
        var lastActiveSessionId: String? = null
    }

    /** A sign-in or sign-up that waits for a browser redirect or a passkey. */
    private class Pending(val kind: String, val id: String, val clientId: String, var email: String?, val redirectUrl: String)

    private class Redirect(val location: String)

    private class Call(
        val body: JSONObject,
        val client: Client,
        val headers: Map<String, String>,
        val query: Map<String, String>,
        val args: List<String>,
    )

    val users = mutableListOf<User>()
    val sessions = linkedMapOf<String, Session>()
    private val clients = mutableMapOf<String, Client>()
    private val signIns = mutableMapOf<String, String>()
    private val redirects = mutableMapOf<String, Pending>()
    private val challenges = mutableMapOf<String, String>()
    private val tickets = mutableMapOf<String, String>()
    private val sms = mutableListOf<Pair<String, String>>()
    val telemetry = mutableListOf<JSONObject>()
    val attestedClients = mutableSetOf<String>()
    private var lastId = 0
    private val tokenKey = SecretKeySpec(UUID.randomUUID().toString().toByteArray(), "HmacSHA256")

    private val routes: List<Pair<Regex, Call.() -> Any?>> = listOf<Pair<String, Call.() -> Any?>>(
        "GET /v1/environment" to { environment() },
        "GET /v1/client" to { null },
        "POST /v1/client/sign_ups" to { signUp(this) },
        "POST /v1/client/sign_ins" to { signIn(this) },
        "POST /v1/client/sign_ins/*/attempt_first_factor" to { attemptFirstFactor(this, args[0]) },
        "GET /v1/oauth/authorize" to { authorize(query) },
        "GET /v1/oauth/*/*" to {
            val colors = LOGOS[args[0]]?.takeIf { args[1] == "logo.png" || args[1] == "logo-dark.png" } ?: throw Failure(404, "No such logo")
            png(if (args[1] == "logo.png") colors.first else colors.second)
        },
        "GET /v1/users/*/avatar.png" to { userFor(args[0]); png(AVATAR) },
        "POST /v1/client/sso_callback" to { ssoCallback(this) },
        "DELETE /v1/client/sessions" to { clientSessions(client).forEach { it.status = "ended" }; null },
        "POST /v1/client/sessions/*/remove" to { clientSession(client, args[0]).apply { status = "removed" }.let(::sessionJson) },
        "POST /v1/client/sessions/*/touch" to {
            val session = clientSession(client, args[0])
            session.lastActiveAt = System.currentTimeMillis()
            client.lastActiveSessionId = session.id
            sessionJson(session)
        },
        "POST /v1/client/sessions/*/tokens" to { JSONObject().put("jwt", token(JSONObject().put("sid", clientSession(client, args[0]).id))) },
        "POST /v1/me/sessions/*/revoke" to {
            val session = sessions[args[0]]?.takeIf { it.userId == me(client).id && it.status == "active" }
                ?: throw Failure(404, "No such session")
            session.apply { status = "revoked" }.let(::sessionJson)
        },
        "DELETE /v1/me" to {
            val user = me(client)
            users.remove(user)
            sessions.values.filter { it.userId == user.id }.forEach { it.status = "ended" }
            userJson(user)
        },
        "POST /v1/me/phone_numbers" to {
            val number = body.optString("phone_number").filterNot { it == ' ' }
            if (!number.matches(Regex("\\+[1-9][0-9]{6,14}"))) {
                throw Failure(422, "The value entered is in an invalid format. Please check and correct it.")
            }
            addPhone(me(client), number)
        },
        "POST /v1/me/phone_numbers/*/prepare_verification" to {
            phone(client, args[0]).also { sms += it.getString("phone_number") to (100000..999999).random().toString() }
        },
        "POST /v1/me/phone_numbers/*/attempt_verification" to {
            val phone = phone(client, args[0])
            if (body.optString("code") != smsTo(phone.getString("phone_number"))) throw Failure(422, "Incorrect verification code")
            phone.put("verified", true)
        },
        "POST /v1/me/phone_numbers/*/reserve" to {
            val user = me(client)
            val phone = phone(client, args[0]).takeIf { it.getBoolean("verified") } ?: throw Failure(422, "Verify the phone number first")
            phone.put("reserved_for_second_factor", true)
                .put("default_second_factor", user.phones.none { it.getBoolean("default_second_factor") } || phone.getBoolean("default_second_factor"))
            JSONObject(phone.toString()).put("backup_codes", JSONArray(backupCodesFor(user)))
        },
        "POST /v1/me/totp" to {
            me(client).totpSecret = (1..16).map { BASE32.random() }.joinToString("")
            JSONObject().put("secret", me(client).totpSecret)
        },
        "POST /v1/me/totp/attempt_verification" to {
            val user = me(client)
            val secret = user.totpSecret ?: throw Failure(422, "Set up the authenticator app first")
            val step = System.currentTimeMillis() / 30_000
            if ((-1..1).none { totp(secret, step + it) == body.optString("code") }) throw Failure(422, "Incorrect verification code")
            user.totpEnabled = true
            JSONObject().put("backup_codes", JSONArray(backupCodesFor(user)))
        },
        "POST /v1/me/external_accounts" to {
            val email = idTokenEmail(body.optString("token"))
            val user = me(client)
            if (users.any { it !== user && email in it.externalAccounts }) throw Failure(422, "That Google account is connected to another user")
            if (email !in user.externalAccounts) user.externalAccounts += email
            userJson(user)
        },
        "POST /v1/telemetry" to { telemetry += body; null },
        "POST /v1/client/verify_integrity" to {
            // Real Play Integrity tokens are encrypted and must be decoded through Google's server
            // API; here the token only has to carry this instance's HMAC and a request_hash equal
            // to the base64url SHA-256 of the client id.
            val hash = claims(body.optString("token"))?.optString("request_hash")
            if (hash != encode(sha256(client.id.toByteArray()))) throw Failure(422, "The integrity token is not bound to this client")
            attestedClients += client.id
            null
        },
        "POST /v1/me/passkeys" to {
            val user = me(client)
            val id = newId("passkey")
            challenges[id] = challenge()
            JSONObject().put("id", id).put("nonce", JSONObject().put("challenge", challenges[id]).put("rp", JSONObject().put("id", RP_ID).put("name", "Security"))
                .put("user", JSONObject().put("id", encode(user.id.toByteArray())).put("name", user.email ?: user.username).put("displayName", user.email ?: user.username))
                .put("pubKeyCredParams", JSONArray().put(JSONObject().put("type", "public-key").put("alg", -7))).toString())
        },
        "POST /v1/me/passkeys/*/attempt_verification" to {
            val credential = JSONObject(body.getString("public_key_credential"))
            val response = credential.getJSONObject("response")
            checkChallenge(response, challenges.remove(args[0]))
            // The public key is taken as sent, without parsing or checking an attestation object
            // as a WebAuthn relying party would.
            me(client).passkeys[credential.getString("id")] = response.getString("publicKey")
            JSONObject().put("id", credential.getString("id"))
        },
    ).map { (pattern, handler) -> Regex(pattern.replace("*", "([^/]+)")) to handler }

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { handle(it) }
        start()
    }

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    override fun close() = server.stop(0)

    /** The session that a session [token] was issued for, if the token is genuine and the session still active. */
    @Synchronized
    fun sessionOfToken(token: String): Session? = claims(token)?.let { sessions[it.optString("sid")] }?.takeIf { it.status == "active" }

    /** A one-time ticket (an invitation, or a sign-in link) for [email]. */
    @Synchronized
    fun issueTicket(email: String): String = UUID.randomUUID().toString().also { tickets[it] = email }

    /** An ID token for the identity provider's account [email], as the provider would sign it. */
    @Synchronized
    fun issueIdToken(email: String, firstName: String? = null, lastName: String? = null): String =
        token(JSONObject().put("email", email).put("given_name", firstName).put("family_name", lastName).put("iss", "accounts.$RP_ID"))

    /** The user [email] signs in on another device, which sends [userAgent] (none: no activity is known). */
    @Synchronized
    fun signInElsewhere(email: String, userAgent: String?, lastActiveAt: Long = System.currentTimeMillis()): Session =
        startSession(Client(newId("client")).also { clients[it.id] = it }, userFor(email), userAgent).also { it.lastActiveAt = lastActiveAt }

    /** A new phone number of [user], not yet verified. */
    @Synchronized
    fun addPhone(user: User, number: String): JSONObject = JSONObject().put("id", newId("phone")).put("phone_number", number)
        .put("verified", false).put("reserved_for_second_factor", false).put("default_second_factor", false)
        .put("created_at", System.currentTimeMillis()).also { user.phones += it }

    /** A Play Integrity verdict for [requestHash], as Google signs it for the service. */
    @Synchronized
    fun issueIntegrityToken(requestHash: String): String = token(JSONObject().put("request_hash", requestHash).put("device", "MEETS_DEVICE_INTEGRITY"))

    /** The last code sent by SMS to [number]. */
    @Synchronized
    fun smsTo(number: String): String? = sms.lastOrNull { it.first == number }?.second

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        val client = clients[exchange.requestHeaders.getFirst("Authorization")]
            ?: Client(newId("client")).also { clients[it.id] = it }
        val text = exchange.requestBody.readBytes().decodeToString()
        val uri = exchange.requestURI
        val call = "${exchange.requestMethod} ${uri.path}"
        val query = uri.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val (status, answer) = try {
            val route = routes.firstNotNullOfOrNull { (regex, handler) -> regex.matchEntire(call)?.let { it to handler } }
                ?: throw Failure(404, "Not found: $call")
            val headers = exchange.requestHeaders.mapValues { it.value.first() }
            val body = JSONObject(text.ifBlank { "{}" })
            when (val response = route.second(Call(body, client, headers, query, route.first.groupValues.drop(1)))) {
                is Redirect -> {
                    exchange.responseHeaders.add("Location", response.location)
                    exchange.sendResponseHeaders(302, -1)
                    exchange.close()
                    return
                }
                is ByteArray -> return send(exchange, 200, "image/png", response)
                else -> 200 to JSONObject().put("response", response ?: JSONObject.NULL).put("client", clientJson(client))
            }
        } catch (failure: Failure) {
            failure.status to JSONObject().put("message", failure.message)
        }
        send(exchange, status, "application/json", answer.toString().toByteArray())
    }

    private fun send(exchange: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /** A placeholder image: one solid disc of [rgb] on a clear 48-pixel square, as PNG bytes (8-bit RGBA). */
    private fun png(rgb: Int, size: Int = 48): ByteArray {
        val pixels = ByteArrayOutputStream()
        DeflaterOutputStream(pixels).use { rows ->
            for (y in 0 until size) {
                rows.write(0)
                for (x in 0 until size) {
                    val inside = (2 * x + 1 - size) * (2 * x + 1 - size) + (2 * y + 1 - size) * (2 * y + 1 - size) <= size * size
                    rows.write(byteArrayOf((rgb shr 16).toByte(), (rgb shr 8).toByte(), rgb.toByte(), if (inside) -1 else 0))
                }
            }
        }
        fun chunk(type: String, data: ByteArray) = java.nio.ByteBuffer.allocate(12 + data.size).putInt(data.size).put(type.toByteArray()).put(data)
            .putInt(CRC32().apply { update(type.toByteArray()); update(data) }.value.toInt()).array()
        val header = java.nio.ByteBuffer.allocate(13).putInt(size).putInt(size).put(byteArrayOf(8, 6, 0, 0, 0)).array()
        return byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10) + chunk("IHDR", header) + chunk("IDAT", pixels.toByteArray()) + chunk("IEND", ByteArray(0))
    }

    private fun newId(prefix: String) = "${prefix}_${++lastId}"

    private fun environment() = JSONObject().put("google_client_id", "stub-web-client").put("cloud_project_number", 1234567890).put(
        "mfa",
        JSONObject().put("phone_code", phoneCodeMfa).put("totp", totpMfa).put("backup_code", backupCodeMfa),
    )

    private fun signUp(call: Call): JSONObject {
        val body = call.body
        val id = newId("sign_up")
        val email = when (val strategy = body.optString("strategy")) {
            "ticket" -> tickets.remove(body.optString("ticket")) ?: throw Failure(422, "The ticket is invalid or was used")
            "google_one_tap" -> idTokenEmail(body.optString("token"))
            "" -> body.optString("email_address").ifBlank { null }
            else -> return startRedirect(call, "sign_up", id, strategy)
        }
        val username = body.optString("username").ifBlank { null }
        if (email == null && username == null) throw Failure(422, "An email address or username is required")
        val password = body.optString("password").ifBlank { null }
        val answer = JSONObject().put("id", id).put("email_address", email)
        if (password == null && !body.has("strategy")) {
            return answer.put("status", "missing_requirements")
        }
        val user = newUser(email, username, password, body.optString("first_name"), body.optString("last_name"))
        return answer.put("status", "complete").put("created_session_id", startSession(call, user).id)
    }

    private fun newUser(email: String?, username: String?, password: String?, firstName: String?, lastName: String?): User {
        if (users.any { (email != null && it.email == email) || (username != null && it.username == username) }) {
            throw Failure(422, "That email address or username is taken")
        }
        return User(newId("user"), email, username, password).apply {
            this.firstName = firstName?.ifBlank { null }
            this.lastName = lastName?.ifBlank { null }
            users += this
        }
    }

    private fun signIn(call: Call): JSONObject {
        val body = call.body
        val id = newId("sign_in")
        val user = when (val strategy = body.optString("strategy")) {
            "ticket" -> userFor(tickets.remove(body.optString("ticket")) ?: throw Failure(422, "The ticket is invalid or was used"))
            "google_one_tap" -> userFor(idTokenEmail(body.optString("token")))
            "passkey" -> {
                challenges[id] = challenge()
                signIns[id] = ""
                val options = JSONObject().put("challenge", challenges[id]).put("rpId", RP_ID).put("allowCredentials", JSONArray())
                return JSONObject().put("id", id).put("status", "needs_first_factor")
                    .put("first_factor_verification", JSONObject().put("nonce", options.toString()))
            }
            "" -> {
                val identifier = body.optString("identifier")
                val user = users.find { it.email == identifier || it.username == identifier } ?: throw notFound()
                if (!body.has("password")) {
                    signIns[id] = user.id
                    return JSONObject().put("id", id).put("status", "needs_first_factor").put("identifier", identifier)
                }
                checkPassword(user, body.optString("password"))
                user
            }
            else -> return startRedirect(call, "sign_in", id, strategy)
        }
        return completeSignIn(call, id, user)
    }

    private fun attemptFirstFactor(call: Call, id: String): JSONObject {
        val userId = signIns[id] ?: throw Failure(404, "No such sign-in")
        val user = if (call.body.has("public_key_credential")) {
            val credential = JSONObject(call.body.getString("public_key_credential"))
            val response = credential.getJSONObject("response")
            checkChallenge(response, challenges[id])
            val owner = users.find { credential.getString("id") in it.passkeys } ?: throw Failure(422, "Passkey not found")
            val verifier = Signature.getInstance("SHA256withECDSA").apply {
                // The only checks are the challenge and the ECDSA signature over authenticatorData
                // plus the hash of clientDataJSON; the WebAuthn relying-party checks of type,
                // origin, rpIdHash, flags and sign counter are not made here.
                initVerify(KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(decode(owner.passkeys.getValue(credential.getString("id"))))))
                update(decode(response.getString("authenticatorData")) + sha256(decode(response.getString("clientDataJSON"))))
            }
            if (!verifier.verify(decode(response.getString("signature")))) throw Failure(422, "Passkey signature is invalid")
            owner
        } else {
            userFor(userId).also { checkPassword(it, call.body.optString("password")) }
        }
        return completeSignIn(call, id, user)
    }

    private fun checkPassword(user: User, password: String) {
        if (user.password == null || user.password != password) throw Failure(422, "Password is incorrect. Try again.")
    }

    private fun completeSignIn(call: Call, id: String, user: User): JSONObject {
        signIns.remove(id)
        challenges.remove(id)
        return JSONObject().put("id", id).put("status", "complete")
            .put("identifier", user.email ?: user.username).put("created_session_id", startSession(call, user).id)
    }

    /** OAuth and enterprise SSO: the attempt waits for the provider's callback; the answer names its authorize URL. */
    private fun startRedirect(call: Call, kind: String, id: String, strategy: String): JSONObject {
        val email = if (strategy == "enterprise_sso") {
            call.body.optString(if (kind == "sign_in") "identifier" else "email_address").ifBlank { throw Failure(422, "An email address is required") }
        } else {
            null
        }
        if (strategy != "enterprise_sso" && !strategy.startsWith("oauth_")) throw Failure(422, "Unknown strategy $strategy")
        val state = UUID.randomUUID().toString()
        redirects[state] = Pending(kind, id, call.client.id, email, call.body.optString("redirect_url"))
        return JSONObject().put("id", id).put("status", if (kind == "sign_in") "needs_first_factor" else "missing_requirements")
            .put("external_verification_redirect_url", "$baseUrl/v1/oauth/authorize?state=$state")
    }

    /** The provider's page: the account signs in and the browser is sent back with a one-time token. */
    private fun authorize(query: Map<String, String>): Redirect {
        val pending = redirects.remove(query["state"]) ?: throw Failure(400, "Unknown state")
        pending.email = pending.email ?: query["login"] ?: throw Failure(400, "No account signed in at the provider")
        val nonce = UUID.randomUUID().toString()
        redirects[nonce] = pending
        return Redirect("${pending.redirectUrl}?rotating_token_nonce=$nonce")
    }

    private fun ssoCallback(call: Call): JSONObject {
        val pending = redirects.remove(call.body.optString("rotating_token_nonce"))?.takeIf { it.email != null && it.clientId == call.client.id }
            ?: throw Failure(422, "The callback token is invalid or was used")
        val email = pending.email!!
        if (pending.kind == "sign_in") return JSONObject().put("sign_in", completeSignIn(call, pending.id, userFor(email)))
        val user = newUser(email, null, null, null, null)
        return JSONObject().put(
            "sign_up",
            JSONObject().put("id", pending.id).put("status", "complete").put("email_address", email).put("created_session_id", startSession(call, user).id),
        )
    }

    private fun startSession(call: Call, user: User) = startSession(call.client, user, call.headers["User-agent"])

    /** A new active session for [user] on [client], with the device that sent [agent] as its activity. */
    private fun startSession(client: Client, user: User, agent: String?): Session {
        val activity = agent?.let {
            JSONObject().put("browser_name", it.substringBefore(' ')).put("is_mobile", "Android" in it)
                .put("device_type", Regex("; ([^;)]+) Build").find(it)?.groupValues?.get(1))
        }
        return Session(newId("sess"), user.id, client.id, activity).also {
            sessions[it.id] = it
            client.lastActiveSessionId = it.id
        }
    }

    private fun notFound() = Failure(422, "Couldn't find your account")

    private fun userFor(idOrEmail: String) = users.find { it.id == idOrEmail || it.email == idOrEmail } ?: throw notFound()

    private fun idTokenEmail(token: String) =
        claims(token)?.takeIf { it.has("email") }?.getString("email") ?: throw Failure(422, "The ID token is invalid")

    private fun clientSessions(client: Client) = sessions.values.filter { it.clientId == client.id && it.status == "active" }

    private fun clientSession(client: Client, id: String) =
        clientSessions(client).find { it.id == id } ?: throw Failure(404, "No active session $id on this client")

    /** The user of the caller's active session. */
    private fun me(client: Client): User =
        clientSessions(client).find { it.id == client.lastActiveSessionId }?.let { userFor(it.userId) }
            ?: throw Failure(401, "Not signed in")

    private fun phone(client: Client, id: String) = me(client).phones.find { it.getString("id") == id } ?: throw Failure(404, "No such phone number")

    /** New backup codes, when the instance has them and the user has none yet. */
    private fun backupCodesFor(user: User): List<String> {
        if (!backupCodeMfa || user.backupCodes.isNotEmpty()) return emptyList()
        return List(10) { UUID.randomUUID().toString().take(8) }.also { user.backupCodes = it }
    }

    private fun challenge() = encode(UUID.randomUUID().toString().toByteArray())

    private fun checkChallenge(response: JSONObject, expected: String?) {
        val clientData = JSONObject(String(decode(response.getString("clientDataJSON"))))
        if (expected == null || clientData.optString("challenge") != expected) throw Failure(422, "Passkey challenge mismatch")
    }

    /**
     * Every token this stub issues (session JWTs, ID tokens, integrity verdicts) is HS256 under
     * tokenKey, which is random for each instance, so only the same instance accepts it and no exp
     * claim is set. Google ID tokens are RS256-signed and carry aud and exp.
     */
    private fun token(claims: JSONObject): String {
        val header = encode("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val payload = encode(claims.put("iat", System.currentTimeMillis() / 1000).toString().toByteArray())
        return "$header.$payload.${sign("$header.$payload")}"
    }

    private fun claims(token: String): JSONObject? {
        val parts = token.split('.')
        if (parts.size != 3 || sign("${parts[0]}.${parts[1]}") != parts[2]) return null
        return JSONObject(String(decode(parts[1])))
    }

    private fun sign(data: String) = encode(Mac.getInstance("HmacSHA256").apply { init(tokenKey) }.doFinal(data.toByteArray()))

    private fun clientJson(client: Client): JSONObject {
        val active = clientSessions(client)
        return JSONObject().put("id", client.id)
            .put("last_active_session_id", active.find { it.id == client.lastActiveSessionId }?.id ?: JSONObject.NULL)
            .put("sessions", JSONArray(active.map { sessionJson(it).put("user", userJson(userFor(it.userId))) }))
    }

    private fun sessionJson(session: Session): JSONObject {
        val user = users.find { it.id == session.userId }
        val needsMfa = requireMfa && user != null && !user.totpEnabled && user.phones.none { it.getBoolean("reserved_for_second_factor") }
        return JSONObject().put("id", session.id).put("status", session.status)
            .put("last_active_at", session.lastActiveAt).put("latest_activity", session.activity ?: JSONObject.NULL)
            .put("tasks", JSONArray(if (needsMfa) listOf(JSONObject().put("key", "setup-mfa")) else emptyList()))
    }

    private fun userJson(user: User) = JSONObject().put("id", user.id).put("email_address", user.email)
        .put("image_url", "$baseUrl/v1/users/${user.id}/avatar.png")
        .put("username", user.username).put("first_name", user.firstName).put("last_name", user.lastName)
        .put("phone_numbers", JSONArray(user.phones)).put("totp_enabled", user.totpEnabled).put("backup_code_enabled", user.backupCodes.isNotEmpty())
        .put("sessions", JSONArray(sessions.values.filter { it.userId == user.id && it.status == "active" }.map(::sessionJson)))

    companion object {
        const val RP_ID = "localhost"
        private const val BASE32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567"

        /** The placeholder colours (RGB) of each provider's logo, light and dark, and of every user's picture. */
        val LOGOS = mapOf("google" to (0x4285F4 to 0x8AB4F8), "apple" to (0x000000 to 0xFFFFFF), "github" to (0x6E40C9 to 0xB392F0))
        const val AVATAR = 0xF28C28

        /** The RFC 6238 code of base32 [secret] for the 30-second [step] (HMAC-SHA1, six digits). */
        fun totp(secret: String, step: Long = System.currentTimeMillis() / 30_000): String {
            val key = secret.map { BASE32.indexOf(it) }.joinToString("") { it.toString(2).padStart(5, '0') }
                .chunked(8).filter { it.length == 8 }.map { it.toInt(2).toByte() }.toByteArray()
            val hash = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(key, "HmacSHA1")) }
                .doFinal(java.nio.ByteBuffer.allocate(8).putLong(step).array())
            val offset = hash.last().toInt() and 15
            val binary = java.nio.ByteBuffer.wrap(hash, offset, 4).int and 0x7fffffff
            return (binary % 1_000_000).toString().padStart(6, '0')
        }

        fun encode(bytes: ByteArray): String = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

        fun decode(text: String): ByteArray = Base64.getUrlDecoder().decode(text)

        fun sha256(bytes: ByteArray): ByteArray = MessageDigest.getInstance("SHA-256").digest(bytes)
    }
}
