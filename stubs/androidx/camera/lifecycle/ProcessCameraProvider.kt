// Stands in for CameraX's ProcessCameraProvider (androidx.camera.lifecycle): one provider per process, handed
// out through an already-completed ListenableFuture; binding marks the use cases bound to the chosen camera
// until unbindAll or the owner's destruction.
package androidx.camera.lifecycle

import android.content.Context
import androidx.camera.core.CameraSelector
import androidx.camera.core.UseCase
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

class ProcessCameraProvider private constructor() {

    private val bound = mutableListOf<UseCase>()

    /**
     * Returns nothing, unlike CameraX, which returns the bound Camera; binding here takes effect
     * at once whatever the owner's state, while CameraX runs the camera only while the owner is
     * started.
     */
    fun bindToLifecycle(owner: LifecycleOwner, selector: CameraSelector, vararg useCases: UseCase?) {
        require(owner.lifecycle.currentState != Lifecycle.State.DESTROYED) { "Trying to create use case mediator with destroyed lifecycle." }
        val cases = useCases.filterNotNull()
        require(cases.none { it.owner != null && it.owner !== owner }) { "Use case already bound to a different lifecycle." }
        for (useCase in cases) {
            useCase.camera = selector
            useCase.owner = owner
            if (useCase !in bound) bound.add(useCase)
        }
        owner.lifecycle.addObserver(LifecycleEventObserver { source, event ->
            if (event == Lifecycle.Event.ON_DESTROY) unbind(bound.filter { it.owner === source })
        })
    }

    fun unbindAll() = unbind(bound.toList())

    private fun unbind(cases: List<UseCase>) {
        for (useCase in cases) {
            useCase.camera = null
            useCase.owner = null
            bound.remove(useCase)
        }
    }

    private class Done<V>(private val value: V) : ListenableFuture<V> {
        override fun addListener(listener: Runnable, executor: Executor) = executor.execute(listener)
        override fun cancel(mayInterruptIfRunning: Boolean) = false
        override fun isCancelled() = false
        override fun isDone() = true
        override fun get(): V = value
        override fun get(timeout: Long, unit: TimeUnit): V = value
    }

    companion object {
        private val instance = ProcessCameraProvider()

        @JvmStatic
        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> = Done(instance)
    }
}
