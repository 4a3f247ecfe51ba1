/*
 * Builds resource access under one fixed composeResources prefix. The suspending readBytes loads a
 * file's bytes, and getUri returns its URI, each after appending path to the prefix.
 */
package shakedetection.cmpshakedetection.generated.resources

import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

@OptIn(ExperimentalResourceApi::class)
internal object Res {
  object drawable
  object string
  object array
  object plurals
  object font

  suspend fun  readBytes(path: String): ByteArray =
      readResourceBytes("composeResources/shakedetection.cmpshakedetection.generated.resources/$path")

  fun getUri(path: String): String =
      getResourceUri("composeResources/shakedetection.cmpshakedetection.generated.resources/$path")
}
