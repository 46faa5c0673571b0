package cloud.dorroro.aqualink.data.api

import android.content.Context
import android.content.SharedPreferences
import cloud.dorroro.aqualink.AquaLinkApp
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit client configuration for AquaLink API
 */
object RetrofitClient {

    // The backend address; the system property aqualink.api.url points the app at another backend.
    private val BASE_URL = System.getProperty("aqualink.api.url") ?: "https://api.example/"
    private const val PREFS_NAME = "aqualink_prefs"
    private const val KEY_TOKEN = "***"
    private const val KEY_ROLE = "user_role"

    /**
     * Lazy, so preferences are only read on first token or role access, after onCreate has set
     * instance.
     */
    private val prefs: SharedPreferences by lazy {
        AquaLinkApp.instance.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    // Token management
    fun setToken(token: String) {
        // apply() writes to disk in the background; getToken() sees the new value immediately.
        prefs.edit().putString(KEY_TOKEN, token).apply()
    }

    fun getToken(): String? {
        return prefs.getString(KEY_TOKEN, null)
    }

    fun clearToken() {
        prefs.edit().remove(KEY_TOKEN).apply()
    }

    // Role management (for demo account check)
    fun setUserRole(role: String) {
        prefs.edit().putString(KEY_ROLE, role).apply()
    }

    fun getUserRole(): String? {
        return prefs.getString(KEY_ROLE, null)
    }

    fun isDemoUser(): Boolean {
        // Exact, case-sensitive match. If no role is stored, the result is false.
        return getUserRole() == "demo"
    }

    // Auth interceptor to add token to requests
    private val authInterceptor = Interceptor { chain ->
        val originalRequest = chain.request()
        // Read on every request, so setToken and clearToken take effect without rebuilding the
        // client.
        val token = getToken()

        val response = if (token != null) {
            val newRequest = originalRequest.newBuilder()
                .header("Authorization", "Bearer $token")
                .build()
            chain.proceed(newRequest)
        } else {
            chain.proceed(originalRequest)
        }

        // Any 401, including one from the login call, clears the stored token before the handler
        // fires.
        if (response.code == 401) {
            clearToken()
            AuthExpiredHandler.notifyExpired()
        }

        // The 401 response is still returned, so the caller also sees the failure.
        response
    }

    // Logging interceptor; bodies (passwords, tokens) are not logged and the auth header is redacted
    private val loggingInterceptor = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.HEADERS
        // The auth interceptor is added first, so the logged headers include Authorization;
        // redaction hides its value.
        redactHeader("Authorization")
    }

    // OkHttp client
    private val okHttpClient = OkHttpClient.Builder()
        .addInterceptor(authInterceptor)
        .addInterceptor(loggingInterceptor)
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()

    // Lenient boolean deserializer: accepts true/false, numbers (non-zero is true)
    // and the strings "true", "1", "yes". Returns null for JSON null.
    private val lenientBooleanDeserializer = JsonDeserializer<Boolean> { json, _, _ ->
        if (json == null || json.isJsonNull) null
        else if (json.isJsonPrimitive) {
            val prim = json.asJsonPrimitive
            when {
                prim.isBoolean -> prim.asBoolean
                // Numbers are truncated to Int first, so 0.5 reads as false and 2 as true.
                prim.isNumber -> prim.asInt != 0
                // Case-insensitive, so "TRUE" and "Yes" are true. Any other string, such as "no"
                // or "0", is false.
                prim.isString -> prim.asString.lowercase() in listOf("true", "1", "yes")
                else -> false
            }
        }
        else false
    }

    // Boolean serializer: outputs JSON booleans (true/false) or null
    private val lenientBooleanSerializer = JsonSerializer<Boolean> { src, _, _ ->
        if (src != null) JsonPrimitive(src) else JsonNull.INSTANCE
    }

    // Gson with lenient boolean adapter
    private val gson = GsonBuilder()
        .registerTypeAdapter(Boolean::class.java, lenientBooleanDeserializer)
        .registerTypeAdapter(Boolean::class.javaObjectType, lenientBooleanDeserializer)
        .serializeNulls()
        .create()

    // Retrofit instance
    private val retrofit = Retrofit.Builder()
        .baseUrl(BASE_URL)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()

    // API service
    val apiService: ApiService = retrofit.create(ApiService::class.java)
}
