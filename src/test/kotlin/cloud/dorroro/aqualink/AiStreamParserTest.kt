/*
 * Tests AquaRepository.chatWithAiStream against a JDK HttpServer on a free loopback port. Each
 * test sets status and body. chunks then builds a Retrofit ApiService for that port, injects it
 * into a fresh repository's private api field, and collects the whole flow. The tests pin which
 * kinds of line become which chunk, which lines are dropped, and how an error line or a failed
 * status ends the stream with a single Error.
 */
package cloud.dorroro.aqualink

import cloud.dorroro.aqualink.data.api.ApiService
import cloud.dorroro.aqualink.data.repository.AquaRepository
import cloud.dorroro.aqualink.data.repository.AquaRepository.AiStreamChunk
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** The chat stream parser, fed scripted server lines (no Android needed). */
class AiStreamParserTest {

    /**
     * The handler reads status and body on each request, so a test can change them between calls
     * to chunks.
     */
    private var status = 200
    private var body = ""
    /**
     * Port 0 lets the system pick a free port, read back later through server.address.port.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            val bytes = body.toByteArray()
            // The length is the byte count, not the character count, since each Chinese character
            // takes several bytes.
            ex.sendResponseHeaders(status, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        start()
    }

    /**
     * stop(0) closes the server at once without waiting for open exchanges.
     */
    @After
    fun stop() = server.stop(0)

    /** The chunks the app's repository makes of [lines], its api pointed at the scripted server. */
    private fun chunks(vararg lines: String): List<AiStreamChunk> {
        // The postfix ends the last line with a newline too, so it is read as a complete line.
        body = lines.joinToString("\n", postfix = "\n")
        val repository = AquaRepository()
        val api = Retrofit.Builder().baseUrl("http://127.0.0.1:${server.address.port}/")
            .addConverterFactory(GsonConverterFactory.create()).build().create(ApiService::class.java)
        // This depends on the private field being named api; a rename makes getDeclaredField throw
        // NoSuchFieldException.
        AquaRepository::class.java.getDeclaredField("api").apply { isAccessible = true }.set(repository, api)
        return runBlocking { repository.chatWithAiStream("hi").toList() }
    }

    @Test
    fun turnsEachKindOfLineIntoItsChunk() {
        val result = chunks(
            """data: {"reasoning_content":"想","content":"答"}""",
            "",
            ": a comment line",
            """data: {"device_control_result":{"device_name":"灯","action":"on"}}""",
            """data: {"device_control_request":{"device_name":"灯","action":"off","device_id":2,"device_type":"light"}}""",
            """data: {"automation_rule_suggestion":{"name":"r","sensor_type":"ph","operator":"<","threshold":6.5,"device_name":"泵","action":"on"}}""",
            """data: {"done":true}""",
            """data: {"content":"after done"}"""
        )
        // Blank and comment lines yield nothing, and nothing after the done line arrives. A
        // suggestion's missing fields are filled with defaults such as emptyList(), "AND" and 300.
        assertEquals(
            listOf(
                AiStreamChunk.Reasoning("想"),
                AiStreamChunk.Content("答"),
                // A result without a success flag counts as failed.
                AiStreamChunk.DeviceControl("灯", "on", false),
                AiStreamChunk.DeviceControlRequest("灯", "off", 2, "light"),
                AiStreamChunk.AutomationRuleSuggestion("r", "ph", "<", 6.5, "泵", "on", emptyList(), "AND", "", 300, "", 0.0)
            ),
            result
        )
    }

    @Test
    fun dropsWhatCannotBeActedOn() {
        val result = chunks(
            """data: {not json""",
            """data: {"device_control_request":{"device_name":"灯","action":"on"}}""",
            """data: {"automation_rule_suggestion":{"sensor_type":"ph","device_name":"泵","action":"on"}}""",
            """data: {"automation_rule_suggestion":{"name":"r","device_name":"泵","action":"on"}}""",
            """data: {"content":"ok"}"""
        )
        // Dropped here: malformed JSON, a device request without device_id, and a rule suggestion
        // missing either name or sensor_type.
        assertEquals(listOf(AiStreamChunk.Content("ok")), result)
    }

    @Test
    fun endsWithAnErrorOnAnErrorLineOrAFailedRequest() {
        assertEquals(
            listOf(AiStreamChunk.Content("a"), AiStreamChunk.Error("额度用完")),
            chunks("""data: {"content":"a"}""", """data: {"error":"额度用完"}""", """data: {"content":"b"}""")
        )
        // With status 503, the valid body is never parsed; the flow yields only an Error carrying
        // the code.
        status = 503
        assertEquals(listOf(AiStreamChunk.Error("请求失败: 503")), chunks("""data: {"content":"a"}"""))
    }
}
