// Stand-in for the host platform: the platform's HTTP client builder is the JDK's.
package com.intellij.util.net

import java.net.http.HttpClient

object PlatformHttpClient {
  fun clientBuilder(): HttpClient.Builder = HttpClient.newBuilder()
}
