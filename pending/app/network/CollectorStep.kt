/*
 * Collects a Boolean flow but ignores each emitted value: every emission reruns syncProviders with
 * the same four shared refs, provider entry and pending list captured at construction.
 */
package app.network

import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

import app.provider.ProviderEntry
import app.sync.syncProviders

internal class CollectorStep(
  private val firstRef: Ref.ObjectRef<*>,
  private val secondRef: Ref.ObjectRef<*>,
  private val thirdRef: Ref.ObjectRef<*>,
  private val fourthRef: Ref.ObjectRef<*>,
  private val provider: ProviderEntry,
  private val pending: ArrayList<*>,
) : FlowCollector<Boolean> {
  override suspend fun emit(value: Boolean) {
    syncProviders(firstRef, secondRef, thirdRef, fourthRef, provider, pending)
  }
}
