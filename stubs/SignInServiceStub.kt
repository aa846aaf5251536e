package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stand-in for the sign-in service, which can't be had here: an in-memory HTTP server on
 * 127.0.0.1 at a free port. It keeps users, sessions and sign-in attempts, and computes every
 * answer from what it is sent. Each answer is `{response, client}`, or `{message}` with an error
 * status. The caller's client is named by the Authorization header; a request without one gets a
 * new client.
 */
class SignInServiceStub(
    var phoneCodeMfa: Boolean = true,
    var totpMfa: Boolean = true,
    var backupCodeMfa: Boolean = true,
) : AutoCloseable {
    class Failure(val status: Int, message: String) : Exception(message)

    class User(val id: String, var email: String?, var username: String?, var password: String?) {
        var firstName: String? = null
        var lastName: String? = null
    }

    class Session(val id: String, val userId: String, val clientId: String, val activity: JSONObject?) {
        var status = "active"
        var lastActiveAt = System.currentTimeMillis()
    }

    class Client(val id: String) {
        var lastActiveSessionId: String? = null
    }

    private class Call(val body: JSONObject, val client: Client, val headers: Map<String, String>, val args: List<String>)

    val users = mutableListOf<User>()
    val sessions = linkedMapOf<String, Session>()
    private val clients = mutableMapOf<String, Client>()
    private val signIns = mutableMapOf<String, String>()
    private var lastId = 0
    private val tokenKey = SecretKeySpec(java.util.UUID.randomUUID().toString().toByteArray(), "HmacSHA256")

    private val routes: List<Pair<Regex, Call.() -> Any?>> = listOf<Pair<String, Call.() -> Any?>>(
        "GET /v1/environment" to { environment() },
        "GET /v1/client" to { null },
        "POST /v1/client/sign_ups" to { signUp(this) },
        "POST /v1/client/sign_ins" to { signIn(this) },
        "POST /v1/client/sign_ins/*/attempt_first_factor" to {
            val userId = signIns[args[0]] ?: throw Failure(404, "No such sign-in")
            completeSignIn(this, args[0], userFor(userId), body.optString("password"))
        },
        "DELETE /v1/client/sessions" to { clientSessions(client).forEach { it.status = "ended" }; null },
        "POST /v1/client/sessions/*/remove" to { clientSession(client, args[0]).apply { status = "removed" }.let(::sessionJson) },
        "POST /v1/client/sessions/*/touch" to {
            val session = clientSession(client, args[0])
            session.lastActiveAt = System.currentTimeMillis()
            client.lastActiveSessionId = session.id
            sessionJson(session)
        },
        "POST /v1/client/sessions/*/tokens" to { JSONObject().put("jwt", token(clientSession(client, args[0]))) },
        "POST /v1/me/sessions/*/revoke" to {
            val session = sessions[args[0]]?.takeIf { it.userId == me(client).id && it.status == "active" }
                ?: throw Failure(404, "No such session")
            session.apply { status = "revoked" }.let(::sessionJson)
        },
    ).map { (pattern, handler) -> Regex(pattern.replace("*", "([^/]+)")) to handler }

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { handle(it) }
        start()
    }

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    override fun close() = server.stop(0)

    /** The session that [token] was issued for, if the token is genuine and the session still active. */
    @Synchronized
    fun sessionOfToken(token: String): Session? {
        val parts = token.split('.')
        if (parts.size != 3 || sign("${parts[0]}.${parts[1]}") != parts[2]) return null
        val claims = JSONObject(String(Base64.getUrlDecoder().decode(parts[1])))
        return sessions[claims.getString("sid")]?.takeIf { it.status == "active" }
    }

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        val client = clients[exchange.requestHeaders.getFirst("Authorization")]
            ?: Client(newId("client")).also { clients[it.id] = it }
        val text = exchange.requestBody.readBytes().decodeToString()
        val call = "${exchange.requestMethod} ${exchange.requestURI.path}"
        val (status, answer) = try {
            val route = routes.firstNotNullOfOrNull { (regex, handler) -> regex.matchEntire(call)?.let { it to handler } }
                ?: throw Failure(404, "Not found: $call")
            val headers = exchange.requestHeaders.mapValues { it.value.first() }
            val response = route.second(Call(JSONObject(text.ifBlank { "{}" }), client, headers, route.first.groupValues.drop(1)))
            200 to JSONObject().put("response", response ?: JSONObject.NULL).put("client", clientJson(client))
        } catch (failure: Failure) {
            failure.status to JSONObject().put("message", failure.message)
        }
        val bytes = answer.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun newId(prefix: String) = "${prefix}_${++lastId}"

    private fun environment() = JSONObject().put(
        "mfa",
        JSONObject().put("phone_code", phoneCodeMfa).put("totp", totpMfa).put("backup_code", backupCodeMfa),
    )

    private fun signUp(call: Call): JSONObject {
        val email = call.body.optString("email_address").ifBlank { null }
        val username = call.body.optString("username").ifBlank { null }
        if (email == null && username == null) throw Failure(422, "An email address or username is required")
        if (users.any { (email != null && it.email == email) || (username != null && it.username == username) }) {
            throw Failure(422, "That email address or username is taken")
        }
        val password = call.body.optString("password").ifBlank { null }
        val answer = JSONObject().put("id", newId("sign_up")).put("email_address", email)
        if (password == null) return answer.put("status", "missing_requirements")
        val user = User(newId("user"), email, username, password).apply {
            firstName = call.body.optString("first_name").ifBlank { null }
            lastName = call.body.optString("last_name").ifBlank { null }
        }
        users += user
        return answer.put("status", "complete").put("created_session_id", startSession(call, user).id)
    }

    private fun signIn(call: Call): JSONObject {
        val identifier = call.body.optString("identifier")
        val user = users.find { it.email == identifier || it.username == identifier }
            ?: throw Failure(422, "Couldn't find your account")
        val id = newId("sign_in")
        if (!call.body.has("password")) {
            signIns[id] = user.id
            return JSONObject().put("id", id).put("status", "needs_first_factor").put("identifier", identifier)
        }
        return completeSignIn(call, id, user, call.body.optString("password"))
    }

    private fun completeSignIn(call: Call, id: String, user: User, password: String): JSONObject {
        if (user.password == null || user.password != password) throw Failure(422, "Password is incorrect. Try again.")
        signIns.remove(id)
        return JSONObject().put("id", id).put("status", "complete")
            .put("identifier", user.email ?: user.username).put("created_session_id", startSession(call, user).id)
    }

    /** A new active session for [user] on the caller's client, with the caller's device as its activity. */
    private fun startSession(call: Call, user: User): Session {
        val agent = call.headers["User-agent"]
        val activity = agent?.let {
            JSONObject().put("browser_name", it.substringBefore(' ')).put("is_mobile", "Android" in it)
                .put("device_type", Regex("; ([^;)]+) Build").find(it)?.groupValues?.get(1))
        }
        return Session(newId("sess"), user.id, call.client.id, activity).also {
            sessions[it.id] = it
            call.client.lastActiveSessionId = it.id
        }
    }

    private fun userFor(id: String) = users.first { it.id == id }

    private fun clientSessions(client: Client) = sessions.values.filter { it.clientId == client.id && it.status == "active" }

    private fun clientSession(client: Client, id: String) =
        clientSessions(client).find { it.id == id } ?: throw Failure(404, "No active session $id on this client")

    /** The user of the caller's active session. */
    private fun me(client: Client): User =
        clientSessions(client).find { it.id == client.lastActiveSessionId }?.let { userFor(it.userId) }
            ?: throw Failure(401, "Not signed in")

    private fun token(session: Session): String {
        val encoder = Base64.getUrlEncoder().withoutPadding()
        val header = encoder.encodeToString("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val claims = JSONObject().put("sid", session.id).put("sub", session.userId).put("iat", System.currentTimeMillis() / 1000)
        val payload = encoder.encodeToString(claims.toString().toByteArray())
        return "$header.$payload.${sign("$header.$payload")}"
    }

    private fun sign(data: String) = Base64.getUrlEncoder().withoutPadding()
        .encodeToString(Mac.getInstance("HmacSHA256").apply { init(tokenKey) }.doFinal(data.toByteArray()))

    private fun clientJson(client: Client): JSONObject {
        val active = clientSessions(client)
        return JSONObject().put("id", client.id)
            .put("last_active_session_id", active.find { it.id == client.lastActiveSessionId }?.id ?: JSONObject.NULL)
            .put("sessions", JSONArray(active.map { sessionJson(it).put("user", userJson(userFor(it.userId))) }))
    }

    private fun sessionJson(session: Session) = JSONObject().put("id", session.id).put("status", session.status)
        .put("last_active_at", session.lastActiveAt).put("latest_activity", session.activity ?: JSONObject.NULL)
        .put("tasks", JSONArray())

    private fun userJson(user: User) = JSONObject().put("id", user.id).put("email_address", user.email)
        .put("username", user.username).put("first_name", user.firstName).put("last_name", user.lastName)
        .put("sessions", JSONArray(sessions.values.filter { it.userId == user.id && it.status == "active" }.map(::sessionJson)))
}
