/*
 * Wraps one JDK HttpClient so callers can make suspending GET and POST calls. Each call passes
 * through configureRequest, which applies the shared header map and request timeout and returns a
 * builder. The caller then picks the HTTP method, builds the request, and runs the blocking send
 * on Dispatchers.IO. The client is built once per instance and reused by every call.
 */
package com.intellij.packageChecker.model

import com.intellij.execution.process.ProcessIOExecutorService
import com.intellij.util.net.PlatformHttpClient
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class HttpClientApi(
    private val headerParams: Map<String, String>? = null,
    private val requestTimeout: Duration? = Duration.ofMinutes(5)
) {

  /**
   * Limits only how long opening a connection may take; the whole exchange is bounded separately
   * by requestTimeout.
   */
  private val connectionDuration = Duration.ofMinutes(1)

  /**
   * HTTP_2 is requested, and the JDK client falls back to HTTP/1.1 when the server does not offer
   * it.
   */
  private val client =  PlatformHttpClient.clientBuilder()
    .version(HttpClient.Version.HTTP_2)
    .connectTimeout(connectionDuration)
    .executor(ProcessIOExecutorService.INSTANCE)
    .build()

  /**
   * Returns the builder with no method set, so post and get can add POST or GET themselves.
   */
  private fun configureRequest(uri: String) =
    HttpRequest.newBuilder(URI.create(uri)).also { builder ->
      headerParams?.forEach {
        // Headers are added in the map's iteration order; a null map adds none.
        builder.header(it.key, it.value)
      }
      builder.timeout(requestTimeout)
    }

  suspend fun <T> post(
    uri: String,
    bodyPublisher: HttpRequest.BodyPublisher,
    responseBodyHandler: HttpResponse.BodyHandler<T>
  ): HttpResponse<T> {
    // The request is built on the caller's thread; only the blocking send runs on the IO dispatcher.
    val request = configureRequest(uri).POST(bodyPublisher).build()
    // client.send blocks its thread until the body handler has finished, so the IO dispatcher
    // keeps that wait off the caller's dispatcher.
    return withContext(Dispatchers.IO) {
      client.send(request, responseBodyHandler)
    }
  }

  /**
   * Same path as post, without a request body.
   */
  suspend fun <T> get(
    uri: String,
    responseBodyHandler: HttpResponse.BodyHandler<T>
  ): HttpResponse<T> {
    val request = configureRequest(uri).GET().build()
    return withContext(Dispatchers.IO) {
      client.send(request, responseBodyHandler)
    }
  }
}
