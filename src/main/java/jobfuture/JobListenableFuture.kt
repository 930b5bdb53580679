/*
 * Wraps a SettableFuture as a ListenableFuture tied to a coroutine Job. Callers complete it
 * through set, and every Future method delegates to the inner future. The job's completion then
 * checks, cancels or fails that future.
 */
package jobfuture

import androidx.work.impl.utils.futures.SettableFuture

import com.google.common.util.concurrent.ListenableFuture

import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Job

class JobListenableFuture<R>(
    private val job: Job,
    private val future: SettableFuture<R> = SettableFuture.create()
) : ListenableFuture<R> {

    fun set(value: R) {
        future.set(value)
    }

    override fun addListener(listener: Runnable, executor: Executor) {
        future.addListener(listener, executor)
    }

    /**
     * Only the future is cancelled here, and the job keeps running.
     */
    override fun cancel(mayInterruptIfRunning: Boolean): Boolean =
        future.cancel(mayInterruptIfRunning)

    override fun get(): R = future.get()

    override fun get(timeout: Long, unit: TimeUnit): R = future.get(timeout, unit)

    override fun isCancelled(): Boolean = future.isCancelled

    override fun isDone(): Boolean = future.isDone

    init {
        // Mirrors the job's completion onto the underlying future.
        job.invokeOnCompletion { cause ->
            when (cause) {
                null -> {
                    // A job that completes normally must already have had set called, or require
                    // throws IllegalArgumentException inside the completion handler.
                    require(future.isDone)
                }
                is CancellationException -> {
                    future.cancel(true)
                }
                else -> {
                    // A failure's own cause is used when present, so get throws with the
                    // underlying error rather than its wrapper.
                    future.setException(cause.cause ?: cause)
                }
            }
        }
    }
}
